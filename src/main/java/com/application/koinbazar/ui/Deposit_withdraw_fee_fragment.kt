/*
 * Loads a table of deposit and withdrawal fees with a Volley GET to Api.TRADEFEE each time the
 * fragment resumes. It parses data.fees_details into Deposit_Model rows and binds them to the
 * recycler through DepWithdraw_Adapter. The view, helper object, lists and adapter live in the
 * companion object, so FeesActivity can reach the same data. From there, FeesActivity calls
 * updateFilter to show rows whose currency name starts with the search text, or depositWithdrawFee
 * to show every fetched row again. Both of those calls assume onCreateView has already filled the
 * companion fields.
 */
package com.application.koinbazar.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.application.koinbazar.Adapter.AllopenOrdersAdapter
import com.application.koinbazar.Adapter.DepWithdraw_Adapter
import com.application.koinbazar.R
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.BaseFragment
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.AllOpenorders
import com.application.koinbazar.model.Deposit_Model
import com.application.koinbazar.model.SpotFee
import com.application.koinbazar.model.StfFee
import com.google.gson.Gson
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class Deposit_withdraw_fee_fragment : BaseFragment() {
    var amount: String? = null

    lateinit var set: LinkedHashSet<AllOpenorders>

    lateinit var openadapter: AllopenOrdersAdapter
    var open_count = 0
    var open_recordsTotal = 0
    var updatedAt: String? = null
    var open_tag = 0
    var isFragmentVisible = true
    var selected_tag: String? = "open"
    var pageSize: Int? = 10
    var completepagesize: Int? = 10
    var loadUpdate: Boolean? = true
    var adapterNotified = false
    var openordersList: ArrayList<AllOpenorders> = ArrayList()
    var gson: Gson? = null
    var sharedPref: SharedPreference? = null
    var spotlist: ArrayList<SpotFee>? = null
    var stflist: ArrayList<StfFee>? = null


    var side: String? = null
    var pairs: String? = null
    var price: Double? = null
    var total: Double? = null
    var convertedprice: String? = null
    var convertedamount: String? = null
    var convertedtotal: String? = null
    /**
     * The JVM setter for id_2 is named setId, so Java callers set this property through setId.
     */
    @set:JvmName("setId")
    var id_2: String? = null
    var deposit: String? = null
    var withdraw: String? = null
    private var requestQueue: RequestQueue? = null

    /**
     * The suppression covers the companion holding mView and adapters statically; these fields are
     * how FeesActivity reaches this fragment's views and lists.
     */
    @SuppressLint("StaticFieldLeak")
    companion object {
        lateinit var instance: Deposit_withdraw_fee_fragment
        var mView: View? = null
        var commonclass: Commonclass? = null
        var templist: ArrayList<Deposit_Model>? = null
        var depositelist: ArrayList<Deposit_Model>? = null
        var adapter: DepWithdraw_Adapter? = null
    }

    /**
     * Returns the instance last assigned in onCreateView; reading the lateinit field before any
     * view was created throws UninitializedPropertyAccessException.
     */
    fun getInstance(): Deposit_withdraw_fee_fragment {
        return instance
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.deposit_withdraw_fee_layout, container, false)
        commonclass = Commonclass()
        sharedPref = SharedPreference(activity)
        // Published here so outside callers can reach the fragment whose view is currently
        // inflated.
        instance = this
        openordersList = ArrayList()
        gson = Gson()

        // Each new view starts with empty lists, so earlier results are dropped until the next
        // response arrives.
        depositelist = ArrayList()
        templist = ArrayList()
        spotlist = ArrayList()
        stflist = ArrayList()

        val rv = mView!!.findViewById<RecyclerView>(R.id.depwithdraw_recycler)
        // Only the layout manager is set here; the adapter is attached once the fee response has
        // been parsed.
        rv.layoutManager = LinearLayoutManager(requireContext())

        return mView
    }

    /**
     * Fetches again on every resume, so returning to the screen refreshes the table; any exception
     * thrown while building the request is swallowed.
     */
    override fun onResume() {
        super.onResume()
        try {
            dep_withdrawfeesNew()
        } catch (e: Exception) {
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stopping the queue halts pending requests; clearing the reference makes a later call
        // build a new queue.
        requestQueue?.stop()
        requestQueue = null

    }


    override fun onStop() {
        super.onStop()
    }


    /**
     * Shows the loader, then queues the request; the success and error listeners close the loader,
     * but only while the fragment is still attached to an activity.
     */
    fun dep_withdrawfeesNew() {

        commonclass!!.loaderViewdd(requireActivity())

        var url = Api.TRADEFEE

        val jsonBody = JSONObject()


        val stringRequest: JsonObjectRequest =
            object : JsonObjectRequest(Method.GET, url, jsonBody,
                Response.Listener { response ->
                    val act = activity ?: return@Listener
                    var jsonArray: JSONArray? = null
                    try {
                        // getJSONObject throws JSONException when "data" is absent; that exception
                        // is caught below and closes the loader.
                        val object1: JSONObject? = response?.getJSONObject("data")
                        if (object1 != null) {
                            jsonArray = object1.getJSONArray("fees_details")
                        }

                        val length = jsonArray!!.length()
                        // Cleared before refilling so repeated resumes do not append duplicate
                        // rows.
                        depositelist?.clear()
                        for (i in 0 until length) {
                            val object_data = jsonArray.getJSONObject(i)

                            // optString returns an empty string for a missing key, so the non-null
                            // assertions on deposit and withdraw below hold. Both fields are
                            // overwritten on each row and end up holding the last row's values.
                            deposit = object_data.optString("deposit_status")
                            withdraw = object_data.optString("withdraw_status")
                            val assets = object_data.optString("assets")
                            val fee = object_data.optString("fee")
                            val min = object_data.optString("min")
                            val max = object_data.optString("max")
                            val depmin = object_data.optString("depmin")
                            depositelist!!.add(
                                Deposit_Model(
                                    assets,
                                    fee,
                                    min,
                                    max,
                                    depmin,
                                    deposit!!,
                                    withdraw!!
                                )
                            )

                        }
                        // A fresh adapter over the full list replaces any filtered adapter left
                        // from an earlier search.
                        adapter = DepWithdraw_Adapter(depositelist!!, act)
                        mView!!.findViewById<RecyclerView>(R.id.depwithdraw_recycler).adapter =
                            adapter
                        commonclass!!.clossDialogue(act)
                        Log.d("run", "inside: end")
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        commonclass!!.clossDialogue(act)
                    }
                },
                Response.ErrorListener { error ->
                    error.printStackTrace()
                    val act = activity ?: return@ErrorListener
                    commonclass!!.clossDialogue(act)
                }) {

                // Sends a JWT token only when token auth is enabled in preferences
                override fun getHeaders(): MutableMap<String, String> {
                    val headers: MutableMap<String, String> = HashMap()
                    // A missing an_jt_status preference makes this assertion throw; an empty value
                    // falls through to sending only kb-type.
                    val status = sharedPref!!.getPreferenz("an_jt_status")!!
                    if (status.isNotEmpty()) {

                        // Status "1" adds kb-token. If an_ex_t is unset or empty, the token comes
                        // from getJToken(50000); otherwise its value is parsed as an Int, so "300"
                        // gives getJToken(300). Every branch sends kb-type "android".
                        if (status == "1") {
                            val token = sharedPref!!.getPreferenz("an_ex_t")
                            if (token == null || token.isEmpty()) {
                                headers["kb-token"] =
                                    commonclass!!.getJToken(50000)
                                headers["kb-type"] = "android"
                            } else {
                                headers["kb-token"] =
                                    commonclass!!.getJToken(
                                        sharedPref!!.getPreferenz("an_ex_t")!!.toInt()
                                    )
                                headers["kb-type"] = "android"
                            }
                        } else {
                            headers["kb-type"] = "android"
                        }

                    } else {
                        headers["kb-type"] = "android"
                    }
                    return headers
                }
            }


        // The request queue is created once and reused by later calls.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(requireActivity().applicationContext)
        }
        requestQueue!!.add(stringRequest)
    }

    /**
     * Rebuilds templist with a case-insensitive prefix match on currency_name, using the default
     * locale. For example, "bt" keeps "BTC" because "btc".startsWith("bt") is true, while an empty
     * search copies every row. The no-data placeholder is shown only when nothing matches.
     */
    fun updateFilter(content: String, activity: FeesActivity) {
        commonclass!!.loaderViewdd(activity)
        // templist is shared and reused, so it is emptied before each new filter pass.
        templist!!.clear()
        for (model in depositelist!!) {
            if (content != "") {
                if (model.currency_name.lowercase(Locale.getDefault()).startsWith(
                        content.lowercase(
                            Locale.getDefault()
                        )
                    ) || model.currency_name.lowercase(Locale.getDefault())
                        .startsWith(content.lowercase(Locale.getDefault()))
                ) {
                    mView!!.findViewById<LinearLayout>(R.id.no_data_search_fee_).visibility =
                        View.GONE
                    templist!!.add(model)
                }
            } else {
                templist!!.add(model)
            }
        }
        println("--------->>>" + templist!!.size)
        // Visibility is decided on the final count, which also covers an empty depositelist, where
        // the loop never runs.
        if (templist!!.size > 0) {
            mView!!.findViewById<LinearLayout>(R.id.no_data_search_fee_).visibility = View.GONE
        } else {
            mView!!.findViewById<LinearLayout>(R.id.no_data_search_fee_).visibility = View.VISIBLE
        }
        // The recycler is bound to the filtered copy, leaving depositelist intact so a later
        // search or reset can start from all rows again.
        adapter = DepWithdraw_Adapter(templist!!, activity)
        mView!!.findViewById<RecyclerView>(R.id.depwithdraw_recycler).adapter = adapter
        adapter!!.notifyDataSetChanged()
        // Scrolls back to the first row so the top of the new result set is in view.
        mView!!.findViewById<RecyclerView>(R.id.depwithdraw_recycler).smoothScrollToPosition(0)
        commonclass!!.clossDialogue(activity)

    }


    /**
     * Rebinds the recycler to the full fetched list, undoing any filter that updateFilter applied.
     */
    fun depositWithdrawFee(activity: FeesActivity) {
        adapter =
            DepWithdraw_Adapter(
                depositelist!!,
                activity
            )
        mView!!.findViewById<RecyclerView>(R.id.depwithdraw_recycler).adapter = adapter
        adapter!!.notifyDataSetChanged()
    }
}
