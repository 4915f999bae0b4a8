/*
 * Checks the home dashboard: the banner pager, the trending INR list, and the new, gainers and
 * losers tabs. It also checks that a pair, or its buy button, opens the trade screen. The last
 * test follows the deposit tile through its checks in order: sign-in for a guest, then the
 * profile, then the KYC, then a bank. homeTab finds the home fragment by its nav-item tag, row
 * scrolls a list until the row is bound, and changes reads each row's percentage back as a number.
 */
package com.application.koinbazar

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.application.koinbazar.ui.AddBankActivity
import com.application.koinbazar.ui.Gainers_Fragment
import com.application.koinbazar.ui.HomeActivity
import com.application.koinbazar.ui.HomeFragment
import com.application.koinbazar.ui.IndianKYC
import com.application.koinbazar.ui.LoginActivity
import com.application.koinbazar.ui.Loosers_Fragment
import com.application.koinbazar.ui.MarketTradeHomeFragment
import com.application.koinbazar.ui.ProfileActivity
import com.google.android.material.tabs.TabLayout
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The home dashboard: banners, trending INR pairs, new / gainers / losers, and the tiles. */
@RunWith(RobolectricTestRunner::class)
class HomeTest : AppTest() {

    /**
     * The fragment's tag is the nav menu item id as a string; the cast throws if another tab's
     * fragment is found there.
     */
    fun homeTab(activity: HomeActivity) = activity.supportFragmentManager.findFragmentByTag(R.id.nav_home.toString()) as HomeFragment

    /** The list's row at [at], scrolled into view. */
    fun row(list: RecyclerView, at: Int): View {
        // A RecyclerView only binds rows near the viewport, so it scrolls first and then waits for
        // layout to create the holder before reading it.
        list.scrollToPosition(at)
        waitFor { list.findViewHolderForAdapterPosition(at) != null }
        return list.findViewHolderForAdapterPosition(at)!!.itemView
    }

    fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    /** The 24h changes a top-movers page shows, top to bottom. */
    fun changes(page: androidx.fragment.app.Fragment): List<Double> {
        val list = page.requireView().findViewById<RecyclerView>(R.id.top_perform_recyclerview)
        waitFor { (list.adapter?.itemCount ?: 0) > 0 }
        return (0 until list.adapter!!.itemCount).map { text(row(list, it), R.id.percen).removeSuffix("%").toDouble() }
    }

    @Test
    fun homeShowsBannersAndTrendingPairsAndAPairOpensItsTradeScreen() {
        val activity = signedIn()
        val home = homeTab(activity).requireView()
        val trending = home.findViewById<RecyclerView>(R.id.trending_inr_recycle)
        // Both the trending list and the banner pager fill in asynchronously, so the test waits
        // for both before counting them.
        waitFor { (trending.adapter?.itemCount ?: 0) > 0 && home.findViewById<ViewPager>(R.id.list).adapter != null }
        assertEquals(3, home.findViewById<ViewPager>(R.id.list).adapter!!.count)
        assertEquals(5, trending.adapter!!.itemCount)
        val first = row(trending, 0)
        val pair = text(first, R.id.pair_name_txt)
        // The pair itself is the failure message, so a failing run shows what was displayed.
        assertTrue(pair, pair.endsWith("/INR"))

        tapAsUser(first)
        waitFor { activity.supportFragmentManager.fragments.any { it is MarketTradeHomeFragment && it.view != null } }
        val trade = activity.supportFragmentManager.fragments.first { it is MarketTradeHomeFragment }
        assertEquals(pair, trade.requireView().findViewById<TextView>(R.id.trade_home_pair).text.toString())
    }

    @Test
    fun buyNowOnATrendingPairOpensItsTradeScreenWithTheCoinFirstAndInrSecond() {
        val activity = signedIn()
        val trending = homeTab(activity).requireView().findViewById<RecyclerView>(R.id.trending_inr_recycle)
        waitFor { (trending.adapter?.itemCount ?: 0) > 0 }
        tapAsUser(row(trending, 0).findViewById(R.id.buy_now))
        waitFor { activity.supportFragmentManager.fragments.any { it is MarketTradeHomeFragment && it.view != null } }
        // fromPrice and toPrice are static on the trade fragment, so they are read without an
        // instance: the coin comes first and INR second.
        assertEquals("INR", MarketTradeHomeFragment.toPrice)
        assertTrue(MarketTradeHomeFragment.fromPrice, MarketTradeHomeFragment.fromPrice != "INR")
    }

    @Test
    fun gainersAreListedBiggestRiseFirstAndLosersBiggestFallFirst() {
        val activity = signedIn()
        val home = homeTab(activity)
        // Tab 1 is gainers and tab 2 is losers. Selecting a tab creates its page as a child
        // fragment of the home tab, where it is looked up next.
        home.requireView().findViewById<TabLayout>(R.id.top_perform_tab).getTabAt(1)!!.select()
        val gainers = changes(home.childFragmentManager.fragments.first { it is Gainers_Fragment })
        home.requireView().findViewById<TabLayout>(R.id.top_perform_tab).getTabAt(2)!!.select()
        val losers = changes(home.childFragmentManager.fragments.first { it is Loosers_Fragment })
        // Gainers must be sorted largest first and never negative. Losers are sorted ascending, so
        // the biggest fall comes first, and must be strictly negative. A zero change therefore
        // counts as a gain.
        assertEquals(gainers.sortedDescending(), gainers)
        assertTrue(gainers.toString(), gainers.all { it >= 0 })
        assertEquals(losers.sorted(), losers)
        assertTrue(losers.toString(), losers.all { it < 0 })
        // Taken together, the two pages hold 12 rows.
        assertEquals(12, gainers.size + losers.size)
    }

    @Test
    fun aTileAsksForSignInThenTheProfileThenTheKycThenABank() {
        val guest = openHome()
        // As a guest, the tile leads to login before any other check.
        tapAsUser(guest.findViewById(R.id.home_deposit_lay))
        next(guest, LoginActivity::class.java)

        // A new account: its profile is not complete.
        var home = signedIn()
        waitFor { prefs.getString("u_profileStatus", null) == "0" }
        click(home, R.id.home_deposit_lay)
        next(home, ProfileActivity::class.java)

        // The session is built from the stored login id and token, so the profile update is made
        // as the signed-in user.
        val session = JSONObject().put("user_id", prefs.getString("loginId", null)).put("token", prefs.getString("token", null))
        post("user/profileUpdate", session.put("first_name", "Ravi").put("last_name", "Kumar").put("address", "12 MG Road")
            .put("postal_code", "560001").put("city", "Bengaluru").put("state", "Karnataka"))
        // A new home screen is built so that the profile status is fetched again and the wait
        // below sees "1".
        home = Robolectric.buildActivity(HomeActivity::class.java).setup().visible().get()
        waitFor { prefs.getString("u_profileStatus", null) == "1" }
        click(home, R.id.home_deposit_lay)
        next(home, IndianKYC::class.java)

        // The stub marks every KYC part verified, leaving the bank as the only missing step.
        post("__kyc/ravi@example.com", JSONObject().put("action", "verify_all"))
        home = Robolectric.buildActivity(HomeActivity::class.java).setup().visible().get()
        waitFor { prefs.getString("u_kycVerifiedText", null) == "Verified" }
        click(home, R.id.home_deposit_lay)
        next(home, AddBankActivity::class.java)
    }
}
