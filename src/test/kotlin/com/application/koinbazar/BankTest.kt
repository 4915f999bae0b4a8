/*
 * Drives the bank screens the way a user reaches them, from the home screen's bank tile, and then
 * checks the bank entries that funds() returns as well as the screens. Each test prepares a user
 * with readyUser, opens either the add form or the list through bankTile, and then works the form
 * fields, the result dialog or the list rows. fill and dialog are the steps the tests share. The
 * asserts check the dialog's title or message text and the status, account type, IFSC or default
 * flag that the bank entries carry.
 */
package com.application.koinbazar

import android.app.Dialog
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.application.koinbazar.ui.AddBankActivity
import com.application.koinbazar.ui.BankListingActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Bank accounts (IFSC lookup, automatic or manual verification, list, delete) and UPI. */
@RunWith(RobolectricTestRunner::class)
class BankTest : FundsScreens() {

    /** The bank tile of the home screen: the form when there is no bank yet, else the list. */
    private fun <T : android.app.Activity> bankTile(type: Class<T>): T {
        // Both preference values must be stored before the tap, because next throws when the tile
        // starts anything other than [type].
        waitFor { prefs.getString("u_bank_counts", null) != null && prefs.getString("u_profileStatus", null) != null }
        click(home, R.id.home_bank_lay)
        return next(home, type)
    }

    /** Fills the form; the IFSC code is looked up as soon as it is complete. */
    private fun fill(form: AddBankActivity, holder: String, ifsc: String = "HDFC0000240") {
        type(form, R.id.acname_edt, holder)
        type(form, R.id.accnum_edt, "50100123456789")
        type(form, R.id.confirm_edt, "50100123456789")
        // Picks spinner position 1, which the first test expects to be saved as the account type
        // Savings.
        form.findViewById<Spinner>(R.id.bank_type_spinner).setSelection(1)
        // The IFSC is typed last, so the code is complete when the lookup starts and the other
        // fields are already filled.
        type(form, R.id.swift_edt, ifsc)
    }

    private fun dialog(): Dialog {
        // Waits for a dialog that has btnContinueBank, so an older dialog still returned by
        // getLatestDialog is not taken for the result.
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btnContinueBank) != null }
        return ShadowDialog.getLatestDialog()
    }

    private fun banks() = funds().getJSONArray("banks")

    @Test
    fun aBankInTheKycNameIsFoundByItsIfscAndVerifiedAtOnce() {
        readyUser()
        val form = bankTile(AddBankActivity::class.java)
        fill(form, "Ravi Kumar")
        // Submits only after the lookup has filled in the bank name.
        waitFor { form.findViewById<TextView>(R.id.bankname_edt).text.toString() == "HDFC Bank" }
        tapAsUser(form.findViewById(R.id.submit))
        val done = dialog()
        assertEquals("Bank Submitted Successfully", done.findViewById<TextView>(R.id.tvTitle).text.toString())
        tapAsUser(done.findViewById(R.id.btnContinueBank))
        // Continue on the success dialog closes the form.
        assertTrue(form.isFinishing)
        val bank = banks().getJSONObject(0)
        assertEquals("Verified", bank.getString("status"))
        assertEquals("Savings", bank.getString("account"))
        assertEquals("HDFC0000240", bank.getString("ifsc"))
    }

    @Test
    fun aHolderOtherThanTheKycNameNeedsAStatementAndWaitsForReview() {
        readyUser()
        val form = bankTile(AddBankActivity::class.java)
        fill(form, "Suresh Kumar")
        // A filled branch shows that the lookup has completed, even though the holder name
        // differs.
        waitFor { form.findViewById<TextView>(R.id.branch_edt).text.isNotEmpty() }
        tapAsUser(form.findViewById(R.id.submit))
        val refused = dialog()
        assertEquals("Bank Verification Failed", refused.findViewById<TextView>(R.id.tvTitle).text.toString())
        tapAsUser(refused.findViewById(R.id.btnContinueBank))
        // After the refusal, the form shows the upload area. A statement picture must be picked
        // and its bank_hash set before the second submit.
        assertEquals(View.VISIBLE, form.findViewById<View>(R.id.container_upload_image).visibility)
        pickPicture(form, R.id.rl_upload)
        waitFor { form.bank_hash != null }
        tapAsUser(form.findViewById(R.id.submit))
        assertEquals("Bank Submitted Successfully", dialog().findViewById<TextView>(R.id.tvTitle).text.toString())
        val bank = banks().getJSONObject(0)
        assertEquals("Pending", bank.getString("status"))
        // The stub keeps the uploaded statement's hash with the pending bank.
        assertEquals(form.bank_hash, bank.getString("statement"))
    }

    @Test
    fun anUnknownIfscIsRefused() {
        readyUser()
        val form = bankTile(AddBankActivity::class.java)
        // A name is typed before the lookup, so the wait below shows that the failed lookup
        // cleared it, not that it was empty from the start.
        type(form, R.id.bankname_edt, "Some Bank")
        fill(form, "Ravi Kumar", ifsc = "ABCD0123456")
        // the lookup finds nothing: the bank and branch are left for the user to type
        waitFor { form.findViewById<TextView>(R.id.bankname_edt).text.isEmpty() }
        type(form, R.id.bankname_edt, "Some Bank")
        type(form, R.id.branch_edt, "Main Road")
        tapAsUser(form.findViewById(R.id.submit))
        assertEquals("Unknown IFSC code", dialog().findViewById<TextView>(R.id.tvMessage).text.toString())
        // A refused IFSC leaves the user with no bank.
        assertEquals(0, banks().length())
    }

    @Test
    fun anEmptyHolderNameIsCaughtByTheForm() {
        readyUser()
        val form = bankTile(AddBankActivity::class.java)
        // Submitting the untouched form stops at the first missing field, the holder name.
        tapAsUser(form.findViewById(R.id.submit))
        assertEquals(form.getString(R.string.acname_need), snackbar(form))
    }

    @Test
    fun aRejectedBankIsListedWithItsReasonAndCanBeDeleted() {
        // Runs after the bank exists and rejects it through the stub's admin path, with a reason
        // the row must show.
        readyUser(bank = true) {
            val id = banks().getJSONObject(0).getString("id")
            call("POST", "__banks/$email", JSONObject().put("action", "reject").put("bank_id", id).put("reason", "Name not readable").toString())
        }
        val list = bankTile(BankListingActivity::class.java)
        val rows = list.findViewById<RecyclerView>(R.id.banklisting_recycler)
        waitFor { rows.findViewHolderForAdapterPosition(0) != null }
        val row = rows.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Rejected", row.findViewById<TextView>(R.id.current_status).text.toString())
        assertEquals("Reason - Name not readable", row.findViewById<TextView>(R.id.rej_reason).text.toString())
        row.findViewById<View>(R.id.delete).performClick()
        // Deleting the only bank leaves the list empty, and the list then shows its add button.
        waitFor { list.findViewById<View>(R.id.add_bank_list).visibility == View.VISIBLE }
        assertEquals(0, banks().length())
    }

    @Test
    fun aSecondBankIsMadePrimaryFromItsRow() {
        readyUser(bank = true) {
            // A second bank is added straight through the app's API with the user's session, so
            // the list starts with two rows.
            post("user/addBankDetailsNew_name", session().put("account_name", "Ravi Kumar").put("account_number", "50100987654321")
                .put("ifsc", "HDFC0000240").put("bank_name", "HDFC Bank").put("branch", "Fort").put("account", "Current"))
        }
        val list = bankTile(BankListingActivity::class.java)
        val rows = list.findViewById<RecyclerView>(R.id.banklisting_recycler)
        fun primary(at: Int): String? {
            // findViewHolderForAdapterPosition gives null for rows that are not laid out, so the
            // row is scrolled to first and waitFor retries.
            rows.scrollToPosition(at)
            return rows.findViewHolderForAdapterPosition(at)?.itemView?.findViewById<TextView>(R.id.primary)?.text?.toString()
        }
        waitFor { primary(0) == "Primary" }
        waitFor { primary(1) == "Make primary" }
        tapAsUser(rows.findViewHolderForAdapterPosition(1)!!.itemView.findViewById(R.id.primary))
        waitFor { primary(1) == "Primary" }
        waitFor { primary(0) == "Make primary" }
        // The stub's second entry now carries the default flag.
        assertTrue(banks().getJSONObject(1).getBoolean("default"))
    }

    @Test
    fun aUpiIdIsAddedFromTheBankList() {
        readyUser(bank = true)
        val list = bankTile(BankListingActivity::class.java)
        // Switches the list to UPI before adding, so the form opens for a UPI id.
        click(list, R.id.upi)
        tapAsUser(list.findViewById(R.id.addbank))
        val form = next(list, AddBankActivity::class.java)
        type(form, R.id.upi_edt, "ravi.kumar@okhdfc")
        tapAsUser(form.findViewById(R.id.submit))
        waitFor { funds().opt("upi") is JSONObject }
        assertEquals("ravi.kumar@okhdfc", funds().getJSONObject("upi").getString("upi_id"))
    }
}
