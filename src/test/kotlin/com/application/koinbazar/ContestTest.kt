/*
 * Tests that drive the trade contest screen like a user and check both what it shows and what the
 * server then reports. Each test signs in, opens TradeContest from the home tile through
 * contests(), and reaches list items with row(), which waits for a list to fill and lay out before
 * it hands back a row. Server state is read back through call and post, using the session the test
 * signed in with. A join is checked three ways: its toast, the relabelled button and the
 * join_status in the contest list. The leaderboard tests open LeaderBoardActivity from a row and
 * read its prize or ranking list.
 */
package com.application.koinbazar

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.application.koinbazar.ui.HomeActivity
import com.application.koinbazar.ui.LeaderBoardActivity
import com.application.koinbazar.ui.TradeContest
import com.application.koinbazar.ui.inprogress_trade_contest_fragment
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.util.Locale

/** The trade contests' tabs, joining one, and its prizes and leaderboard. */
@RunWith(RobolectricTestRunner::class)
class ContestTest : HeldMarket() {

    private fun contests(home: HomeActivity): TradeContest {
        // Every test opens the contest screen this way, so they all start from the same screen,
        // the one started from home.
        tapMoreTile(home, R.id.home_contest_lay)
        return next(home, TradeContest::class.java)
    }

    /** The shown row [at] of a tab's list, once the list has come. */
    private fun row(screen: Activity, list: Int, at: Int = 0): View {
        val recycler = screen.findViewById<RecyclerView>(list)
        // The adapter can be null or short until the tab's list arrives, so the count is checked
        // before asking for position [at].
        waitFor { (recycler.adapter?.itemCount ?: 0) > at }
        recycler.scrollToPosition(at)
        // scrollToPosition only asks for a layout, so the view holder for a row off screen exists
        // only after this second wait; without it the !! below could throw.
        waitFor { recycler.findViewHolderForAdapterPosition(at) != null }
        return recycler.findViewHolderForAdapterPosition(at)!!.itemView
    }

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    @Test
    fun eachTabListsItsContestsAndJoiningOneMarksItJoined() {
        val screen = contests(signedIn())
        // The names fix the order in which each tab lists its contests; for example, the second
        // in-progress contest is at index 1.
        assertEquals("INR Trading Sprint", text(row(screen, R.id.inprogressRecyclerview), R.id.tv_conName))
        assertEquals("USDT Weekend Cup", text(row(screen, R.id.inprogressRecyclerview, 1), R.id.tv_conName))
        assertEquals("XRP Challenge", text(row(screen, R.id.upcomingRecyclerview), R.id.tv_conName))
        assertEquals("TRX Launch Contest", text(row(screen, R.id.completedRecyclerview), R.id.tv_conName))

        val sprint = row(screen, R.id.inprogressRecyclerview)
        assertEquals("Join", text(sprint, R.id.join))
        sprint.findViewById<View>(R.id.join).performClick()
        // The join reply comes back asynchronously, so the toast is awaited before its text is
        // read.
        waitFor { ShadowToast.getLatestToast() != null }
        assertEquals("You have joined INR Trading Sprint", ShadowToast.getTextOfLatestToast())
        // The row is looked up again on every check because the list can rebind after the join,
        // and a view taken earlier might not show the new label.
        waitFor { text(row(screen, R.id.inprogressRecyclerview), R.id.join) == "Joined" }
        val list = JSONObject(call("POST", "user/get_tradecontest_list", session().toString())).getJSONObject("data")
        // After the join the first active contest reports join_status "1"; the key is spelt
        // "acive_contests" as the reply has it.
        assertEquals("1", list.getJSONArray("acive_contests").getJSONObject(0).getString("join_status"))
    }

    @Test
    fun aListRefusedForAStaleSessionStillClosesTheLoader() {
        val home = signedIn()
        // Overwriting the saved token after sign-in makes the list request be refused, so the test
        // checks that the loader is hidden on that path as well.
        prefs.edit().putString("token", "stale").commit()
        val screen = contests(home)
        // single() fails the test if the screen holds no in-progress fragment, or more than one.
        val running = screen.supportFragmentManager.fragments.filterIsInstance<inprogress_trade_contest_fragment>().single()
        waitFor { running.commonclass!!.dialog?.isShowing == false }
    }

    @Test
    fun joiningTwiceIsRefused() {
        val screen = contests(signedIn())
        row(screen, R.id.inprogressRecyclerview).findViewById<View>(R.id.join).performClick()
        waitFor { ShadowToast.getLatestToast() != null }
        // Clearing the first toast means the wait below can only be met by the toast from the
        // second tap.
        ShadowToast.reset()
        row(screen, R.id.inprogressRecyclerview).findViewById<View>(R.id.join).performClick()
        waitFor { ShadowToast.getLatestToast() != null }
        assertEquals("You have already joined this contest", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theLeaderboardShowsThePrizesAndTheRanks() {
        val screen = contests(signedIn())
        // The leaderboard opens from a tap on the completed contest's row itself, not from a
        // button.
        row(screen, R.id.completedRecyclerview).performClick()
        val board = next(screen, LeaderBoardActivity::class.java)
        tapAsUser(board.findViewById(R.id.prize_list))
        val prizes = board.findViewById<RecyclerView>(R.id.rv_pricefunds)
        // Exactly two prize rows are expected before the title and the total prize are read.
        waitFor { (prizes.adapter?.itemCount ?: 0) == 2 }
        assertEquals("TRX Launch Contest", board.findViewById<TextView>(R.id.tv_tittle).text.toString())
        assertEquals("3000 INR", board.findViewById<TextView>(R.id.prizz).text.toString())
    }

    @Test
    fun theLeaderboardOfAContestWithTradesListsItsTraders() {
        val home = signedIn()
        post("__account", JSONObject().put("email", "asha@example.com").put("password", "Secret@123").put("mobile", "9000000001")
            .put("country", "99").put("first_name", "Asha").put("last_name", "Rao").put("main_verification", "0").put("devices", JSONArray().put("phone")))
        val asha = post("auth/login_new", JSONObject().put("usernameOrEmail", "asha@example.com").put("password", "Secret@123").put("device_key", "phone"))
        val book = JSONObject(call("GET", "__market/ETH_USDT", null)).getJSONObject("book")
        // The price is the average of the best bid and the best ask, formatted with Locale.ROOT so
        // it always uses a '.' decimal point; for example, 2999.00 and 3001.00 give "3000.00". A
        // sell from the second account and a buy from the session at this same price can then
        // meet.
        val mid = "%.2f".format(Locale.ROOT, (book.getJSONArray("bids").getJSONArray(0).getDouble(0) + book.getJSONArray("asks").getJSONArray(0).getDouble(0)) / 2)
        post("trade/place_order", JSONObject().put("user_id", asha.getString("userId")).put("token", asha.getString("token"))
            .put("pair", "ETH_USDT").put("type", "sell").put("order_type", "limit").put("price", mid).put("amount", "0.1"))
        post("trade/place_order", session().put("pair", "ETH_USDT").put("type", "buy").put("order_type", "limit").put("price", mid).put("amount", "0.1"))
        val screen = contests(home)
        // The trades are on the ETH_USDT pair, and the contest that counts them is the second
        // in-progress row.
        row(screen, R.id.inprogressRecyclerview, 1).performClick()
        val board = next(screen, LeaderBoardActivity::class.java)
        tapAsUser(board.findViewById(R.id.leade_board))
        val first = row(board, R.id.rv_leaderfunds)
        assertEquals("1", text(first, R.id.tv_wininigtrade))
        // The traded value is price times amount, so a mid of 3000.00 gives 300.0; the 0.011
        // tolerance allows for the value being shown rounded to two decimals.
        assertEquals(mid.toDouble() * 0.1, text(first, R.id.tv_trade).toDouble(), 0.011)
        // The two names are compared as a set because the test does not fix which trader is ranked
        // first.
        assertEquals(setOf("Asha R.", "Ravi K."), setOf(text(first, R.id.tv_name), text(row(board, R.id.rv_leaderfunds, 1), R.id.tv_name)))
    }

}
