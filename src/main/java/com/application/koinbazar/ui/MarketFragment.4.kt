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
import org.json.JSONObject
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap

/**
 * Market screen that fetches every trading pair grouped by currency, builds one pager page per
 * group and puts a favourites page first. It also keeps the stored selected pair's details up to
 * date.
 */
class MarketFragment  : Fragment(), MarketcoinAdapter.getPosition, MarketPairsAdapter.OnDialogCloseListener {

    companion object {
        var price_length: String? = null
        var amount_length: String? = null
        /**
         * Reading this before it is assigned throws UninitializedPropertyAccessException.
         */
        lateinit var instance: MarketFragment
    }

   var sharedPref: SharedPreference? = null
    var commonclass: Commonclass? = null
    /**
     * Set to true once any market response has arrived.
     */
    private var resumeCall=false
    private var gson : Gson? = null
    private  var mamount_length: String? = null
    private  var mamount_type: String? = null
    private  var mcurrency: String? = null
    private  var mfrom_symbol_id: String? = null
    private  var mhigh: String? = null
    private  var mlastprice: String? = null
    private  var mliq: String? = null
    private  var mliqname: String? = null
    private  var mlow: String? = null
    private  var mmaker_fee: String? = null
    private  var mmin_amount: String? = null
    private  var mmin_trade_amount: String? = null
    private  var mpair_name: String? = null
    private  var mpairfullname: String? = null
    private  var mperchange: String? = null
    private  var mprice_length: String? = null
    private  var mprice_type: String? = null
    private  var mtaker_fee: String? = null
    private  var mto_symbol_id: String? = null
    private  var mvolume: String? = null
    private  var mdark_icon: String? = null
    private  var mlight_icon: String? = null
    private var from_symbol: String?=null
    private var to_symbol: String?=null
    private var mprice_inr: String? = null
    private var mprice_usd: String? = null
    private var mcompress_volume: String? = null
    private var mto_light_icon: String? = null
    private var mto_darkt_icon: String? = null
    private var mto_fullname: String? = null
    private var mfavourite_status: String? = null
    private var homePager_Adapter: HomepagerAdapter? = null
    private var fav_pairs: ArrayList<Data>? = ArrayList<Data>()
    private var market_Data: ArrayList<Data>? = ArrayList<Data>()
    /**
     * Starts null, so it must be assigned before the first response arrives, or the clear() below
     * throws.
     */
    private var coinlist: ArrayList<String>? = null
    /**
     * "0" means the pager has not been built yet and "1" means it exists and only needs
     * refreshing; the first successful response switches it from "0" to "1".
     */
    var adapter_type: String?=null
    var market_model_item: ArrayList<MarketModelItem>? = ArrayList<MarketModelItem>()



    /**
     * Posts the user id, FCM token and device type to the market endpoint, then rebuilds the tab
     * titles, the pages and HomeActivity.allpairs from the reply.
     */
    fun marketzApi(){
            listFavourites()

        // This try only covers building and queueing the request. The listeners run later, so
        // exceptions thrown inside them are not caught here.
        try
        {
            if(adapter_type=="0")
            {
                // The loader is shown only on the first load; later refreshes update the pager
                // without it.
                commonclass!!.loaderViewdd(requireActivity())
            }

            val statsreq = JSONObject()
            if (sharedPref!!.getID("loginId").isNullOrEmpty())
            {
                statsreq.put("user_id", "")
            }
            else
            {
                statsreq.put("user_id", sharedPref!!.getID("loginId"))
            }
            if (sharedPref!!.getfcmToken("fcm").isNullOrEmpty())
            {
                statsreq.put("fcm_token", "")
            }
            else
            {
                statsreq.put("fcm_token", sharedPref!!.getfcmToken("fcm"))
            }
            statsreq.put("device_type", "android")
            val body = statsreq.toString()
            val url = Api.MARKET_FAV
            val stringRequest: StringRequest = object : StringRequest(
                    Method.POST, url,
                    Response.Listener { response ->
                            resumeCall=true
                            // A body that is not JSON throws here, inside the listener.
                            val jsonObject = JSONObject(response)
                            // Null when "alldata" is absent, and the !! in the loop header then
                            // throws.
                            val jsonArray = jsonObject.optJSONArray("alldata")
                            coinlist!!.clear()
                            // Index 0 is a blank title for the favourites page, which is inserted
                            // at index 0 of market_model_item after the loop. This keeps titles
                            // and pages aligned. For example, 3 groups give 4 titles and 4 pages.
                            coinlist!!.add(0,"")
                            market_model_item!!.clear()
                            // Cleared so it holds exactly the pairs of this response across all
                            // groups.
                            HomeActivity.allpairs.clear()
                            for (j in 0 until jsonArray!!.length()) {
                                // A fresh list per group, because each MarketModelItem keeps a
                                // reference to the list it was given.
                                market_Data = ArrayList<Data>()
                                val dataJSONArray = jsonArray.optJSONObject(j).optJSONArray("data")!!
                                // The tab title is taken from the group's first entry, so each
                                // group is expected to be non-empty and to share one currency.
                                val currency=dataJSONArray.optJSONObject(0).optString("currency")
                                coinlist!!.add(currency)
                                for (k in 0 until dataJSONArray.length()) {
                                    // optString returns "" for a missing key, and the other fields
                                    // are set to "" directly, so none of the !! in the Data
                                    // constructors below can throw.
                                    mcurrency = dataJSONArray.optJSONObject(k).optString("currency")
                                    mpair_name = dataJSONArray.optJSONObject(k).optString("pair_name")
                                    mto_symbol_id = ""
                                    mfrom_symbol_id = ""
                                    mtaker_fee = ""
                                    mmaker_fee = ""
                                    mmin_trade_amount = ""
                                    mmin_amount = ""
                                    mamount_type = ""
                                    mprice_type = ""
                                    mamount_length =
                                        dataJSONArray.optJSONObject(k).optString("amount_length")
                                    mprice_length =
                                        dataJSONArray.optJSONObject(k).optString("price_length")
                                    mliq = dataJSONArray.optJSONObject(k).optString("liq")
                                    mliqname = dataJSONArray.optJSONObject(k).optString("liqname")
                                    mpairfullname =
                                        dataJSONArray.optJSONObject(k).optString("name")

                                    mvolume = dataJSONArray.optJSONObject(k).optString("volume")
                                    mhigh = dataJSONArray.optJSONObject(k).optString("high")
                                    mlow = dataJSONArray.optJSONObject(k).optString("low")
                                    mperchange =
                                        dataJSONArray.optJSONObject(k).optString("change")
                                    mlastprice = dataJSONArray.optJSONObject(k).optString("price")
                                    mdark_icon =
                                        dataJSONArray.optJSONObject(k).optString("imgurl")
                                    // Dark and light icons both take the same URL; the same is
                                    // true for the "to" icons below.
                                    mlight_icon =
                                        dataJSONArray.optJSONObject(k).optString("imgurl")
                                    mto_light_icon =
                                        dataJSONArray.optJSONObject(k).optString("toimgurl")
                                    mto_darkt_icon =
                                        dataJSONArray.optJSONObject(k).optString("toimgurl")
                                    mprice_inr =
                                        dataJSONArray.optJSONObject(k).optString("price_inr")
                                    mprice_usd =
                                        dataJSONArray.optJSONObject(k).optString("price_usd")
                                    mcompress_volume =
                                        dataJSONArray.optJSONObject(k).optString("compress_volume")
                                    from_symbol =
                                        dataJSONArray.optJSONObject(k).optString("seccurr")
                                    to_symbol = dataJSONArray.optJSONObject(k).optString("fircurr")
                                    mto_fullname = ""
                                    mfavourite_status =
                                        dataJSONArray.optJSONObject(k).optString("favourite_status")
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
                                    // A separate Data object carrying the same values. The
                                    // favourite marking further down changes only the copy in
                                    // market_Data, not this one.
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





                                    // With no pair selected yet, the first pair of the first tab becomes the selection
                                    if(sharedPref!!.gettabs("selectedpairs").isNullOrEmpty())
                                    {
                                        if(j==0)
                                        {
                                            sharedPref!!.settabs("selectedpairs",mpair_name!!)
                                        }
                                        if(mpair_name==sharedPref!!.gettabs("selectedpairs"))
                                        {
                                            sharedPref!!.settabs("pairname",mpair_name!!)
                                            sharedPref!!.settabs("fromPair",from_symbol!!)
                                            sharedPref!!.settabs("toPair",to_symbol!!)
                                            sharedPref!!.settabs("lastPrice",mlastprice!!)
                                            sharedPref!!.settabs("percentage",mperchange!!)
                                            sharedPref!!.settabs("makerFee",mmaker_fee!!)
                                            sharedPref!!.settabs("takerFee",mtaker_fee!!)
                                            sharedPref!!.settabs("coinName",mpair_name!!)
                                            sharedPref!!.settabs("high",mhigh!!)
                                            sharedPref!!.settabs("low",mlow!!)
                                            sharedPref!!.settabs("volume",mvolume!!)
                                            sharedPref!!.settabs("coinImage",mlight_icon!!)
                                            sharedPref!!.settabs("price_length",mprice_length!!)
                                            sharedPref!!.settabs("amount_length",mamount_length!!)
                                            sharedPref!!.settabs("compress_volume",mcompress_volume!!)
                                            sharedPref!!.settabs("liq",mliq!!)
                                            sharedPref!!.settabs("liqname",mliqname!!)
                                            sharedPref!!.settabs("pairfullname",mpairfullname!!)
                                            sharedPref!!.settabs("to_light_icon",mto_light_icon!!)
                                            sharedPref!!.settabs("to_fullname",mto_fullname!!)
                                            sharedPref!!.settabs("favourite_status",mfavourite_status!!)
                                            sharedPref!!.settabs("min_trade_amount",mmin_trade_amount!!)
                                        }
                                    }

                                    // Re-saves the stored selected pair's details on every
                                    // response so its price, change and volume stay current. If
                                    // the selected pair is absent from the reply, the stored
                                    // values are left as they were.
                                    if(sharedPref!!.gettabs("selectedpairs")==mpair_name!!)
                                    {
                                        sharedPref!!.settabs("pairname",mpair_name!!)
                                        sharedPref!!.settabs("fromPair",from_symbol!!)
                                        sharedPref!!.settabs("toPair",to_symbol!!)
                                        sharedPref!!.settabs("lastPrice",mlastprice!!)
                                        sharedPref!!.settabs("percentage",mperchange!!)
                                        sharedPref!!.settabs("makerFee",mmaker_fee!!)
                                        sharedPref!!.settabs("takerFee",mtaker_fee!!)
                                        sharedPref!!.settabs("coinName",mpair_name!!)
                                        sharedPref!!.settabs("high",mhigh!!)
                                        sharedPref!!.settabs("low",mlow!!)
                                        sharedPref!!.settabs("volume",mvolume!!)
                                        sharedPref!!.settabs("coinImage",mlight_icon!!)
                                        sharedPref!!.settabs("price_length",mprice_length!!)
                                        sharedPref!!.settabs("amount_length",mamount_length!!)
                                        sharedPref!!.settabs("compress_volume",mcompress_volume!!)
                                        sharedPref!!.settabs("liq",mliq!!)
                                        sharedPref!!.settabs("liqname",mliqname!!)
                                        sharedPref!!.settabs("pairfullname",mpairfullname!!)
                                        sharedPref!!.settabs("to_light_icon",mto_light_icon!!)
                                        sharedPref!!.settabs("to_fullname",mto_fullname!!)
                                        sharedPref!!.settabs("favourite_status",mfavourite_status!!)
                                        sharedPref!!.settabs("min_trade_amount",mmin_trade_amount!!)
                                    }

                                }




                                // Mark the pairs of this tab that are in the favourites list
                                val mapIds: MutableMap<String?, Data?> = LinkedHashMap()
                                for (o: Data in fav_pairs!!) {
                                    mapIds.put(o.pair_name, o)
                                }

                                for (o1: Data in market_Data!!) {
                                    val o2: Data? = mapIds[o1.pair_name]


                                    if (o2 != null) {
                                        // Overrides the server's favourite_status for listed
                                        // favourites. Pairs that are not listed keep the status
                                        // the server sent.
                                        o1.favourite_status = "like"

                                    }
                                }
                                market_model_item!!.add(MarketModelItem(0, market_Data!!))
                            }
                            // Includes the favourites slot, e.g. "4" for 3 groups.
                            sharedPref!!.setChart("market_Tabz_count",""+coinlist!!.size)

                            // The stored list covers every pair, one entry per pair in each group,
                            // in response order.
                            val jsonData_spinner_topfavouritespairs = gson!!.toJson(HomeActivity.allpairs)
                            sharedPref!!.setChart("allpairs_listz",jsonData_spinner_topfavouritespairs)

                            // Inserted after the loop so the group pages stay at indices 1..n,
                            // matching coinlist.
                            market_model_item!!.add(0, MarketModelItem(0, fav_pairs!!))
                            deletePairs()

                                if(adapter_type=="0")
                                {
                                    commonclass!!.clossDialogue(requireActivity())
                                }

                                // Runs before the "0" check below. On the first response
                                // adapter_type is still "0", so it builds the pager and does not
                                // notify an adapter that does not exist yet.
                                if(adapter_type!! =="1")
                                {
                                    // When "apicall" is "load", the new lists are handed to the
                                    // adapter once and the flag is reset. Otherwise the adapter is
                                    // only told its data changed.
                                    if (sharedPref!!.getFav("apicall") == "load") {

                                        homePager_Adapter!!.notify_adapter(coinlist!!,market_model_item!!)
                                        sharedPref!!.setFav("apicall","empty")
                                    } else {

                                        homePager_Adapter!!.notifyDataSetChanged()

                                    }
                                }

                                if(adapter_type!! =="0")
                                {
                                    loadPager(coinlist!!, market_model_item!!)
                                    // Later responses take the refresh branch above instead of
                                    // building a second pager.
                                    adapter_type="1"
                                }
                    },
                    Response.ErrorListener { error ->
                        // Request the market list again after a failure
                        try {
                            marketzApi()
                        }
                        catch (e: Exception)
                        {
                        }
                        if(adapter_type!! =="0")
                        {
                            try
                            {
                                commonclass!!.clossDialogue(requireActivity())
                            }
                            catch (e: Exception)
                            {}
                        }
                    }) {
                override fun getBodyContentType(): String {
                    return "application/json; charset=utf-8"
                }

                @Throws(AuthFailureError::class)
                override fun getBody(): ByteArray {
                    return body.toByteArray(Charsets.UTF_8)
                }

                @Throws(AuthFailureError::class)
                override fun getHeaders(): Map<String, String> {
                    val params: MutableMap<String, String> = HashMap()
                    // getPreferenz must not return null for this key, or the !! throws.
                    if (sharedPref!!.getPreferenz("an_jt_status")!!.length > 0)
                    {
                        // A token header is sent only when the status is "1". Its argument comes
                        // from "an_ex_t", or 50000 when that is empty. A non-numeric "an_ex_t"
                        // makes toInt() throw.
                        if (sharedPref!!.getPreferenz("an_jt_status")!! == "1")
                        {
                            if (sharedPref!!.getPreferenz("an_ex_t").isNullOrEmpty()) {
                                params["kb-token"] = commonclass!!.getJToken(50000)
                                params["kb-type"] = "android"
                            } else {
                                params["kb-token"] = commonclass!!.getJToken(sharedPref!!.getPreferenz("an_ex_t")!!.toInt())
                                params["kb-type"] = "android"
                            }
                        } else {
                            // "kb-type" is sent on every path.
                            params["kb-type"] = "android"
                        }
                    } else {
                        params["kb-type"] = "android"
                    }
                    return params
                }
            }
            // Allows one retry; a backoff multiplier of 1.0 gives the retry the same timeout as
            // the first attempt.
            stringRequest.setRetryPolicy(
                    DefaultRetryPolicy(
                            0,
                            1,
                            1.0f
                    )
            )
            // A new queue is created on every call.
            val mRequestQueue = Volley.newRequestQueue(context)
            // Cleared before queueing so a previously stored response is not served in place of a
            // fresh one, even though caching is enabled below.
            mRequestQueue.cache.clear()
            // Together with the retry policy, this lets connection and server errors use the
            // single retry before the error listener runs.
            stringRequest.setShouldRetryConnectionErrors(true)
            stringRequest.setShouldRetryServerErrors(true)
            stringRequest.setShouldCache(true)
            mRequestQueue.add(stringRequest)
        }
        catch (e: Exception)
        {
        }
    }



}
