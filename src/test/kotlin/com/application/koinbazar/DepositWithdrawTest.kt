/*
 * Tests of the funds screens: the crypto withdraw sheet, the INR deposit and withdraw screens, and
 * the history with its downloadable receipt. Each test prepares a user with readyUser, optionally
 * with a bank account, and opens a screen from the funds tab. It then fills the form as a user
 * would and checks two things: the message shown (a toast, a snackbar or a dialog) and the state
 * on the server, through balance() and funds(). Checks on a new transaction read index 0 of
 * "transactions", so they rely on the newest entry coming first. USDT tests start from a balance
 * of 1000 and INR tests from 100000.
 */
package com.application.koinbazar

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.application.koinbazar.ui.DepositFiat_Activity
import com.application.koinbazar.ui.Withdraw_DepositHistroy
import com.application.koinbazar.ui.WthdrawFiat
import com.application.koinbazar.ui.markettrades.fragments.bottomsheet.Deposit_Notes_Bottom
import com.application.koinbazar.ui.markettrades.fragments.bottomsheet.Transaction_View_Bottom
import com.application.koinbazar.ui.markettrades.fragments.bottomsheet.WithdrawBottomFragment
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Crypto and INR withdrawals, the INR deposit, and the history with its receipts. */
@RunWith(RobolectricTestRunner::class)
class DepositWithdrawTest : FundsScreens() {

    /**
     * A fixed destination address, typed into the form or handed back by the scanner.
     */
    private val tron = "TXYZopYRdj2D9XRtbG411XZZ3kM5VkAeBf"

    /** The USDT withdraw sheet with the TRC20 network chosen and its limits loaded. */
    private fun usdtWithdrawal(): WithdrawBottomFragment {
        tap(fundsTab(home), "USDT", R.id.funds_withdraw)
        val sheet = sheet<WithdrawBottomFragment>()
        val networks = sheet.requireView().findViewById<Spinner>(R.id.network_type_spin)
        // Choosing index 1 needs at least two networks loaded, so the count is checked first.
        waitFor { (networks.adapter?.count ?: 0) > 1 }
        networks.setSelection(1)
        // The maxim text fills in once the limits for the chosen network have loaded; without this
        // wait, fill could submit before the limits are known.
        waitFor { sheet.requireView().findViewById<TextView>(R.id.maxim).text.isNotEmpty() }
        return sheet
    }

    private fun fill(sheet: WithdrawBottomFragment, address: String, amount: String, code: String) {
        // The fields are set directly and only the submit goes through tapAsUser, so callers can
        // pass an empty address to reach the form's own checks.
        sheet.requireView().findViewById<TextView>(R.id.addresstext).text = address
        sheet.requireView().findViewById<TextView>(R.id.withdrawcryptoamount).text = amount
        sheet.requireView().findViewById<TextView>(R.id.otp).text = code
        tapAsUser(sheet.requireView().findViewById(R.id.withdrawcrypto))
    }

    private fun sheetSnackbar(sheet: WithdrawBottomFragment): String? =
        sheet.requireView().findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

    /**
     * Returns null when no toast has been shown at all, instead of reading the text of nothing.
     */
    private fun toast(): String? = ShadowToast.getLatestToast()?.let { ShadowToast.getTextOfLatestToast() }

    @Test
    fun aCryptoWithdrawalToAScannedAddressSendsTheAmountLessFeeAndTds() {
        readyUser(verification = "2")
        val sheet = usdtWithdrawal()
        // the scanner: the test hands back what it read
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        tapAsUser(sheet.requireView().findViewById(R.id.qrcode))
        val scan = shadowOf(home).nextStartedActivityForResult
        // The started scanner is answered with RESULT_OK and a "barcode" extra, the reply the
        // sheet waits for.
        shadowOf(home).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("barcode", tron))
        waitFor { sheet.requireView().findViewById<TextView>(R.id.addresstext).text.toString() == tron }
        sheet.requireView().findViewById<TextView>(R.id.withdrawcryptoamount).text = "101"
        // the mailed code: asked for, then typed in; the address is checked on the way
        tapAsUser(sheet.requireView().findViewById(R.id.withdraw_otp))
        // The final amount fills in only after the code request, and the mail is awaited in the
        // same condition.
        waitFor { outbox().length() > 0 && sheet.requireView().findViewById<TextView>(R.id.finalamount).text.isNotEmpty() }
        // 101 typed, less the fee of 1 and the TDS of 1, gives 99 to be sent.
        assertEquals(99.0, sheet.requireView().findViewById<TextView>(R.id.finalamount).text.toString().toDouble(), 1e-9)
        fill(sheet, tron, "101", lastCode(email))
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.okbtn) != null }
        val done = ShadowDialog.getLatestDialog()
        assertEquals("Withdrawal of 99 USDT submitted", done.findViewById<TextView>(R.id.alerttxtmsg).text.toString())
        tapAsUser(done.findViewById(R.id.okbtn))
        waitForNext(home, Withdraw_DepositHistroy::class.java)

        // The balance drops by the full 101 (1000 to 899): the fee and the TDS are taken from the
        // sender's balance, not added to it.
        assertEquals(899.0, balance("USDT"), 1e-9)
        val sent = funds().getJSONArray("transactions").getJSONObject(0)
        assertEquals(tron, sent.getString("address"))
        assertEquals("1", sent.getString("fee"))
        assertEquals("1", sent.getString("tds_fee_amt"))
        assertEquals("99", sent.getString("final_amount"))
    }

    @Test
    fun aWithdrawalToAnotherUsersNicknameArrivesInFullWithoutFee() {
        // The other account's refer_code is what the user types as its nickname.
        val nickname = post("__account", JSONObject().put("email", "sita@example.com").put("password", "Secret@123")
            .put("mobile", "9123456781").put("country", "99").put("first_name", "Sita").put("last_name", "Rao")).getString("refer_code")
        val secret = readyUser()
        val sheet = usdtWithdrawal()
        // This radio button switches the sheet to nickname entry; the submit below resolves the
        // nickname into the address field, which is awaited.
        tapAsUser(sheet.requireView().findViewById(R.id.radioButton2))
        sheet.requireView().findViewById<TextView>(R.id.domain_name).text = nickname
        tapAsUser(sheet.requireView().findViewById(R.id.domain_submit))
        val address = sheet.requireView().findViewById<TextView>(R.id.addresstext)
        waitFor { address.text.isNotEmpty() }
        fill(sheet, address.text.toString(), "101", totp(secret))
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.okbtn) != null }

        assertEquals(899.0, balance("USDT"), 1e-9)
        val sita = JSONObject(call("GET", "__funds/sita@example.com", null))
        // The receiver reaching 1101 while the sender is at 899 shows that all 101 arrived, with
        // no fee taken.
        assertEquals(1101.0, sita.getJSONObject("wallet").getJSONObject("USDT").getDouble("available"), 1e-9)
    }

    @Test
    fun aWithdrawalAboveTheBalanceIsRefused() {
        val secret = readyUser()
        val sheet = usdtWithdrawal()
        fill(sheet, tron, "1500", totp(secret))
        // The toast is read with no wait, so the balance check happens in the form before any
        // request; the unchanged 1000 confirms that nothing was sent.
        assertEquals(sheet.getString(R.string.enoughbal), toast())
        assertEquals(1000.0, balance("USDT"), 1e-9)
    }

    @Test
    fun aWrongAuthenticatorCodeIsRefused() {
        val secret = readyUser()
        val sheet = usdtWithdrawal()
        // The wrong code is built from a current valid code; the refusal comes back from the
        // server as a snackbar inside the sheet.
        fill(sheet, tron, "101", wrongCode(totp(secret)))
        waitFor { sheetSnackbar(sheet) != null }
        assertEquals("Invalid 2FA code", sheetSnackbar(sheet))
        assertEquals(1000.0, balance("USDT"), 1e-9)
    }

    @Test
    fun anEmptyAddressIsCaughtByTheForm() {
        val secret = readyUser()
        val sheet = usdtWithdrawal()
        fill(sheet, "", "101", totp(secret))
        // An empty address is caught by the form before any request is made.
        assertEquals(sheet.getString(R.string.addr_empty), toast())
    }

    @Test
    fun anInrDepositWithItsReceiptWaitsForReview() {
        readyUser(bank = true)
        tap(fundsTab(home), "INR", R.id.funds_deposit)
        sheet<Deposit_Notes_Bottom>().requireView().findViewById<View>(R.id.accpt).performClick()
        val deposit = waitForNext(home, DepositFiat_Activity::class.java)
        val ways = deposit.findViewById<Spinner>(R.id.payment_type_spin)
        waitFor { (ways.adapter?.count ?: 0) > 1 }
        tapAsUser(deposit.findViewById(R.id.deposit))
        // Submitting before a payment way is chosen shows the select_payment snackbar.
        assertEquals(deposit.getString(R.string.select_payment), snackbar(deposit))
        ways.setSelection(1)
        // This gives the spinner's new selection time to be handled before the amount and the
        // reference are typed.
        idleFor(100)
        type(deposit, R.id.dep_amount, "5000")
        type(deposit, R.id.bnk_trans_id, "UTR20250001")
        pickPicture(deposit, R.id.proof_upload)
        // transaction_hash on the activity is set only after the proof picture is handled;
        // submitting earlier would send the deposit without it.
        waitFor { deposit.transaction_hash != null }
        tapAsUser(deposit.findViewById(R.id.deposit))
        waitForNext(deposit, Withdraw_DepositHistroy::class.java)

        val row = funds().getJSONArray("transactions").getJSONObject(0)
        assertEquals("Deposit", row.getString("type"))
        assertEquals("Pending", row.getString("status"))
        assertEquals("5000", row.getString("amount"))
        assertEquals("IMPS", row.getString("deposit_type"))
        // The deposit is recorded as Pending with the IMPS method, and the INR balance stays at
        // 100000 until someone reviews it.
        assertEquals(100000.0, balance("INR"), 1e-9)
    }

    @Test
    fun anInrWithdrawalGoesToTheVerifiedBankLessItsFee() {
        val secret = readyUser(bank = true)
        tap(fundsTab(home), "INR", R.id.funds_withdraw)
        val withdraw = waitForNext(home, WthdrawFiat::class.java)
        // The credited text shows the verified bank account the payout goes to.
        waitFor { withdraw.findViewById<TextView>(R.id.credited).text.contains("50100123456789") }
        // the screen shows the bank account the money goes to; OK keeps the user on it
        ShadowDialog.getLatestDialog().dismiss()
        waitFor { withdraw.findViewById<TextView>(R.id.maxim).text.isNotEmpty() }
        tapAsUser(withdraw.findViewById(R.id.withdraw))
        assertEquals(withdraw.getString(R.string.enteramount), snackbar(withdraw))
        type(withdraw, R.id.userw_amount, "2500")
        // 2500 typed shows 2490 to be credited, so the fee here is 10.
        assertEquals("2490", withdraw.findViewById<TextView>(R.id.fiattotal).text.toString())
        type(withdraw, R.id.otp, totp(secret))
        tapAsUser(withdraw.findViewById(R.id.withdraw))
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.okbtn) != null }
        tapAsUser(ShadowDialog.getLatestDialog().findViewById(R.id.okbtn))
        waitForNext(withdraw, Withdraw_DepositHistroy::class.java)

        // The full 2500 leaves the balance (100000 to 97500), while the bank row records 2490.
        assertEquals(97500.0, balance("INR"), 1e-9)
        val row = funds().getJSONArray("transactions").getJSONObject(0)
        assertEquals("50100123456789", row.getString("account_number"))
        assertEquals("2490", row.getString("final_amount"))
    }

    @Test
    fun theHistoryShowsACompletedWithdrawalAndDownloadsItsReceipt() {
        // an INR withdrawal the exchange has since paid out
        val secret = readyUser(bank = true)
        val sent = post("account/inrapiwithdrawal_password", session().put("amount", "2500").put("currency", "INR")
            .put("tfa", totp(secret)).put("account_number", "50100123456789"))
        // The withdrawal is made directly through the API and then marked "complete" on the
        // server, so the history shows it as paid out.
        post("__funds/tx/${sent.getString("id")}", JSONObject().put("action", "complete"))
        val funds = fundsTab(home)
        funds.requireView().findViewById<View>(R.id.img_trans_history).performClick()
        val history = waitForNext(home, Withdraw_DepositHistroy::class.java)
        val list = history.findViewById<RecyclerView>(R.id.histroy_recycler)
        waitFor { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The details sheet is found among the history screen's fragments once its view exists.
        waitFor { history.supportFragmentManager.fragments.any { it is Transaction_View_Bottom && it.view != null } }
        val details = history.supportFragmentManager.fragments.first { it is Transaction_View_Bottom }.requireView()
        assertEquals("2490 INR", details.findViewById<TextView>(R.id.final_amount).text.toString())
        tapAsUser(details.findViewById(R.id.download_btn))
        waitFor { toast() == "Download Completed" }
        // listFiles() is null if the Downloads directory is missing, and single() fails unless the
        // directory holds exactly one file.
        val receipt = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles()!!.single()
        // ISO_8859_1 maps every byte to one character, so the binary parts of the PDF can be read
        // as text and searched for the header and the net amount.
        val pdf = receipt.readText(Charsets.ISO_8859_1)
        assertTrue(pdf.startsWith("%PDF") && pdf.contains("Net amount: 2490 INR"))
    }
}
