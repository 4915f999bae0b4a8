/*
 * Wraps a raw browser data string in a web view response and passes it to sendNativeModuleData
 * without setting isEmpty.
 */
package co.belrabex.hyperkyc.webCore.ui

import co.belrabex.hyperkyc.webCore.models.WebViewNativeResponse

internal fun HKWebCoreActivity.sendRawBrowserData(rawData: String) {
    sendNativeModuleData(
        WebViewNativeResponse(rawData = rawData)
    )
}
