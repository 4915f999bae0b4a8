package com.application.koinbazar.ui

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.application.koinbazar.Adapter.MarketPairsAdapter
import com.application.koinbazar.Adapter.MarketcoinAdapter
import com.application.koinbazar.R
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.MarketDatabase
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.Data
import com.application.koinbazar.model.Datas
import com.application.koinbazar.model.Pairs
import com.application.koinbazar.model.SamplePair
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson

/**
 * Market list screen that shows the announcement banner, the search box and the market tabs, and
 * receives position and dialog-close callbacks from its two adapters.
 */
class MarketFragment : Fragment(), MarketcoinAdapter.getPosition, MarketPairsAdapter.OnDialogCloseListener {
    private lateinit var listcoinz: ArrayList<Datas>
    private var arrayPosition: Int? = null
    private lateinit var favpairs: ArrayList<SamplePair>
    private var commonclass: Commonclass? = null

    private lateinit var pairzlist: ArrayList<String>
    private lateinit var market_pairs: ArrayList<Pairs>

    private var selected_favlist: ArrayList<Pairs>? = null
    private var dialog: Dialog? = null
    private var coinlist: ArrayList<String>? = null
    private var adapter_type: String? = null
    private var mview: View? = null
    private var sharedPref: SharedPreference? = null
    private var update_Data: ArrayList<Data?> = ArrayList()
    var nchangeper: String? = null
    var npair_name: String? = null
    var ncompress_volume: String? = null
    var nfavourite_status: String? = null
    var nperchange: String? = null
    var nlastprice: String? = null
    var nget_from_symbol: String? = null
    var nget_to_symbol: String? = null
    var nget_to_symbol_id: String? = null
    var nget_dark_icon: String? = null
    var nto_darkt_icon: String? = null
    var nget_light_icon: String? = null
    var nto_light_icon: String? = null
    var nget_price_type: String? = null
    var nget_taker_fee: String? = null
    var nprice_inr: String? = null
    var nprice_usd: String? = null
    var nget_pairfullname: String? = null
    var nto_fullname: String? = null
    var nvolume: String? = null
    var nhigh: String? = null
    var nlow: String? = null
    private var gson: Gson? = null
    var ntype: String? = null
    private var resumeCall = false

    companion object {
        /**
         * Held in the companion, so these values are shared by every MarketFragment instance.
         */
        var price_length: String? = null
        var amount_length: String? = null
        lateinit var instance: MarketFragment
    }

    fun getInstance(): MarketFragment { return instance }
    /**
     * Same refresh as onResume but without the resumeCall branch, so it only reloads when
     * "apicall" is "load".
     */
    fun marketresumeCall() {
        if (sharedPref!!.getFav("apicall") == "load") {
            Log.d("onResumeMarket", "marketresumecall")
            val tablayouz = mview!!.findViewById<TabLayout>(R.id.tabz)
            tablayouz.getTabAt(0)!!.select()
            adapter_type = "1"
            marketzApi()
        }
        if (sharedPref!!.getPreferenz("main_announcement_status") == "1") {
            mview!!.findViewById<RelativeLayout>(R.id.announce_cons).visibility = View.VISIBLE
            mview!!.findViewById<TextView>(R.id.announceTittle).text = sharedPref!!.getPreferenz("main_announcement_title")
            mview!!.findViewById<TextView>(R.id.announcemessage).text = sharedPref!!.getPreferenz("main_announcement_content")
            mview!!.findViewById<TextView>(R.id.announcemessage).setSingleLine(true)
            mview!!.findViewById<ImageView>(R.id.drop_imaj).visibility = View.VISIBLE
            mview!!.findViewById<ImageView>(R.id.arrowcrossicon).visibility = View.GONE
        } else {
            mview!!.findViewById<RelativeLayout>(R.id.announce_cons).visibility = View.GONE
        }
        if (sharedPref!!.getPreferenz("main_announcement_trade_status") == "1") {
            mview!!.findViewById<TextView>(R.id.clickhere).visibility = View.VISIBLE
        } else {
            mview!!.findViewById<TextView>(R.id.clickhere).visibility = View.GONE
        }
        try {
            if (dialog!!.isShowing) {
                dialog!!.dismiss()
            }
        } catch (e: Exception) {
        }
    }

    override fun onResume() {
        super.onResume()
        // A "load" request forces the first tab and adapter_type "1" before reloading; otherwise
        // resumeCall reloads with whatever adapter_type is current.
        if (sharedPref!!.getFav("apicall") == "load") {
            val tablayouz = mview!!.findViewById<TabLayout>(R.id.tabz)
            tablayouz.getTabAt(0)!!.select()
            adapter_type = "1"
            marketzApi()
        } else if (resumeCall) {
            marketzApi()
        }
        if (sharedPref!!.getPreferenz("main_announcement_status") == "1") {
            mview!!.findViewById<RelativeLayout>(R.id.announce_cons).visibility = View.VISIBLE
            mview!!.findViewById<TextView>(R.id.announceTittle).text = sharedPref!!.getPreferenz("main_announcement_title")
            mview!!.findViewById<TextView>(R.id.announcemessage).text = sharedPref!!.getPreferenz("main_announcement_content")
            // Starts the announcement collapsed to one line with the expand arrow shown;
            // drop_imaj's click listener reverses this.
            mview!!.findViewById<TextView>(R.id.announcemessage).setSingleLine(true)
            mview!!.findViewById<ImageView>(R.id.drop_imaj).visibility = View.VISIBLE
            mview!!.findViewById<ImageView>(R.id.arrowcrossicon).visibility = View.GONE

        } else {
            mview!!.findViewById<RelativeLayout>(R.id.announce_cons).visibility = View.GONE
        }
        if (sharedPref!!.getPreferenz("main_announcement_trade_status") == "1") {
            mview!!.findViewById<TextView>(R.id.clickhere).visibility = View.VISIBLE
        } else {
            mview!!.findViewById<TextView>(R.id.clickhere).visibility = View.GONE
        }
        // dialog stays null until something assigns it; the resulting NullPointerException is
        // swallowed here, so dismissal happens only for a dialog that exists and is showing.
        try {
            if (dialog!!.isShowing) {
                dialog!!.dismiss()
            }
        } catch (e: Exception) {
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        mview = inflater.inflate(R.layout.market_fragment, container, false)
        sharedPref = SharedPreference(context)
        commonclass = Commonclass()
        // Publishes this fragment through the companion; any getInstance() call before the first
        // onCreateView throws UninitializedPropertyAccessException.
        instance = this
        gson = Gson()
        favpairs = ArrayList()
        coinlist = ArrayList()
        pairzlist = ArrayList()
        selected_favlist = ArrayList()
        update_Data = ArrayList()
        setDatabase(MarketDatabase.getInstance(requireActivity()))
        // Resets the "apicall" flag each time the view is built, so the forced tab-0 reload in
        // onResume/marketresumeCall only runs if the flag is set to "load" after this point.
        sharedPref!!.setFav("apicall", "empty")
        arrayPosition = 0
        listcoinz = ArrayList()
        market_pairs = ArrayList()
        chechDB()
        if (sharedPref!!.getPreferenz("main_announcement_status") == "1") {
            mview!!.findViewById<RelativeLayout>(R.id.announce_cons).visibility = View.VISIBLE
            mview!!.findViewById<TextView>(R.id.announceTittle).text = sharedPref!!.getPreferenz("main_announcement_title")
            mview!!.findViewById<TextView>(R.id.announcemessage).text = sharedPref!!.getPreferenz("main_announcement_content")
        } else {
            mview!!.findViewById<RelativeLayout>(R.id.announce_cons).visibility = View.GONE
        }
        if (sharedPref!!.getPreferenz("main_announcement_trade_status") == "1") {
            mview!!.findViewById<TextView>(R.id.clickhere).visibility = View.VISIBLE
        } else {
            mview!!.findViewById<TextView>(R.id.clickhere).visibility = View.GONE
        }

        // Stores "closed" under closing_status and hides the banner; the resume paths decide
        // visibility from main_announcement_status alone.
        mview!!.findViewById<ImageView>(R.id.arrowcrossicon).setOnClickListener { view ->
            sharedPref!!.setPreferenz("closing_status", "closed")
            mview!!.findViewById<RelativeLayout>(R.id.announce_cons).visibility = View.GONE
        }
        // A logged-in user's fiat setting is left as is; otherwise "fiatz" defaults to INR only
        // when it is null or empty.
        if (sharedPref!!.getloginstatus("loginstatus") == "true") {
        } else if (sharedPref!!.getFiatstatus("fiatz").isNullOrEmpty()) {
            sharedPref!!.setFiatstatus("fiatz", "INR")
        }
        // The display currency defaults to INR whenever unset, regardless of login state.
        if (sharedPref!!.getCurrency("currency").isNullOrEmpty()) {
            sharedPref!!.setCurrency("currency", "INR")
        }
        mview!!.findViewById<ImageView>(R.id.drop_imaj).setOnClickListener { view ->
            mview!!.findViewById<TextView>(R.id.announcemessage).setSingleLine(false)
            mview!!.findViewById<ImageView>(R.id.drop_imaj).visibility = View.GONE
            mview!!.findViewById<ImageView>(R.id.arrowcrossicon).visibility = View.VISIBLE
        }
        mview!!.findViewById<ImageView>(R.id.cancel).setOnClickListener { view ->
            mview!!.findViewById<EditText>(R.id.searchview_edt).setText("")
            mview!!.findViewById<EditText>(R.id.searchview_edt).visibility = View.GONE
            mview!!.findViewById<ImageView>(R.id.cancel).visibility = View.GONE
        }

        mview!!.findViewById<EditText>(R.id.searchview_edt).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // filterall is never called with empty text, including the setText("") done by the
                // cancel button.
                if (s.isNotEmpty()) {
                    filterall(s)
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })
        mview!!.findViewById<TextView>(R.id.clickhere).setOnClickListener { view ->
            if (sharedPref!!.getloginstatus("loginstatus") == "true") {
                startActivity(Intent(activity, TradeContest::class.java))
            } else {
                startActivity(Intent(activity, LoginActivity::class.java))
            }
        }
        return mview
    }
}
