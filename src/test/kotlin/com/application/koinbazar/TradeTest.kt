/*
 * Robolectric tests of a pair's trade form, built on HeldMarket, which supplies the market helpers
 * used here: openPair, bestBid, pairBalance and limitOrder. tradeForm() opens the trade tab and
 * returns only once a balance is shown. order() then fills price and amount and taps the buy
 * button, which the sell tests tap too after switching to the sell side. Results are checked three
 * ways: by toast text, by balances from pairBalance, and by book(), the stub's state for BTC_INR.
 * That state holds the book's bids and asks as [price, amount] pairs and the pending stops. From
 * the asserted numbers, the account starts with 100000 INR and 0.05 BTC.
 */
package com.application.koinbazar

import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.application.koinbazar.ui.MarketTradeHomeFragment
import com.application.koinbazar.ui.SimpleKChartView
import com.application.koinbazar.ui.markettrades.fragments.TradeFragment
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The trade form of a pair places limit, market and stop-limit orders against the book. */
@RunWith(RobolectricTestRunner::class)
class TradeTest : HeldMarket() {

    /** The trade tab of BTC/INR, once it shows the user's balance. */
    private fun tradeForm(pair: MarketTradeHomeFragment = openPair(signedIn(), "BTC/INR")): View {
        // The trade fragment is created when its tab is tapped, so it must be waited for below.
        pair.requireView().findViewById<View>(R.id.trade).performClick()
        lateinit var form: View
        // Polls until the child fragment tagged "trade" has a view, and keeps that view in form;
        // the let yields null until then.
        waitFor { (pair.childFragmentManager.findFragmentByTag("trade") as TradeFragment?)?.view?.let { form = it } != null }
        // The balance line is filled only after the user's balances load; forms read before that
        // would show no funds.
        waitFor { form.findViewById<TextView>(R.id.balance_txt).text.isNotEmpty() }
        return form
    }

    /**
     * Sets price and amount, then taps buy; on the sell side the same button places the sell.
     */
    private fun order(form: View, price: String, amount: String) {
        form.findViewById<EditText>(R.id.price_edit).setText(price)
        form.findViewById<EditText>(R.id.amount_editz).setText(amount)
        tapAsUser(form.findViewById(R.id.buy))
    }

    /**
     * The app's toast uses a custom layout, so the message is read from its toast_text view. The
     * wait covers the server round trip before the toast appears.
     */
    private fun toast(): String {
        waitFor { ShadowToast.getLatestToast() != null }
        return ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.toast_text).text.toString()
    }

    private fun book() = JSONObject(call("GET", "__market/BTC_INR", null))

    @Test
    fun aLimitBuyLocksItsFundsAndRestsInTheBook() {
        val pair = openPair(signedIn(), "BTC/INR")
        // the pair opens on its chart, drawn from the stub's candles
        val chart = pair.childFragmentManager.findFragmentByTag("chart")!!.requireView().findViewById<SimpleKChartView>(R.id.simpleKChartView)
        // Lets the chart's candle request run before polling for its data.
        idleFor(1000)
        waitFor { chart.kLineDataList.isNotEmpty() }
        val form = tradeForm(pair)
        // a look at the sell side first; back on the buy side the button buys again
        tapAsUser(form.findViewById(R.id.sellTittle))
        tapAsUser(form.findViewById(R.id.buytext))
        waitFor { form.findViewById<TextView>(R.id.balance_txt).text.toString() == "100000" }
        // A buy of 0.001 BTC at 5500000 holds 5500 INR, so 100000 drops to 94500.
        order(form, "5500000", "0.001")
        assertEquals("Order placed successfully", toast())
        // 5500 INR are held by the order: the form's balance and the open orders tab show it
        waitFor { form.findViewById<TextView>(R.id.balance_txt).text.toString() == "94500" }
        waitFor { views(form, TextView::class.java).any { it.text == "Open Orders (1)" } }
        val bids = book().getJSONObject("book").getJSONArray("bids")
        // Each bid is a pair of strings, with the price at two decimals and the amount at six.
        assertTrue((0 until bids.length()).any { bids.getJSONArray(it).toString() == "[\"5500000.00\",\"0.001000\"]" })
    }

    @Test
    fun aSellBelowTheBestBidFillsAtTheBidLessTheTakerFee() {
        val form = tradeForm()
        tapAsUser(form.findViewById(R.id.sellTittle))
        waitFor { form.findViewById<TextView>(R.id.balance_txt).text.toString() == "0.05" }
        // The best bid is read before the sell, since the fill price is that bid and not the
        // form's lower price.
        val bid = bestBid().toDouble()
        order(form, "5000000", "0.001")
        assertEquals("Order placed successfully", toast())
        waitFor { pairBalance("BTC") == 0.049 }
        // The INR gained is the bid times 0.001, less a 0.25% taker fee: at a bid of 5600000,
        // 100000 + 5600 × 0.9975 = 105586.
        assertEquals(100000 + bid * 0.001 * (1 - 0.0025), pairBalance("INR"), 1e-6)
    }

    @Test
    fun aMarketBuyTheBalanceCannotPayIsRefusedWithTheServersMessage() {
        val form = tradeForm()
        val spinner = form.findViewById<Spinner>(R.id.tradetypespinner)
        // Position 1 is the market order type; the price row hides for it, as the wait below
        // checks.
        spinner.setSelection(1)
        waitFor { form.findViewById<View>(R.id.pricedata).visibility == View.GONE }
        form.findViewById<EditText>(R.id.amount_editz).setText("1")
        tapAsUser(form.findViewById(R.id.buy))
        // The message is the server's, and the INR balance is left at 100000.
        assertEquals("Insufficient balance", toast())
        assertEquals(100000.0, pairBalance("INR"), 0.0)
    }

    @Test
    fun aStopLimitBuyWaitsForItsStopInsteadOfTakingTheAsks() {
        val form = tradeForm()
        // Position 2 is stop-limit, which shows the stop-price row.
        form.findViewById<Spinner>(R.id.tradetypespinner).setSelection(2)
        waitFor { form.findViewById<View>(R.id.stopricedata).visibility == View.VISIBLE }
        // The asks are kept as they are now so the test can show the order took none of them.
        val asks = book().getJSONObject("book").getJSONArray("asks").toString()
        form.findViewById<EditText>(R.id.stopprice_edit).setText("5700000")
        order(form, "5700000", "0.001")
        assertEquals("Order placed successfully", toast())
        waitFor { book().getJSONArray("stops").length() == 1 }
        assertEquals("5700000.00", book().getJSONArray("stops").getJSONObject(0).getString("price"))
        assertEquals(asks, book().getJSONObject("book").getJSONArray("asks").toString())
        // The order holds 5700000 × 0.001 = 5700 INR while it waits: 100000 − 5700 = 94300.
        assertEquals(94300.0, pairBalance("INR"), 0.0)
    }

    /**
     * Gives the texts of every TextView in a row, in view order.
     */
    private fun texts(row: View) = views(row, TextView::class.java).map { it.text.toString() }

    @Test
    fun theBookTabShowsTheUsersBidAndTheTradesTabTheFillOfItsSell() {
        val pair = openPair(signedIn(), "BTC/INR")
        // Places the bid straight on the stub; the book tab must then show it.
        limitOrder("buy", "5500000", "0.001")
        pair.requireView().findViewById<View>(R.id.order_cons).performClick()
        lateinit var book: View
        waitFor { pair.childFragmentManager.findFragmentByTag("orderbook")?.view?.let { book = it } != null }
        waitFor { listOf("5500000.00", "0.001000") in rows(book, R.id.buy_recyclerview).map { texts(it) } }

        pair.requireView().findViewById<View>(R.id.trades_cons).performClick()
        lateinit var trades: View
        waitFor { pair.childFragmentManager.findFragmentByTag("trades")?.view?.let { trades = it } != null }
        waitFor { rows(trades, R.id.tradepair_recyclerview).isNotEmpty() }
        val bid = bestBid()
        // The sell of 0.002 at 5000000 is under the best bid, so it fills against the book.
        limitOrder("sell", "5000000", "0.002")
        // In the newest trade row, column 1 is the price, which must equal the bid taken, and
        // column 2 is the amount.
        waitFor { texts(rows(trades, R.id.tradepair_recyclerview)[0]).let { it[1].toDouble() == bid.toDouble() && it[2] == "0.002" } }
    }

    @Test
    fun anEmptyAmountIsCaughtByTheForm() {
        val form = tradeForm()
        order(form, "5500000", "")
        assertEquals("Amount should not be empty", toast())
        idleFor(500)
        // The stub lists no orders for the session, so the empty amount was stopped before any
        // request.
        assertEquals("0", post("trade/get_orders_new_test", session()).getString("recordsTotal"))
    }

    @Test
    fun aShareOfTheInrBalanceFillsTheAmountWithTheCoinItBuysAtTheFormsPrice() {
        val form = tradeForm()
        waitFor { form.findViewById<TextView>(R.id.balance_txt).text.toString() == "100000" }
        form.findViewById<EditText>(R.id.price_edit).setText("5000000")
        // The 25% share turns a quarter of the INR balance into an amount at the form's price.
        tapAsUser(form.findViewById(R.id.per25))
        // a quarter of 100000 INR buys 0.005 BTC at 5000000
        assertEquals(0.005, form.findViewById<EditText>(R.id.amount_editz).text.toString().toDouble(), 1e-9)
    }

    @Test
    fun theAmountStepperStopsWhenItIsLetGo() {
        val form = tradeForm()
        val add = form.findViewById<View>(R.id.amountadd)
        // Pressing the stepper starts it adding to the amount for as long as it is held.
        add.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        idleFor(250)
        add.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        val amount = form.findViewById<EditText>(R.id.amount_editz).text.toString()
        assertTrue(amount.isNotEmpty())
        // A second later the amount is unchanged, so the release stopped the repeat.
        idleFor(1000)
        assertEquals(amount, form.findViewById<EditText>(R.id.amount_editz).text.toString())
    }
}
