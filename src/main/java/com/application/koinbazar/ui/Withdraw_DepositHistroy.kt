/*
 * Shows one tab of transaction history at a time, driven by the type field. onCreate picks the
 * first tab, and selectTab recolours the tabs and calls loadHistory. Its Volley reply refills
 * historylist and rawlist together and hands them to showList. Both lists are filled row by row in
 * the same order, so one index names the same transaction in each, which ClickPosition needs.
 * Replies for a tab the user has already left are dropped.
 */
package com.application.koinbazar.ui

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.application.koinbazar.Appclass
import com.application.koinbazar.Adapter.WithdrawDepoit_histroyAdapter
import com.application.koinbazar.R
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.withdrawhistroy
import com.application.koinbazar.ui.markettrades.fragments.bottomsheet.Transaction_View_Bottom
import org.json.JSONObject

/**
 * Deposit and withdrawal history. The extra "withdraw" picks the tab it opens on: "deposit" for
 * deposits, "withdraw" or "withdrawal" for withdrawals. Each tab loads its list from
 * account/transaction_history; tapping a row opens Transaction_View_Bottom with that transaction.
 */
class Withdraw_DepositHistroy : AppCompatActivity(), WithdrawDepoit_histroyAdapter.Position {
    /**
     * Both helpers are set in onCreate, and every later method dereferences them with !!, so none
     * may run earlier.
     */
    var sharedPref: SharedPreference? = null
    var commonclass: Commonclass? = null
    /** "deposit" or "withdraw": the tab shown. */
    var type: String = "withdraw"
    /**
     * Parsed rows in server order; entry i here matches entry i of rawlist.
     */
    val historylist = ArrayList<withdrawhistroy>()
    /** The rows as the server sent them, for the fields the model does not keep. */
    val rawlist = ArrayList<JSONObject>()
    /**
     * Made on the first showList and then reused, so later loads only swap its data and type.
     */
    var adapter: WithdrawDepoit_histroyAdapter? = null

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.exit_left_to_right, R.anim.exit_left_to_right)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        setContentView(R.layout.activity_withdraw_deposit_histroy)
        sharedPref = SharedPreference(this)
        commonclass = Commonclass()
        // With no stored theme or with "light", the status-bar icons are dark; any other theme
        // keeps the default.
        if (sharedPref!!.getthme("theme").isNullOrEmpty() || sharedPref!!.getthme("theme").equals("light")) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        // Any extra other than "deposit", including none, opens the withdrawal tab.
        type = if (intent.getStringExtra("withdraw") == "deposit") "deposit" else "withdraw"

        findViewById<ImageView>(R.id.histroy_back).setOnClickListener {
            overridePendingTransition(R.anim.exit_left_to_right, R.anim.exit_left_to_right)
            finish()
        }
        findViewById<TextView>(R.id.deposit_histroy_tab).setOnClickListener { selectTab("deposit") }
        findViewById<TextView>(R.id.withdraw_histroy_tab).setOnClickListener { selectTab("withdraw") }
        findViewById<RecyclerView>(R.id.histroy_recycler).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        selectTab(type)
    }

    /**
     * Reloads on every tap, even on the tab that is already shown.
     */
    private fun selectTab(tab: String) {
        type = tab
        val deposit = findViewById<TextView>(R.id.deposit_histroy_tab)
        val withdraw = findViewById<TextView>(R.id.withdraw_histroy_tab)
        deposit.setTextColor(resources.getColor(if (tab == "deposit") R.color.colorPrimary else R.color.grey))
        withdraw.setTextColor(resources.getColor(if (tab == "withdraw") R.color.colorPrimary else R.color.grey))
        loadHistory()
    }

    /** Loads the open tab's transactions, newest first as the server sends them. */
    private fun loadHistory() {
        // The loader is closed in both the success and the error listener.
        commonclass!!.loaderViewdd(this)
        val body = JSONObject()
        body.put("user_id", sharedPref!!.getID("loginId"))
        body.put("token", sharedPref!!.getToken("token"))
        // The server expects the capitalised name, and each tab has its own endpoint.
        body.put("type", if (type == "deposit") "Deposit" else "Withdraw")
        val url = if (type == "deposit") Api.DEPOSITHISTROY else Api.WITHDRAWHISTROY
        // The tab at the time of asking; a reply that arrives after the user switched tabs finds
        // shown != type and is ignored. Example: deposits are loading, the user taps withdraw, and
        // the deposit reply leaves the withdrawal rows alone.
        val shown = type
        val request = RegisterRequest(body.toString(), this, url, Response.Listener { response ->
            commonclass!!.clossDialogue(this)
            if (shown != type) return@Listener
            // Cleared together so the two lists keep the same length and order.
            historylist.clear()
            rawlist.clear()
            try {
                val json = JSONObject(response)
                // optJSONArray gives null when "data" is missing or is not an array, which leaves
                // both lists empty and shows the no-data label.
                val data = json.optJSONArray("data")
                if (data != null) {
                    for (i in 0 until data.length()) {
                        val row = data.getJSONObject(i)
                        rawlist.add(row)
                        // optString turns a missing key into an empty string, so every field of
                        // the model is set.
                        historylist.add(
                            withdrawhistroy(
                                row.optString("estimated_time"), row.optString("address"),
                                row.optString("bank_ifsc"), row.optString("updatedAt"),
                                row.optString("status"), row.optString("amount"),
                                row.optString("currencyType"), row.optString("basecoin"),
                                row.optString("transactionId"), row.optString("account_number"),
                                row.optString("bank_name"), row.optString("fee"),
                                row.optString("trans_url"), row.optString("type"),
                                row.optString("_id"), row.optString("explore_link"),
                                row.optString("tags"), row.optString("tds_fee_amt"),
                                row.optString("final_amount")
                            )
                        )
                    }
                }
            } catch (e: Exception) {
                // Rows parsed before a failure stay, and the list is still shown below.
                e.printStackTrace()
            }
            showList()
        }, Response.ErrorListener {
            commonclass!!.clossDialogue(this)
            // A failed load for the open tab empties its list instead of leaving the other tab's
            // rows on screen.
            if (shown != type) return@ErrorListener
            historylist.clear()
            rawlist.clear()
            showList()
        })
        // Initial timeout 0, at most one retry, and a backoff multiplier of 1, so the timeout does
        // not grow between tries.
        request.retryPolicy = DefaultRetryPolicy(0, 1, 1f)
        Appclass.queue(this).add(request)
    }

    private fun showList() {
        val empty = historylist.isEmpty()
        findViewById<TextView>(R.id.histroy_nodata).visibility = if (empty) View.VISIBLE else View.GONE
        findViewById<RecyclerView>(R.id.histroy_recycler).visibility = if (empty) View.GONE else View.VISIBLE
        if (adapter == null) {
            // The adapter gets a copy, so clearing historylist on the next load does not touch the
            // rows on screen until notify brings a new copy.
            adapter = WithdrawDepoit_histroyAdapter(ArrayList(historylist), this, this, type)
            findViewById<RecyclerView>(R.id.histroy_recycler).adapter = adapter
        } else {
            adapter!!.type = type
            adapter!!.notify(ArrayList(historylist))
        }
    }

    /** Opens the details sheet of the tapped transaction. */
    override fun ClickPosition(position: Int, type: String) {
        // position indexes historylist and rawlist alike, since both are filled in step and the
        // adapter shows a copy of historylist.
        val data = historylist[position]
        val args = Bundle()
        args.putString("_id", data._id)
        args.putString("trans_id", data.transactionId)
        args.putString("trans_amount", data.amount)
        // An empty stored type falls back to the type the adapter reports for the row.
        args.putString("trans_type", data.type.ifEmpty { type })
        args.putString("trans_status", data.status)
        args.putString("trans_date", data.updatedAt)
        args.putString("coin_name", data.basecoin)
        args.putString("explore_link", data.explore_link)
        args.putString("currencyType", data.currencyType)
        // download_status has no field in the model, so it is read from the raw server row.
        args.putString("download_status", rawlist[position].optString("download_status"))
        args.putString("trans_account_number", data.account_number)
        args.putString("trans_bank_name", data.bank_name)
        args.putString("bank_ifsc", data.bank_ifsc)
        args.putString("address", data.address)
        args.putString("final_amount", data.final_amount)
        args.putString("estimated_time", data.estimated_time)
        args.putString("trans_fee", data.fee)
        args.putString("tds_fee_amt", data.tds_fee_amt)
        val sheet = Transaction_View_Bottom()
        sheet.arguments = args
        sheet.show(supportFragmentManager, sheet.tag)
    }
}
