/*
 * Shows a list of losing trading pairs in a RecyclerView, filled first from a JSON copy in shared
 * preferences and then from a network call. onCreateView restores the saved list and builds the
 * adapter. onResume and updateLoosersApi fetch fresh data unless the maintenance flag holds a
 * value other than "0". Each good response rebuilds newPairlist, saves it back, and either builds
 * or refreshes the adapter. While the fragment is started, KBus ticker events overwrite price
 * fields of matching rows, and isAdapterLoaded decides between building and refreshing and whether
 * the dialog is closed.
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
import androidx.recyclerview.widget.RecyclerView

import cafe.adriel.kbus.KBus

import com.application.koinbazar.R
import com.application.koinbazar.Adapter.NewPairAdapter
import com.application.koinbazar.controller.BaseFragment
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.NewPairModel
import com.application.koinbazar.model.TickerModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Fragment holding one mutable list that the adapter, the network callback and the ticker
 * subscriber all read or replace entries in.
 */
class Loosers_Fragment : BaseFragment() {

    /**
     * Created once by loadAdapter and reused afterwards, so notifyAdapter needs it to be non-null.
     */
    var newPairadapter: NewPairAdapter? = null
    /**
     * The adapter keeps this very instance, so later clear and add calls on it show up after
     * notifyAdapter.
     */
    var newPairlist: ArrayList<NewPairModel> = arrayListOf()
    /**
     * Fields from here to price_inr hold one parsed entry at a time; each loop pass overwrites
     * them before building a NewPairModel.
     */
    var pair_name: String? = null
    var price_length: String? = null
    var amount_length: String? = null
    var liq: String? = null
    var liqname: String? = null
    var compress_volume: String? = null
    var fromPair: String? = null
    var toPair: String? = null
    var lastPrice: String? = null
    var high: String? = null
    var low: String? = null
    var volume: String? = null
    var percentage: String? = null
    /**
     * The "0.25" default only lasts until the first parsed entry overwrites it with the server's
     * maker_fee.
     */
    var makerFee: String? = "0.25"
    var takerFee: String? = "0.25"
    var coinImage: String? = null
    var mView: View? = null
    var commonclass: Commonclass? = null
    var sharedPref: SharedPreference? = null
    var gson: Gson? = null
    var isAdapterLoaded = false
    var pairfullname: String? = " "
    var to_light_icon: String? = null
    var favourite_status: String? = "none"
    var to_fullname: String? = " "
    var price_usd: String? = null
    var price_inr: String? = null

    /**
     * Set in onCreateView; reading it before any view has been created throws
     * UninitializedPropertyAccessException.
     */
    companion object {
        lateinit var instance: Loosers_Fragment
    }

    /**
     * Returns whichever fragment most recently ran onCreateView, not necessarily this one.
     */
    fun getInstance(): Loosers_Fragment {
        return instance
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.new_pairs_layout, container, false)
        commonclass = Commonclass()
        sharedPref = SharedPreference(activity)
        instance = this
        gson = Gson()

        // Same key that the network callback writes, so the list from the last good response shows
        // before the new request returns.
        val jsonString: String? = sharedPref!!.getChart("loosers_listz")
        if (!jsonString.isNullOrEmpty() && jsonString != null) {
            val jsonString: String = sharedPref!!.getChart("loosers_listz")!!
            val type = object : TypeToken<ArrayList<NewPairModel>>() {}.type
            newPairlist.clear()
            // Replaces the list reference, and loadAdapter runs after this so the adapter gets the
            // new instance.
            newPairlist = gson!!.fromJson(jsonString, type)
            // An empty saved array leaves the adapter unbuilt, so the first network response will
            // build it instead.
            if (newPairlist.size > 0) {
                loadAdapter()
                isAdapterLoaded = true
            }
        }
        return mView
    }

    /**
     * Fetches when the maintenance value is empty or exactly "0"; any other value skips the
     * request.
     */
    fun updateLoosersApi() {
        val maintenance = sharedPref!!.getPreferenz("appmaintenance")!!
        if (maintenance.isNullOrEmpty()) {
            loosersApi()
        } else {
            if (sharedPref!!.getPreferenz("appmaintenance")!! == "0") {
                loosersApi()
            }
        }
    }

    private fun loosersApi() {
        // The "an_ex_t" preference is parsed as an Int and passed to getJToken, with 50000 used
        // when the preference is empty.
        val ipAddress: Int = if (sharedPref!!.getPreferenz("an_ex_t").isNullOrEmpty()) 50000 else sharedPref!!.getPreferenz("an_ex_t")!!
            .toInt()
        val reactbase = Commonclass().reactbase()!!
        val authToken = commonclass!!.getJToken(ipAddress)
        // A missing login id or FCM token is sent as an empty string rather than stopping the
        // call.
        val logid: String = sharedPref?.getID("loginId") ?: ""
        val fcmToken: String = sharedPref?.getfcmToken("fcm") ?: ""
        val call = reactbase.newPrftloss(authToken, "android", logid, fcmToken, "Android")
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful) {
                    try {
                        // The dialog is only closed while no list has been shown yet;
                        // requireActivity throws if the fragment is detached, which the catch
                        // below absorbs.
                        if (!isAdapterLoaded) {
                            commonclass!!.clossDialogue(requireActivity())
                        }


                        val responseBody: String? = response.body()?.string()
                        val reactOBJ = JSONObject(responseBody!!)
                        Log.d("LooserAPI", reactOBJ.toString())
                        // Status is compared as the string "true"; any other value leaves the list
                        // and adapter untouched.
                        if (reactOBJ.optString("status") == "true") {


                            val toparray: JSONArray? = reactOBJ.optJSONArray("losers")
                            // Cleared in place rather than reassigned so the adapter built earlier
                            // still points at this list.
                            newPairlist.clear()

                            for (i in 0..toparray!!.length() - 1) {
                                price_length = toparray.optJSONObject(i).optString("price_length")
                                amount_length =
                                    toparray.optJSONObject(i).optString("amount_length")
                                liq = toparray.optJSONObject(i).optString("liq")
                                liqname = toparray.optJSONObject(i).optString("liqname")
                                compress_volume =
                                    toparray.optJSONObject(i).optString("compress_volume")
                                pair_name = toparray.optJSONObject(i).optString("pair_name")
                                // seccurr is stored as fromPair and fircurr as toPair.
                                fromPair = toparray.optJSONObject(i).optString("seccurr")
                                toPair = toparray.optJSONObject(i).optString("fircurr")
                                lastPrice = toparray.optJSONObject(i).optString("price")
                                percentage = toparray.optJSONObject(i).optString("change")
                                if (percentage.equals("Infinity")) {
                                    percentage = "0.00"
                                }
                                makerFee = toparray.optJSONObject(i).optString("maker_fee")
                                takerFee = toparray.optJSONObject(i).optString("taker_fee")
                                coinImage = toparray.optJSONObject(i).optString("imgurl")
                                high = toparray.optJSONObject(i).optString("high")
                                low = toparray.optJSONObject(i).optString("low")
                                volume = toparray.optJSONObject(i).optString("volume")

                                pairfullname = toparray.optJSONObject(i).optString("name")
                                to_light_icon =
                                    toparray.optJSONObject(i).optString("from_light_icon")

                                to_fullname = toparray.optJSONObject(i).optString("to_fullname")
                                favourite_status =
                                    toparray.optJSONObject(i).optString("favourite_status")

                                // pair_name fills two constructor positions, the sixth and the
                                // fourteenth; the ticker update below copies pairname into both
                                // the same way.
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
                                        percentage!!.toDouble(),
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
                            // Saving happens only after every entry parsed, so a response that
                            // fails midway is never written to the saved list.
                            val json = gson!!.toJson(newPairlist)
                            sharedPref!!.setChart("loosers_listz", json)
                            // The first successful response builds the adapter and later ones only
                            // refresh it.
                            if (isAdapterLoaded) {
                                notifyAdapter()
                            } else {
                                loadAdapter()
                                isAdapterLoaded = true
                            }

                        }
                    } catch (e: Exception) {
                        // Entries added before the failure stay in the list, so the refresh shows
                        // the partial result.
                        Log.e("LooserAPI", "Failed to parse losers response", e)
                        if (isAdapterLoaded) {
                            notifyAdapter()
                        }
                    }

                }
            }

            // Network failures leave the current list as is; only the dialog is closed, and
            // exceptions such as requireContext on a detached fragment are swallowed.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                try {
                    if (!isAdapterLoaded) {
                        commonclass!!.clossDialogue(requireContext())
                    }
                }catch (r:java.lang.Exception){

                }

            }
        })
    }

    /**
     * Needs mView from onCreateView and an attached context; nested scrolling is turned off on the
     * list.
     */
    private fun loadAdapter() {
        mView!!.findViewById<RecyclerView>(R.id.top_perform_recyclerview).layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        newPairadapter = NewPairAdapter(
            newPairlist, requireContext()
        )
        mView!!.findViewById<RecyclerView>(R.id.top_perform_recyclerview).adapter = newPairadapter
        ViewCompat.setNestedScrollingEnabled(
            mView!!.findViewById<RecyclerView>(R.id.top_perform_recyclerview), false
        )
    }

    /**
     * Redraws every row, since callers replace or refill the whole list rather than tracking
     * single positions.
     */
    private fun notifyAdapter() {
        newPairadapter!!.notifyDataSetChanged()
    }

    /**
     * Runs the same maintenance check as updateLoosersApi, then subscribes to ticker events; an
     * exception before the subscribe line skips the subscription for this resume.
     */
    override fun onResume() {
        super.onResume()
        try {
            val koinbazar = sharedPref!!.getPreferenz("appmaintenance")!!
            if (koinbazar.isNullOrEmpty() || koinbazar.isNullOrEmpty()) {
                loosersApi()
            } else {
                if (sharedPref!!.getPreferenz("appmaintenance")!! == "0") {
                    loosersApi()
                }
            }
            // Live ticker updates replace the matching pair's price, change, high, low and volume
            KBus.subscribe<TickerModel>(this) { event ->
                if (newPairlist.isNotEmpty()) {

                    // Every entry whose pairname equals the event's pair_name is replaced, so two
                    // rows with the same pairname both get the new values.
                    for (i in 0 until newPairlist.size) {
                        if (newPairlist[i].pairname == event.pair_name) {
                            // A new NewPairModel is built with the event's lastprice, perchange,
                            // high, low and volume, and every other field copied from the old
                            // entry.
                            newPairlist[i] = NewPairModel(
                                newPairlist[i].price_length,
                                newPairlist[i].amount_length,
                                newPairlist[i].liq,
                                newPairlist[i].liqname,
                                newPairlist[i].compress_volume,
                                newPairlist[i].pairname,
                                newPairlist[i].fromPair,
                                newPairlist[i].toPair,
                                event.lastprice,
                                event.perchange.toDouble(),
                                newPairlist[i].makerFee,
                                newPairlist[i].takerFee,
                                newPairlist[i].coinImage,
                                newPairlist[i].pairname,
                                event.high,
                                event.low,
                                event.volume,
                                newPairlist[i].pairfullname,
                                newPairlist[i].to_light_icon,
                                newPairlist[i].to_fullname,
                                newPairlist[i].favourite_status,
                            )
                        }
                    }
                    // Called once per event, even when no row matched.
                    notifyAdapter()
                }
            }
        } catch (e: Exception) {

        }

    }

    /**
     * Removing the subscription here stops ticker events from touching the list and adapter while
     * the fragment is stopped.
     */
    override fun onStop() {
        super.onStop()
        KBus.unsubscribe(this)
    }

}
