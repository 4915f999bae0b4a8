/*
 * Suspending activity extension that hands the barcode capture workflow state to startBarcodeFlow.
 */
package co.belrabex.hyperkyc.webCore.ui

import co.belrabex.hyperkyc.ui.models.WorkflowUIState

internal suspend fun HKWebCoreActivity.executeBarcodeCapture(
    barcodeUiState: WorkflowUIState.BarcodeCapture
) {
    startBarcodeFlow(barcodeUiState)
}
