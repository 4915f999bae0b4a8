/*
 * Ends the session by logging a user-session-end analytics event with the status, then finishing
 * with the results and the config's transaction id.
 */
package co.belrabex.hyperkyc.webCore.ui

import co.belrabex.hyperkyc.core.hv.AnalyticsLogger

internal suspend fun HKWebCoreActivity.logEndAndFinish(
    status: String,
    errorCode: Int?,
    errorMessage: String?,
    resultsMap: Map<String, String>
) {
    AnalyticsLogger.logUserSessionEndEvent(status)
    finish(status, errorCode, errorMessage, resultsMap, hyperKycConfig.transactionId)
}
