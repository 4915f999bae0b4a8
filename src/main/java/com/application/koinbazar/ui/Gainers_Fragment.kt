/*
 * Shows a list of gainer pairs in a RecyclerView, first from a Gson-cached copy in
 * SharedPreference and then from the newPrftloss API response. onCreateView inflates the layout,
 * restores the cache and builds the adapter if the cache has rows. onResume requests fresh data
 * and subscribes to KBus TickerModel events that patch the price fields of matching rows. Both
 * paths change the one newPairlist the adapter was given and then call notifyAdapter, while
 * isAdapterLoaded picks between creating and refreshing the adapter. onStop drops the KBus
 * subscription made in onResume.
 */
package com.application.koinbazar.ui

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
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
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Gainers_Fragment : BaseFragment() {

    var mView: View? = null
    var sharedPref: SharedPreference? = null
    var commonclass: Commonclass? = null

    /**
     * The adapter keeps a reference to this list, so after loadAdapter the list must be changed in
     * place rather than replaced, or the adapter would keep showing the old rows.
     */
    var newPairlist = ArrayList<NewPairModel>()
    var newPairadapter: NewPairAdapter? = null
    var gson: Gson? = null

    /**
     * Set once an adapter exists, whether built from the cache or from the API. While it is false,
     * API callbacks call clossDialogue and the next successful response builds the adapter instead
     * of refreshing it.
     */
    var isAdapterLoaded: Boolean = false

    /**
     * Scratch fields overwritten for each row parsed in gainersApi. After a response they hold the
     * values of the last row, and the defaults below are replaced by whatever optString returns.
     */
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

    companion object {
        /**
         * Assigned in onCreateView; reading it before the first onCreateView throws
         * UninitializedPropertyAccessException because it is lateinit.
         */
        lateinit var instance: Gainers_Fragment
    }

    /**
     * Returns the most recently created fragment, not necessarily the receiver.
     */
    fun getInstance(): Gainers_Fragment {
        return instance
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.new_pairs_layout, container, false)
        commonclass = Commonclass()
        sharedPref = SharedPreference(activity)
        instance = this
        gson = Gson()

        // Show the cached list until the API responds
        val local = sharedPref!!.getChart("gainers_listz");

        // An absent or empty cache skips the restore, leaving the list empty and the adapter
        // unbuilt until the API answers.
        if (local != null && local?.length != 0) {

            val list = sharedPref!!.getChart("gainers_listz")
            if (list != null) {
                val MyType = object : TypeToken<ArrayList<NewPairModel>>() {}.type
                newPairlist.clear()
                // Replacing the list object here is harmless because no adapter exists yet;
                // loadAdapter then hands this same object to the adapter.
                newPairlist = gson!!.fromJson(list, MyType)
                if (newPairlist.size > 0) {
                    loadAdapter()
                    isAdapterLoaded = true
                }
            }
        }


        return mView
    }

    fun updateGainersApi() {
        // An empty maintenance value or "0" calls the API; any other value, for example "1", skips
        // the request and leaves the current list in place.
        if (sharedPref!!.getPreferenz("appmaintenance")!!.isNullOrEmpty()) {
            gainersApi()
        } else if (sharedPref!!.getPreferenz("appmaintenance")!!.equals("0")) {
            gainersApi()
        }
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        Log.d("gainer_log", "onSaveInstanceState")
    }

    override fun onResume() {
        super.onResume()
        Log.d("gainer_log", "onResume")

        try {

            if (sharedPref!!.getPreferenz("appmaintenance")!!.isNullOrEmpty()) {
                gainersApi()
            } else if (sharedPref!!.getPreferenz("appmaintenance")!!.equals("0")) {
                gainersApi()
            }

            // Runs for every TickerModel posted while subscribed. Each row whose pairname equals
            // the ticker's pair_name is rebuilt with the ticker's lastprice, perchange, high, low
            // and volume, and every other field is copied from the old row.
            KBus.subscribe<TickerModel>(this) {
                if (newPairlist.isNotEmpty()) {
                    for (i in newPairlist.indices) {
                        if (newPairlist[i].pairname == it.pair_name) {

                            newPairlist.set(
                                i,
                                NewPairModel(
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
                            )

                        }
                    }
                    // Called once after the whole loop, even if no row matched the ticker.
                    notifyAdapter()
                }
            }

        } catch (e: Exception) {
        }
    }


    private fun gainersApi() {
        // A missing or empty an_ex_t gives 50000; a stored "30000" gives 30000, which is passed to
        // getJToken.
        val t = if (sharedPref!!.getPreferenz("an_ex_t").isNullOrEmpty()) {
            50000
        } else {
            sharedPref!!.getPreferenz("an_ex_t")!!.toInt()
        }

        Commonclass().reactbase()!!.newPrftloss(
            commonclass!!.getJToken(t),
            "android",
            sharedPref?.getID("loginId") ?: "",
            sharedPref?.getfcmToken("fcm") ?: "",
            "Android"
        ).enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                if (response.isSuccessful) {
                    try {

                        // The dialog is closed only on the first load; once rows are shown from
                        // the cache or an earlier response, it is left alone.
                        if (!isAdapterLoaded) {
                            commonclass!!.clossDialogue(requireActivity())
                        }

                        val responseData: String? = response.body()?.string()
                        val jsonobj = JSONObject(responseData!!)
                        Log.d("HomezApi", jsonobj.toString())
                        val status = jsonobj.optString("status")
                        // Any status other than the string "true" leaves the list, cache and
                        // adapter unchanged.
                        if (status.equals("true")) {
                            // The rows are parsed into a separate list first, then copied into the
                            // shared list in place so the adapter that shares it sees the new rows.
                            val parsedList = ArrayList<NewPairModel>()
                            // A missing "gainers" array makes the non-null assertion throw, which
                            // the catch below logs without touching the list.
                            val jsonArray: JSONArray = jsonobj.optJSONArray("gainers")!!
                            for (i in 0 until jsonArray.length()) {

                                // optString returns an empty string for a missing key, so the
                                // non-null assertions below hold even when the response omits
                                // fields.
                                price_length =
                                    jsonArray.optJSONObject(i).optString("price_length")
                                amount_length =
                                    jsonArray.optJSONObject(i).optString("amount_length")
                                liq = jsonArray.optJSONObject(i).optString("liq")
                                liqname = jsonArray.optJSONObject(i).optString("liqname")
                                compress_volume =
                                    jsonArray.optJSONObject(i).optString("compress_volume")
                                pair_name =
                                    jsonArray.optJSONObject(i).optString("pair_name")
                                fromPair = jsonArray.optJSONObject(i).optString("seccurr")
                                toPair =
                                    jsonArray.optJSONObject(i).optString("fircurr")
                                lastPrice = jsonArray.optJSONObject(i).optString("price")
                                percentage = jsonArray.optJSONObject(i).optString("change")

                                if (percentage.equals("Infinity")) {
                                    percentage = "0.00"
                                }

                                makerFee =
                                    jsonArray.optJSONObject(i).optString("maker_fee")
                                takerFee =
                                    jsonArray.optJSONObject(i).optString("taker_fee")
                                coinImage = jsonArray.optJSONObject(i).optString("imgurl")
                                high = jsonArray.optJSONObject(i).optString("high")
                                low = jsonArray.optJSONObject(i).optString("low")
                                volume = jsonArray.optJSONObject(i).optString("volume")
                                pairfullname =
                                    jsonArray.optJSONObject(i).optString("name")
                                to_light_icon =
                                    jsonArray.optJSONObject(i).optString("from_light_icon")
                                to_fullname =
                                    jsonArray.optJSONObject(i).optString("to_fullname")
                                favourite_status =
                                    jsonArray.optJSONObject(i).optString("favourite_status")

                                // The pair name is passed twice, in the same positions that the
                                // ticker handler fills from the old row's pairname.
                                parsedList.add(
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

                            // Reached only after every row has parsed, so a parse failure part way
                            // through keeps the previously shown rows intact.
                            newPairlist.clear()
                            newPairlist.addAll(parsedList)

                            // The cache holds exactly the list just shown and is what onCreateView
                            // restores on the next view creation.
                            val gs = gson!!.toJson(newPairlist)
                            sharedPref!!.setChart("gainers_listz", gs!!)

                            // When the cache was empty this is the first load, so the adapter is
                            // created here with the list just filled.
                            if (isAdapterLoaded) {
                                notifyAdapter()
                            } else {
                                loadAdapter()
                                isAdapterLoaded = true
                            }
                        }
                    } catch (e: Exception) {
                        Log.d("HomezApi", "GAINERS_newCatch $e")
                    }
                } else {
                    // An unsuccessful HTTP status changes no data; it only closes the dialog on
                    // the first load, and the catch absorbs any failure such as the fragment being
                    // detached when requireActivity runs.
                    try {
                        if (!isAdapterLoaded) {
                            commonclass!!.clossDialogue(requireActivity())
                        }
                    } catch (ex: Exception) {
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                try {
                    // Network failures are handled like unsuccessful responses: the cached rows
                    // stay, and the catch absorbs the IllegalStateException requireContext throws
                    // if the fragment is detached.
                    if (!isAdapterLoaded) {
                        commonclass!!.clossDialogue(requireContext())
                    }
                } catch (ex: Exception) {
                }
            }
        })
    }

    /**
     * Needs mView from onCreateView and an attached context. Each call creates a new adapter over
     * newPairlist, so it is only called while isAdapterLoaded is false.
     */
    private fun loadAdapter() {
        val recycler = mView!!.findViewById<RecyclerView>(R.id.top_perform_recyclerview)
        recycler.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false);

        newPairadapter =
            NewPairAdapter(
                newPairlist,
                requireContext()
            )
        mView!!.findViewById<RecyclerView>(R.id.top_perform_recyclerview).adapter = newPairadapter
        // Turns off nested scrolling so the list can scroll together with an enclosing scrolling
        // parent instead of on its own.
        ViewCompat.setNestedScrollingEnabled(
            mView!!.findViewById<RecyclerView>(
                R.id.top_perform_recyclerview
            ), false
        )

    }

    /**
     * Redraws every row from newPairlist. It asserts that loadAdapter has already run, so it
     * throws before the first adapter exists.
     */
    fun notifyAdapter() {
        newPairadapter!!.notifyDataSetChanged()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onStop() {
        super.onStop()
        // Matches the subscribe in onResume, so a fragment that is resumed again holds one
        // subscription rather than adding another each time.
        KBus.unsubscribe(this)
    }

}
