// Stand-in for the HyperKYC SDK core (co.belrabex.hyperkyc), which can't be had: the screen that
// runs a KYC workflow. The real one drives a web workflow with camera, document, NFC and barcode
// capture; none of that is available here, so this screen says so and lets the user either send
// the session for manual review ("needs_review") or cancel ("user_cancelled"). Either way it ends
// through logEndAndFinish and returns the result to the caller of HyperKyc.Contract.
package co.belrabex.hyperkyc.webCore.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import co.belrabex.hyperkyc.data.models.HyperKycConfig
import co.belrabex.hyperkyc.ui.models.WorkflowUIState
import co.belrabex.hyperkyc.webCore.models.WebViewNativeResponse
import kotlinx.coroutines.launch
import org.json.JSONObject

class HKWebCoreActivity : ComponentActivity() {

    class Binding(val root: View, val webCoreWebView: WebView, val status: TextView,
                  val submit: Button, val cancel: Button)

    /** Supplies the web SDK's start-up script; the stand-in has none. */
    class WebCoreVM {
        suspend fun initWebSDKJS(): String? = null
    }

    lateinit var binding: Binding
    lateinit var hyperKycConfig: HyperKycConfig
    val webCoreVM = WebCoreVM()
    /** The last reply a native module sent to the web view. */
    var lastNativeResponse: WebViewNativeResponse? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hyperKycConfig = HyperKycConfig(
            appId = intent.getStringExtra(EXTRA_APP_ID) ?: "",
            appKey = intent.getStringExtra(EXTRA_APP_KEY) ?: "",
            workflowId = intent.getStringExtra(EXTRA_WORKFLOW_ID) ?: "",
            transactionId = intent.getStringExtra(EXTRA_TRANSACTION_ID) ?: ""
        )
        val pad = (16 * resources.displayMetrics.density).toInt()
        val root = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(pad, pad, pad, pad)
        }
        val status = TextView(this).apply {
            text = "Identity verification (${hyperKycConfig.workflowId})\n" +
                "Transaction ${hyperKycConfig.transactionId}\n\n" +
                "Camera, document and face capture are not available in this build. " +
                "You can send this session for manual review or cancel it."
        }
        val web = WebView(this)
        val submit = Button(this).apply { text = "Submit for review" }
        val cancel = Button(this).apply { text = "Cancel" }
        root.addView(status)
        root.addView(web, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0))
        root.addView(submit)
        root.addView(cancel)
        setContentView(root)
        binding = Binding(root, web, status, submit, cancel)

        submit.setOnClickListener {
            endSession("needs_review", null, null, mapOf("workflowId" to hyperKycConfig.workflowId))
        }
        cancel.setOnClickListener { endSession("user_cancelled", null, null, emptyMap()) }
        lifecycleScope.launch {
            val script = initWebSDKJS()
            if (script != null) binding.webCoreWebView.evaluateJavascript(script, null)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        endSession("user_cancelled", null, null, emptyMap())
    }

    private fun endSession(status: String, errorCode: Int?, errorMessage: String?, results: Map<String, String>) {
        binding.submit.isEnabled = false
        binding.cancel.isEnabled = false
        lifecycleScope.launch { logEndAndFinish(status, errorCode, errorMessage, results) }
    }

    // Camera, document, NFC and barcode modules are not part of the stand-in: each step answers
    // the web view with an empty reply.
    fun startBarcodeFlow(state: WorkflowUIState.BarcodeCapture) = moduleUnavailable(state)
    fun startDocFlow(state: WorkflowUIState.DocCapture) = moduleUnavailable(state)
    fun startFaceFlow(state: WorkflowUIState.FaceCapture) = moduleUnavailable(state)
    fun startNFCFlow(state: WorkflowUIState.NFCReader) = moduleUnavailable(state)
    fun startWebViewModule(state: WorkflowUIState.WebView) {
        val url = state.url
        if (url.isNullOrEmpty()) sendEmptyWebViewResponse() else binding.webCoreWebView.loadUrl(url)
    }

    private fun moduleUnavailable(state: WorkflowUIState) {
        Log.i("HyperKyc", "module ${state.tag} is not available")
        sendEmptyWebViewResponse()
    }

    fun sendNativeModuleData(response: WebViewNativeResponse) {
        lastNativeResponse = response
        val payload = if (response.isEmpty || response.rawData == null) "null" else JSONObject.quote(response.rawData)
        binding.webCoreWebView.evaluateJavascript("window.onNativeModuleData && window.onNativeModuleData($payload)", null)
    }

    /** Returns the session's outcome to HyperKyc.Contract and closes the screen. */
    fun finish(status: String, errorCode: Int?, errorMessage: String?, resultsMap: Map<String, String>, transactionId: String) {
        val data = Intent()
            .putExtra(EXTRA_STATUS, status)
            .putExtra(EXTRA_TRANSACTION_ID, transactionId)
            .putExtra(EXTRA_DETAILS, JSONObject(resultsMap).toString())
        if (errorCode != null) data.putExtra(EXTRA_ERROR_CODE, errorCode)
        if (errorMessage != null) data.putExtra(EXTRA_ERROR_MESSAGE, errorMessage)
        setResult(if (status == "user_cancelled") Activity.RESULT_CANCELED else Activity.RESULT_OK, data)
        finish()
    }

    companion object {
        const val EXTRA_APP_ID = "hyperkyc.appId"
        const val EXTRA_APP_KEY = "hyperkyc.appKey"
        const val EXTRA_WORKFLOW_ID = "hyperkyc.workflowId"
        const val EXTRA_TRANSACTION_ID = "hyperkyc.transactionId"
        const val EXTRA_STATUS = "hyperkyc.status"
        const val EXTRA_DETAILS = "hyperkyc.details"
        const val EXTRA_ERROR_CODE = "hyperkyc.errorCode"
        const val EXTRA_ERROR_MESSAGE = "hyperkyc.errorMessage"
    }
}
