/*
 * Shows the user's active earning entries in a list and lets each row open an exit sheet or change
 * auto-renewal. When the view is created, an earnActiveHistory request fills active_list with
 * ActiveEarns objects built from the response's "data" array, and Earn_History_Adapter displays
 * them. Row taps come back through getClickPosition, which reads active_list by index. One
 * Exit_Earning_BottomSheet is created up front with this fragment as both of its interfaces.
 * updateUi drops an entry by auto_id, switches between list and empty-state views, and asks
 * Earn_Closed_History to reload.
 */
package com.application.koinbazar.ui

import android.content.Intent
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
import com.application.koinbazar.ui.markettrades.fragments.bottomsheet.Exit_Earning_BottomSheet

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Serves as the adapter's row-click callback (getClickPosition) and as the EarnInterface target
 * (updateUi).
 */
class Earn_Active_History : Fragment(), Earn_History_Adapter.getPosition, EarnInterface {
    lateinit var mView: View
    var commonclass: Commonclass? = null
    var sharedPref: SharedPreference? = null
    var earnHistoryAdapter: Earn_History_Adapter? = null
    /**
     * A single sheet instance is reused for every row, and its arguments are replaced before each
     * show.
     */
    lateinit var popup: Exit_Earning_BottomSheet
    /**
     * The adapter is given this same list, so clearing it here or removing from it in updateUi
     * changes what the adapter shows on its next refresh.
     */
    var active_list: ArrayList<ActiveEarns>? = ArrayList<ActiveEarns>()
    /**
     * These fields, through flexible_, hold the last row tapped for exit. They are written only in
     * getClickPosition and passed on through bundle.
     */
    var exit_content: String? = null
    var flexible_exit_content: String? = null
    var penalty_percentage: String? = null
    var earning_id: String? = null
    var user_mapping_id: String? = null
    var coinname: String? = null
    var accrued_earnings_exit: String? = null
    var duration_exit: String? = null
    var total_amount_exit: String? = null
    var reward_symbol_: String? = null
    var flexible_: String? = null
    /**
     * One Bundle is reused for every tap, and each key is overwritten, so the sheet always gets
     * the latest row's values.
     */
    val bundle = Bundle()
    /**
     * These keep the last parsed row's display_name and reward_symbol, and each item in the parse
     * loop is built from them.
     */
    var stack_symbol: String = ""
    var reward_symbol: String = ""
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.active_history_layout, container, false)
        commonclass = Commonclass()
        sharedPref = SharedPreference(requireContext())
        popup = Exit_Earning_BottomSheet()
        // Both interface slots are set before the sheet can be shown.
        popup.active_interface = this
        popup.closed_interface = this
        // The request runs every time the view is created, and the list is filled later when the
        // asynchronous callback arrives.
        active_history_api()
        return mView
    }
    private fun active_history_api() {
        commonclass!!.loaderViewdd(requireActivity())
        // 50000 is used when "an_ex_t" is missing or empty. Otherwise the stored text is parsed,
        // so "30000" gives 30000 and non-numeric text throws NumberFormatException.
        var epoch = 50000
        if (sharedPref!!.getPreferenz("an_ex_t").isNullOrEmpty()){
            epoch = 50000
        }else{
            epoch = sharedPref!!.getPreferenz("an_ex_t")!!.toInt()
        }
        val apis = Commonclass().reactbase()
        // The call sends the getJToken(epoch) value, the platform string, the stored login id and
        // token, and 10. A null id or token throws at the !! before any request is made.
        apis!!.earnActiveHistory(
            commonclass!!.getJToken(epoch),
            "android",
            sharedPref!!.getID("loginId")!!,
            sharedPref!!.getToken("token")!!,
            10
        ).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                try {
                    if (response.isSuccessful) {
                        // The list is emptied before parsing, so calling this again does not
                        // duplicate rows.
                        active_list!!.clear()
                        // A null body fails the !! and falls into the catch, which still closes
                        // the loader.
                        val jsonVal = JSONObject(response.body()?.string()!!)
                        // Only the string "true" counts as success. Any other status opens
                        // LoginActivity instead of showing data.
                        if (jsonVal.optString("status") == "true") {
                            val dataar = jsonVal.optJSONArray("data")
                            // If "data" is missing, optJSONArray returns null and the !! throws
                            // into the catch, so no adapter is set.
                            if (dataar!!.length() > 0) {
                                mView.findViewById<ConstraintLayout>(R.id.active_nodata_cons).visibility = View.GONE
                                mView.findViewById<RecyclerView>(R.id.earn_active_his_recycler).visibility = View.VISIBLE
                                for (i in 0 until dataar.length()){
                                    val jsonobj =dataar.optJSONObject(i)
                                    stack_symbol = jsonobj.optString("display_name")
                                    reward_symbol = jsonobj.optString("reward_symbol")
                                    // Each row gets the fixed values "active" and "Active". The
                                    // arguments are positional, so their order must match the
                                    // ActiveEarns constructor.
                                    active_list!!.add(
                                        ActiveEarns(jsonobj.optString("icon"),
                                            jsonobj.optString("crypto_name"),stack_symbol,reward_symbol,
                                            jsonobj.optString("duration_days"),jsonobj.optString("percentage"),
                                            jsonobj.optString("actual_amount"),jsonobj.optString("maturity_amount"),
                                            jsonobj.optString("start_date"),jsonobj.optString("redemption_date"),
                                            jsonobj.optString("accrued_earnings"),jsonobj.optString("autorenewal"),
                                            jsonobj.optString("refrencenumber"),jsonobj.optString("earning_id"),
                                            jsonobj.optString("penalty_percentage"),jsonobj.optString("exit_content"),
                                            jsonobj.optString("auto_id"),"active","Active",
                                            jsonobj.optString("flexible"),jsonobj.optString("flexible_exit_content")))
                                }
                            } else {
                                mView.findViewById<ConstraintLayout>(R.id.active_nodata_cons).visibility = View.VISIBLE
                                mView.findViewById<RecyclerView>(R.id.earn_active_his_recycler).visibility = View.GONE
                            }
                            // A new adapter is attached on every "true" response, including an
                            // empty one. updateUi's earnHistoryAdapter!! depends on this having
                            // happened first.
                            earnHistoryAdapter = Earn_History_Adapter(
                                active_list!!, this@Earn_Active_History, requireContext())
                            mView.findViewById<RecyclerView>(R.id.earn_active_his_recycler).adapter =
                                earnHistoryAdapter
                        } else {
                            // This starts the login screen without finishing the current fragment
                            // or activity.
                            startActivity(
                                Intent(
                                    requireContext(),
                                    LoginActivity::class.java
                                )
                            )
                        }
                    }
                    // Any HTTP status closes the loader.
                    activity?.let { commonclass!!.clossDialogue(it) }
                }catch (e:Exception){
                    activity?.let { commonclass!!.clossDialogue(it) }
                }
            }
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                // On a network failure the loader is closed and nothing else changes.
                // activity?.let skips the close if the fragment is already detached.
                activity?.let { commonclass!!.clossDialogue(it) }
            }
        })
    }
    /**
     * Sends the row's auto_id and the status string exactly as the adapter passed them. The local
     * list is not updated after the call.
     */
    private fun auto_renewal_api(auto_id: String, auto_renewal: String) {
        commonclass!!.loaderViewdd(requireContext())
        var epoch = 50000
        if (sharedPref!!.getPreferenz("an_ex_t").isNullOrEmpty()){
            epoch = 50000
        }else{
            epoch = sharedPref!!.getPreferenz("an_ex_t")!!.toInt()
        }
        val apis = Commonclass().reactbase()
        apis!!.autoRenewal(
            commonclass!!.getJToken(epoch),
            "android",
            sharedPref!!.getID("loginId")!!,
            sharedPref!!.getToken("token")!!,
            auto_id, auto_renewal
        ).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                try {
                    // The loader is dismissed for any HTTP status, before the body is read. Only
                    // "status" is looked at, and nothing on screen changes afterwards.
                    activity?.let { commonclass!!.clossDialogue(it) }
                    if (response.isSuccessful) {
                        val jsonVal = JSONObject(response.body()?.string()!!)
                        if (jsonVal.optString("status") == "true") {
                        }
                    }
                }catch (e:Exception){
                }
            }
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                activity?.let { commonclass!!.clossDialogue(it) }
            }
        })
    }
    /**
     * to_do selects the action, and any value other than the two handled ones is ignored. position
     * must be a valid index into active_list.
     */
    override fun getClickPosition(
        position: Int,
        view: View,
        auto_id: String,
        auto_status: String,
        to_do: String
    ) {
        if (to_do == "view_exit") {
            // Skipped while the sheet is added, so repeated taps cannot show it twice.
            if (!popup.isAdded) {
                // For example, tapping row 2 copies active_list[2]'s amount, duration, earnings,
                // exit text, penalty, ids, symbols and flexible flags into the fields below.
                total_amount_exit = active_list!![position].active_amount
                duration_exit = active_list!![position].fixed_duration
                accrued_earnings_exit = active_list!![position].accrued_earnings
                exit_content = active_list!![position].exit_content
                penalty_percentage = active_list!![position].penalty_percentage
                earning_id = active_list!![position].earn_id
                this.user_mapping_id = active_list!![position].auto_id
                coinname = active_list!![position].stack_symbol
                reward_symbol_ = active_list!![position].reward_symbol
                flexible_ = active_list!![position].flexible
                flexible_exit_content = active_list!![position].flexible_exit_content
                bundle.putString("total_amount_exit", this.total_amount_exit)
                bundle.putString("duration_exit", duration_exit)
                bundle.putString("accrued_earnings_exit", accrued_earnings_exit)
                bundle.putString("exit_content", exit_content)
                bundle.putString("penalty_percentage", penalty_percentage)
                bundle.putString("earning_id", this.earning_id)
                // The bundle gets the auto_id passed to this callback, not the row's auto_id
                // stored in user_mapping_id, which goes into no bundle key.
                bundle.putString("auto_id", auto_id)
                bundle.putString("coinname", coinname)
                bundle.putString("reward_symbol", reward_symbol_)
                bundle.putString("flexible", flexible_)
                bundle.putString("flexible_exit_content", flexible_exit_content)
                // Arguments are set only while the sheet is not added, which the isAdded check
                // guarantees here.
                popup.setArguments(bundle);
                popup.show(childFragmentManager, "popup")
            }
        }else if (to_do == "auto_renewal") {
            // The status string is forwarded exactly as the adapter supplied it.
            auto_renewal_api(auto_id,auto_status)
        }
    }
    /**
     * Removes the first entry whose auto_id equals id. For auto_ids [a, b, c] and id "b", index 1
     * is removed, leaving [a, c] with the list visible.
     */
    override fun updateUi(id: String) {
       Log.d("updateUi","Active: "+id)
        for (i in 0 until active_list!!.size){
            if (active_list!![i].auto_id == id){
                // The break stops after the first match, so later indices never run past the
                // shrunken list. If nothing matches, the list is left unchanged.
                active_list!!.removeAt(i)
                earnHistoryAdapter!!.notifyDataSetChanged()
                break
            }
        }
        // Visibility is recomputed even when nothing was removed, so an already-empty list keeps
        // the empty-state layout shown.
        if (active_list!!.size==0){
            mView.findViewById<ConstraintLayout>(R.id.active_nodata_cons).visibility = View.VISIBLE
            mView.findViewById<RecyclerView>(R.id.earn_active_his_recycler).visibility = View.GONE
        }else{
            mView.findViewById<ConstraintLayout>(R.id.active_nodata_cons).visibility = View.GONE
            mView.findViewById<RecyclerView>(R.id.earn_active_his_recycler).visibility = View.VISIBLE
        }
        // The closed-history screen is asked to refetch, so an exited entry can appear there.
        Earn_Closed_History.getInstance().getInstance().closed_history_api()
    }
}
