/*
 * Loads and shows one earning's details. When the view is created it reads the ids, status and
 * coin name from the fragment arguments, sends them with the stored login id and token to the
 * viewEarn API, and fills the labels and the RecyclerView from the reply. The request is
 * asynchronous, so every view update happens in onResponse. That callback sets the shared fields
 * reward_currency, flexible and view_earn_list, then hands the list and active_status to
 * View_Earnings_Adapter. The list starts with an opening entry built from the top-level data,
 * followed by one entry per reward in the reply's list.
 */
package com.application.koinbazar.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.application.koinbazar.Adapter.View_Earnings_Adapter
import com.application.koinbazar.R
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.ViewEarns

import java.math.BigDecimal
import java.util.ArrayList

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class View_Earnings_Fragment : Fragment() {
    var view_earn_list: ArrayList<ViewEarns>? = ArrayList()
    lateinit var mView: View
    var commonclass: Commonclass? = null
    var sharedPref: SharedPreference? = null
    var active_status: String? = null
    var earning_id: String? = null
    var auto_id: String? = null
    var coinname: String? = null
    var viewEarningsAdapter: View_Earnings_Adapter? = null
    var reward_currency: String? = null
    /**
     * Set from the reply's "flexible" value. When it is "0" and active_status is "active", the
     * close-date slot on the rows is left blank.
     */
    var flexible: String = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.view_earnings_layout, container, false)
        commonclass = Commonclass()
        sharedPref = SharedPreference(requireContext())

        // requireArguments throws if the fragment was created without arguments. getString gives
        // null for a missing key, and earning_id, auto_id and coinname are force-unwrapped later.
        active_status = requireArguments().getString("active_status")
        earning_id = requireArguments().getString("earning_id")
        auto_id = requireArguments().getString("auto_id")
        coinname = requireArguments().getString("coinname")

        // Runs after the arguments are read, because the request uses earning_id and auto_id.
        view_earn_api()

        mView.findViewById<ImageView>(R.id.viewearn_back).setOnClickListener { parentFragmentManager.popBackStack() }
        return mView
    }

    private fun view_earn_api() {
        // An unset or empty "an_ex_t" preference falls back to 50000. Otherwise the stored string
        // is parsed with toInt, which throws on non-numeric text, and the result is passed to
        // getJToken.
        var tempoary_id = sharedPref!!.getPreferenz("an_ex_t")
        val an_date = if (tempoary_id.isNullOrEmpty()) {
            50000
        } else {
            tempoary_id = sharedPref!!.getPreferenz("an_ex_t")!!
            tempoary_id.toInt()
        }
        val reactbase = Commonclass().reactbase()!!
        val jToken = commonclass!!.getJToken(an_date)

        // Both values are force-unwrapped, so the request needs a saved login id and token.
        val loginId = sharedPref!!.getID("loginId")!!
        val token = sharedPref!!.getToken("token")!!
        reactbase.viewEarn(jToken, "android", loginId, token, earning_id!!, auto_id!!)
            .enqueue(object : Callback<ResponseBody> {
                @SuppressLint("SetTextI18n")
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    // Only a successful HTTP status is handled; any other response leaves the
                    // labels and list unfilled.
                    if (response.isSuccessful) {
                        try {
                            // A missing body, "data" object or "list" array, or an unparseable
                            // amount throws inside this block and reaches the catch below, which
                            // only logs it.
                            val data = response.body()?.string()!!
                            val json = JSONObject(data)
                            val dataobj = json.optJSONObject("data")!!
                            reward_currency = dataobj.optString("reward_currency")
                            flexible = dataobj.optString("flexible")
                            val list = dataobj.optJSONArray("list")!!
                            // With an empty list no rows or labels are filled, but the adapter is
                            // still attached with whatever view_earn_list already holds.
                            if (list.length() > 0) {
                                // The opening row takes date_flag and reward_currency from the
                                // first reward. Unlike the reward rows, its third slot always
                                // holds the close date, and its fifth slot holds the
                                // blank-or-close date.
                                val list1obj = list.optJSONObject(0)!!
                                // Adding the initial dummy data to list
                                view_earn_list!!.add(
                                    ViewEarns(
                                        dataobj.optString("initiate"), dataobj.optString("start_date"),
                                        dataobj.optString("close_date"), "",
                                        if(flexible.equals("0") && active_status.equals("active")){""} else {dataobj.optString("close_date")},
                                        "", list1obj.optString("date_flag"),
                                        coinname!!, list1obj.optString("reward_currency"), flexible
                                    )
                                )
                                val principle_amount = dataobj.optString("principal_amount")
                                // toPlainString avoids exponent notation: a reply of "1E-8" shows
                                // as "0.00000001". A blank or non-numeric value throws
                                // NumberFormatException.
                                mView.findViewById<TextView>(R.id.principle_amount).text =
                                    BigDecimal(principle_amount).toPlainString() + " " + coinname!!
                                val total_amount = dataobj.optString("total_earnings_paid")
                                // The total is labelled with the reply's reward_currency, while
                                // the principal uses coinname.
                                mView.findViewById<TextView>(R.id.total_earning_paid).text =
                                    BigDecimal(total_amount).toPlainString() + " " + reward_currency!!
                                mView.findViewById<TextView>(R.id.view_initiate_date).text =
                                    dataobj.optString("initiate")

                                // Each reward becomes one row. For example, rewards_amount "2.50"
                                // with reward_currency "XYZ" gives "2.50 XYZ", and
                                // rewards_percentage "5" gives "5%".
                                for (i in 0 until list.length()) {
                                    val listobj = list.optJSONObject(i)!!
                                    view_earn_list!!.add(
                                        ViewEarns(
                                            dataobj.optString("initiate"), dataobj.optString("start_date"),
                                            if(flexible.equals("0") && active_status.equals("active")){""} else {dataobj.optString("close_date")},
                                            BigDecimal(listobj.optString("rewards_amount")).toPlainString() + " " + listobj.optString("reward_currency"),
                                            listobj.optString("rewards_date"),
                                            listobj.optString("rewards_percentage") + "%",
                                            listobj.optString("date_flag"),
                                            coinname!!, listobj.optString("reward_currency"), flexible
                                        )
                                    )
                                }
                            }

                            // Reached only if parsing succeeded. requireContext throws if the
                            // fragment is no longer attached when the reply arrives.
                            viewEarningsAdapter = View_Earnings_Adapter( active_status!!, view_earn_list!!, requireContext())
                            Log.d("EarnActStatus", active_status!!)
                            mView.findViewById<RecyclerView>(R.id.duration_recycler).adapter = viewEarningsAdapter

                        } catch (e: Exception) {
                            Log.e("ViewEarnings", "Failed to read earnings response", e)
                        }
                    }
                }
                // A failed request shows nothing and leaves the screen as inflated.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {

                }

            })
    }
}
