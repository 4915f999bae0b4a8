// Stand-in for the HyperKYC SDK core (co.belrabex.hyperkyc), which can't be had: the workflow
// steps a web-core session can hand to a native module.
package co.belrabex.hyperkyc.ui.models

sealed class WorkflowUIState(val tag: String) {
    class NFCReader(tag: String = "nfcReader") : WorkflowUIState(tag)
    class BarcodeCapture(tag: String = "barcode") : WorkflowUIState(tag)
    class DocCapture(tag: String = "document") : WorkflowUIState(tag)
    class FaceCapture(tag: String = "face") : WorkflowUIState(tag)
    class WebView(tag: String = "webview", val url: String? = null) : WorkflowUIState(tag)
}
