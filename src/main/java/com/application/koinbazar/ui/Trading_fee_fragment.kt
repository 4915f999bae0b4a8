/*
 * Fetches per-pair trading fees from the TRADEFEE endpoint and lists them in a RecyclerView, with
 * a prefix search over pair names. onCreateView inflates the layout and stores the view, helper
 * and instance in the companion object, so FeesActivity can reach updateFilter and tradingFee
 * through that shared state. onResume starts a thread that builds and enqueues a Volley GET. Its
 * response handler turns data.pair_details into SpotFee items in spotlist and binds a new
 * Spot_Adapter. Both public list methods assert mView and the lists non-null, so onCreateView must
 * run before them.
 */
package com.application.koinbazar.ui

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.application.koinbazar.Appclass
import com.application.koinbazar.Adapter.AllopenOrdersAdapter
import com.application.koinbazar.Adapter.Spot_Adapter
import com.application.koinbazar.R
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.BaseFragment
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.AllOpenorders
import com.application.koinbazar.model.SpotFee
import com.google.gson.Gson
import org.json.JSONException
import org.json.JSONObject

class Trading_fee_fragment : BaseFragment() {
    var sharedPref: SharedPreference? = null
    var gson: Gson? = null
    private var id_2: String? = null
    fun getId_2(): String? {
        return id_2
    }

    fun setId(id_2: String?) {
        this.id_2 = id_2
    }

    var amount: String? = null
    var price: Double? = null
    var total: Double? = null
    var convertedamount: String? = null
    var convertedprice: String? = null
    var convertedtotal: String? = null
    var side: String? = null
    var updatedAt: String? = null
    var pairs: String? = null
    var deposit:String? = null
    var withdraw:String? = null

    lateinit var openadapter: AllopenOrdersAdapter
    var open_tag = 0
    var adapterNotified = false
    var open_recordsTotal = 0;
    var open_count = 0
    var isFragmentVisible = true
    /**
     * Returns the companion's lateinit instance; calling it before any onCreateView has set it
     * throws UninitializedPropertyAccessException.
     */
    fun getInstance(): Trading_fee_fragment {
        return instance
    }

    var selected_tag = "open"
    var pageSize: Int? = 10;var completepagesize: Int? = pageSize
    lateinit var set: LinkedHashSet<AllOpenorders>
    var openordersList: ArrayList<AllOpenorders> = ArrayList()
    var loadUpdate: Boolean? = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        mView = inflater.inflate(R.layout.trading_fee_layout, container, false)
        commonclass = Commonclass()
        sharedPref = SharedPreference(activity)
        instance = this
        openordersList = ArrayList()
        gson = Gson()
        // The fee lists live in the companion object, so every instance shares them. They are
        // reset here, and spotlist is also cleared before each fee response is added.
        spotlist = ArrayList()
        filteredlist = ArrayList()


        // The layout manager is set only here; later code replaces the whole adapter instead of
        // changing its data in place.
        mView!!.findViewById<RecyclerView>(R.id.spot_recycler_latest).layoutManager = LinearLayoutManager(requireContext())

        return mView
    }


    override fun onResume() {
        super.onResume()
        try {
            Log.d("onResumeopenorderCycle", "onresume")
            // Each resume sends a new request, so coming back to the screen reloads the fee list.
            object : Thread() {
                override fun run() {
                    tradefeeNew()
                }
            }.start()
        } catch (c: Exception) {
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onStop() {
        super.onStop()


    }

    /**
     * Both failure paths, a JSONException while parsing and a Volley error, call clossDialogue if
     * the fragment still has a context; neither shows a message.
     */
    private fun tradefeeNew() {
        val tradeFeeReq: StringRequest =
            object : StringRequest(Method.GET, Api.TRADEFEE,
                Response.Listener { response ->
                    try {
                        val jsonObject = JSONObject(response.toString())
                        val koinbazarObject = jsonObject.getJSONObject("data")
                        // getJSONObject and getJSONArray throw when "data" or "pair_details" is
                        // missing, which takes the JSONException branch before spotlist is
                        // cleared.
                        val requestFeesData = koinbazarObject.getJSONArray("pair_details")
                        // Clearing first makes a repeated response replace the list rather than
                        // append a second copy of every pair.
                        spotlist!!.clear()
                        for (i in 0 until requestFeesData.length()) {
                            val jsonObj = requestFeesData.getJSONObject(i)
                            // optString does not throw on a missing key, so a pair with absent
                            // fields is still added.
                            val jsonMarket = jsonObj.optString("pair_name");val jsonMinAmount = jsonObj.optString("min_amount")
                            val jsonMakerFee = jsonObj.optString("maker_fee");val jsonTakerFee = jsonObj.optString("taker_fee")
                            val jsonStatus = jsonObj.optString("status");val coinList = SpotFee(jsonMarket, jsonMinAmount, jsonMakerFee, jsonTakerFee, jsonStatus)
                            spotlist!!.add(coinList)
                        }
                        // If the fragment has lost its context, spotlist is still filled but no
                        // adapter is bound.
                        val ctx = context ?: return@Listener
                        spotadapter = Spot_Adapter(spotlist!!, ctx)
                        mView!!.findViewById<RecyclerView>(R.id.spot_recycler_latest).adapter = spotadapter
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        context?.let { commonclass!!.clossDialogue(it) }
                    }
                }, Response.ErrorListener { error ->
                    error.printStackTrace()
                    context?.let { commonclass!!.clossDialogue(it) }
                }) {
                // Sends a token only when the stored status is "1"; its lifetime defaults to 50000
                @Throws(AuthFailureError::class)
                override fun getHeaders(): Map<String, String> {
                    val userSelected = HashMap<String, String>()
                    // Expects the an_jt_status preference to be non-null; only the exact value "1"
                    // leads to a token being sent.
                    if (sharedPref!!.getPreferenz("an_jt_status")!!
                            .isNotEmpty() && sharedPref!!.getPreferenz("an_jt_status")!! == "1"
                    ) {
                        if (sharedPref!!.getPreferenz("an_ex_t") == null || sharedPref!!.getPreferenz(
                                "an_ex_t"
                            )?.isEmpty() == true
                        ) {
                            userSelected["kb-token"] = commonclass!!.getJToken(50000)
                            userSelected["kb-type"] = "android"
                        } else {
                            // The stored an_ex_t value must parse as an Int, otherwise toInt
                            // throws NumberFormatException inside getHeaders.
                            userSelected["kb-token"] = commonclass!!.getJToken(
                                sharedPref!!.getPreferenz("an_ex_t")!!.toInt()
                            )
                            userSelected["kb-type"] = "android"
                        }
                    } else {
                        // Without status "1" the request carries only kb-type.
                        userSelected["kb-type"] = "android"
                    }
                    return userSelected
                }
            }
        // The app's shared request queue (Appclass.queue) takes the request.
        val requestQueue = Appclass.queue(requireContext())
        requestQueue.add(tradeFeeReq)

    }

    /**
     * Matches pair names by case-insensitive prefix: "bt" keeps "BTC/USDT" but not "WBTC/USDT".
     * Empty content copies every item. The empty-state layout is shown only when nothing matched.
     */
    fun updateFilter(content: String, activity: FeesActivity) {
        filteredlist!!.clear()
        for (item in spotlist!!) {
            if (content != "") {
                if (item.market.lowercase().startsWith(content.lowercase())) {
                    mView!!.findViewById<LinearLayout>(R.id.no_data_search_trading).visibility = View.GONE
                    filteredlist!!.add(item)
                }
            } else {
                filteredlist!!.add(item)
            }
        }
        if (filteredlist!!.size > 0) {
            mView!!.findViewById<LinearLayout>(R.id.no_data_search_trading).visibility = View.GONE
        } else {
            mView!!.findViewById<LinearLayout>(R.id.no_data_search_trading).visibility = View.VISIBLE
        }
        // A new adapter bound to the activity is created on every keystroke call instead of
        // updating the existing one.
        spotadapter = Spot_Adapter(filteredlist!!, activity)
        mView!!.findViewById<RecyclerView>(R.id.spot_recycler_latest).adapter = spotadapter
        spotadapter!!.notifyDataSetChanged()
        // Scrolls to the top so that the first match is in view after the list changes.
        mView!!.findViewById<RecyclerView>(R.id.spot_recycler_latest).smoothScrollToPosition(0)
    }

    /**
     * Shows the full spotlist again, for example once the search is cleared. Before the fee
     * response arrives, the logged size is 0 and the list stays empty.
     */
    fun tradingFee(activity: FeesActivity) {
        Log.d("tradingFee", " " + spotlist!!.size)
        spotadapter = Spot_Adapter(spotlist!!, activity)
        mView!!.findViewById<RecyclerView>(R.id.spot_recycler_latest).adapter = spotadapter
        spotadapter!!.notifyDataSetChanged()

    }

    /**
     * These fields are shared by all instances and stay set after the fragment goes away. mView
     * points at the most recently inflated view.
     */
    companion object {
        var mView: View? = null; var commonclass: Commonclass? = null
        var filteredlist: ArrayList<SpotFee>? = null
        var spotlist: ArrayList<SpotFee>? = null
        var spotadapter: Spot_Adapter? = null
        lateinit var instance: Trading_fee_fragment
    }

}
