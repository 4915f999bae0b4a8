// Stand-in for the HyperKYC SDK core (co.belrabex.hyperkyc), which can't be had: session
// analytics, written to the log.
package co.belrabex.hyperkyc.core.hv

import android.util.Log

object AnalyticsLogger {
    fun logUserSessionEndEvent(status: String) {
        Log.i("HyperKyc", "user session ended: $status")
    }
}
