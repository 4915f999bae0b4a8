/*
 * Covers the settings screens reached from the home tile, for a guest and for a signed-in user.
 * rows creates and binds a view holder for every adapter position directly, without layout, so
 * tests can read every row of a list whether or not it would be on screen. Settings saved on the
 * server are checked against the prefs in the __activity record. Local ones are checked against
 * SharedPreferences and the night mode. The logout test also checks that the old session is
 * refused.
 */
package com.application.koinbazar

import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.application.koinbazar.ui.AboutusActivity
import com.application.koinbazar.ui.ActivityLogs
import com.application.koinbazar.ui.CurrencyPreferenceActivity
import com.application.koinbazar.ui.FeesActivity
import com.application.koinbazar.ui.HomeActivity
import com.application.koinbazar.ui.LoginActivity
import com.application.koinbazar.ui.NotificationActivity
import com.application.koinbazar.ui.SettingsActivity
import com.application.koinbazar.ui.Terms_ConditionActivity
import com.application.koinbazar.ui.ThemeActivity
import com.application.koinbazar.ui.TradeSettingsActivity
import com.application.koinbazar.ui.WithoutLogin
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The settings screens, signed in (SettingsActivity) and as a guest (WithoutLogin). */
@RunWith(RobolectricTestRunner::class)
class SettingsTest : AppTest() {

    /**
     * AppCompatDelegate keeps the default night mode as process-wide static state. Resetting it to
     * follow the system after each test stops the dark theme test from leaving later tests in dark
     * mode.
     */
    @After
    fun lightAgain() = AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)

    /**
     * Signed in, the settings tile opens SettingsActivity, while openHome without a sign-in leads
     * to WithoutLogin instead.
     */
    private fun settings(): SettingsActivity {
        val home = signedIn()
        click(home, R.id.home_settings_lay)
        return next(home, SettingsActivity::class.java)
    }

    private fun guestSettings(): WithoutLogin {
        val home = openHome()
        click(home, R.id.home_settings_lay)
        return next(home, WithoutLogin::class.java)
    }

    /** Each row the list's adapter shows, bound as the list would bind it. */
    private fun rows(list: RecyclerView): List<View> {
        // A list without an adapter yet yields no rows rather than failing.
        val adapter = list.adapter ?: return emptyList()
        // Each holder is created with its item's view type, so a list with several row layouts
        // binds each row with the right one.
        return (0 until adapter.itemCount).map { i ->
            adapter.createViewHolder(list, adapter.getItemViewType(i)).also { adapter.bindViewHolder(it, i) }.itemView
        }
    }

    private fun texts(list: RecyclerView, id: Int) = rows(list).map { it.findViewById<TextView>(id).text.toString() }

    private fun stubPrefs() = JSONObject(call("GET", "__activity/ravi@example.com", null)).getJSONObject("prefs")

    @Test
    fun aGuestPicksTheDarkThemeAndGoesBackHome() {
        val guest = guestSettings()
        click(guest, R.id.with_appear_cons)
        val theme = next(guest, ThemeActivity::class.java)
        click(theme, R.id.darkmode_layout)
        // The theme change is given time to apply before the pref and the night mode are read.
        idleFor(300)
        assertEquals("dark", prefs.getString("theme", null))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        click(theme, R.id.colorback)
        next(theme, HomeActivity::class.java)
    }

    @Test
    fun theFeePageListsTradingAndTransferFees() {
        val guest = guestSettings()
        click(guest, R.id.fee_cons)
        val fees = next(guest, FeesActivity::class.java)
        val trading = fees.findViewById<RecyclerView>(R.id.spot_recycler_latest)
        // Fees load from the server, so the list is read only once it has items.
        waitFor { (trading.adapter?.itemCount ?: 0) > 0 }
        // Only the BTC/INR row is checked, and its buy maker fee must read "0.2 %".
        assertEquals("0.2 %", rows(trading).first { it.findViewById<TextView>(R.id.spotfee_market).text == "BTC/INR" }.findViewById<TextView>(R.id.buymakerfee).text.toString())

        // Page 1 holds the deposit and withdrawal fees, and idleFor lets that page attach its
        // list.
        fees.findViewById<ViewPager>(R.id.fees_viewpager).currentItem = 1
        idleFor(10)
        val transfer = fees.findViewById<RecyclerView>(R.id.depwithdraw_recycler)
        waitFor { (transfer.adapter?.itemCount ?: 0) > 0 }
        // Typing into the search filters the transfer list, leaving the two BTC entries in this
        // order.
        type(fees, R.id.fees_search, "btc")
        assertEquals(listOf("BTC (Bitcoin)", "BTC (Bep20)"), texts(transfer, R.id.assets))
    }

    @Test
    fun theChosenCurrencyIsSavedOnTheServer() {
        val settings = settings()
        click(settings, R.id.inr_txt)
        val currency = next(settings, CurrencyPreferenceActivity::class.java)
        val list = currency.findViewById<RecyclerView>(R.id.currencypref_recycler)
        waitFor { (list.adapter?.itemCount ?: 0) > 0 }
        rows(list).first { it.findViewById<TextView>(R.id.preferencecoin).text == "USD" }
            .findViewById<View>(R.id.preference_layout).performClick()
        // The pick is saved through a request, so the test polls the server's prefs and then
        // checks the local copy.
        waitFor { stubPrefs().getString("currency") == "USD" }
        assertEquals("USD", prefs.getString("currency", null))
    }

    @Test
    fun theLoginAlertAndQuickTradeSwitchesAreKeptByTheServer() {
        val settings = settings()
        click(settings, R.id.pro_trade_cons)
        val alerts = next(settings, NotificationActivity::class.java)
        alerts.findViewById<Switch>(R.id.lgnotificationswitch).performClick()
        // the second tap once the first has been answered, so the server takes them in order
        waitFor { ShadowToast.getTextOfLatestToast() == "New device login alerts enabled" }
        // Two taps turn the alert on and back off, so the server should end with new_device_login
        // "0".
        alerts.findViewById<Switch>(R.id.lgnotificationswitch).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "New device login alerts disabled" }

        click(settings, R.id.trade_cons)
        val trade = next(settings, TradeSettingsActivity::class.java)
        trade.findViewById<Switch>(R.id.skipbuy_switch).performClick()
        // The quick trade switch gives no toast here, so the server record is polled instead.
        waitFor { stubPrefs().getJSONObject("notifications").getString("quicktrade") == "1" }
        assertEquals("0", stubPrefs().getJSONObject("notifications").getString("new_device_login"))
    }

    @Test
    fun theActivityLogListsTheSignIn() {
        val settings = settings()
        click(settings, R.id.activty_cons)
        val log = next(settings, ActivityLogs::class.java)
        val list = log.findViewById<RecyclerView>(R.id.activitylog_recycler)
        waitFor { list.adapter != null }
        // The only log entry is the sign-in made by settings().
        assertEquals(listOf("Login Success"), texts(list, R.id.log_status))
    }

    @Test
    fun aboutOpensTheChosenPage() {
        val settings = settings()
        click(settings, R.id.about_cons)
        val about = next(settings, AboutusActivity::class.java)
        val list = about.findViewById<RecyclerView>(R.id.mCms_rel)
        waitFor { list.adapter != null }
        // The about list holds the pages by name, and tapping the Terms Conditions row opens that
        // page's content.
        rows(list).first { it.findViewById<TextView>(R.id.mName).text == "Terms Conditions" }
            .findViewById<View>(R.id.mMainHeader).performClick()
        val page = next(about, Terms_ConditionActivity::class.java)
        val content = page.findViewById<TextView>(R.id.content)
        waitFor { content.text.isNotEmpty() }
        assertTrue(content.text.startsWith("Terms and Conditions"))
    }

    @Test
    fun aLoggedOutSessionIsRefused() {
        val settings = settings()
        // The session is saved before logging out, because the logout clears the token from prefs.
        val session = JSONObject().put("user_id", prefs.getString("loginId", null)).put("token", prefs.getString("token", null))
        click(settings, R.id.logout_cons)
        // Logout asks for confirmation in a dialog, and its button is tapped here.
        tapAsUser(ShadowDialog.getLatestDialog().findViewById(R.id.logout_btn))
        waitForNext(settings, LoginActivity::class.java)
        assertEquals("false", prefs.getString("loginstatus", null))
        assertNull(prefs.getString("token", null))
        // The server refuses the saved session with status "0".
        assertEquals("0", post("user/userStatus_new", session).getString("status"))
    }
}
