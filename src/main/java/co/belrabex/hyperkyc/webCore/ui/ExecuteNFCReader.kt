/*
 * Non-suspending activity extension that passes the NFC reader workflow state to startNFCFlow.
 */
package co.belrabex.hyperkyc.webCore.ui

import co.belrabex.hyperkyc.ui.models.WorkflowUIState

internal fun HKWebCoreActivity.executeNFCReader(nfcUiState: WorkflowUIState.NFCReader) {
    startNFCFlow(
        nfcUiState
    )
}
