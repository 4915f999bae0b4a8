/*
 * Non-suspending activity extension that hands the web view workflow state to startWebViewModule.
 */
package co.belrabex.hyperkyc.webCore.ui

import co.belrabex.hyperkyc.ui.models.WorkflowUIState

internal fun HKWebCoreActivity.executeWebViewModule(webViewUiState: WorkflowUIState.WebView) {
    startWebViewModule(
        webViewUiState
    )
}
