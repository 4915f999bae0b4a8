package com.application.koinbazar.ui.markettrades.fragments.bottomsheet

import android.content.DialogInterface
import android.os.Handler
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.application.koinbazar.R
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.TradeorderBuyModel
import com.application.koinbazar.model.TradeorderSellModel
import com.application.koinbazar.ui.MarketTradeHomeFragment
import com.application.koinbazar.ui.markettrades.fragments.TradeOrdersFragment
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.text.DecimalFormat
import java.util.ArrayList

/**
 * Bottom sheet for buy and sell orders. Most state fields start null, so any read of them has to
 * handle null.
 */
class BuyandSellFragment : BottomSheetDialogFragment() {

    var popup = ServerMaintanence_BottomFragment()
    var sharedPref: SharedPreference? = null
    var tradeorderBuylist: ArrayList<TradeorderBuyModel>? = null
    var tradeorderSelllist: ArrayList<TradeorderSellModel>? = null
    var pricevalue: Double? = null
    var amountadd: Double? = null
    var prizadd: Double? = null
    var prizminus: Double? = null
    var totaladd: Double? = null
    var changeTradetype: Boolean? = null
    var settag: Int? = null
    var fromPrice: String? = null
    var toPrice: String? = null
    /**
     * Handler() binds to the Looper of the thread that creates this fragment, and throws if that
     * thread has none.
     */
    var handler = Handler()
    var runnable: Runnable? = null
    var checkvalue: Boolean? = null
    var commonclass: Commonclass? = null
    var beforeText: String? = null
    var pricebeforeText: String? = null
    var totalbeforeText: String? = null
    var price: String? = null
    var convertedpricesell: String = ""
    var convertedvolume: String? = null
    var convertedvolumesell: String? = null
    var limitStatus: String? = null
    var stoplimitStatus: String? = null
    var marketStatus: String? = null
    /**
     * Each pattern keeps at least one integer digit and a fixed number of fraction digits;
     * decimal4 formats 1.5 as "1.5000" and 0.12345 as "0.1234" (half-even rounding). The separator
     * follows the default locale.
     */
    var decimal1 = DecimalFormat("##0.0")
    var decimal2 = DecimalFormat("##0.00")
    var decimal3 = DecimalFormat("##0.000")
    var decimal4 = DecimalFormat("##0.0000")
    var decimal5 = DecimalFormat("##0.00000")
    var decimal6 = DecimalFormat("##0.000000")
    var decimal7 = DecimalFormat("##0.0000000")
    var decimal8 = DecimalFormat("##0.00000000")
    var amount_totalprecision: DecimalFormat? = null
    var priz_totalprecision: DecimalFormat? = null
    var total_totalprecision: DecimalFormat? = null
    var precision: DecimalFormat? = null
    var totalprecision: DecimalFormat? = null

    var tradeordersfragment = TradeOrdersFragment()
    var selectedType = ""
    var tradetypeslist: ArrayList<String> = ArrayList()
    var selltag = 0
    var buysellprice: String? = null
    var buyamplitudes: ArrayList<Double>? = null
    var sellamplitudes: ArrayList<Double>? = null
    var buytag = 1
    var mview: View? = null
    var orderType: String? = null
    var isKeyboardShowing = false
    var boolean = false
    var amountLength = 8
    var amountLengthfiat = 8
    var finaltotal = 0.0

    var lastprice: String? = null
    var changePercentage: Double? = null
    var lastPriceindecimal: String? = null
    var total: Double? = null
    var amount: String? = null
    var pairs: String? = null
    var selectedposition: String? = null
    var makerFee: String? = null
    var takerFee: String? = null
    var totalBalance: String? = null
    var total_Balance: String? = null
    var amount_length: String? = null
    var price_length: String? = null
    var choosenpriceamount: String? = null
    var maxbuy: String? = null
    var maxsell: String? = null
    var formatedtotal: String? = null
    var totalindecimal: String? = null
    var formatedbalance: String? = null
    var get_last_sell: String? = null
    var get_first_buy: String? = null
    var checkit: String? = null
    var tds_percentage: String? = null

    var calculatedpercentage: Double? = null
    var calculatedamount: Double? = null
    var totalformatedpercen: String? = null
    var selltotalformatedpercen: String? = null
    var formatedpercenzz: String? = null
    var formatedpercentttz: String? = null
    var finalprice: Double? = null
    var finalstopprice: Double? = null
    var finalamount: Double? = null
    var amountvalueparams: String? = null
    var pricevalueparams: String? = null
    var stoppricevalueparams: String? = null

    // Re-enables the buy/sell controls on the market trade home screen once the sheet closes.
    override fun onDismiss(dialog: DialogInterface) {
        // The sheet's own dismissal is handled before the home screen's controls are touched.
        super.onDismiss(dialog)
        // Throws NullPointerException if the home fragment has no view at dismissal time.
        MarketTradeHomeFragment.instance.instance.view!!.findViewById<ImageView>(
            R.id.buysellimg
        ).isClickable = true
        MarketTradeHomeFragment.instance.instance.view!!.findViewById<ConstraintLayout>(
            R.id.buysell_cons
        ).isClickable = true
    }

}
