/*
 * Tests of the Earn tab: the program list, subscribing with its terms and slider, the portfolio's
 * active list, auto-renewal and an early exit. earnTab signs in a user whose KYC is verified and
 * opens the tab, storing the home screen in home; shown() then searches that screen's fragments at
 * any depth. subscribeForm and activeTab both build on earnTab, so shown() is only called after
 * home is set. Each test checks the screen and also the USDT wallet read from __funds, or the
 * subscriptions from account/getUsersPortfolio. The wallet starts at 1000 USDT.
 */
package com.application.koinbazar

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.application.koinbazar.ui.EarnFragment
import com.application.koinbazar.ui.EarnLendDetailsFragment
import com.application.koinbazar.ui.EarnStartFragment
import com.application.koinbazar.ui.Earn_Active_History
import com.application.koinbazar.ui.Earning_History_Fragment
import com.application.koinbazar.ui.HomeActivity
import com.application.koinbazar.ui.View_Earnings_Fragment
import com.application.koinbazar.ui.markettrades.fragments.bottomsheet.Exit_Earning_BottomSheet
import com.ncorti.slidetoact.SlideToActView
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Earn programs, subscribing, the portfolio (earnings, auto-renewal) and an early exit. */
@RunWith(RobolectricTestRunner::class)
class EarnTest : AppTest() {
    private val email = "ravi@example.com"
    /**
     * Set by earnTab; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var home: HomeActivity

    /** A user with a verified KYC (done on the stub while the login hands over) on the Earn tab. */
    private fun earnTab(): EarnFragment {
        account(email, "Secret@123", "0")
        val login = logIn(email, "Secret@123")
        waitFor { shadowOf(login).peekNextStartedActivity() != null }
        post("user/profileUpdate", session().put("first_name", "Ravi").put("last_name", "Kumar").put("address", "12 MG Road")
            .put("postal_code", "560001").put("city", "Bengaluru").put("state", "Karnataka"))
        post("__kyc/$email", JSONObject().put("action", "verify_all"))
        home = next(login, HomeActivity::class.java)
        // The Earn tab is opened only after home has saved the verified KYC status, so the tab
        // sees a verified user.
        waitFor { prefs.getString("u_kycVerifiedText", null) == "Verified" }
        click(home, R.id.nav_earn)
        // The tab's fragment is tagged with the menu item id as a string; the cast fails if
        // something else holds that tag.
        return home.supportFragmentManager.findFragmentByTag(R.id.nav_earn.toString()) as EarnFragment
    }

    private fun all(fragments: List<Fragment>): List<Fragment> =
        fragments + fragments.flatMap { if (it.isAdded) all(it.childFragmentManager.fragments) else emptyList() }

    /** The screen of type [T] once it is shown, also inside another (the portfolio's pages). */
    private inline fun <reified T : Fragment> shown(): T {
        // A fragment counts as shown only once its view exists, so callers can call requireView()
        // on the result.
        waitFor { all(home.supportFragmentManager.fragments).any { it is T && it.view != null } }
        return all(home.supportFragmentManager.fragments).first { it is T && it.view != null } as T
    }

    private fun row(list: RecyclerView, at: Int = 0): View {
        waitFor { list.findViewHolderForAdapterPosition(at) != null }
        return list.findViewHolderForAdapterPosition(at)!!.itemView
    }

    /** The USDT program's details (the first row of the Earn tab) with [amount] typed, continued. */
    private fun subscribeForm(amount: String): EarnLendDetailsFragment {
        val earn = earnTab()
        tapAsUser(row(earn.requireView().findViewById(R.id.earn_recycle)))
        val details = shown<EarnLendDetailsFragment>()
        // The three time frames are awaited so that the amount goes into a fully loaded form.
        waitFor { (details.requireView().findViewById<RecyclerView>(R.id.time_frame_recycle).adapter?.itemCount ?: 0) == 3 }
        details.requireView().findViewById<EditText>(R.id.addresstext_amount).setText(amount)
        tapAsUser(details.requireView().findViewById(R.id.btn_confirm))
        // The test for a too-small amount reads the toast without waiting, so this pause gives the
        // confirm tap time to produce either the toast or the next screen.
        idleFor(300)
        return details
    }

    private fun usdt() = JSONObject(call("GET", "__funds/$email", null)).getJSONObject("wallet").getJSONObject("USDT")

    /** The user's active ("1") or closed ("2") subscriptions as the stub keeps them. */
    private fun portfolio(status: String): JSONArray = post("account/getUsersPortfolio", session().put("program_status", status)).getJSONArray("data")

    @Test
    fun subscribingLocksTheAmountAndListsItInThePortfolio() {
        subscribeForm("50")
        val start = shown<EarnStartFragment>()
        // The terms are loaded into the web view from the stub server's earn/terms page.
        assertEquals("${stubUrl}earn/terms", shadowOf(start.requireView().findViewById<android.webkit.WebView>(R.id.web_view_start)).lastLoadedUrl)
        for (box in listOf(R.id.check_1, R.id.check_2, R.id.check_3)) tapAsUser(start.requireView().findViewById(box))
        val slider = start.requireView().findViewById<SlideToActView>(R.id.btn_accept_continue)
        tapAsUser(slider)
        // Tapping does not finish the slide under the test runner, so the slide-complete listener
        // is called directly; the !! fails if no listener was set.
        slider.onSlideCompleteListener!!.onSlideComplete(slider)
        val active = shown<Earn_Active_History>()
        val first = row(active.requireView().findViewById(R.id.earn_active_his_recycler))
        // Only the text before the first space is compared, so a unit shown after the number does
        // not matter.
        assertEquals("50", first.findViewById<TextView>(R.id.active_value).text.toString().substringBefore(" "))
        // The 50 moves from available to hold: 1000 becomes 950 available and 50 held.
        assertEquals(950.0, usdt().getDouble("available"), 1e-9)
        assertEquals(50.0, usdt().getDouble("hold"), 1e-9)
    }

    @Test
    fun anAmountBelowTheMinimumIsRefused() {
        val details = subscribeForm("5")
        assertEquals("Subscribe amount should be greater than or equal to the minimum amount", ShadowToast.getTextOfLatestToast())
        // No start screen was opened, so the refusal stopped the flow at the details form.
        assertTrue(home.supportFragmentManager.fragments.none { it is EarnStartFragment })
        assertEquals(1000.0, usdt().getDouble("available"), 1e-9)
    }

    /**
     * A 30-day USDT subscription of 100 made on the stub, run for 10 days; the portfolio's active tab,
     * opened with each kb-token expired as it is made (which the server refuses, 401) when [expiredTokens].
     */
    private fun activeTab(expiredTokens: Boolean = false): Earn_Active_History {
        val earn = earnTab()
        // The subscription is made with a direct request, with autorenewal "1", and __earn/advance
        // then moves it 10 days forward.
        post("account/startearn", session().put("earning_id", "111").put("lend_amount", "100").put("duration_days", "30")
            .put("percentage", "6").put("autorenewal", "1").put("crypto_id", "2"))
        call("POST", "__earn/advance", JSONObject().put("days", 10).put("email", email).toString())
        // onResume is called directly so the tab reloads its count after these server-side
        // changes, which it reports as earning_count "1".
        earn.onResume()
        waitFor { earn.earning_count == "1" }
        // The tokens are expired before the portfolio opens, so its first request is already
        // refused.
        if (expiredTokens) expireTokens()
        earn.requireView().findViewById<View>(R.id.lend_some_cons).performClick()
        shown<Earning_History_Fragment>()
        // The type argument of shown is inferred from the return type, Earn_Active_History.
        return shown()
    }

    @Test
    fun thePortfolioShowsTheEarningsAndTurnsAutoRenewalOff() {
        val active = activeTab()
        val sub = row(active.requireView().findViewById(R.id.earn_active_his_recycler))
        sub.findViewById<View>(R.id.auto_renewal_check).performClick()
        // The wait ends only when the server's active list reports autorenewal "0", not merely
        // when the checkbox changes.
        waitFor { portfolio("1").getJSONObject(0).getString("autorenewal") == "0" }
        sub.findViewById<View>(R.id.view_earnings_text_active).performClick()
        val view = shown<View_Earnings_Fragment>()
        waitFor { view.requireView().findViewById<TextView>(R.id.principle_amount).text.isNotEmpty() }
        assertEquals("100 USDT", view.requireView().findViewById<TextView>(R.id.principle_amount).text.toString())
        // a heading row, then the 30 days of the term and its start
        assertEquals(32, view.requireView().findViewById<RecyclerView>(R.id.duration_recycler).adapter!!.itemCount)
    }

    /**
     * commit() writes synchronously, so the value is saved before the next request is built.
     */
    private fun expireTokens() = prefs.edit().putString("an_ex_t", "-60000").commit()

    @Test
    fun aRefusedPortfolioStillClosesItsLoader() {
        val refused = activeTab(expiredTokens = true)
        // commonclass is used with !!, so the test throws if the fragment never set it.
        waitFor { refused.commonclass!!.dialog?.isShowing == false }
    }

    @Test
    fun aRefusedAutoRenewalStillClosesTheLoaderAndKeepsTheRenewal() {
        val active = activeTab()
        val sub = row(active.requireView().findViewById(R.id.earn_active_his_recycler))
        expireTokens()
        sub.findViewById<View>(R.id.auto_renewal_check).performClick()
        waitFor { active.commonclass!!.dialog?.isShowing == false }
        // After the refused request the server still reports autorenewal "1".
        assertEquals("1", portfolio("1").getJSONObject(0).getString("autorenewal"))
    }

    @Test
    fun anEarlyExitFreesTheAmountAndPaysTheEarningsLessThePenalty() {
        val active = activeTab()
        row(active.requireView().findViewById(R.id.earn_active_his_recycler)).findViewById<View>(R.id.earn_exit).performClick()
        val sheet = shown<Exit_Earning_BottomSheet>()
        // 10 days of 6% a year on 100 USDT, of which the program keeps 20%
        val accrued = 100 * 0.06 / 365 * 10
        assertEquals("Penalty Amount (20%)", sheet.requireView().findViewById<TextView>(R.id.penalty_lable).text.toString())
        sheet.requireView().findViewById<View>(R.id.exit_btn).performClick()
        // Status "2" lists closed subscriptions, and the exited one is expected to be the only
        // entry there.
        waitFor { portfolio("2").length() == 1 }
        assertEquals(1000 + accrued * 0.8, usdt().getDouble("available"), 1e-6)
        assertEquals(0.0, usdt().getDouble("hold"), 1e-9)
        // With its only subscription closed, the active tab is expected to show its empty state.
        waitFor { active.requireView().findViewById<View>(R.id.active_nodata_cons).visibility == View.VISIBLE }
    }
}
