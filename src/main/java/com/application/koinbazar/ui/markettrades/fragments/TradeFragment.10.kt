package com.application.koinbazar.ui.markettrades.fragments

import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.application.koinbazar.Adapter.OrderBook_Buy_Adapter
import com.application.koinbazar.Adapter.OrderBook_Sell_Adapter
import com.application.koinbazar.R
import com.application.koinbazar.controller.BaseFragment
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.ui.MarketTradeHomeFragment
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Order entry screen: trade_validation checks the inputs for the selected order type, then
 * placeOrder and placeOrderAPI submit the order.
 */
class TradeFragment : BaseFragment(), OrderBook_Buy_Adapter.getPosition, OrderBook_Sell_Adapter.getPosition {


    var mView: View? = null
    private var pairs: String? = null
    private var formatedbalance: String? = null
    private var liq: String? = null
    private var lastprice: String? = null
    private var selectedposition: String? = null
    private var sharedPref: SharedPreference? = null
    var commonclass: Commonclass? = null



    /**
     * Only the branch whose label matches selectedposition exactly ("Limit", "Market" or "Stop
     * Limit") runs; any other value does nothing.
     */
    fun trade_validation() {
        if (selectedposition == "Limit") {
            try {
                if (MarketTradeHomeFragment.min_trade_amount!!.isNullOrEmpty()) {
                    // An empty minimum is replaced with "0.0" so later reads of min_trade_amount
                    // get a number string.
                    MarketTradeHomeFragment.min_trade_amount="0.0"
                }
                if (mView!!.findViewById<EditText>(R.id.price_edit).text.isEmpty()) {

                    Toast(requireContext()).showCustomToast("Price should not be empty",requireActivity())

                } else if (mView!!.findViewById<EditText>(R.id.amount_editz).text.isEmpty()) {
                    Toast(requireContext()).showCustomToast("Amount should not be empty",requireActivity())
                } else if (mView!!.findViewById<EditText>(R.id.price_edit).text.toString().toDouble() <= 0) {
                    Toast(requireContext()).showCustomToast(getString(R.string.lastpriceminiumamount),requireActivity())
                } else if (mView!!.findViewById<EditText>(R.id.amount_editz).text.toString().toDouble() <= 0) {
                    Toast(requireContext()).showCustomToast(getString(R.string.miniumamount),requireActivity())
                } else if (mView!!.findViewById<TextView>(R.id.balance_txt).text.isEmpty()) {
                    Toast(requireContext()).showCustomToast(getString(R.string.insufficientbalance),requireActivity())
                } else if (mView!!.findViewById<TextView>(R.id.balance_txt).text.toString().toDouble() <= 0) {
                    Toast(requireContext()).showCustomToast(getString(R.string.insufficientbalance),requireActivity())
                }

                else {
                    placeOrder("limit")

                }
            } catch (e: Exception) {
                Toast(requireContext()).showCustomToast("Please enter the valid number",requireActivity())
            }

        }

        if (selectedposition == "Market") {

            if (mView!!.findViewById<EditText>(R.id.amount_editz).text.isEmpty()) {
                Toast(requireContext()).showCustomToast("Amount should not be empty",requireActivity())
            }

            else if (mView!!.findViewById<EditText>(R.id.amount_editz).text.toString().toDouble() <= 0) {
                Toast(requireContext()).showCustomToast(getString(R.string.miniumamount),requireActivity())
            }
            else if (formatedbalance=="0.00000000") {
                Toast(requireContext()).showCustomToast(getString(R.string.insufficientbalance),requireActivity())
            }
            else {
                placeOrder("market")
            }
        }
        if (selectedposition == "Stop Limit") {



            if (mView!!.findViewById<EditText>(R.id.stopprice_edit).text.isEmpty()) {
                Toast(requireContext()).showCustomToast(getString(R.string.stopamount_alert),requireActivity())
            } else if (mView!!.findViewById<EditText>(R.id.price_edit).text.isEmpty()) {
                Toast(requireContext()).showCustomToast("Price should not be empty",requireActivity())
            } else if (mView!!.findViewById<EditText>(R.id.amount_editz).text.isEmpty()) {
                Toast(requireContext()).showCustomToast("Amount should not be empty",requireActivity())
            } else if (mView!!.findViewById<EditText>(R.id.stopprice_edit).text.toString().toDouble() <= 0) {
                Toast(requireContext()).showCustomToast(getString(R.string.stopminiumamount),requireActivity())
            } else if (mView!!.findViewById<EditText>(R.id.price_edit).text.toString().toDouble() <= 0) {
                Toast(requireContext()).showCustomToast(getString(R.string.lastpriceminiumamount),requireActivity())
            } else if (mView!!.findViewById<EditText>(R.id.amount_editz).text.toString().toDouble() <= 0) {
                Toast(requireContext()).showCustomToast(getString(R.string.miniumamount),requireActivity())
            }
            else if (formatedbalance=="0.00000000") {
                Toast(requireContext()).showCustomToast(getString(R.string.insufficientbalance),requireActivity())
            }
            else {
                placeOrder("stopprice")

            }
        }
    }

    /**
     * The side comes from the buy button's label: exactly "BUY" sends "buy", any other label sends
     * "sell".
     */
    fun placeOrder(type: String) {
        if (mView!!.findViewById<Button>(R.id.buy).text.toString() == "BUY") {
            placeOrderAPI("buy")
        } else {
            placeOrderAPI("sell")
        }

    }


    fun placeOrderAPI(type: String) {

        try {
            // Opens the loader before the request; the response and failure callbacks close it.
            commonclass!!.loaderViewdd(requireContext())

            var key:String? = null
            if (selectedposition == "Limit") {
                key = "limit"
            }
            if (selectedposition == "Market") {
                key = "market"
            }
            if (selectedposition == "Stop Limit") {
                key = "stop limit"
            }

            // A market order is sent at the stored lastprice field; limit and stop-limit orders
            // use the typed price.
            val lastprice = if(key.toString() == "market") {
                this.lastprice
            }else{
                mView!!.findViewById<EditText>(R.id.price_edit).text.toString()
            }

            // Token lifetime passed to getJToken, 50000 when nothing is stored
            val key1: Int
            // A stored value that isn't an integer makes toInt throw, which the outer catch
            // swallows and no request is sent.
            if(sharedPref!!.getPreferenz("an_ex_t").isNullOrEmpty()){
                key1 = 50000
            }else{
                key1 = sharedPref!!.getPreferenz("an_ex_t")!!.toInt()
            }

            // pairs, liq, the login ID and the token are forced non-null here; a null aborts the
            // call through the outer catch.
            Commonclass().reactbase()!!.placeOrder(
                token = commonclass!!.getJToken(key1),
                brandname = "android",
                USER_ID = sharedPref!!.getID("loginId")!!,
                AUTH_TOKEN = sharedPref!!.getToken("token")!!,
                pairs = pairs!!.replace("/", "_"),
                type = type,
                ordertype = key.toString().replace(" ", ""),
                amount = mView!!.findViewById<EditText>(R.id.amount_editz).text.toString(),
                price =lastprice!!,
                apikey = "api",
                source = "android",
                liq = liq!!
            ).enqueue(object : Callback<ResponseBody> {
                // Only 2xx responses are handled; the body is read once with string().
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    if (response.isSuccessful) {
                        try {

                            val responseData = response.body()?.string()
                            val resObj = JSONObject(responseData!!)

                            Log.d("placeOrder", resObj.toString())
                            // The button and percentage labels are reset before the status check,
                            // so they recover whether the order succeeded or not.
                            mView!!.findViewById<Button>(R.id.buy).isEnabled = true
                            mView!!.findViewById<Button>(R.id.buy).isClickable = true
                            mView!!.findViewById<TextView>(R.id.per50).setTextColor(resources.getColor(R.color.colortransblack))
                            mView!!.findViewById<TextView>(R.id.per25).setTextColor(resources.getColor(R.color.colortransblack))
                            mView!!.findViewById<TextView>(R.id.per75).setTextColor(resources.getColor(R.color.colortransblack))
                            mView!!.findViewById<TextView>(R.id.per100).setTextColor(resources.getColor(R.color.colortransblack))
                            val status: String = resObj.getString("status")
                            val message: String = resObj.getString("message")
                            // status is read as a string and compared with "true"; any other value
                            // shows the server's message.
                            if (status == "true") {
                                mView!!.findViewById<EditText>(R.id.total_edit).clearFocus()
                                mView!!.findViewById<EditText>(R.id.amount_editz).clearFocus()
                                mView!!.findViewById<EditText>(R.id.amount_editz).setText("")
                                mView!!.findViewById<EditText>(R.id.total_edit).setText("")
                                Toast(requireContext()).showCustomToast(getString(R.string.orderplaced),requireActivity())
                            } else {
                                Toast(requireContext()).showCustomToast(message,requireActivity())

                            }
                            commonclass!!.clossDialogue(requireContext())
                        } catch (e: Exception) {
                            commonclass!!.clossDialogue(requireContext())
                        }

                    }
                }

                // The button is re-enabled so the user can retry; requireContext throws if the
                // fragment is detached, so errors are swallowed.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    try {

                        mView!!.findViewById<Button>(R.id.buy).isEnabled = true
                        mView!!.findViewById<Button>(R.id.buy).isClickable = true
                        commonclass!!.clossDialogue(requireContext())
                    } catch (e: Exception) {
                    }

                }
            })
        } catch (e: Exception) {
        }
    }


}
