package com.application.koinbazar.ui.markettrades.fragments.bottomsheet

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.application.koinbazar.R
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.model.TradeorderBuyModel
import com.application.koinbazar.model.TradeorderSellModel
import com.application.koinbazar.ui.MarketTradeHomeFragment
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.text.DecimalFormat
import org.json.JSONObject

/**
 * This bottom sheet toggles between buy and sell layouts and prefills the order price from the
 * pair's order book.
 */
class BuyandSellFragment : BottomSheetDialogFragment() {
    private var mview: View? = null
    /**
     * buytag and selltag are always set as a pair, with one at 1 and the other at 0.
     */
    private var buytag: Int = 1
    private var selltag: Int = 0
    private var commonclass: Commonclass? = null
    private var tradeorderSelllist: ArrayList<TradeorderSellModel>? = null
    private var tradeorderBuylist: ArrayList<TradeorderBuyModel>? = null
    private var toPrice: String? = null
    private var fromPrice: String? = null
    private var convertedpricesell: String = ""
    private var convertedvolume: String? = null
    private var convertedvolumesell: String? = null
    private var get_last_sell: String? = null
    private var get_first_buy: String? = null
    private var buyamplitudes: ArrayList<Double>? = null
    private var sellamplitudes: ArrayList<Double>? = null
    private var priz_totalprecision: DecimalFormat? = null
    private var maxbuy: String? = null
    private var maxsell: String? = null
    private var price_length: String? = null

    fun checkOrderPrice() {

        // Both lists must already exist. They are emptied here so they hold only the book from
        // this response.
        tradeorderBuylist!!.clear()
        tradeorderSelllist!!.clear()

        val parampair = MarketTradeHomeFragment.parampair

        val params_cancel = JSONObject()
        // The pair uses "_" in the request, so "BTC/INR" is sent as "BTC_INR".
        params_cancel.put("pair_name", MarketTradeHomeFragment.pairs!!.replace("/", "_"))
        val requestBody = params_cancel.toString()
        // The pair name is sent both in the URL and as the raw request body
        val registerRequest = object : JsonObjectRequest(
            Request.Method.POST,
            Api.ORDER_BOOK + MarketTradeHomeFragment.pairs!!.replace("/", "_"), JSONObject(),
            Response.Listener<JSONObject> { response ->
                try {

                    // getString throws if responseCode is missing, which drops the whole response
                    // into the catch before any list is filled.
                    val responseCode: String = response.getString("responseCode")
                    val morder_first_price = DecimalFormat("0.00000000")

                    val data = response.getJSONObject("data")
                    /*------------buylistsection-----------*/
                    val listing_buy = data.getJSONArray("bids")
                    // With no bids the loop is skipped and maxbuy keeps whatever it held before.
                    if (listing_buy.length() > 0) {

                        for (i in 0 until listing_buy.length()) {
                            val notidata = listing_buy.getJSONArray(i)
                            val orderprice = notidata.getDouble(0)
                            val orderamount = notidata.getDouble(1)
                            /*-----check for 0-----*/
                            if (parampair!!.contains("INR")) {

                                // A price_length of "0" rounds the price to a whole number, so
                                // 101.6 becomes "102". Any other value uses priz_totalprecision.
                                if (price_length.equals("0")) {
                                    val orderPriceInFloat = orderprice
                                    convertedvolume = Math.round(orderPriceInFloat).toString()
                                } else {
                                    convertedvolume = priz_totalprecision!!.format(orderprice)
                                }
                            } else {
                                if (price_length.equals("0")) {
                                    val orderPriceInFloat = orderprice
                                    convertedvolume = Math.round(orderPriceInFloat).toString()
                                } else {
                                    convertedvolume = priz_totalprecision!!.format(orderprice)
                                }
                            }

                            val buynotiamount = commonclass!!.changeCryptoFormat(orderamount)
                            tradeorderBuylist!!.add(
                                TradeorderBuyModel(
                                    convertedvolume!!, buynotiamount
                                )
                            )
                        }
                        // If buyamplitudes is null or empty, maxbuy becomes the string "null".
                        maxbuy = buyamplitudes?.maxOrNull().toString()

                    }
                    /*---------sell history----------*/
                    val listing_sell = data.getJSONArray("asks")
                    if (listing_sell.length() > 0) {
                        for (i in 0 until listing_sell.length()) {
                            val notidata = listing_sell.getJSONArray(i)
                            // Each ask entry is [price, amount]. Index 0 is formatted as the price
                            // and index 1 as the amount, the same layout as the bids.
                            val pricevolume = notidata.getDouble(1)
                            val orderPrice = notidata.getDouble(0)
                            convertedpricesell = commonclass!!.changeCryptoFormat(pricevolume)
                            /*-----check for 0-----*/
                            if (parampair!!.contains("INR")) {

                                if (price_length.equals("0")) {
                                    val orderPriceInFloat = orderPrice
                                    convertedvolumesell =
                                        Math.round(orderPriceInFloat).toString()
                                } else {
                                    convertedvolumesell = priz_totalprecision!!.format(orderPrice)
                                }
                            } else {
                                if (price_length.equals("0")) {
                                    val orderPriceInFloat = orderPrice
                                    convertedvolumesell =
                                        Math.round(orderPriceInFloat).toString()
                                } else {
                                    convertedvolumesell =
                                        priz_totalprecision!!.format(orderPrice).toString()
                                }
                            }

                            tradeorderSelllist!!.add(
                                TradeorderSellModel(
                                    convertedvolumesell!!, convertedpricesell
                                )
                            )
                        }
                        // If sellamplitudes is null or empty, maxsell becomes the string "null".
                        maxsell = sellamplitudes?.maxOrNull().toString()
                    }
                    if (tradeorderBuylist!=null && tradeorderSelllist!=null) {

                        // The label text is what picks the side, since buyLayoutdata sets it to
                        // lowestprice and sellLayoutData to highestprice. In buy mode the first
                        // ask fills the price field, and in sell mode the first bid does. If that
                        // list is empty, index 0 throws and the catch below leaves the field as it
                        // was.
                        if (requireView().findViewById<TextView>(R.id.lowestprice).text.toString() == getString(
                                R.string.lowestprice
                            )
                        ) {
                            get_last_sell = tradeorderSelllist!![0].getOrdersellvolume()
                            requireView().findViewById<EditText>(R.id.price_edit).setText(get_last_sell)
                        } else {
                            get_first_buy = tradeorderBuylist!![0].getOrderbuyvolume()
                            requireView().findViewById<EditText>(R.id.price_edit).setText(get_first_buy)
                        }
                    }else{
                        Toast.makeText(context,"No Data Found",Toast.LENGTH_LONG).show()

                    }
                } catch (e: Exception) {
                }
            }, Response.ErrorListener { }
        ) {
            // The pair_name JSON built above is sent as the body, in place of the empty JSONObject
            // handed to the constructor.
            override fun getBody(): ByteArray = requestBody.toByteArray()
        }
        // Max retries is 1 and the backoff multiplier is 1.0, so a retry waits no longer than the
        // first attempt.
        registerRequest.retryPolicy = DefaultRetryPolicy(0, 1, 1.0f)
        // Every call builds a new request queue from context.
        Volley.newRequestQueue(context).add(registerRequest)
    }



    /**
     * This switches the sheet to buy mode and shows the toPrice balance. It needs mview and
     * toPrice to be set.
     */
    fun buyLayoutdata(tradetype: Boolean) {
        buytag = 1
        selltag = 0
        mview!!.findViewById<TextView>(R.id.sellTittle)
            .setBackgroundColor(resources.getColor(R.color.buyselldeselect))
        mview!!.findViewById<TextView>(R.id.buytext).setBackgroundColor(resources.getColor(R.color.bottomcurve))
        mview!!.findViewById<Button>(R.id.buy).text = getString(R.string.buy)
        mview!!.findViewById<TextView>(R.id.balancecoinname).text = toPrice

        mview!!.findViewById<TextView>(R.id.per50).setTextColor(resources.getColor(R.color.colortransblack))

        mview!!.findViewById<TextView>(R.id.per25).setTextColor(resources.getColor(R.color.colortransblack))

        mview!!.findViewById<TextView>(R.id.per75).setTextColor(resources.getColor(R.color.colortransblack))

        mview!!.findViewById<TextView>(R.id.per100).setTextColor(resources.getColor(R.color.colortransblack))

        mview!!.findViewById<TextView>(R.id.lowestprice).visibility = View.VISIBLE
        mview!!.findViewById<TextView>(R.id.lowestprice).setTextColor(resources.getColor(R.color.green))

        mview!!.findViewById<TextView>(R.id.lowestprice).text = getString(R.string.lowestprice)
        mview!!.findViewById<TextView>(R.id.amountalert).visibility = View.GONE

        mview!!.findViewById<Button>(R.id.buy)
            .setBackgroundTintList(requireActivity().resources.getColorStateList(R.color.buttonbackground))
        showWalletdata(toPrice!!, tradetype)

    }


    /**
     * This switches the sheet to sell mode and shows the fromPrice balance. Here showWalletdata
     * runs before the percent labels and price label are reset.
     */
    fun sellLayoutData(tradetype: Boolean) {
        selltag = 1
        buytag = 0

        mview!!.findViewById<TextView>(R.id.sellTittle)
            .setBackgroundColor(resources.getColor(R.color.bottomcurve))
        mview!!.findViewById<TextView>(R.id.buytext)
            .setBackgroundColor(resources.getColor(R.color.buyselldeselect))
        mview!!.findViewById<Button>(R.id.buy).text = getString(R.string.sell)
        mview!!.findViewById<TextView>(R.id.balancecoinname).text = fromPrice
        showWalletdata(fromPrice!!, tradetype)
        mview!!.findViewById<TextView>(R.id.amountalert).visibility = View.GONE
        mview!!.findViewById<TextView>(R.id.per50).setTextColor(resources.getColor(R.color.colortransblack))
        mview!!.findViewById<TextView>(R.id.per25).setTextColor(resources.getColor(R.color.colortransblack))
        mview!!.findViewById<TextView>(R.id.per75).setTextColor(resources.getColor(R.color.colortransblack))
        mview!!.findViewById<TextView>(R.id.per100).setTextColor(resources.getColor(R.color.colortransblack))
        mview!!.findViewById<TextView>(R.id.lowestprice).visibility = View.VISIBLE
        mview!!.findViewById<TextView>(R.id.lowestprice).setTextColor(resources.getColor(R.color.red))
        mview!!.findViewById<TextView>(R.id.lowestprice).text = getString(R.string.highestprice)



        mview!!.findViewById<Button>(R.id.buy)
            .setBackgroundTintList(requireActivity().resources.getColorStateList(R.color.red))
    }
}
