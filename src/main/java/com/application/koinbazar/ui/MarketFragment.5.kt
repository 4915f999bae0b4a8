package com.application.koinbazar.ui

import androidx.fragment.app.Fragment
import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.application.koinbazar.Adapter.HomepagerAdapter
import com.application.koinbazar.Adapter.MarketPairsAdapter
import com.application.koinbazar.Adapter.MarketcoinAdapter
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.Data
import com.application.koinbazar.model.MarketModelItem
import com.google.gson.Gson
import kotlin.text.Charsets
import org.json.JSONObject

class MarketFragment : Fragment(), MarketcoinAdapter.getPosition,
    MarketPairsAdapter.OnDialogCloseListener {

    companion object {
        var price_length: String? = null
        var amount_length: String? = null
        /**
         * It is lateinit, so reading it before it is assigned throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: MarketFragment
    }

    var sharedPref: SharedPreference? = null

    private var gson: Gson? = null
    var commonclass: Commonclass? = null
    private var adapter_type: String? = null
    private var homePager_Adapter: HomepagerAdapter? = null

    private var from_symbol: String? = null
    private var to_symbol: String? = null

    private var market_Data: ArrayList<Data>? = ArrayList()
    private var market_model_item: ArrayList<MarketModelItem>? = ArrayList()

    private var fav_pairs: ArrayList<Data> = ArrayList()

    // Coin List
    private var coinlist: ArrayList<String>? = null
    /**
     * This is set as soon as any response arrives, even if parsing it then fails.
     */
    private var resumeCall: Boolean = false


    private var mcurrency: String? = null
    private var mpair_name: String? = null
    private var mto_symbol_id: String? = null
    private var mfrom_symbol_id: String? = null
    private var mtaker_fee: String? = null
    private var mmaker_fee: String? = null
    private var mmin_trade_amount: String? = null
    private var mmin_amount: String? = null
    private var mamount_type: String? = null
    private var mamount_length: String? = null
    private var mprice_type: String? = null
    private var mprice_length: String? = null
    private var mliq: String? = null
    private var mliqname: String? = null
    private var mpairfullname: String? = null
    private var mvolume: String? = null
    private var mhigh: String? = null
    private var mlow: String? = null
    private var mperchange: String? = null
    private var mlastprice: String? = null
    private var mdark_icon: String? = null
    private var mlight_icon: String? = null
    private var mcompress_volume: String? = null
    private var mto_light_icon: String? = null
    private var mto_darkt_icon: String? = null
    private var mfavourite_status: String? = null
    private var mprice_inr: String? = null
    private var mprice_usd: String? = null

    private var mto_fullname: String? = null

    /**
     * This posts the login id, FCM token and device type to Api.MARKET_FAV. It rebuilds the tab
     * titles, the per-group pair lists, the favourites and HomeActivity.allpairs from "alldata".
     * adapter_type "0" marks the first load: show the loader and build the pager, then switch to
     * "1".
     */
    fun marketzApiOld() {
        try {
            // The loader is shown only on the first load. Later refreshes update silently.
            if (adapter_type == "0") {
                    commonclass!!.loaderViewdd(requireActivity())
            }

            val jsonBody: JSONObject = JSONObject()
            // A missing or empty login id is sent as an empty string rather than omitted. The FCM
            // token is handled the same way.
            jsonBody.put(
                "user_id",
                if (sharedPref!!.getID("loginId").isNullOrEmpty()) "" else sharedPref!!.getID(
                    "loginId"
                )
            )
            jsonBody.put(
                "fcm_token",
                if (sharedPref!!.getfcmToken("fcm")
                        .isNullOrEmpty()
                ) "" else sharedPref!!.getfcmToken("fcm")
            )
            jsonBody.put("device_type", "android")

            val requestBody = jsonBody.toString()
            val stringRequest: StringRequest = object : StringRequest(
                Method.POST, Api.MARKET_FAV,
                Response.Listener { response ->
                    resumeCall = true
                    try {
                        val result = JSONObject(response)
                        val dashboardobject = result.optJSONArray("alldata")

                        coinlist!!.clear()
                        coinlist!!.add(0, "")

                        market_model_item!!.clear()
                        fav_pairs.clear()
                        // allpairs is shared through HomeActivity and holds every pair from every
                        // group, so it must be cleared here or refreshes would duplicate entries.
                        HomeActivity.allpairs.clear()

                        // If "alldata" is missing, the !! throws into the silent catch. The lists
                        // have already been cleared, and no pager update or loader close follows.
                        for (y: Int in 0 until dashboardobject!!.length()) {
                            // A fresh list per group keeps each MarketModelItem's list apart.
                            // Reusing one list would make every tab share the same pairs.
                            market_Data = ArrayList()

                            val pairsobject = dashboardobject.optJSONObject(y)
                                .optJSONArray("data")
                            // The tab title is the currency of the group's first pair. If a group
                            // has no "data" or an empty one, this throws, the catch below swallows
                            // it, and the lists are left partly rebuilt.
                            coinlist!!.add(pairsobject!!.optJSONObject(0).optString("currency"))

                            for (i: Int in 0 until pairsobject.length()) {
                                val jsonobject = pairsobject.optJSONObject(i)

                                mcurrency = jsonobject.optString("currency")
                                mpair_name = jsonobject.optString("pair_name")
                                mto_symbol_id = jsonobject.optString("to_symbol_id")
                                mfrom_symbol_id = jsonobject.optString("from_symbol_id")
                                mtaker_fee = jsonobject.optString("taker_fee")
                                mmaker_fee = jsonobject.optString("maker_fee")
                                mmin_trade_amount = jsonobject.optString("min_trade_amount")
                                mmin_amount = jsonobject.optString("min_amount")
                                mamount_type = jsonobject.optString("amount_type")
                                mamount_length = jsonobject.optString("amount_length")
                                mprice_type = jsonobject.optString("price_type")
                                mprice_length = jsonobject.optString("price_length")
                                mliq = jsonobject.optString("liq")
                                mliqname = jsonobject.optString("liqname")
                                mpairfullname = jsonobject.optString("name")
                                mvolume = jsonobject.optString("volume")
                                mhigh = jsonobject.optString("high")
                                mlow = jsonobject.optString("low")
                                mperchange = jsonobject.optString("perchange")
                                mlastprice = jsonobject.optString("lastprice")
                                mdark_icon = jsonobject.optString("to_dark_icon")
                                mlight_icon = jsonobject.optString("to_light_icon")
                                mto_light_icon = jsonobject.optString("from_light_icon")
                                mto_darkt_icon = jsonobject.optString("from_dark_icon")
                                mprice_inr = jsonobject.optString("price_inr")
                                mprice_usd = jsonobject.optString("price_usd")
                                mcompress_volume = jsonobject.optString("compress_volume")
                                from_symbol = jsonobject.optString("to_symbol")
                                to_symbol = jsonobject.optString("from_symbol")

                                mto_fullname = jsonobject.optString("to_fullname")
                                mfavourite_status = jsonobject.optString("favourite_status")

                                // A pair marked "like" is stored three times as separate Data
                                // objects: in favourites, in its own group and in allpairs.
                                if (mfavourite_status == "like") {
                                    fav_pairs.add(
                                        Data(
                                            mamount_length!!,
                                            mamount_type!!,
                                            mcurrency!!,
                                            mfrom_symbol_id!!,
                                            mhigh!!,
                                            mlastprice!!,
                                            mliq!!,
                                            mliqname!!,
                                            mlow!!,
                                            mmaker_fee!!,
                                            mmin_amount!!,
                                            mmin_trade_amount!!,
                                            mpair_name!!,
                                            mpairfullname!!,
                                            mperchange!!,
                                            mprice_length!!,
                                            mprice_type!!,
                                            mtaker_fee!!,
                                            mto_symbol_id!!,
                                            mvolume!!,
                                            mdark_icon!!,
                                            mlight_icon!!,
                                            from_symbol!!,
                                            to_symbol!!,
                                            "",
                                            mprice_inr!!,
                                            mprice_usd!!,
                                            mcompress_volume!!,
                                            mto_light_icon!!,
                                            mto_darkt_icon!!,
                                            mto_fullname!!,
                                            mfavourite_status!!
                                        )
                                    )
                                }
                                market_Data!!.add(
                                    Data(
                                        mamount_length!!,
                                        mamount_type!!,
                                        mcurrency!!,
                                        mfrom_symbol_id!!,
                                        mhigh!!,
                                        mlastprice!!,
                                        mliq!!,
                                        mliqname!!,
                                        mlow!!,
                                        mmaker_fee!!,
                                        mmin_amount!!,
                                        mmin_trade_amount!!,
                                        mpair_name!!,
                                        mpairfullname!!,
                                        mperchange!!,
                                        mprice_length!!,
                                        mprice_type!!,
                                        mtaker_fee!!,
                                        mto_symbol_id!!,
                                        mvolume!!,
                                        mdark_icon!!,
                                        mlight_icon!!,
                                        from_symbol!!,
                                        to_symbol!!,
                                        "",
                                        mprice_inr!!,
                                        mprice_usd!!,
                                        mcompress_volume!!,
                                        mto_light_icon!!,
                                        mto_darkt_icon!!,
                                        mto_fullname!!,
                                        mfavourite_status!!
                                    )
                                )
                                HomeActivity.allpairs.add(
                                    Data(
                                        mamount_length!!,
                                        mamount_type!!,
                                        mcurrency!!,
                                        mfrom_symbol_id!!,
                                        mhigh!!,
                                        mlastprice!!,
                                        mliq!!,
                                        mliqname!!,
                                        mlow!!,
                                        mmaker_fee!!,
                                        mmin_amount!!,
                                        mmin_trade_amount!!,
                                        mpair_name!!,
                                        mpairfullname!!,
                                        mperchange!!,
                                        mprice_length!!,
                                        mprice_type!!,
                                        mtaker_fee!!,
                                        mto_symbol_id!!,
                                        mvolume!!,
                                        mdark_icon!!,
                                        mlight_icon!!,
                                        from_symbol!!,
                                        to_symbol!!,
                                        "",
                                        mprice_inr!!,
                                        mprice_usd!!,
                                        mcompress_volume!!,
                                        mto_light_icon!!,
                                        mto_darkt_icon!!,
                                        mto_fullname!!,
                                        mfavourite_status!!
                                    )
                                )

                                // This runs only while no pair is saved. Provided gettabs reads
                                // back what settabs stored, the first pair of the first group
                                // becomes the selection, and later pairs skip this block.
                                if (sharedPref!!.gettabs("selectedpairs")
                                        .isNullOrEmpty()
                                ) {
                                    // With no saved selection, the first tab's pairs become the selection
                                    if (y == 0) {
                                        sharedPref!!.settabs(
                                            "selectedpairs",
                                            mpair_name!!
                                        )
                                    }

                                    if (mpair_name == sharedPref!!.gettabs("selectedpairs")) {
                                        sharedPref!!.settabs("pairname", mpair_name!!)

                                        sharedPref!!.settabs("fromPair", from_symbol!!)
                                        sharedPref!!.settabs("toPair", to_symbol!!)
                                        sharedPref!!.settabs("lastPrice", mlastprice!!)
                                        sharedPref!!.settabs("percentage", mperchange!!)
                                        sharedPref!!.settabs("makerFee", mmaker_fee!!)
                                        sharedPref!!.settabs("takerFee", mtaker_fee!!)
                                        sharedPref!!.settabs("coinName", mpair_name!!)
                                        sharedPref!!.settabs("high", mhigh!!)
                                        sharedPref!!.settabs("low", mlow!!)
                                        sharedPref!!.settabs("volume", mvolume!!)
                                        sharedPref!!.settabs("coinImage", mlight_icon!!)
                                        sharedPref!!.settabs("price_length", mprice_length!!)
                                        sharedPref!!.settabs("amount_length", mamount_length!!)
                                        sharedPref!!.settabs("compress_volume", mcompress_volume!!)
                                        sharedPref!!.settabs("liq", mliq!!)
                                        sharedPref!!.settabs("liqname", mliqname!!)
                                        sharedPref!!.settabs("pairfullname", mpairfullname!!)
                                        sharedPref!!.settabs("to_light_icon", mto_light_icon!!)
                                        sharedPref!!.settabs("to_fullname", mto_fullname!!)
                                        sharedPref!!.settabs(
                                            "favourite_status",
                                            mfavourite_status!!
                                        )
                                        sharedPref!!.settabs(
                                            "min_trade_amount",
                                            mmin_trade_amount!!
                                        )
                                    }
                                }

                                // This runs on every refresh that has a saved selection. The
                                // stored details of the selected pair then follow the newest
                                // response values.
                                if (sharedPref!!.gettabs("selectedpairs")
                                        .equals(mpair_name!!)
                                ) {
                                    sharedPref!!.settabs("pairname", mpair_name!!)
                                    sharedPref!!.settabs("fromPair", from_symbol!!)
                                    sharedPref!!.settabs("toPair", to_symbol!!)
                                    sharedPref!!.settabs("lastPrice", mlastprice!!)
                                    sharedPref!!.settabs("percentage", mperchange!!)
                                    sharedPref!!.settabs("makerFee", mmaker_fee!!)
                                    sharedPref!!.settabs("takerFee", mtaker_fee!!)
                                    sharedPref!!.settabs("coinName", mpair_name!!)
                                    sharedPref!!.settabs("high", mhigh!!)
                                    sharedPref!!.settabs("low", mlow!!)
                                    sharedPref!!.settabs("volume", mvolume!!)
                                    sharedPref!!.settabs("coinImage", mlight_icon!!)
                                    sharedPref!!.settabs("price_length", mprice_length!!)
                                    sharedPref!!.settabs("amount_length", mamount_length!!)
                                    sharedPref!!.settabs("compress_volume", mcompress_volume!!)
                                    sharedPref!!.settabs("liq", mliq!!)
                                    sharedPref!!.settabs("liqname", mliqname!!)
                                    sharedPref!!.settabs("pairfullname", mpairfullname!!)
                                    sharedPref!!.settabs("to_light_icon", mto_light_icon!!)
                                    sharedPref!!.settabs("to_fullname", mto_fullname!!)
                                    sharedPref!!.settabs(
                                        "favourite_status",
                                        mfavourite_status!!
                                    )
                                    sharedPref!!.settabs(
                                        "min_trade_amount",
                                        mmin_trade_amount!!
                                    )
                                }
                            }
                            // Tab k+1 shows group k of "alldata"; tab 0 is kept for favourites.
                            market_model_item!!.add(MarketModelItem(0, market_Data!!))
                        }


                        // The count includes the favourites tab. For example, 3 server groups
                        // store "4".
                        sharedPref!!.setChart("market_Tabz_count", coinlist!!.size.toString())
                        // The favourites group is inserted after the loop so it lands in front of
                        // every server group, next to the blank title at coinlist[0].
                        market_model_item!!.add(0, MarketModelItem(0, fav_pairs))
                        deletePairs()

                        // The loader is closed only on the first load, which is also the only time
                        // it was shown.
                        if (adapter_type == "0") {
                                commonclass!!.clossDialogue(requireActivity())
                        }
                        // This check comes before the "0" block, so a first load builds the pager
                        // without also being notified in the same pass. Only one of the two
                        // branches runs per response.
                        if (adapter_type!! == "1") {
                            // "load" sends the new lists to the adapter and is reset to "empty",
                            // so later refreshes only call notifyDataSetChanged. coinlist and
                            // market_model_item are cleared and refilled in place, not replaced.
                            if (sharedPref!!.getFav("apicall") == "load") {
                                homePager_Adapter!!.notify_adapter(coinlist!!, market_model_item!!)
                                sharedPref!!.setFav("apicall", "empty")
                            } else {
                                homePager_Adapter!!.notifyDataSetChanged()
                            }
                        }
                        if (adapter_type!! == "0") {
                            loadPager(coinlist!!, market_model_item!!)
                            adapter_type = "1"
                        }

                        // allpairs is saved as Gson JSON, so a later reader sees the pairs from
                        // the last successful parse.
                        val jsonlist = gson!!.toJson(HomeActivity.allpairs)
                        sharedPref!!.setChart("allpairs_listz", jsonlist)
                    } catch (e: java.lang.Exception) {
                    }
                },
                Response.ErrorListener { error ->
                    try {
                        // marketzApi and the loader close are guarded separately, so a failure in
                        // one does not skip the other.
                        marketzApi()
                    } catch (e: Exception) {
                    }
                    if (adapter_type!! == "0") {
                        try {
                                commonclass!!.clossDialogue(requireActivity())
                        } catch (e: Exception) {
                        }
                    }
                }
            ) {
                @Throws(AuthFailureError::class)
                override fun getHeaders(): Map<String, String> {
                    val headers: MutableMap<String, String> = HashMap()
                    // kb-token is sent only when "an_jt_status" is "1". kb-type is always
                    // "android".
                    if (sharedPref!!.getPreferenz("an_jt_status")!!.isNotEmpty() && sharedPref!!.getPreferenz(
                            "an_jt_status"
                        )!! == "1"
                    ) {
                        if (sharedPref!!.getPreferenz("an_ex_t").isNullOrEmpty()) {
                            // 50000 is passed to getJToken when "an_ex_t" is unset.
                            headers["kb-token"] = commonclass!!.getJToken(50000)
                            headers["kb-type"] = "android"
                        } else {
                            // A saved "an_ex_t" that is not an integer makes toInt throw here.
                            headers["kb-token"] = commonclass!!.getJToken(
                                sharedPref!!.getPreferenz("an_ex_t")!!.toInt()
                            )
                            headers["kb-type"] = "android"
                        }
                    } else {
                        headers["kb-type"] = "android"
                    }
                    return headers
                }

                override fun getBody(): ByteArray {
                    // The body was serialized before the request was built, so a retry sends the
                    // same user id and token as the first attempt.
                    return requestBody.toByteArray(Charsets.UTF_8)
                }

                override fun getBodyContentType(): String {
                    // This content type matches the UTF-8 JSON produced by getBody.
                    return "application/json; charset=utf-8"
                }
            }
            // The arguments are timeout 0 ms, max retries 1 and backoff multiplier 1. The 0 goes
            // to the HTTP stack as its timeout; for HttpURLConnection that means no limit.
            stringRequest.retryPolicy = DefaultRetryPolicy(
                0,
                1,
                1f
            )
            // Each call builds its own RequestQueue, and its cache is cleared before this request
            // is added.
            val requestQueue = Volley.newRequestQueue(context)
            requestQueue.cache.clear()
            // These let the retry policy above also cover connection failures and server errors,
            // not only timeouts.
            stringRequest.setShouldRetryConnectionErrors(true)
            stringRequest.setShouldRetryServerErrors(true)
            stringRequest.setShouldCache(true)
            requestQueue.add(stringRequest)
        } catch (e: Exception) {
        }
    }

}
