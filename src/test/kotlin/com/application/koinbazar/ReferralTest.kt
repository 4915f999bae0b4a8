/*
 * Checks the referral screen against the test server's referral records. friend registers a second
 * account with the current user's referral code through the same auth endpoints the app calls,
 * then lists a device on the stub account and signs in to get a session that can place orders. The
 * tests read the expected code and commissions from the __referrals record. They compare them with
 * the link, count, friend list and commission text the screen shows, and with the share intent.
 */
package com.application.koinbazar

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.application.koinbazar.ui.ReferalHistoryActivity
import com.application.koinbazar.ui.ReferralLinkActivity
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The referral link and code, the friends who signed up with it, their commissions, sharing. */
@RunWith(RobolectricTestRunner::class)
class ReferralTest : AppTest() {

    private fun referral(): ReferralLinkActivity {
        val home = signedIn()
        click(home, R.id.home_referral_lay)
        val screen = next(home, ReferralLinkActivity::class.java)
        // The link text stays empty until the server's referral details arrive, so waiting on it
        // means the screen has loaded.
        waitFor { screen.findViewById<TextView>(R.id.linktext).text.isNotEmpty() }
        return screen
    }

    /**
     * Read fresh on each call; the tests call it several times and rely on the code staying the
     * same.
     */
    private fun code() = JSONObject(call("GET", "__referrals/ravi@example.com", null)).getString("refer_code")

    /** A friend who signs up with [code] and signs in; returns the friend's session. */
    private fun friend(email: String, code: String): JSONObject {
        // put returns the same JSONObject, so the form is a single object; the second post below
        // sends it again with mobile_otp added.
        val form = JSONObject().put("first_name", "Asha").put("last_name", "Rao").put("email", email).put("password", "Secret@123")
            .put("cpassword", "Secret@123").put("country", "99").put("mobile_number", "9000000001").put("refer_code", code)
            .put("type", "Email")
        post("auth/send_reg_mbl_otp", form)
        // The code texted because of the first post is read back with lastCode and sent with the
        // same form to finish registration.
        post("auth/register_otp", form.put("mobile_otp", lastCode(email)))
        // Lists "phone" among the stub account's devices, which is the same device_key the sign-in
        // below sends.
        post("__accounts/$email", JSONObject().put("devices", JSONArray().put("phone")))
        val login = post("auth/login_new", JSONObject().put("usernameOrEmail", email).put("password", "Secret@123").put("device_key", "phone"))
        // The session carries the user_id and token fields that trade/place_order receives below.
        return JSONObject().put("user_id", login.getString("userId")).put("token", login.getString("token"))
    }

    @Test
    fun theScreenShowsTheLinkAndTheFriendsWhoSignedUpWithIt() {
        account("ravi@example.com", "Secret@123", "0")
        friend("asha@example.com", code())
        val screen = referral()
        assertEquals("https://www.exchange.example/register?referral=${code()}", screen.findViewById<TextView>(R.id.linktext).text.toString())
        assertEquals("Your Referral code: ${code()}", screen.findViewById<TextView>(R.id.refer_id).text.toString())
        assertEquals("20%", screen.findViewById<TextView>(R.id.ref_comision_percentage).text.toString())
        assertEquals("1", screen.findViewById<TextView>(R.id.ref_count_txt).text.toString())
        val friends = screen.findViewById<RecyclerView>(R.id.ref_recycl)
        // The RecyclerView binds rows only after layout, so the test waits until position 0 has a
        // holder.
        waitFor { friends.findViewHolderForAdapterPosition(0) != null }
        val row = friends.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("ash*@example.com", row.findViewById<TextView>(R.id.email).text.toString())
        // The date's format is not fixed, so the check only needs a digit; the text itself serves
        // as the failure message.
        assertTrue(row.findViewById<TextView>(R.id.date).text.toString(), row.findViewById<TextView>(R.id.date).text.any { it.isDigit() })
        assertEquals("Registered", row.findViewById<TextView>(R.id.status).text.toString())
    }

    @Test
    fun theCommissionsOfAFriendsTradesAreSummedPerCurrency() {
        account("ravi@example.com", "Secret@123", "0")
        val asha = friend("asha@example.com", code())
        // Two orders, so the record should hold two commissions.
        repeat(2) {
            // The session is copied through toString so that the put calls do not add order fields
            // to the friend's session itself.
            post("trade/place_order", JSONObject(asha.toString()).put("pair", "BTC_INR").put("type", "buy").put("order_type", "market").put("amount", "0.001"))
        }
        val earned = JSONObject(call("GET", "__referrals/ravi@example.com", null)).getJSONArray("commissions")
        assertEquals(2, earned.length())
        // The screen's total is the two amounts added together; with 0.0001 each, the Double sum
        // is 2.0E-4.
        val sum = earned.getJSONObject(0).getDouble("amount") + earned.getJSONObject(1).getDouble("amount")
        val screen = referral()
        tapAsUser(screen.findViewById(R.id.ref_trade_txt))
        waitFor { screen.findViewById<TextView>(R.id.cointxt).text.isNotEmpty() }
        // A BigDecimal made from the Double's string drops the exponent, so "2.0E-4" becomes
        // "0.00020", followed by the currency.
        assertEquals("${java.math.BigDecimal(sum.toString()).toPlainString()} ${earned.getJSONObject(0).getString("currency")}",
            screen.findViewById<TextView>(R.id.cointxt).text.toString())
    }

    @Test
    fun theLinkIsSharedAndTheHistoryShowsTheCode() {
        val screen = referral()
        tapAsUser(screen.findViewById(R.id.share))
        // The share button starts an ACTION_SEND whose text is the same referral link.
        val share = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("https://www.exchange.example/register?referral=${code()}", share.getStringExtra(Intent.EXTRA_TEXT))
        tapAsUser(screen.findViewById(R.id.history))
        val history = next(screen, ReferalHistoryActivity::class.java)
        assertEquals("Referral ID: ${code()}", history.findViewById<TextView>(R.id.ref_id_tit).text.toString())
    }
}
