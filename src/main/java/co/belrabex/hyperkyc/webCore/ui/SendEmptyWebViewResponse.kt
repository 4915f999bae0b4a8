/*
 * Sends the native module an empty web view response: null raw data with isEmpty set true.
 */
package co.belrabex.hyperkyc.webCore.ui

import co.belrabex.hyperkyc.webCore.models.WebViewNativeResponse

internal fun HKWebCoreActivity.sendEmptyWebViewResponse() {
    sendNativeModuleData(
        WebViewNativeResponse(rawData = null, isEmpty = true)
    )
}
