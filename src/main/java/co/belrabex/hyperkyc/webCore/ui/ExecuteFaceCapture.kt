/*
 * Suspending activity extension that passes the face capture workflow state straight to
 * startFaceFlow.
 */
package co.belrabex.hyperkyc.webCore.ui

import co.belrabex.hyperkyc.ui.models.WorkflowUIState

internal suspend fun HKWebCoreActivity.executeFaceCapture(
    faceUiState: WorkflowUIState.FaceCapture
) {
    startFaceFlow(faceUiState)
}
