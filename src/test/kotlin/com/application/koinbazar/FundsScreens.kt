package com.application.koinbazar

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.application.koinbazar.Adapter.FundsAdapter
import com.application.koinbazar.ui.Funds_unsigned
import com.application.koinbazar.ui.HomeActivity
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayInputStream
import java.util.Base64

/** The funds screens' shared steps: a user ready to move funds, the Funds tab and its rows. */
abstract class FundsScreens : AppTest() {
    val email = "ravi@example.com"

    /**
     * A user who has completed the profile and KYC and turned on a second factor ([verification]
     * "1": the authenticator, "2": mailed codes) (the steps of other jobs, done on the stub while
     * the login hands over), then lands on the home screen. With [bank], a verified bank account in
     * the KYC name too; [before] runs last, before the home screen opens. Returns the
     * authenticator secret.
     */
    fun readyUser(bank: Boolean = false, verification: String = "1", before: () -> Unit = {}): String {
        val secret = account(email, "Secret@123", "0").getString("totp_secret")
        val login = logIn(email, "Secret@123")
        waitFor { shadowOf(login).peekNextStartedActivity() != null }
        post("user/profileUpdate", session().put("first_name", "Ravi").put("last_name", "Kumar").put("address", "12 MG Road")
            .put("postal_code", "560001").put("city", "Bengaluru").put("state", "Karnataka"))
        post("__kyc/$email", JSONObject().put("action", "verify_all"))
        post("__accounts/$email", JSONObject().put("main_verification", verification))
        if (bank) post("user/addBankDetailsNew_name", session().put("account_name", "Ravi Kumar").put("account_number", "50100123456789")
            .put("ifsc", "HDFC0000240").put("bank_name", "HDFC Bank").put("branch", "Fort").put("account", "Savings"))
        before()
        home = next(login, HomeActivity::class.java)
        return secret
    }

    lateinit var home: HomeActivity

    /** Opens the Funds tab and waits for the wallet rows. */
    fun fundsTab(home: HomeActivity): Funds_unsigned {
        this.home = home
        waitFor { prefs.getString("u_country", null) != null && prefs.getString("u_kycVerifiedText", null) != null }
        click(home, R.id.nav_funds)
        val funds = home.supportFragmentManager.findFragmentByTag(R.id.nav_funds.toString()) as Funds_unsigned
        waitFor { (list(funds).adapter?.itemCount ?: 0) > 0 }
        return funds
    }

    fun list(funds: Funds_unsigned): RecyclerView = funds.requireView().findViewById(R.id.funds_recycler)

    /** The shown row of [coin], scrolled into view. */
    fun row(funds: Funds_unsigned, coin: String): View {
        val list = list(funds)
        val at = (list.adapter as FundsAdapter).pairlist.indexOfFirst { it.funds_cointype == coin }
        assertTrue("no $coin row", at >= 0)
        list.scrollToPosition(at)
        waitFor { list.findViewHolderForAdapterPosition(at) != null }
        return list.findViewHolderForAdapterPosition(at)!!.itemView
    }

    /** Taps a row's deposit or withdraw button (a second apart, as the buttons want). */
    fun tap(funds: Funds_unsigned, coin: String, button: Int) {
        idleFor(1100)
        tapAsUser(row(funds, coin).findViewById(button))
        idleFor(100)
    }

    inline fun <reified T : DialogFragment> sheet(): T {
        waitFor { home.supportFragmentManager.fragments.any { it is T && it.view != null } }
        return home.supportFragmentManager.fragments.first { it is T } as T
    }

    fun funds(): JSONObject = JSONObject(call("GET", "__funds/$email", null))

    /** The user's available balance of [coin] on the stub. */
    fun balance(coin: String): Double = funds().getJSONObject("wallet").getJSONObject(coin).getDouble("available")

    /** The picture chooser behind [viewId]: Gallery, and the photo picker hands back a picture. */
    fun pickPicture(screen: Activity, viewId: Int) {
        click(screen, viewId)
        shadowOf(ShadowDialog.getLatestDialog() as android.app.AlertDialog).clickOnItem(0)
        val picker = shadowOf(screen).nextStartedActivityForResult
        val picked = Uri.parse("content://media/picker/0/1/media/1000")
        shadowOf(screen.contentResolver).registerInputStream(picked, ByteArrayInputStream(png))
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(picked))
    }

    private val png = Base64.getDecoder().decode(
        "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAAAAAA6mKC9AAAAD0lEQVR4nGM4gwYYRrYAAGdkzAE4JuGYAAAAAElFTkSuQmCC")
}
