/*
 * Places orders on the server through limitOrder, then checks how the Orders tab, the pair's trade
 * form and its My Orders page show and cancel them. ordersTab opens the bottom-nav Orders fragment
 * and taps its open (0) or completed (1) page. rows returns a recycler's bound rows, and text
 * reads one TextView in such a row. Balances are read both from the server with pairBalance and
 * from the trade form's balance_txt. Each test starts from signedIn, which these tests take as
 * holding 100000 INR.
 */
package com.application.koinbazar

import android.view.View
import android.widget.TextView
import com.application.koinbazar.ui.HomeActivity
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The user's open and completed orders, all pairs and per pair, and cancelling. */
@RunWith(RobolectricTestRunner::class)
class OrdersTest : HeldMarket() {

    /** The Orders tab, on its page [page] (0 open, 1 completed). */
    private fun ordersTab(home: HomeActivity, page: Int): View {
        click(home, R.id.nav_orders)
        // The fragment is found by its menu id turned into a string, the tag each bottom-nav
        // fragment gets.
        val orders = home.supportFragmentManager.findFragmentByTag(R.id.nav_orders.toString())!!.requireView()
        // The tab is tapped on its view, as a user would, rather than selected in code.
        tapAsUser(orders.findViewById<TabLayout>(R.id.order_tab).getTabAt(page)!!.view)
        return orders
    }

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    @Test
    fun anOpenOrderCancelledInTheOrdersTabGivesItsFundsBack() {
        val home = signedIn()
        limitOrder("buy", "5500000", "0.001")
        // A buy of 0.001 at 5500000 holds 5500 INR, so 100000 falls to 94500.
        assertEquals(94500.0, pairBalance("INR"), 0.0)
        val orders = ordersTab(home, 0)
        waitFor { rows(orders, R.id.open_order_recyclerview).size == 1 }
        val row = rows(orders, R.id.open_order_recyclerview)[0]
        // The price is shown with two decimals.
        assertEquals(listOf("Buy", "5500000.00"), listOf(text(row, R.id.ordertype), text(row, R.id.price)))

        tapAsUser(row.findViewById(R.id.cancel))
        waitFor { ShadowToast.getTextOfLatestToast() == "Order cancelled successfully" }
        waitFor { orders.findViewById<View>(R.id.fundopen_nodata).isShown }
        // After the cancel, the 5500 held is back, giving 100000 again.
        assertEquals(100000.0, pairBalance("INR"), 0.0)
    }

    @Test
    fun aSellThatMetABidIsCompletedAtTheBidWithTheTakerFee() {
        val home = signedIn()
        // Read before the sell; the completed row must show this bid, not the sell's own limit of
        // 5000000.
        val bid = bestBid()
        limitOrder("sell", "5000000", "0.001")
        val orders = ordersTab(home, 1)
        waitFor { rows(orders, R.id.complete_order_recyclerview).size == 1 }
        val row = rows(orders, R.id.complete_order_recyclerview)[0]
        // For example, with a bid of 5000000 the seller receives 5000 for 0.001 BTC, and the fee
        // checked below is 12.5.
        assertEquals(listOf("Sell", bid), listOf(text(row, R.id.ordertype), text(row, R.id.price)))
        // 0.25 % of what the seller received
        assertEquals(bid.toDouble() * 0.001 * 0.0025, text(row, R.id.all_feez).toDouble(), 1e-8)
    }

    @Test
    fun aCancelThatCameTooLateSaysSoAndTheListCatchesUp() {
        val home = signedIn()
        // The trade id from the placing response is needed to cancel this same order outside the
        // app.
        val id = limitOrder("buy", "5500000", "0.001").getJSONObject("data").getString("trade_id")
        val orders = ordersTab(home, 0)
        waitFor { rows(orders, R.id.open_order_recyclerview).size == 1 }
        // meanwhile the user cancels it on the web
        post("trade/cancel_order", session().put("trade_id", id).put("pair_name", "BTC_INR"))

        // The app's list still shows the order, so this cancel reaches an order the server has
        // already cancelled.
        rows(orders, R.id.open_order_recyclerview)[0].findViewById<View>(R.id.cancel).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "Order is already cancelled" }
        // Even though the cancel failed, the list reloads and shows its no-data view.
        waitFor { orders.findViewById<View>(R.id.fundopen_nodata).isShown }
    }

    @Test
    fun theTradeScreenFollowsOrdersAndCancelsAsTheyHappen() {
        val pair = openPair(signedIn(), "BTC/INR")
        pair.requireView().findViewById<View>(R.id.trade).performClick()
        lateinit var form: View
        // The form fragment is tagged "trade" in the pair screen's child manager, and its view is
        // captured once it exists.
        waitFor { pair.childFragmentManager.findFragmentByTag("trade")?.view?.let { form = it } != null }
        // balance_txt shows the INR balance without decimals, 100000 before any order.
        waitFor { form.findViewById<TextView>(R.id.balance_txt).text.toString() == "100000" }

        // an order placed elsewhere shows up in the pair's open orders with its funds held
        limitOrder("buy", "5500000", "0.001")
        // The order was placed outside the app, so the form has to pick it up from the server: one
        // open row and 94500 left.
        waitFor { rows(form, R.id.trade_open_recycler).size == 1 && form.findViewById<TextView>(R.id.balance_txt).text.toString() == "94500" }

        // cancelled from this screen, it leaves the list and the funds come back
        tapAsUser(rows(form, R.id.trade_open_recycler)[0].findViewById(R.id.trade_cancel))
        waitFor { ShadowToast.getTextOfLatestToast() == "Order cancelled successfully" }
        // The cancel must both empty the list and return the 5500 held.
        waitFor { rows(form, R.id.trade_open_recycler).isEmpty() && form.findViewById<TextView>(R.id.balance_txt).text.toString() == "100000" }
    }

    @Test
    fun thePairsMyOrdersTabListsItsOpenAndCompletedOrdersAndCancels() {
        val pair = openPair(signedIn(), "BTC/INR")
        limitOrder("buy", "5500000", "0.001")
        // The buy at 5500000 stays open and the sell of 0.002 at 5000000 completes, so each list
        // on My Orders gets exactly one row.
        limitOrder("sell", "5000000", "0.002")
        // the trade tab first, as its open orders list is the one that follows the server's events
        pair.requireView().findViewById<View>(R.id.trade).performClick()
        waitFor { pair.childFragmentManager.findFragmentByTag("trade")?.view != null }
        pair.requireView().findViewById<View>(R.id.myoders).performClick()
        lateinit var mine: View
        waitFor { pair.childFragmentManager.findFragmentByTag("myorders")?.view?.let { mine = it } != null }
        waitFor { rows(mine, R.id.open_my_order_recyclerview).size == 1 && rows(mine, R.id.complete_my_order_recyclerview).size == 1 }
        assertEquals("Sell", text(rows(mine, R.id.complete_my_order_recyclerview)[0], R.id.ordertype))
        val open = rows(mine, R.id.open_my_order_recyclerview)[0]
        assertEquals(listOf("Buy", "5500000.00"), listOf(text(open, R.id.ordertype), text(open, R.id.price)))

        tapAsUser(open.findViewById(R.id.cancel))
        waitFor { ShadowToast.getTextOfLatestToast() == "Order cancelled successfully" }
        // Cancelled from My Orders, the order leaves the open list.
        waitFor { rows(mine, R.id.open_my_order_recyclerview).isEmpty() }
    }
}
