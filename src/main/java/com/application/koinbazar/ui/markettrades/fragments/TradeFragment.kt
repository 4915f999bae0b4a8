package com.application.koinbazar.ui.markettrades.fragments

import android.os.Handler
import android.view.View
import android.widget.EditText
import android.widget.Toast
import com.application.koinbazar.Adapter.OrderBook_Buy_Adapter
import com.application.koinbazar.Adapter.OrderBook_Sell_Adapter
import com.application.koinbazar.R
import com.application.koinbazar.controller.BaseFragment
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.OrderPrice
import com.application.koinbazar.model.TradeorderBuyModel
import com.application.koinbazar.model.TradeorderSellModel
import com.application.koinbazar.ui.OpenOrdersFragment
import com.google.gson.Gson
import io.socket.client.Socket
import java.math.BigDecimal
import java.math.BigInteger
import java.text.DecimalFormat
import org.json.JSONArray
import org.json.JSONObject

class TradeFragment : BaseFragment(), OrderBook_Buy_Adapter.getPosition, OrderBook_Sell_Adapter.getPosition {
    var listPosition: Int? = null

    private var mSocket: Socket? = null
    private var bSocket: Socket? = null

    companion object {
        /**
         * Reading this before any instance has been assigned throws
         * UninitializedPropertyAccessException, as with any lateinit property.
         */
        lateinit var instance: TradeFragment
    }

    private lateinit var user_order_pricelist: ArrayList<OrderPrice>
    var commonclass: Commonclass? = null
    var tradeorderBuylist: ArrayList<TradeorderBuyModel>? = null
    lateinit var buy_model: TradeorderBuyModel

    var tradeorderSelllist: ArrayList<TradeorderSellModel>? = null
    var pro_Buylist: ArrayList<TradeorderBuyModel>? = null
    var pro_Selllist: ArrayList<TradeorderSellModel>? = null
    var asksArr: JSONArray? = null
    var bidsArr: JSONArray? = null
    lateinit var sell_model: TradeorderSellModel
    private lateinit var marketTradeAdapterbuy: OrderBook_Buy_Adapter
    private lateinit var marketTradeAdaptersell: OrderBook_Sell_Adapter
    var sharedPref: SharedPreference? = null
    private var gson: Gson? = null
    var mView: View? = null
    var total: Double? = null
    var maxbuy: String? = null
    var maxsell: String? = null
    var sellamplitudes: ArrayList<Double>? = null
    var buyamplitudes: ArrayList<Double>? = null
    var choosenpriceamount: String? = null
    var totalformatedpercen: String? = null
    var selltotalformatedpercen: String? = null
    var formatedpercen: String? = null
    var formatedtotal: String? = null
    var totalbeforeText:String? = null
    var finalstopprice: Double? = null
    var fromPrice: String? = null
    var toPrice: String? = null
    var finaltotal: Double = 0.0
    var finalamount: Double? = null
    var settag: Int? = null
    var finalprice: Double? = null;
    var grand_total: Double= 0.0;
    var bd: BigDecimal? = null
    var price : String?=null
    var priz_totalprecision : DecimalFormat? = null
    var amount_totalprecision : DecimalFormat? = null
    var price_length : String?=null
    var amount_length: String?=null
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment. Both
     * step runnables post through it, so removeCallbacks must also be called on this handler to
     * stop them.
     */
    val handler: Handler? = Handler()
    var prizadd : Double? = null
    var prizminus : Double? = null
    private val openordersfragment = OpenOrdersFragment()
    var pairs : String?=null;
    var tradetypeslist = ArrayList<String>();
    var temporary_tradeorderSelllist :ArrayList<TradeorderSellModel> ?= null;
    var jsonBody: JSONObject? = null;
    var changeTradetype : Boolean? = null
    var list_Position: Int? = null
    var calculatedamount : Double? = null
    var calculatedpercentage : Double? = null
    var totalindecimal : String?=null;
    var lastPriceindecimal : String? = null;
    var checkvalue : Boolean? = null
    var user_price: String? = null
    var types: String = "1"
    var totalBalance: String? = null
    var totalSellBalance: String? = null
    var selectedposition :String? = null
    var balanceJson: JSONObject? = null
    var handler1 = Handler()
    var sellprice : String? = null
    var total_Balance : String? = null
    var buysellprice : String? = null
    var buyprice : String? = null
    var buyvolume : String? = null
    var sellvolume : String? = null
    var convertedvolumesell : String? = null
    var convertedvolume : String? = null
    var lastprice : String? = null
    var liq : String? = null
    var ask_size : Int?= null
    var bid_size : Int?=null
    var p2pjsonBody: JSONObject? = null
    var hit_limit : String = "1"
    var counter = "0";
    var convertedprice: String = ""
    var convertedpricesell: String = ""
    var amount : String?=null
    var beforeText: String? = null
    var pricebeforeText: String? = null
    var amountadd : Double?=null
    var changePercentage: Double? = null
    var selltag = 0
    var buytag = 1
    var found = false
    var randomString: String? = null
    private var fromBalance: String = ""
    private var fromBalance_io: String = ""

    private var toBalance: String = ""
    private var toBalance_io: String = ""
    private var wallet_name: String = ""
    private var wallet_name_io: String = ""
    var formatedbalance: String? = null
    var formatedSellbalance: String? = null
    var formatedpercentttz : String? = null;
    var formatedpercenzz : String?= null;
    var makerFee: String?=null
    var takerFee: String?=null
    var pricevalue: Double?=null
    var isAddingAmount = false
    var isAddingPrice = false
    private var isWalletLoading = false
    //creating a runnable
    private lateinit var runnable: Runnable
    var runnable1: Runnable? = null

    lateinit var priceSet: LinkedHashSet<OrderPrice>

    // Runnable to handle amount increment and decrement
    private val addOrMinusAmountValues = object : Runnable {
        override fun run() {
            try {
                mView!!.findViewById<EditText>(R.id.amount_editz).requestFocus()
                // Empty text counts as 0.0, so the first press on a blank field steps up from
                // zero. Non-numeric text throws NumberFormatException and ends up in the catch
                // below.
                val currentValue =
                    mView!!.findViewById<EditText>(R.id.amount_editz).text.toString().let { if (it.isEmpty()) 0.0 else it.toDouble() }
                // A null amount_length gives 0 decimals. A non-numeric amount_length throws inside
                // the try and is reported as an invalid number.
                val formattedValue = addZeroesAfterDecimal(currentValue, amount_length?.toInt() ?: 0)
                // The step is one unit in the last decimal place of the formatted value.
                // BigDecimal(BigInteger.ONE, scale) is 1 × 10^-scale, so "1.50" (scale 2) moves by
                // 0.01 and "3" (scale 0) moves by 1.
                bd = BigDecimal(formattedValue).let {
                    if (isAddingAmount) {
                        // bd is shared with the price runnable, so it holds whichever field was
                        // stepped last.
                        it.setScale(it.scale(), BigDecimal.ROUND_DOWN).add(BigDecimal(BigInteger.ONE, it.scale()))
                    } else {
                        val updatedValue = it.setScale(it.scale(), BigDecimal.ROUND_DOWN)
                            .subtract(BigDecimal(BigInteger.ONE, it.scale()))
                        // If subtracting would go below zero, the value is left unchanged. Holding
                        // minus at 0.00 keeps it at 0.00 rather than going negative.
                        updatedValue.takeIf { it >= BigDecimal.ZERO } ?: it
                    }
                }
                mView!!.findViewById<EditText>(R.id.amount_editz).apply {
                    // toPlainString avoids exponent notation such as 1E-8, which the field would
                    // otherwise show for small steps.
                    setText(bd!!.toPlainString())
                    // Places the cursor at the end after setText, so typing continues after the
                    // new value.
                    setSelection(text.length)
                }
                // The runnable keeps stepping every 100 ms for as long as it stays posted.
                handler!!.postDelayed(this, 100) // Repeat after 100ms
            } catch (e: Exception) {
                // No repost happens on failure, so an invalid value shows one toast and stops the
                // repetition.
                showCustomToast(
                    Toast(requireContext()),
                    "Please enter a valid number",
                    requireActivity()
                )
            }
        }

    }

    // Runnable to handle price increment and decrement
    private val addOrMinusPriceValues = object : Runnable {
        override fun run() {
            try {
                mView!!.findViewById<EditText>(R.id.price_edit).requestFocus()
                val currentValue =
                    mView!!.findViewById<EditText>(R.id.price_edit).text.toString().let { if (it.isEmpty()) 0.0 else it.toDouble() }
                // A null price_length gives 0 decimals. The step size follows the same
                // one-unit-in-last-place rule as the amount runnable, using the price precision.
                val formattedValue = addZeroesAfterDecimal(currentValue, price_length?.toInt() ?: 0)
                bd = BigDecimal(formattedValue).let {
                    if (isAddingPrice) {
                        it.setScale(it.scale(), BigDecimal.ROUND_DOWN).add(BigDecimal(BigInteger.ONE, it.scale()))
                    } else {
                        val updatedValue = it.setScale(it.scale(), BigDecimal.ROUND_DOWN)
                            .subtract(BigDecimal(BigInteger.ONE, it.scale()))
                        // Price is clamped the same way: a decrement that would go negative keeps
                        // the current value.
                        updatedValue.takeIf { it >= BigDecimal.ZERO } ?: it
                    }
                }
                mView!!.findViewById<EditText>(R.id.price_edit).apply {
                    setText(bd!!.toPlainString())
                    setSelection(text.length)
                }
                handler!!.postDelayed(this, 100) // Repeat after 100ms
            } catch (e: Exception) {
                showCustomToast(
                    Toast(requireContext()),
                    "Please enter a valid number",
                    requireActivity()
                )
            }
        }
    }

}
