/*
 * Shows newly listed trading pairs in a RecyclerView. When the view is created, it restores a JSON
 * list cached in shared preferences and shows it at once. On resume it calls the listing endpoint,
 * but only when the "appmaintenance" value is empty or "0". The response rebuilds the list,
 * rewrites the cache and either builds or refreshes the adapter. While resumed, TickerModel events
 * from KBus patch the price, change, high, low and volume of matching rows in place, and onStop
 * removes that subscription.
 */
package com.application.koinbazar.ui

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import cafe.adriel.kbus.KBus
import com.application.koinbazar.Adapter.NewPairAdapter
import com.application.koinbazar.R
import com.application.koinbazar.controller.BaseFragment
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.NewPairModel
import com.application.koinbazar.model.TickerModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.new_pairs_layout.view.*
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The nullable string fields below newPairlist are scratch holders for the pair being parsed. Each
 * loop pass overwrites them, so the makerFee, takerFee and other defaults only last until the
 * first response.
 */
class New_Pairs_fragment : BaseFragment() {
    var mView: View? = null
    var sharedPref: SharedPreference? = null
    var commonclass: Commonclass? = null
    /**
     * The adapter keeps a reference to this list. The API path clears and refills the same
     * instance, so notifyDataSetChanged is enough to show new data.
     */
    var newPairlist: ArrayList<NewPairModel> = arrayListOf()
    var newPairadapter: NewPairAdapter? = null
    /**
     * Decides whether a response builds the adapter or only notifies it. It also decides whether
     * the dialog is closed.
     */
    var isAdapterLoaded: Boolean = false
    var gson: Gson? = null
    var price_length: String? = null
    var amount_length: String? = null
    var liq: String? = null
    var liqname: String? = null
    var compress_volume: String? = null
    var pair_name: String? = null
    var fromPair: String? = null
    var toPair: String? = null
    var lastPrice: String? = null
    var percentage: String? = null
    var makerFee: String? = "0.25"
    var takerFee: String? = "0.25"
    var pairfullname: String? = " "
    var favourite_status: String? = "none"
    var to_fullname: String? = " "
    var coinImage: String? = null
    var high: String? = null
    var low: String? = null
    var volume: String? = null
    var to_light_icon: String? = null
    var price_usd: String? = null
    var price_inr: String? = null

    /**
     * Returns the companion's lateinit instance, so calling it before any onCreateView has run
     * throws UninitializedPropertyAccessException.
     */
    fun getInstance(): New_Pairs_fragment = instance

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val viewz = inflater.inflate(R.layout.new_pairs_layout, container, false)
        mView = viewz
        commonclass = Commonclass()
        sharedPref = SharedPreference(activity as Context)
        // The most recently created view's fragment is the one reached through the companion.
        instance = this
        gson = Gson()
        // Show the cached list until the API responds
        if (sharedPref!!.getChart("new_pairs_listz").isNullOrEmpty().not()) {
            sharedPref!!.getChart("new_pairs_listz")!!.also {
                newPairlist.clear()
                // The cached list is replaced with a new object rather than refilled, because no
                // adapter has been built from this list yet.
                newPairlist = gson!!.fromJson(
                        it,
                        object :
                                TypeToken<ArrayList<NewPairModel?>?>() {}.type)
                // An empty cached array leaves the adapter unbuilt, so the first successful
                // response builds it.
                if (newPairlist.size > 0) {
                    loadAdapter()
                    isAdapterLoaded = true
                }
            }
        }
        return viewz
    }

    /**
     * Applies the same maintenance gate as onResume but does not add the ticker subscription.
     */
    fun updateNewPairsApi(){
        if (sharedPref!!.getPreferenz("appmaintenance")!!.isNullOrEmpty()) {
            newListingApi()
        } else if (sharedPref!!.getPreferenz("appmaintenance")!! == "0") {
            newListingApi()
        }
    }

    override fun onResume() {
        super.onResume()
        try {
            if (sharedPref!!.getPreferenz("appmaintenance")!!.isNullOrEmpty()) {
                newListingApi()
            } else if (sharedPref!!.getPreferenz("appmaintenance")!! == "0") {
                newListingApi()
            }
            // Every TickerModel whose pair_name equals a row's pairname replaces that row with a
            // copy. The copy keeps the cached fields and takes lastprice, perchange (parsed to
            // Double), high, low and volume from the event, so perchange "1.5" becomes 1.5. The
            // adapter is notified after each event when the list is non-empty, even if no row
            // matched.
            KBus.subscribe<TickerModel>(this) {
                if(newPairlist.isNotEmpty()) {
                    for (i in 0 until newPairlist.size) {
                        if (newPairlist[i].pairname.equals(it.pair_name)) {
                            newPairlist[i] = NewPairModel(
                                    newPairlist[i].price_length,
                                    newPairlist[i].amount_length,
                                    newPairlist[i].liq,
                                    newPairlist[i].liqname,
                                    newPairlist[i].compress_volume,
                                    newPairlist[i].pairname,
                                    newPairlist[i].fromPair,
                                    newPairlist[i].toPair,
                                    it.lastprice,
                                    it.perchange.toDouble(),
                                    newPairlist[i].makerFee,
                                    newPairlist[i].takerFee,
                                    newPairlist[i].coinImage,
                                    newPairlist[i].pairname,
                                    it.high,
                                    it.low,
                                    it.volume,
                                    newPairlist[i].pairfullname,
                                    newPairlist[i].to_light_icon,
                                    newPairlist[i].to_fullname,
                                    newPairlist[i].favourite_status
                            )
                        }
                    }
                    notifyAdapter()
                }
            }
        } catch (e: Exception) {
        }
    }
    /**
     * Builds the request token from a number: 50000 by default, or the integer stored under
     * "an_ex_t". If the stored value is not numeric, toInt throws before any request is sent.
     */
    private fun newListingApi() {
        var t = 50000
        if (sharedPref!!.getPreferenz("an_ex_t").isNullOrEmpty().not()) {
            t = sharedPref!!.getPreferenz("an_ex_t")!!.toInt()
        }
        val apis = Commonclass().reactbase()
        var call: Call<ResponseBody>? = null
        val jtoken = commonclass!!.getJToken(t)
        // If the login id or the fcm token is missing, an empty string is sent in its place.
        val userid = sharedPref?.getID("loginId") ?:""
        val fcmtoken = sharedPref?.getfcmToken("fcm") ?:""
        call = apis!!.newListing(jtoken, "android", userid, fcmtoken, "Android")
        // The call is asynchronous, so the callbacks may run after the fragment has left the
        // screen. In that case requireActivity or requireContext throws, and the surrounding try
        // swallows it.
        call!!.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    if (response.isSuccessful)  {
                        with(JSONObject(response.body()?.string()!!)) {
                            Log.d("newListingApi", this.toString())
                            // The dialog is closed only when no adapter has been built yet, which
                            // means the cached list was not shown.
                            if(isAdapterLoaded.not())
                                commonclass!!.clossDialogue(requireActivity())
                            // The status is compared as the string "true". Any other value leaves
                            // the current list, cache and adapter untouched.
                            if (optString("status").equals("true")) {
                                // The list is emptied before parsing. An empty or non-numeric
                                // "change" counts as 0, as "Infinity" does; if any item still
                                // throws, the catch leaves the list partly filled, with no cache
                                // write and no notify.
                                newPairlist.clear()
                                val listpairs = optJSONArray("listpairs")!!
                                for (i in 0 until listpairs.length()) {
                                    price_length =listpairs.optJSONObject(i)!!.optString("price_length")
                                    amount_length = listpairs.optJSONObject(i)!!.optString("amount_length")
                                    liq = listpairs.optJSONObject(i)!!.optString("liq")
                                    liqname= listpairs.optJSONObject(i)!!.optString("liqname")
                                    compress_volume = listpairs.optJSONObject(i)!!.optString("compress_volume")
                                    pair_name =listpairs.optJSONObject(i)!!.optString("pair_name")
                                    // The field names swap here: fromPair is read from "seccurr"
                                    // and toPair from "fircurr".
                                    fromPair = listpairs.optJSONObject(i)!!.optString("seccurr")
                                    toPair = listpairs.optJSONObject(i)!!.optString("fircurr")
                                    lastPrice = listpairs.optJSONObject(i)!!.optString("price")
                                    percentage = listpairs.optJSONObject(i)!!.optString("change")
                                    if (percentage.equals("Infinity", false)) {
                                        percentage = "0.00"
                                    }
                                    makerFee = listpairs.optJSONObject(i)!!.optString("maker_fee")
                                    takerFee = listpairs.optJSONObject(i)!!.optString("taker_fee")
                                    coinImage =
                                        listpairs.optJSONObject(i)!!.optString("imgurl")
                                    high = listpairs.optJSONObject(i)!!.optString("high")
                                    low = listpairs.optJSONObject(i)!!.optString("low")
                                    volume = listpairs.optJSONObject(i)!!.optString("volume")
                                    pairfullname = listpairs.optJSONObject(i)!!.optString("name")
                                    // to_light_icon is filled from the "from_light_icon" key.
                                    to_light_icon = listpairs.optJSONObject(i)!!.optString("from_light_icon")
                                    to_fullname = listpairs.optJSONObject(i)!!.optString("to_fullname")
                                    favourite_status = listpairs.optJSONObject(i)!!.optString("favourite_status")
                                    // pair_name is passed twice. The second copy fills the slot
                                    // that the ticker path fills from the row's pairname.
                                    newPairlist.add(
                                            NewPairModel(
                                                    price_length!!,
                                                    amount_length!!,
                                                    liq!!,
                                                    liqname!!,
                                                    compress_volume!!,
                                                    pair_name!!,
                                                    fromPair!!,
                                                    toPair!!,
                                                    lastPrice!!,
                                                    percentage!!.toDoubleOrNull() ?: 0.0,
                                                    makerFee!!,
                                                    takerFee!!,
                                                    coinImage!!,
                                                    pair_name!!,
                                                    high!!,
                                                    low!!,
                                                    volume!!,
                                                    pairfullname!!,
                                                    to_light_icon!!,
                                                    to_fullname!!,
                                                    favourite_status!!
                                            )
                                    )
                                }
                                // The cache is written only after every item has parsed.
                                // onCreateView reads it back under the same key.
                                sharedPref!!.setChart(
                                        "new_pairs_listz",
                                        gson!!.toJson(newPairlist)
                                )
                                // On the first response with no cached list, the adapter is built
                                // here. Later responses only notify, because the adapter already
                                // holds this list.
                                if(isAdapterLoaded)
                                    notifyAdapter()
                                else {
                                    loadAdapter()
                                    isAdapterLoaded = true
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                }
            }
            // On a network failure, the list, cache and adapter stay as they were, so any cached
            // rows remain visible.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                try {
                    if(isAdapterLoaded.not())
                        commonclass!!.clossDialogue(requireContext())
                } catch (e: Exception) {
                }
            }
        })
    }

    /**
     * Binds a vertical LinearLayoutManager and a new adapter over the current newPairlist
     * reference. Nested scrolling is switched off so the RecyclerView does not scroll separately
     * inside its parent.
     */
    fun loadAdapter() {
        mView!!.top_perform_recyclerview.layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        this.newPairadapter =
            NewPairAdapter(newPairlist ,requireContext())
        mView!!.top_perform_recyclerview.adapter = newPairadapter
        ViewCompat.setNestedScrollingEnabled(mView!!.top_perform_recyclerview, false)
    }

    /**
     * Needs loadAdapter to have run first, because newPairadapter is null until then and the !!
     * would throw.
     */
    fun notifyAdapter() {
        newPairadapter!!.notifyDataSetChanged()
    }
    /**
     * Each onResume subscribes again, so this unsubscribe keeps the fragment to a single ticker
     * subscription per resume.
     */
    override fun onStop() {
        super.onStop()
        KBus.unsubscribe(this)
    }
    companion object {
        /**
         * Assigned in onCreateView. It stays set after the view is destroyed and points to
         * whichever fragment last created its view.
         */
        lateinit var instance: New_Pairs_fragment
    }
}
