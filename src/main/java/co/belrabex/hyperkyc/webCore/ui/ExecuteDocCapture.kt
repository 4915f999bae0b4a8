/*
 * Suspending activity extension that forwards the document capture workflow state to startDocFlow.
 */
package co.belrabex.hyperkyc.webCore.ui

import co.belrabex.hyperkyc.ui.models.WorkflowUIState

internal suspend fun HKWebCoreActivity.executeDocCapture(
    docUiState: WorkflowUIState.DocCapture
) {
    startDocFlow(docUiState)
}
