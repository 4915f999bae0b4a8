// Stand-in for the HyperKYC SDK core (co.belrabex.hyperkyc), which can't be had: what a KYC
// session is started with.
package co.belrabex.hyperkyc.data.models

data class HyperKycConfig(
    val appId: String,
    val appKey: String,
    val workflowId: String,
    val transactionId: String
)
