/*
 * Checks the Funds tab: the wallet list, the pie chart, the hide-empty switch, the search, and a
 * crypto deposit address, using the FundsScreens helpers to sign in and open the tab. The stub's
 * own records, read back through funds() and __accounts, are the reference the screens are
 * compared against. The first test withdraws from one wallet inside the readyUser block, which
 * runs before home opens. This means the list built on opening already sees that wallet's zero
 * balance.
 */
package com.application.koinbazar

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.application.koinbazar.Adapter.FundsAdapter
import com.application.koinbazar.ui.Payment_Type_BottomFragment
import com.application.koinbazar.ui.markettrades.fragments.bottomsheet.DepositBottomFragment
import com.github.mikephil.charting.charts.PieChart
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The wallet on the Funds tab, and a crypto deposit address. */
@RunWith(RobolectricTestRunner::class)
class FundsTest : FundsScreens() {

    @Test
    fun theFundsTabShowsEveryWalletWithItsBalanceAndShareAndHidesTheEmptyOnes() {
        // all the TRX was withdrawn (on the web, say) before the app opened
        readyUser {
            // readyUser returns the secret only after this block has run, so the block reads it
            // back from the stub itself.
            val secret = JSONObject(call("GET", "__accounts/$email", null)).getString("totp_secret")
            // The withdrawal carries a time-based code made from that secret, because the user has
            // the authenticator factor turned on.
            post("account/cryptoapiwithdrawal_password", session().put("currency", "TRX").put("withdraw_coin_token", "basic")
                .put("address", "TXQKtkFBgi9J4ATviF718DVK5oL4BjIyVf").put("amount", "2000").put("tfa", totp(secret)))
        }
        val funds = fundsTab(home)
        val shown = { (list(funds).adapter as FundsAdapter).pairlist.map { it.funds_cointype } }
        // While the switch is off, TRX is still listed even with nothing left; the order is the
        // adapter's own order.
        assertEquals(listOf("INR", "USDT", "BTC", "ETH", "XRP", "TRX"), shown())
        assertEquals("0.05", row(funds, "BTC").findViewById<TextView>(R.id.available_bal).text.toString())
        val chart = funds.requireView().findViewById<PieChart>(R.id.pieChart_view)
        assertEquals(View.VISIBLE, chart.visibility)
        // The chart leaves TRX out, so it draws only wallets with a non-zero share. Each label is
        // cut at " - " to keep just the symbol.
        assertEquals(listOf("INR", "USDT", "BTC", "ETH", "XRP"), chart.data!!.dataSet.entries.map { it.label!!.substringBefore(" - ") })
        funds.requireView().findViewById<View>(R.id.hide_switch).performClick()
        // After the switch is turned on, the list matches the chart, with the empty TRX row
        // hidden.
        assertEquals(listOf("INR", "USDT", "BTC", "ETH", "XRP"), shown())
    }

    @Test
    fun searchKeepsTheCoinsWhoseSymbolStartsWithTheText() {
        val funds = fundsTab(signedIn(email))
        funds.requireView().findViewById<View>(R.id.fund_search_icon).performClick()
        // Setting the text fires the field's text watchers. Lower-case "bt" still matches BTC, so
        // the filter ignores case.
        funds.requireView().findViewById<TextView>(R.id.fund_searchView).text = "bt"
        assertEquals(listOf("BTC"), (list(funds).adapter as FundsAdapter).pairlist.map { it.funds_cointype })
        funds.requireView().findViewById<TextView>(R.id.fund_searchView).text = "zz"
        // No symbol starts with "zz", so the no-results view is shown.
        assertEquals(View.VISIBLE, funds.requireView().findViewById<View>(R.id.no_data_search).visibility)
    }

    @Test
    fun aCryptoDepositShowsThisAccountsAddressOnTheChosenNetwork() {
        val funds = fundsTab(signedIn(email))
        tap(funds, "XRP", R.id.funds_deposit)
        val networks = sheet<Payment_Type_BottomFragment>()
        val chooser = networks.requireView().findViewById<RecyclerView>(R.id.network_type_recycle)
        waitFor { chooser.findViewHolderForAdapterPosition(0) != null }
        // The first network in the chooser is picked, which opens the deposit sheet for that
        // network.
        tapAsUser(chooser.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.net_card))
        val deposit = sheet<DepositBottomFragment>()
        val address = deposit.requireView().findViewById<TextView>(R.id.qraddress_text)
        waitFor { address.text.isNotEmpty() }
        // The first stored address is the expected one; the test relies on this user having no
        // other address issued yet.
        val kept = funds().getJSONArray("addresses").getJSONObject(0)
        assertEquals(kept.getString("address"), address.text.toString())
        // The tag stored with the address is shown beside it.
        assertEquals(kept.getString("tag"), deposit.requireView().findViewById<TextView>(R.id.tag_text).text.toString())
        tapAsUser(deposit.requireView().findViewById(R.id.copy))
        val clipboard = RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Copy puts exactly the shown address on the clipboard, as its first item.
        assertEquals(kept.getString("address"), clipboard.primaryClip!!.getItemAt(0).text.toString())
    }
}
