/*
 * Walks the Markets tab of the home screen, which holds a favourites tab and one tab per quote
 * currency. Each page is a TestFragment whose recycler uses MarketPairsAdapter. marketsTab opens
 * the tab and waits for all four tabs. tab selects one by its label and finds that tab's page,
 * while row and open locate a pair's row, scroll it into view and tap it to reach
 * MarketTradeHomeFragment. favourites asks the server directly for the user's stored favourites.
 * The inherited post call also moves prices with "__market" and changes settings with "__settings"
 * on the server side.
 */
package com.application.koinbazar

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.application.koinbazar.Adapter.MarketPairsAdapter
import com.application.koinbazar.ui.HomeActivity
import com.application.koinbazar.ui.LoginActivity
import com.application.koinbazar.ui.MarketFragment
import com.application.koinbazar.ui.MarketTradeHomeFragment
import com.application.koinbazar.ui.markettrades.TestFragment
import com.google.android.material.tabs.TabLayout
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The market tabs per quote currency with live tickers, the pair search and favourites. */
@RunWith(RobolectricTestRunner::class)
class MarketsTest : HeldMarket() {

    /** Opens the Markets tab and waits for its tabs: favourites, then one per quote currency. */
    fun marketsTab(home: HomeActivity): MarketFragment {
        click(home, R.id.nav_markets)
        // Each bottom-nav fragment is tagged with its menu id turned into a string, which is how
        // it is found here.
        val markets = home.supportFragmentManager.findFragmentByTag(R.id.nav_markets.toString()) as MarketFragment
        // Four tabs are expected: favourites plus INR, USDT and BTC.
        waitFor { markets.requireView().findViewById<TabLayout>(R.id.tabz).tabCount == 4 }
        return markets
    }

    /** Selects the tab of [currency] ("" for favourites) and returns its page's list. */
    fun tab(markets: MarketFragment, currency: String): RecyclerView {
        val tabs = markets.requireView().findViewById<TabLayout>(R.id.tabz)
        // The favourites tab has no label, so a null text is compared as "", and tab(markets, "")
        // selects it.
        val at = (0 until tabs.tabCount).first { (tabs.getTabAt(it)!!.text ?: "") == currency }
        tabs.getTabAt(at)!!.select()
        lateinit var list: RecyclerView
        waitFor {
            // Pages can be rebuilt, so the last TestFragment with this index and a view is taken.
            // The assignment inside let makes the result non-null only once such a page was found.
            val page = markets.childFragmentManager.fragments.lastOrNull { it is TestFragment && it.no == at && it.view != null }
            page?.let { list = it.requireView().findViewById(R.id.test_recycler) } != null
        }
        return list
    }

    fun pairs(list: RecyclerView) = (list.adapter as MarketPairsAdapter).pairlist.map { it.pair_name }

    /** The row of [pair], scrolled into view. */
    fun row(list: RecyclerView, pair: String): View {
        // The rows fill asynchronously, so this waits for both the adapter and the pair before the
        // pair's index is used.
        waitFor { list.adapter != null && pair in pairs(list) }
        val at = pairs(list).indexOf(pair)
        list.scrollToPosition(at)
        waitFor { list.findViewHolderForAdapterPosition(at) != null }
        return list.findViewHolderForAdapterPosition(at)!!.itemView
    }

    /** Taps the row of [pair] and returns the trade screen it opens. */
    fun open(home: HomeActivity, list: RecyclerView, pair: String): MarketTradeHomeFragment {
        // The tap goes to the row itself, and the trade screen counts as open once its fragment
        // has a view.
        row(list, pair).performClick()
        waitFor { home.supportFragmentManager.fragments.any { it is MarketTradeHomeFragment && it.view != null } }
        return home.supportFragmentManager.fragments.first { it is MarketTradeHomeFragment } as MarketTradeHomeFragment
    }

    fun favourites(): List<String> {
        // IsUserId set to true with the session's loginId asks for this user's favourites, and the
        // pair names are returned in the server's order.
        val body = JSONObject().put("UserId", prefs.getString("loginId", null)).put("IsUserId", true)
        val list = post("trade/favorite-tokens/list", body).getJSONArray("favorites")
        return (0 until list.length()).map { list.getJSONObject(it).getString("pair_name") }
    }

    @Test
    fun eachQuoteCurrencyHasATabItsPricesFollowTheTickerAndARowOpensThePair() {
        val home = signedIn()
        val inr = tab(marketsTab(home), "INR")
        // The INR tab lists five pairs, each quoted in INR.
        waitFor { pairs(inr).size == 5 }
        assertTrue(pairs(inr).all { it.endsWith("/INR") })

        // One market step returns the new last prices, keyed like BTC_INR, and the row's decimal
        // text must come to equal that exact string.
        val last = post("__market", JSONObject().put("steps", 1)).getJSONObject("last").getString("BTC_INR")
        waitFor { row(inr, "BTC/INR").findViewById<TextView>(R.id.decimal).text == last }

        val trade = open(home, inr, "BTC/INR")
        assertEquals("BTC/INR", trade.requireView().findViewById<TextView>(R.id.trade_home_pair).text.toString())
    }

    @Test
    fun aFavouriteTheUserMarksIsListedInTheFavouritesTab() {
        val home = signedIn()
        val markets = marketsTab(home)
        val usdt = tab(markets, "USDT")
        // The number of ticker listeners on the socket before the trade screen opens; it is
        // compared again after the favourites tab is rebuilt.
        val listening = home.roomSocket!!.listeners("ticker24hourbin").size
        val trade = open(home, usdt, "ETH/USDT")
        trade.requireView().findViewById<View>(R.id.trade_home_fav).performClick()
        // The favourite is checked on the server, not only in the app, together with the toast the
        // tap raises.
        waitFor { favourites() == listOf("ETH/USDT") && ShadowToast.getLatestToast() != null }

        home.onBackPressed()
        waitFor { pairs(tab(markets, "")) == listOf("ETH/USDT") }
        // the pages rebuilt for the new list leave no ticker listener of the old ones behind
        assertEquals(listening, home.roomSocket!!.listeners("ticker24hourbin").size)
    }

    @Test
    fun whileTradingIsPausedAPairShowsTheNoticeInsteadOfOpening() {
        // Pauses trading with a notice text; the app must have stored the flag in prefs after
        // sign-in before the row is tapped.
        post("__settings", JSONObject().put("trade_maintenance", "1").put("trademaintenance_text", "Back at 6 pm"))
        val home = signedIn()
        waitFor { prefs.getString("trade_maintenance", null) == "1" }
        row(tab(marketsTab(home), "INR"), "ETH/INR").performClick()
        // The tap shows the notice dialog with the configured text and adds no trade fragment.
        val notice = ShadowDialog.getLatestDialog()
        assertEquals("Back at 6 pm", notice.findViewById<TextView>(R.id.trade_txt).text.toString())
        assertTrue(home.supportFragmentManager.fragments.none { it is MarketTradeHomeFragment })
        idleFor(100) // the popup is laid out on the next frame
        tapAsUser(notice.findViewById(R.id.ok_btn))
        assertTrue(!notice.isShowing)
    }

    @Test
    fun aGuestsFavouriteTapAsksToSignIn() {
        // openHome does not sign in, so this is the guest view, where the favourite tap must lead
        // to LoginActivity.
        val home = openHome()
        val trade = open(home, tab(marketsTab(home), "BTC"), "ETH/BTC")
        trade.requireView().findViewById<View>(R.id.trade_home_fav).performClick()
        next(home, LoginActivity::class.java)
    }

    @Test
    fun theSearchListsPairsByNameAndSaysWhenNoneMatch() {
        val home = signedIn()
        // Search works on the full pair list held in HomeActivity.allpairs, so the test waits for
        // all twelve pairs first.
        waitFor { HomeActivity.allpairs.size == 12 }
        click(home, R.id.home_search)
        val results = home.findViewById<RecyclerView>(R.id.rv_search)
        home.findViewById<EditText>(R.id.searchView).setText("eth")
        waitFor { results.adapter != null }
        // The lowercase "eth" matches the three ETH pairs in this order, and the no-data view
        // stays hidden.
        assertEquals(listOf("ETH/INR", "ETH/USDT", "ETH/BTC"), pairs(results))
        assertEquals(View.GONE, home.findViewById<View>(R.id.ll_nodata_found).visibility)

        home.findViewById<EditText>(R.id.searchView).setText("doge")
        // There is no wait here: the filter runs as the text changes, leaving an empty adapter and
        // showing the no-data view.
        assertEquals(0, results.adapter!!.itemCount)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.ll_nodata_found).visibility)
    }

    @Test
    fun theMagnifierOfAMarketPageFindsItsPairsByCoin() {
        val markets = marketsTab(signedIn())
        val usdt = tab(markets, "USDT")
        waitFor { usdt.adapter != null && pairs(usdt).size > 1 }
        // The page is picked by the identity of its recycler, because each market page has its own
        // search box.
        val page = markets.childFragmentManager.fragments.first { it is TestFragment && it.view?.findViewById<View>(R.id.test_recycler) === usdt }.requireView()
        page.findViewById<View>(R.id.search_icon).performClick()
        page.findViewById<EditText>(R.id.searchView).setText("eth")
        // The page's own search narrows its list in place to ETH/USDT.
        assertEquals(listOf("ETH/USDT"), pairs(usdt))
    }
}
