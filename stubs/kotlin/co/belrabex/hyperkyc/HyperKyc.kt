// Stand-in for the HyperKYC SDK core (co.belrabex.hyperkyc), which can't be had: the entry
// point. Contract starts HKWebCoreActivity with the config and turns its reply into a Result.
package co.belrabex.hyperkyc

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import co.belrabex.hyperkyc.data.models.HyperKycConfig
import co.belrabex.hyperkyc.webCore.ui.HKWebCoreActivity

object HyperKyc {

    /** status: auto_approved, auto_declined, needs_review, error or user_cancelled; details: a JSON object. */
    data class Result(
        val status: String,
        val transactionId: String?,
        val details: String,
        val errorCode: Int? = null,
        val errorMessage: String? = null
    )

    class Contract : ActivityResultContract<HyperKycConfig, Result>() {
        override fun createIntent(context: Context, input: HyperKycConfig): Intent =
            Intent(context, HKWebCoreActivity::class.java)
                .putExtra(HKWebCoreActivity.EXTRA_APP_ID, input.appId)
                .putExtra(HKWebCoreActivity.EXTRA_APP_KEY, input.appKey)
                .putExtra(HKWebCoreActivity.EXTRA_WORKFLOW_ID, input.workflowId)
                .putExtra(HKWebCoreActivity.EXTRA_TRANSACTION_ID, input.transactionId)

        override fun parseResult(resultCode: Int, intent: Intent?): Result {
            if (intent == null || !intent.hasExtra(HKWebCoreActivity.EXTRA_STATUS)) {
                return Result("user_cancelled", intent?.getStringExtra(HKWebCoreActivity.EXTRA_TRANSACTION_ID), "{}")
            }
            val code = intent.getIntExtra(HKWebCoreActivity.EXTRA_ERROR_CODE, -1)
            return Result(
                status = intent.getStringExtra(HKWebCoreActivity.EXTRA_STATUS) ?: "error",
                transactionId = intent.getStringExtra(HKWebCoreActivity.EXTRA_TRANSACTION_ID),
                details = intent.getStringExtra(HKWebCoreActivity.EXTRA_DETAILS) ?: "{}",
                errorCode = if (code == -1) null else code,
                errorMessage = intent.getStringExtra(HKWebCoreActivity.EXTRA_ERROR_MESSAGE)
            )
        }
    }
}
