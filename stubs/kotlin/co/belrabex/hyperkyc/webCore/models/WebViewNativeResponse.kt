// Stand-in for the HyperKYC SDK core (co.belrabex.hyperkyc), which can't be had: a native
// module's reply to the web view.
package co.belrabex.hyperkyc.webCore.models

data class WebViewNativeResponse(
    val rawData: String?,
    val isEmpty: Boolean = false
)
