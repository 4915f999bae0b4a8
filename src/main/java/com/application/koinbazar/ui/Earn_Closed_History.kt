/*
 * Loads the user's closed earning entries from the server and shows them in a list, or a no-data
 * panel when the server returns none. onCreateView inflates the layout, creates the helpers,
 * stores itself in the shared companion instance and starts the request. The Retrofit callback
 * parses the JSON "data" array into ActiveEarns objects in closed_list and hands that list to a
 * new Earn_History_Adapter. updateUi, from EarnInterface, reruns the same request, so other
 * screens can refresh this fragment through getInstance. mView and the helpers must be set by
 * onCreateView before closed_history_api runs.
 */
package com.application.koinbazar.ui

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.application.koinbazar.Adapter.Earn_History_Adapter
import com.application.koinbazar.R
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.EarnInterface
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.ActiveEarns

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Earn_Closed_History : Fragment(), Earn_History_Adapter.getPosition, EarnInterface {

    lateinit var mView: View

    var sharedPref: SharedPreference? = null
    var commonclass: Commonclass? = null
    var earnHistoryAdapter: Earn_History_Adapter? = null
    /**
     * Refilled on each successful response and cleared first, so a refresh replaces the rows
     * instead of appending duplicates.
     */
    var closed_list: ArrayList<ActiveEarns>? = ArrayList()

    companion object {
        // Set in onCreateView, so it points at the most recently created view of this fragment.
        // Reading it before any onCreateView throws UninitializedPropertyAccessException.
        lateinit var instance: Earn_Closed_History
        // Earn_Closed_History.getInstance() from other screens; named apart from the getter of instance
        @JvmName("companionInstance")
        fun getInstance(): Earn_Closed_History = instance
    }


    /**
     * Member form that returns the same shared instance as the companion getter.
     */
    fun getInstance(): Earn_Closed_History {
        return instance

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.active_history_layout, container, false)
        commonclass = Commonclass()
        sharedPref = SharedPreference(requireContext())
        // Published here so that other screens can call updateUi through getInstance once this
        // view exists.
        instance = this

        closed_history_api()
        return mView
    }


    fun closed_history_api() {
        var expirt: Int

        // The expiry passed to getJToken is 50000 when the "an_ex_t" preference is missing or
        // empty. Otherwise it is the stored value, which must parse with toInt.
        expirt = if (sharedPref!!.getPreferenz("an_ex_t").isNullOrEmpty()) {
            50000
        } else {
            sharedPref!!.getPreferenz("an_ex_t")!!.toInt()
        }

        // The request is asynchronous, so this method returns before closed_list changes. A fresh
        // Commonclass builds the service, while the commonclass field supplies the token.
        Commonclass().reactbase()!!.earnActiveHistory(
            commonclass!!.getJToken(expirt),
            "android",
            sharedPref!!.getID("loginId")!!,
            sharedPref!!.getToken("token")!!, 20
        )
            .enqueue(object : Callback<ResponseBody> {


                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {

                    try {
                        // A non-successful status leaves the current list and the view visibility
                        // untouched.
                        if (response.isSuccessful) {

                            closed_list!!.clear()

                            val res_String = response.body()!!.string()

                            // If the response has no "data" array, optJSONArray returns null, so
                            // the !! throws and the catch below takes over.
                            val data = JSONObject(res_String).optJSONArray("data")!!

                            // Example: three entries hide the no-data panel, show the recycler and
                            // produce three ActiveEarns rows. An empty array takes the else branch
                            // instead.
                            if (data.length() > 0) {
                                mView.findViewById<ConstraintLayout>(R.id.active_nodata_cons).visibility =
                                    View.GONE
                                mView.findViewById<RecyclerView>(R.id.earn_active_his_recycler).visibility =
                                    View.VISIBLE

                                for (i in 0 until data.length()) {
                                    val optJSONObject = data.optJSONObject(i)

                                    // optString yields an empty string for a missing key instead
                                    // of throwing. The status argument is fixed to "closed" for
                                    // every row built here.
                                    closed_list!!.add(
                                        ActiveEarns(
                                            optJSONObject.optString("icon"),
                                            optJSONObject.optString("crypto_name"),
                                            optJSONObject.optString("display_name"),
                                            optJSONObject.optString("reward_symbol"),
                                            optJSONObject.optString("duration_days"), // Duration days
                                            optJSONObject.optString("percentage"),
                                            optJSONObject.optString("actual_amount"), //Initial
                                            optJSONObject.optString("maturity_amount"), // maturity balance amount
                                            optJSONObject.optString("start_date"), // started from
                                            optJSONObject.optString("redemption_date"), // expires on
                                            optJSONObject.optString("accrued_earnings"),
                                            optJSONObject.optString("autorenewal"),
                                            optJSONObject.optString("refrencenumber"), // Reference number
                                            optJSONObject.optString("earning_id"),
                                            "",
                                            "",
                                            optJSONObject.optString("auto_id"),
                                            "closed",
                                           optJSONObject.optString("close_status"),
                                            optJSONObject.optString("flexible"),
                                            optJSONObject.optString("flexible_exit_content")
                                        )
                                    )
                                }
                                // A new adapter is built on every successful load rather than
                                // notifying the old one, so earlier adapter state is dropped.
                                earnHistoryAdapter = Earn_History_Adapter(
                                    closed_list!!,
                                    this@Earn_Closed_History,
                                    requireContext()
                                )
                                mView.findViewById<RecyclerView>(R.id.earn_active_his_recycler).adapter =
                                    earnHistoryAdapter

                            } else {
                                mView.findViewById<ConstraintLayout>(R.id.active_nodata_cons).visibility =
                                    View.VISIBLE
                                mView.findViewById<RecyclerView>(R.id.earn_active_his_recycler).visibility =
                                    View.GONE
                            }
                        }
                    } catch (e: Exception) {
                        // Catches JSON parse errors and the null body or array above. The old
                        // adapter, if there is one, redraws with whatever closed_list now holds,
                        // which may already be cleared.
                        Log.e("closed_history_api", "Closed history parse failed", e)
                        earnHistoryAdapter?.notifyDataSetChanged()
                    }


                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                }

            })


    }


    override fun getClickPosition(
        position: Int, view: View, auto_id: String, auto_status: String, to_do: String
    ) {

    }

    /**
     * The id is only logged. The whole closed list is requested again.
     */
    override fun updateUi(id: String) {
        Log.d("updateUi:", "Closed: --->" + id)

        closed_history_api()
    }
}
