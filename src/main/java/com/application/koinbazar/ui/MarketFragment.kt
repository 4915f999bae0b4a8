/*
 * Runs the market screen: a tab strip and view pager whose first page holds the user's favourite
 * pairs and whose later pages each hold the pairs of one currency group, plus an announcement
 * banner, a search panel and a pair-picker dialog. On first view, chechDB reads the stored pages
 * from MarketDatabase. An empty table leads straight to marketzApi; otherwise global shows the
 * stored pages first and then calls marketzApi to refresh them. marketzApi starts listFavourites,
 * posts to the market endpoint, rebuilds coinlist, market_model_item and HomeActivity.allpairs,
 * copies the selected pair's fields into SharedPreference and replaces the stored rows. It then
 * either builds the pager (adapter_type "0") or notifies the existing HomepagerAdapter
 * (adapter_type "1"). coinlist and market_model_item must stay aligned index for index, with index
 * 0 reserved for favourites. A stored "apicall" value of "load" makes onResume reselect the
 * favourites tab and push fresh lists to the adapter.
 */
package com.application.koinbazar.ui

import android.app.Dialog
import android.os.Handler
import android.view.View
import androidx.fragment.app.Fragment
import com.application.koinbazar.Appclass
import com.application.koinbazar.Adapter.HomepagerAdapter
import com.application.koinbazar.Adapter.MarketPairsAdapter
import com.application.koinbazar.Adapter.MarketcoinAdapter
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.MarketDatabase
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.controller.TabInterface
import com.application.koinbazar.model.Data
import com.application.koinbazar.model.Datas
import com.application.koinbazar.model.MarketModelItem
import com.application.koinbazar.model.Marketresponse
import com.application.koinbazar.model.Pairs
import com.application.koinbazar.model.SamplePair
import com.application.koinbazar.model.UserInfo
import com.application.koinbazar.model.cvpair
import com.google.gson.Gson
import io.socket.client.IO
import io.socket.client.Socket
import java.util.ArrayList
import org.json.JSONObject
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.application.koinbazar.R
import com.google.android.material.tabs.TabLayout
import android.widget.Toast
import androidx.viewpager.widget.ViewPager
import cafe.adriel.kbus.KBus
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.application.koinbazar.model.TabModel
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import com.android.volley.AuthFailureError
import java.util.HashMap
import java.util.LinkedHashMap
import kotlin.text.Charsets
import android.annotation.SuppressLint
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.gson.reflect.TypeToken
import java.util.Locale

/**
 * Acts as the MarketcoinAdapter.getPosition listener, which records the tapped row, and as the
 * MarketPairsAdapter.OnDialogCloseListener that lets a search row close dialog. Most members use
 * sharedPref, mview or database with !!, so they can only run after onCreateView has set those
 * fields.
 */
class MarketFragment: Fragment(), MarketcoinAdapter.getPosition,
    MarketPairsAdapter.OnDialogCloseListener {

    /**
     * Holds the most recently created fragment in instance, which onCreateView assigns. Because
     * instance is lateinit, reading it before any onCreateView has run throws
     * UninitializedPropertyAccessException instead of returning null.
     */
    companion object {

        @SuppressLint("StaticFieldLeak")
        lateinit var instance: MarketFragment
        // MarketFragment.getInstance() from other screens; named apart from the getter of instance
        @JvmName("companionInstance")
        fun getInstance(): MarketFragment = instance
        var price_length : String?=null
        var amount_length : String?=null

        // Applies a pair-info socket update to the favourite pair that is currently selected
        private fun pairInfoSocketUpdate(os: Array<Any>, marketFragment: MarketFragment) {
            // Any exception is swallowed and ends the update at that point: a failed cast of the
            // first argument, a missing index, or a null scratch field hit by !!. Scratch fields
            // already copied keep their new values, but fav_pairs and the adapter are then left as
            // they were.
            try {
                if (os[0] != null) {
                    val obj = os[0] as JSONObject
                    // Only lastprice and pair_name from the socket message reach the rebuilt row.
                    // perchange goes into nchangeper, while the percentage slot of the new Data is
                    // filled from nperchange, which is copied from the stored pair below.
                    marketFragment.nlastprice = obj.optString("lastprice")
                    marketFragment.nchangeper = obj.optString("perchange")
                    marketFragment.npair_name = obj.optString("pair_name")
                    Log.d("npair_name", marketFragment.get_AllPairs.size.toString())
                    // The match on pair_name is case-sensitive. The matched stored pair supplies
                    // every static field (lengths, fees, icons, symbols, high, low, volume), so
                    // the row put into fav_pairs mixes the stored data with the fresh last price.
                    for (i in 0 until marketFragment.get_AllPairs.size) {
                        if (marketFragment.npair_name.equals(HomeActivity.allpairs[i].pair_name, ignoreCase = false)) {
                            marketFragment.nget_price_length = marketFragment.get_AllPairs[i].price_length
                            marketFragment.nget_amount_length = marketFragment.get_AllPairs[i].amount_length
                            marketFragment.nget_amount_type = marketFragment.get_AllPairs[i].amount_type
                            marketFragment.nget_currency = marketFragment.get_AllPairs[i].currency
                            marketFragment.nget_from_symbol_id = marketFragment.get_AllPairs[i].from_symbol_id
                            marketFragment.nget_liq = marketFragment.get_AllPairs[i].liq
                            marketFragment.nget_liqname = marketFragment.get_AllPairs[i].liqname
                            marketFragment.nget_maker_fee = marketFragment.get_AllPairs[i].maker_fee
                            marketFragment.nget_min_amount = marketFragment.get_AllPairs[i].min_amount
                            marketFragment.nget_min_trade_amount = marketFragment.get_AllPairs[i].min_trade_amount
                            marketFragment.nget_pairfullname = marketFragment.get_AllPairs[i].pairfullname
                            marketFragment.nget_price_type = marketFragment.get_AllPairs[i].price_type
                            marketFragment.nget_taker_fee = marketFragment.get_AllPairs[i].taker_fee
                            marketFragment.nget_to_symbol_id = marketFragment.get_AllPairs[i].to_symbol_id
                            marketFragment.nget_light_icon = marketFragment.get_AllPairs[i].light_icon
                            marketFragment.nget_dark_icon = marketFragment.get_AllPairs[i].dark_icon
                            marketFragment.nget_from_symbol = marketFragment.get_AllPairs[i].from_symbol
                            marketFragment.nget_to_symbol = marketFragment.get_AllPairs[i].to_symbol
                            marketFragment.nprice_inr = marketFragment.get_AllPairs[i].price_inr
                            marketFragment.nprice_usd = marketFragment.get_AllPairs[i].price_usd
                            marketFragment.ncompress_volume = marketFragment.get_AllPairs[i].compress_volume
                            marketFragment.nto_light_icon = marketFragment.get_AllPairs[i].to_light_icon
                            marketFragment.nto_darkt_icon = marketFragment.get_AllPairs[i].to_darkt_icon
                            marketFragment.nto_fullname = marketFragment.get_AllPairs[i].to_fullname
                            marketFragment.ntype = marketFragment.get_AllPairs[i].type
                            marketFragment.nhigh = marketFragment.get_AllPairs[i].high
                            marketFragment.nlow = marketFragment.get_AllPairs[i].low
                            marketFragment.nvolume = marketFragment.get_AllPairs[i].volume
                            marketFragment.nperchange = marketFragment.get_AllPairs[i].perchange
                            marketFragment.nfavourite_status = marketFragment.get_AllPairs[i].favourite_status
                            // Only the favourite whose pair_name equals the stored "selectedpairs"
                            // value is replaced, and it is replaced in place, so its position on
                            // the favourites page does not move. The new row is always marked
                            // "like", whatever favourite_status the stored pair had.
                            for (j in 0 until marketFragment.fav_pairs.size) {
                                if(marketFragment.fav_pairs[j].pair_name.equals(marketFragment.sharedPref!!.gettabs("selectedpairs"))) {
                                    marketFragment.fav_pairs[j] = Data(marketFragment.nget_amount_length!!,marketFragment.nget_amount_type!!,marketFragment.nget_currency!!,marketFragment.nget_from_symbol_id!!,marketFragment.nhigh!!,marketFragment.nlastprice!!,marketFragment.nget_liq!!,marketFragment.nget_liqname!!,marketFragment.nlow!!,marketFragment.nget_maker_fee!!,marketFragment.nget_min_amount!!,marketFragment.nget_min_trade_amount!!,marketFragment.npair_name!!,
                                            marketFragment.nget_pairfullname!!,marketFragment.nperchange!!,marketFragment.nget_price_length!!,marketFragment.nget_price_type!!,marketFragment.nget_taker_fee!!,marketFragment.nget_to_symbol_id!!,marketFragment.nvolume!!,marketFragment.nget_light_icon!!,marketFragment.nget_dark_icon!!,marketFragment.nget_from_symbol!!,marketFragment.nget_to_symbol!!,marketFragment.ntype!!,marketFragment.nprice_inr!!,marketFragment.nprice_usd!!,marketFragment.ncompress_volume!!,marketFragment.nto_light_icon!!,marketFragment.nto_darkt_icon!!,marketFragment.nto_fullname!!,"like")
                                    // Page 0 of market_model_item is the favourites page. Wrapping
                                    // fav_pairs in a new MarketModelItem and calling
                                    // notify_adapter hands the updated price to the pager without
                                    // any network request.
                                    marketFragment.market_model_item!!.set(0,
                                        MarketModelItem(0,
                                            marketFragment.fav_pairs)
                                    )
                                    marketFragment.homePager_Adapter!!.notify_adapter(marketFragment.coinlist!!,marketFragment.market_model_item!!)
                                    Log.d("pairInfoSocketzxz", "updated")
                                    // Resetting "apicall" to "empty" stops the next onResume or
                                    // marketresumeCall from treating this change as a reason for a
                                    // full reload.
                                    marketFragment.sharedPref!!.setFav("apicall","empty")
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    interface changecolor{
        fun changepaircolor(value : Int)
    }

    var  changecolorobj : changecolor?= null

    var pair_count =0
    var get_i =0
    var get_j =0
    var total_pair_count =0

    var tabpos: TabInterface? = null

    var commonclass: Commonclass? = null
    /**
     * Created in onCreateView. Every preference read and write in this class goes through it with
     * !!, so lifecycle callbacks and request handlers depend on onCreateView having run first.
     */
    var sharedPref: SharedPreference? = null

    /**
     * Holds the same list object as HomeActivity.allpairs from construction, so the clears and
     * adds in marketzApi show through here. It stops following that list once
     * HomeActivity.allpairs is reassigned, as viewFullVAlue does when it decodes the stored JSON.
     * After that, instantFavUpdate only re-points it while it is empty.
     */
    var get_AllPairs: ArrayList<Data>

    /**
     * Set true by the first market response that arrives. From then on, onResume repeats
     * marketzApi on every resume even when "apicall" is not "load", so returning to the screen
     * refreshes prices.
     */
    var resumeCall: Boolean = false
    /**
     * Created only by loadPager. The adapter_type "1" branches, call_adapter and the favourite
     * updates all call it with !!, so they rely on loadPager having run on the main thread first.
     */
    var homePager_Adapter: HomepagerAdapter? = null
    /**
     * Assigned in onCreateView just before chechDB starts the coroutine that reads it.
     */
    lateinit var database: MarketDatabase
    val pairlist = ArrayList<SamplePair>()

    val cvlist = ArrayList<cvpair>()
    var favpairs: ArrayList<SamplePair>? = null
    var market_pairs: ArrayList<Pairs>? = null
    var info_json: JSONObject? = null
    var getselectedPosition: MarketcoinAdapter.getPosition? = null
    var adapter_type : String?= null
    var checkz:Int= 0
    var pairs = ArrayList<Data>()
    /**
     * The favourites page data. listFavourites rebuilds it from the favourites endpoint,
     * instantFavUpdate adds or removes the selected pair, and pairInfoSocketUpdate replaces one
     * entry. Each time, market_model_item[0] is rebuilt around this same list object.
     */
    var fav_pairs = ArrayList<Data>()

    var pairsList = ArrayList<Datas>()
    var xyzList = ArrayList<Marketresponse>()
    var listcoinz: ArrayList<Datas>? = null

    /**
     * Bound to the Looper of the thread that constructs the fragment. marketzApi's error path
     * posts its delayed retry here, and removeHandler takes it off again.
     */
    var handler: Handler = Handler()
    /**
     * Created on the first failed market request and reused by every later retry, so a single
     * removeCallbacks in removeHandler cancels all the retries still waiting.
     */
    var runnable: Runnable? = null
    /**
     * Built in init with default options. pairInfoSocket replaces it with a websocket-only socket,
     * and onStop disconnects whichever socket is current at that moment.
     */
    var pSocket: Socket

    var userInfo: UserInfo = UserInfo()

    var gson: Gson? = null
    var arr: Array<String>? = null
    var coinnamelist: String? = null

    /**
     * Tab titles. Index 0 is a blank title for the favourites tab, which loadPager marks with the
     * star icon. Each later entry is the currency of the first pair in one response group.
     */
    var coinlist: ArrayList<String>? = null
    /**
     * Pager page data, one MarketModelItem per tab, in the same order as coinlist: index 0 is
     * favourites and index i belongs to title i. deletePairs stores this list, and global reads it
     * back.
     */
    var market_model_item: ArrayList<MarketModelItem> = ArrayList()
    /**
     * Scratch list for the group being parsed. marketzApi and marketzApiOld create a new list for
     * each group, so every MarketModelItem keeps its own rows rather than sharing one list.
     */
    var market_Data: ArrayList<Data>?= ArrayList()
    var update_Data: ArrayList<Data>?= ArrayList()
    var adapterPosition:Int? = null
    /**
     * Last row position reported by getClickPosition; it is set to 0 in onCreateView.
     */
    var arrayPosition:Int? = null
    var pairzlist: ArrayList<String>? = null
    var fav_list: ArrayList<String>? = java.util.ArrayList()
    var marketadpater: MarketcoinAdapter? = null
    var isChange: Boolean = false


    var cur:String=""
    var isFav: Boolean = false

    var dummy=true

    /**
     * Runs at construction, before any view exists. It builds the default socket without
     * connecting it and takes the shared pair-list reference.
     */
    init {

        pSocket = IO.socket(Api.P2P_SOCKETURL)
        get_AllPairs = HomeActivity.allpairs
    }

    /**
     * The pair-picker dialog. onResume and marketresumeCall dismiss it when it is showing, and
     * their try blocks absorb the NullPointerException while it is null. updateFilter searches its
     * rv_search list.
     */
    var dialog: Dialog? = null

    /**
     * The m-prefixed fields below are scratch storage for one response row. They are overwritten
     * for every row and read only to build that row's Data objects and the settabs values for the
     * selected pair.
     */
    var mamount_length:  String? = null

    /**
     * Root view inflated in onCreateView. Every view lookup in this class goes through it with !!.
     */
    var mview: View?=null
    var from_symbol: String? = null
    var mprice_length: String? = null
    var to_symbol: String? = null
    var mamount_type: String? = null
    var mprice_type: String? = null
    var mlastprice: String? = null
    var mprice_inr: String? = null
    var mprice_usd: String? = null
    var mperchange: String? = null
    var mhigh: String? = null
    var mlow: String? = null
    var mvolume: String? = null
    var mcompress_volume: String? = null
    var mfavourite_status: String? = null
    var mfrom_symbol_id: String? = null
    var mto_symbol_id: String? = null
    var mliqname: String? = null
    var mpairfullname: String? = null
    var mmaker_fee: String? = null
    var mtaker_fee: String? = null
    var mmin_amount: String? = null
    var mmin_trade_amount: String? = null
    var mdark_icon: String? = null
    var mlight_icon: String? = null
    var mto_fullname: String? = null
    var mto_darkt_icon: String? = null
    var mto_light_icon: String? = null
    var mliq: String? = null
    var mpair_name: String? = null
    var mcurrency: String? = null


    /**
     * The n-prefixed fields are scratch storage for one stored pair. pairInfoSocketUpdate and
     * instantFavUpdate use them to build a replacement favourite Data; only nlastprice, npair_name
     * and nchangeper are filled from a socket message.
     */
    var nget_from_symbol: String? = null
    var nget_to_symbol: String? = null
    var nget_liq: String? = null
    var nget_from_symbol_id: String? = null
    var nget_to_symbol_id: String? = null
    var nget_pairfullname: String? = null
    var nget_liqname: String? = null
    var nget_taker_fee: String? = null
    var nget_maker_fee: String? = null
    var nget_min_amount: String? = null
    var nget_min_trade_amount: String? = null
    var nget_amount_length: String? = null
    var nget_price_length: String? = null
    var nget_amount_type: String? = null
    var nget_price_type: String? = null
    var npair_name: String? = null
    var nget_dark_icon: String? = null
    var nget_light_icon: String? = null
    var nto_fullname: String? = null
    var nto_darkt_icon: String? = null
    var nto_light_icon: String? = null
    var nget_currency: String? = null

    var nlastprice: String? = null
    var nprice_inr: String? = null
    var nprice_usd: String? = null
    var ntype: String? = null
    var nperchange: String? = null
    var nvolume: String? = null
    var ncompress_volume: String? = null
    var nhigh: String? = null
    var nlow: String? = null
    var nchangeper: String? = null
    var nfavourite_status: String? = null

    var totalamount: String? = null
    var percentage: String? = null

    /**
     * Per-connection token sent as "devicetkn" when pairInfoSocket joins its room. It is
     * regenerated on every call.
     */
    var randomString: String? = null

    var selected_favlist: ArrayList<Pairs>? = null


    /**
     * Returns the static instance, which is the last fragment to run onCreateView. That is not
     * necessarily the fragment this method is called on.
     */
    fun getInstance(): MarketFragment { return instance }

    /**
     * Null until the first request needs it, and set back to null after onDestroy stops it.
     */
    private var volleyQueue: RequestQueue? = null

    // One request queue per fragment, shared by its requests
    private fun sharedQueue(): RequestQueue {
        // The queue is built on the application context rather than the activity. requireContext
        // throws if the fragment is detached at the first call. After onDestroy nulls the field, a
        // later call would build a new queue.
        val queue = volleyQueue ?: Volley.newRequestQueue(requireContext().applicationContext)
        volleyQueue = queue
        return queue
    }

    /**
     * Repeats the refresh steps of onResume without a lifecycle event, for code that holds this
     * fragment. It omits the resumeCall branch, so only an "apicall" of "load" triggers a reload.
     * mview!! means it throws if called before onCreateView.
     */
    fun marketresumeCall() {
        // An "apicall" value of "load" selects the favourites tab and runs a full reload with
        // adapter_type "1". That response then pushes the new lists to the existing adapter and
        // writes "empty" back to the flag.
        if (sharedPref!!.getFav("apicall") == "load") {
            Log.d("onResumeMarket", "marketresumecall")
            val tabLayout = mview!!.findViewById<TabLayout>(R.id.tabz)
            tabLayout.getTabAt(0)!!.select()
            adapter_type = "1"
            marketzApi()
        }
        // Banner status "1" shows the announcement collapsed to one line, with the expand arrow
        // shown and the close icon hidden. Tapping drop_imaj later expands it, and any other
        // status hides the whole banner.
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
        // The contest link is shown only when the trade status is "1". Its click handler in
        // onCreateView routes to the contest or the login screen.
        if (sharedPref!!.getPreferenz("main_announcement_trade_status") == "1") {
            mview!!.findViewById<TextView>(R.id.clickhere).visibility = View.VISIBLE
        } else {
            mview!!.findViewById<TextView>(R.id.clickhere).visibility = View.GONE
        }
        // With no dialog assigned, dialog!! throws and the catch ignores it, so having nothing to
        // close is not an error.
        try {
            if (dialog!!.isShowing) {
                dialog!!.dismiss()
            }
        } catch (e: Exception) {
        }
    }

    override fun onResume() {
        super.onResume()
        // On the first resume after onCreateView, "apicall" is "empty" and resumeCall is false, so
        // no request starts here and chechDB alone handles the initial load. Later resumes reload
        // whenever resumeCall is true.
        if (sharedPref!!.getFav("apicall") == "load") {
            val tabLayout = mview!!.findViewById<TabLayout>(R.id.tabz)
            tabLayout.getTabAt(0)!!.select()
            adapter_type = "1"
            marketzApi()
        } else if (resumeCall) {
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

    /**
     * Sets up the preference, helper and database objects, publishes this fragment as the static
     * instance, starts chechDB and wires the banner, search and contest controls. It must finish
     * before any method that touches sharedPref, mview or database.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        mview = inflater.inflate(R.layout.market_fragment, container, false)
        sharedPref = SharedPreference(context)
        commonclass = Commonclass()
        instance = this
        gson = Gson()
        favpairs = ArrayList()
        coinlist = ArrayList()
        pairzlist = ArrayList()
        selected_favlist = ArrayList()
        update_Data = ArrayList()
        database = MarketDatabase.getInstance(requireActivity())
        // Clearing "apicall" here keeps the first onResume from starting a second reload while
        // chechDB is still loading.
        sharedPref!!.setFav("apicall", "empty")
        arrayPosition = 0
        listcoinz = ArrayList()
        market_pairs = ArrayList()
        // chechDB runs on a background coroutine, so onCreateView returns before any pair data
        // exists. The pager is built later by loadPager.
        chechDB()
        // Only the title and text are set here. The one-line collapse and the arrow icons are set
        // by onResume, which runs after this method.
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

        // The close icon hides the banner for this view and records "closing_status" as "closed"
        // in preferences.
        mview!!.findViewById<ImageView>(R.id.arrowcrossicon).setOnClickListener { view ->
            sharedPref!!.setPreferenz("closing_status", "closed")
            mview!!.findViewById<RelativeLayout>(R.id.announce_cons).visibility = View.GONE
        }
        // Logged-in users keep whatever fiat value is stored. Logged-out users with no stored
        // value get "INR". The display currency defaults to "INR" for everyone when it is empty.
        if (sharedPref!!.getloginstatus("loginstatus") == "true") {
        } else if (sharedPref!!.getFiatstatus("fiatz").isNullOrEmpty()) {
            sharedPref!!.setFiatstatus("fiatz", "INR")
        }
        if (sharedPref!!.getCurrency("currency").isNullOrEmpty()) {
            sharedPref!!.setCurrency("currency", "INR")
        }
        // Expanding shows the full announcement and swaps the arrow for the close icon, the
        // reverse of the collapsed state set on resume.
        mview!!.findViewById<ImageView>(R.id.drop_imaj).setOnClickListener { view ->
            mview!!.findViewById<TextView>(R.id.announcemessage).setSingleLine(false)
            mview!!.findViewById<ImageView>(R.id.drop_imaj).visibility = View.GONE
            mview!!.findViewById<ImageView>(R.id.arrowcrossicon).visibility = View.VISIBLE
        }
        // Setting the text to "" fires onTextChanged with an empty sequence, which the watcher
        // below ignores. The search results panel is therefore neither rebuilt nor hidden here.
        mview!!.findViewById<ImageView>(R.id.cancel).setOnClickListener { view ->
            mview!!.findViewById<EditText>(R.id.searchview_edt).setText("")
            mview!!.findViewById<EditText>(R.id.searchview_edt).visibility = View.GONE
            mview!!.findViewById<ImageView>(R.id.cancel).visibility = View.GONE
        }

        mview!!.findViewById<EditText>(R.id.searchview_edt).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            // Only non-empty text filters. Deleting back to empty leaves the last results on
            // screen.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.isNotEmpty()) {
                    filterall(s)
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })
        // The contest screen opens only when the stored login status is "true"; otherwise the
        // login screen opens.
        mview!!.findViewById<TextView>(R.id.clickhere).setOnClickListener { view ->
            if (sharedPref!!.getloginstatus("loginstatus") == "true") {
                startActivity(Intent(activity, TradeContest::class.java))
            } else {
                startActivity(Intent(activity, LoginActivity::class.java))
            }
        }
        return mview
    }

    /**
     * Links tabs to pages in one direction: choosing a tab moves the pager, broadcasts a TabModel
     * through KBus and saves the tab index. loadPager adds the reverse link, from page swipes to
     * tab selection.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val tab_list = mview!!.findViewById<TabLayout>(R.id.tabz)
        tab_list!!.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {

                mview!!.findViewById<ViewPager>(R.id.markettt_viewpager)!!.currentItem = tab.position
                // The tab text is cast to String. loadPager always sets it from String titles,
                // including the blank favourites title.
                KBus.post(TabModel(tab.position, tab.text as String))
                // The chosen index is stored under "tabselectedposition" through setChart, so it
                // survives after this view is gone.
                sharedPref!!.setChart("tabselectedposition", (tab.position).toString())
            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }


        })

        mview!!.findViewById<ViewPager>(R.id.markettt_viewpager)!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {

            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }

    // Loads the pairs from the API when the local table is empty, otherwise uses the stored pairs.
    fun chechDB() {
        // GlobalScope ties the coroutine to no lifecycle. It runs on a background dispatcher and
        // can outlive the fragment, which is why UI work below is moved back with runOnUiThread
        // and guarded by the activity check.
        GlobalScope.launch {

            val user = database.userDao().all
            // Each stored row is one MarketModelItem page. An empty table means no earlier load
            // reached deletePairs and insertPairs.
            if (user.isEmpty()) {
                // adapter_type "0" makes marketzApi show the loader and build the pager from
                // scratch with loadPager. "1" means global has already built the pager, which then
                // only needs notifying.
                adapter_type = "0";

                // marketzApi shows a dialog and reads the activity, so it is posted to the main
                // thread. When the fragment is already detached, nothing is loaded.
                if (activity != null) {
                    requireActivity().runOnUiThread(Runnable {
                        marketzApi()
                        Log.d("onResumeMarket", "chechDB")
                    })

                }

            } else {
                adapter_type = "1";
                // global is called on the same background coroutine and moves its own UI work to
                // the main thread.
                global()

            }
        }
    }

    /**
     * Pushes the current tab titles and pages to the pager adapter. It needs loadPager to have
     * created the adapter first.
     */
    fun call_adapter() {
        homePager_Adapter!!.notify_adapter(coinlist!!, market_model_item!!)
    }

    /**
     * Adds one tab per title in order, then builds the HomepagerAdapter over the same titles and
     * pages. tabTittleList and data must match in size and order, because tab i shows page i. Tabs
     * are appended to any that already exist.
     */
    fun loadPager(tabTittleList: ArrayList<String>, data: ArrayList<MarketModelItem>) {
        try {


            for (i in 0 until tabTittleList.size) {

                mview!!.findViewById<TabLayout>(R.id.tabz).addTab(mview!!.findViewById<TabLayout>(R.id.tabz).newTab().setText(tabTittleList[i]))

            }

            // Tab 0 is the favourites tab: its title is blank and it is identified only by the
            // star icon.
            mview!!.findViewById<TabLayout>(R.id.tabz).getTabAt(0)!!.setIcon(resources.getDrawable(R.drawable.ic_active_star))
            homePager_Adapter = HomepagerAdapter(childFragmentManager, mview!!.findViewById<TabLayout>(R.id.tabz).tabCount, tabTittleList, data)
            // Keeps every page but the visible one alive. With 5 pages, count_page is 4, so all
            // five page fragments stay created. With one page or none, the limit is 1.
            var count_page: Int = if (homePager_Adapter!!.count > 1) homePager_Adapter!!.count - 1 else 1
            mview!!.findViewById<ViewPager>(R.id.markettt_viewpager).offscreenPageLimit = count_page
            mview!!.findViewById<ViewPager>(R.id.markettt_viewpager).adapter = homePager_Adapter!!
            // Page swipes select the matching tab. Together with the tab listener from
            // onViewCreated, this keeps tabs and pages in step both ways.
            mview!!.findViewById<ViewPager>(R.id.markettt_viewpager).addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(mview!!.findViewById<TabLayout>(R.id.tabz)))
        } catch (e: Exception) {
        }
    }

    /**
     * Replaces the stored pages with the current market_model_item. The delete runs first on one
     * coroutine, and insertPairs then launches a second coroutine that inserts whatever
     * market_model_item holds when it runs.
     */
    fun deletePairs() {
        GlobalScope.launch {
            database.userDao().delAll()
            insertPairs()

        }
    }

    /**
     * Insert failures are swallowed. After deletePairs that leaves the table empty, so the next
     * chechDB loads from the network instead of from storage.
     */
    fun insertPairs() {
        GlobalScope.launch {
            try {
                database.userDao().insertAll(market_model_item!!)

            } catch (e: Exception) {
            }

        }
    }

    /**
     * Fetches the user's favourite pairs and rebuilds fav_pairs from them. marketzApi calls it
     * first, but the two responses arrive independently. If pages already exist when this one
     * arrives, it flags matching pairs and replaces page 0 itself.
     */
    fun listFavourites() {
        var object_request = JSONObject()
        // IsUserId is true only when a login id is stored. Logged-out requests send an empty
        // UserId together with the FCM token, or "" when no token is stored.
        object_request.put("IsUserId", (!sharedPref!!.getID("loginId").isNullOrEmpty()))
        object_request.put("UserId", sharedPref!!.getID("loginId") ?: "")
        object_request.put("FcmToken", sharedPref!!.getfcmToken("fcm") ?: "")
        val jsonBody = object_request.toString()

        // The loader shown here is closed at the start of a non-null success response or in the
        // error listener.
        commonclass!!.loaderViewdd(requireContext())
        // Posts the JSON body and rebuilds the favourite pairs from the response.
        val stringRequest: StringRequest =
                object : StringRequest(Request.Method.POST, Api.LISTFAV, Response.Listener { response ->
                    if (response != null) {
                        try {
                            // The loader is closed before parsing, so a malformed body still
                            // closes it.
                            commonclass!!.clossDialogue(requireContext())
                            var objResponse = JSONObject(response)
                            // When status is false, fav_pairs keeps the favourites from the
                            // previous call.
                            if (objResponse.optBoolean("status")) {
                                var responseArray = objResponse.optJSONArray("favorites")
                                // The clear happens before the loop reads "favorites". If that
                                // array is missing, the length call throws after the clear, the
                                // exception is swallowed, and fav_pairs ends up empty.
                                fav_pairs.clear()
                                for (i in 0 until responseArray.length()) {

                                    mcurrency = responseArray.optJSONObject(i).optString("currency")
                                    mpair_name = responseArray.optJSONObject(i).optString("pair_name")

                                    // Fields this endpoint does not send are set to "" rather than
                                    // left over from the previous row, because every Data argument
                                    // is passed with !!.
                                    mto_symbol_id = ""
                                    mfrom_symbol_id = ""
                                    mtaker_fee = ""
                                    mmaker_fee = ""
                                    mmin_trade_amount = ""
                                    mmin_amount = ""
                                    mamount_type = ""
                                    mprice_type = ""

                                    mamount_length = responseArray.optJSONObject(i).optString("amount_length")
                                    mprice_length = responseArray.optJSONObject(i).optString("price_length")


                                    mliq = responseArray.optJSONObject(i).optString("liq")
                                    mliqname = responseArray.optJSONObject(i).optString("liqname")
                                    mpairfullname = responseArray.optJSONObject(i).optString("name")


                                    mvolume = responseArray.optJSONObject(i).optString("volume")
                                    mhigh = responseArray.optJSONObject(i).optString("high")
                                    mlow = responseArray.optJSONObject(i).optString("low")
                                    mperchange = responseArray.optJSONObject(i).optString("change")
                                    mlastprice = responseArray.optJSONObject(i).optString("price")

                                    // The same "imgurl" value serves as both the dark and the
                                    // light icon.
                                    mdark_icon = responseArray.optJSONObject(i).optString("imgurl")
                                    mlight_icon = responseArray.optJSONObject(i).optString("imgurl")
                                    mto_light_icon = ""
                                    mto_darkt_icon = ""


                                    mprice_inr = responseArray.optJSONObject(i).optString("price_inr")
                                    mprice_usd = responseArray.optJSONObject(i).optString("price_usd")
                                    mcompress_volume = responseArray.optJSONObject(i).optString("compress_volume")


                                    // "seccurr" is stored as from_symbol and "fircurr" as
                                    // to_symbol. marketzApi maps them the same way, so favourite
                                    // rows and market rows built from the two endpoints carry the
                                    // same symbols.
                                    from_symbol = responseArray.optJSONObject(i).optString("seccurr")
                                    to_symbol = responseArray.optJSONObject(i).optString("fircurr")



                                    mto_fullname = ""
                                    // Every row from this endpoint is a favourite, so its status
                                    // is forced to "like" whatever the server sent.
                                    mfavourite_status = "like"



                                    // The empty string fills the slot that pairInfoSocketUpdate
                                    // and instantFavUpdate fill with the pair's type.
                                    fav_pairs.add(Data(mamount_length!!, mamount_type!!, mcurrency!!, mfrom_symbol_id!!, mhigh!!,
                                            mlastprice!!, mliq!!, mliqname!!, mlow!!, mmaker_fee!!, mmin_amount!!, mmin_trade_amount!!, mpair_name!!, mpairfullname!!, mperchange!!,
                                            mprice_length!!, mprice_type!!, mtaker_fee!!, mto_symbol_id!!, mvolume!!, mdark_icon!!, mlight_icon!!, from_symbol!!, to_symbol!!, "", mprice_inr!!, mprice_usd!!
                                            , mcompress_volume!!, mto_light_icon!!, mto_darkt_icon!!, mto_fullname!!, mfavourite_status!!))


                                }
                                // When the market list is already shown, mark its favourites and refresh the pages
                                if (homePager_Adapter != null && market_model_item.isNotEmpty()) {
                                    // The names go into a set for lookup. Pages are scanned from
                                    // index 1 because index 0 is the favourites page being
                                    // replaced.
                                    val favNames = HashSet<String>()
                                    for (f in fav_pairs) favNames.add(f.pair_name)
                                    for (p in 1 until market_model_item.size) {
                                        for (d in market_model_item[p].data) {
                                            // Only sets "like" and never clears it. A pair that
                                            // has left the favourites keeps "like" on its market
                                            // page until marketzApi rebuilds the pages.
                                            if (favNames.contains(d.pair_name)) d.favourite_status = "like"
                                        }
                                    }
                                    market_model_item.set(0, MarketModelItem(0, fav_pairs))
                                    homePager_Adapter!!.notify_adapter(coinlist!!, market_model_item)
                                }

                            }
                        } catch (e: Exception) {

                        }
                    }

                }, Response.ErrorListener {

                    // On failure the loader is closed and a short toast is shown. fav_pairs and
                    // the pages are left unchanged.
                    commonclass!!.clossDialogue(requireContext())
                    Toast.makeText(requireContext(), "Connection in progress", Toast.LENGTH_SHORT).show()

                }) {
                    override fun getBodyContentType(): String {
                        return "application/json; charset=utf-8"
                    }

                    // The JSON body built above is sent as UTF-8 bytes, with the matching content
                    // type from getBodyContentType.
                    override fun getBody(): ByteArray {
                        return jsonBody.toByteArray(Charsets.UTF_8)
                    }
                }
        // The retry policy starts from a 0 ms timeout and uses Volley's default retry count and
        // backoff multiplier.
        stringRequest.setRetryPolicy(DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
        var requestQueue = sharedQueue()
        requestQueue.add(stringRequest)

    }

    /**
     * Loads every market group and rebuilds the tab titles, the page data, the global pair list
     * and the stored details of the selected pair. When fav_pairs is used to flag this response,
     * it holds whatever listFavourites has filled in by then, because listFavourites runs as a
     * separate request.
     */
    fun marketzApi(){
            listFavourites()

        try
        {
            // The loader is shown only on the first load, when adapter_type is "0" and no pager
            // exists yet.
            if(adapter_type=="0")
            {
                commonclass!!.loaderViewdd(requireActivity())
            }

            val statsreq = JSONObject()
            // A logged-out user sends an empty user_id, and a missing FCM token is sent as "".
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
                            val jsonObject = JSONObject(response)
                            val jsonArray = jsonObject.optJSONArray("alldata")
                            // coinlist is reset to a single blank title for the favourites page
                            // before the groups add theirs.
                            coinlist!!.clear()
                            coinlist!!.add(0,"")
                            market_model_item!!.clear()
                            // Clearing the global list also empties get_AllPairs while the two
                            // share the same list object.
                            HomeActivity.allpairs.clear()
                            // Each element of "alldata" becomes one tab, titled with the currency
                            // of its first pair. With two groups, coinlist ends as "" followed by
                            // the two currencies.
                            for (j in 0 until jsonArray!!.length()) {
                                market_Data = ArrayList<Data>()
                                val dataJSONArray = jsonArray.optJSONObject(j).optJSONArray("data")!!
                                val currency=dataJSONArray.optJSONObject(0).optString("currency")
                                coinlist!!.add(currency)
                                for (k in 0 until dataJSONArray.length()) {
                                    mcurrency = dataJSONArray.optJSONObject(k).optString("currency")
                                    mpair_name = dataJSONArray.optJSONObject(k).optString("pair_name")
                                    mto_symbol_id = ""
                                    // from_symbol_id takes the same "seccurr" value as
                                    // from_symbol, so updateFilter's match on from_symbol_id
                                    // searches that value. to_symbol_id stays "".
                                    mfrom_symbol_id = dataJSONArray.optJSONObject(k).optString("seccurr")
                                    mtaker_fee = ""
                                    mmaker_fee = ""
                                    mmin_trade_amount = ""
                                    mmin_amount = ""
                                    mamount_type = ""
                                    mprice_type = ""
                                    // Lengths come as strings straight from the response. The
                                    // selected pair's price_length and amount_length are stored in
                                    // preferences further down.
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
                                    mlight_icon =
                                        dataJSONArray.optJSONObject(k).optString("imgurl")
                                    // The "toimgurl" value serves as both to-icons, just as
                                    // "imgurl" serves as both from-icons.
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
                                    // The page copy and the HomeActivity.allpairs copy are two
                                    // separate Data objects built from the same fields. Setting
                                    // favourite_status on the page copy below does not change the
                                    // global copy.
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





                                    // With no pair selected yet, the first pair of the first tab becomes the selection
                                    if(sharedPref!!.gettabs("selectedpairs").isNullOrEmpty())
                                    {
                                        // Once the first pair of group 0 has been stored,
                                        // "selectedpairs" is no longer empty, so every later row
                                        // skips this block.
                                        if(j==0)
                                        {
                                            sharedPref!!.settabs("selectedpairs",mpair_name!!)
                                        }
                                        // The row just chosen has its details written here and
                                        // then again by the block below, since it also matches the
                                        // saved selection.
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

                                    // Refreshes the stored details of the selected pair on every
                                    // response, so readers of these keys get current price,
                                    // change, high, low and volume. This endpoint leaves
                                    // mmaker_fee, mtaker_fee and mmin_trade_amount blank, so those
                                    // keys are stored as "".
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
                                // If the favourites response has not arrived yet, this uses the
                                // favourites from the previous call, or an empty list on the first
                                // one.
                                for (o: Data in fav_pairs!!) {
                                    mapIds.put(o.pair_name, o)
                                }

                                // Only adds "like". Rows not in fav_pairs keep the
                                // favourite_status the server sent.
                                for (o1: Data in market_Data!!) {
                                    val o2: Data? = mapIds[o1.pair_name]


                                    if (o2 != null) {
                                        o1.favourite_status = "like"

                                    }
                                }
                                // One page per group, appended in response order, so page j+1
                                // lines up with coinlist entry j+1 once favourites take index 0.
                                market_model_item!!.add(MarketModelItem(0, market_Data!!))
                            }
                            // The count includes the blank favourites title: two groups store "3".
                            // global reads it back to decide how many stored rows supply titles.
                            sharedPref!!.setChart("market_Tabz_count",""+coinlist!!.size)

                            // The global list is saved as JSON under "allpairs_listz".
                            // viewFullVAlue decodes it back into HomeActivity.allpairs.
                            val jsonData_spinner_topfavouritespairs = gson!!.toJson(HomeActivity.allpairs)
                            sharedPref!!.setChart("allpairs_listz",jsonData_spinner_topfavouritespairs)

                            // Favourites are inserted at index 0 only after all groups are added,
                            // so page i lines up with title i.
                            market_model_item!!.add(0, MarketModelItem(0, fav_pairs!!))
                            // The stored rows are replaced with the new pages, favourites row
                            // included, so the next cold start shows this data through global.
                            deletePairs()

                                if(adapter_type=="0")
                                {
                                    commonclass!!.clossDialogue(requireActivity())
                                }

                                // With "apicall" set to "load", the new lists are passed to the
                                // adapter and the flag is reset. Otherwise only
                                // notifyDataSetChanged is called, without passing the lists again.
                                // Because this branch is checked before the "0" branch, the first
                                // load builds the pager below but does not also notify it.
                                if(adapter_type!! =="1")
                                {
                                    if (sharedPref!!.getFav("apicall") == "load") {

                                        homePager_Adapter!!.notify_adapter(coinlist!!,market_model_item!!)
                                        sharedPref!!.setFav("apicall","empty")
                                    } else {

                                        homePager_Adapter!!.notifyDataSetChanged()

                                    }
                                }

                                // The first load builds the pager and switches adapter_type to
                                // "1", so every later response only notifies the adapter.
                                if(adapter_type!! =="0")
                                {
                                    loadPager(coinlist!!, market_model_item!!)
                                    adapter_type="1"
                                }
                    },
                    Response.ErrorListener { error ->
                        // Request the market list again five seconds after a failure; each retry
                        // posts the same runnable, so onDestroy drops every one still waiting
                        try {
                            runnable = runnable ?: Runnable { marketzApi() }
                            // The retry fires 5000 ms later on handler. Another failure posts the
                            // same runnable again, so retries continue at that pace until a
                            // response arrives or removeHandler runs.
                            handler.postDelayed(runnable!!, 5000)
                        }
                        catch (e: Exception)
                        {
                        }
                        // The first-load loader is closed on failure, but the retry above stays
                        // scheduled.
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

                // Every request carries kb-type "android". kb-token is added only when
                // "an_jt_status" is "1". It is built by Commonclass.getJToken from the stored
                // "an_ex_t" value parsed as an Int, or from 50000 when that value is empty. A null
                // "an_jt_status" or a non-numeric "an_ex_t" throws while the headers are built.
                @Throws(AuthFailureError::class)
                override fun getHeaders(): Map<String, String> {
                    val params: MutableMap<String, String> = HashMap()
                    if (sharedPref!!.getPreferenz("an_jt_status")!!.length > 0)
                    {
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
                            params["kb-type"] = "android"
                        }
                    } else {
                        params["kb-type"] = "android"
                    }
                    return params
                }
            }
            // Starting from 0 ms, the timeout stays 0 for the single retry whatever the
            // multiplier, because the backoff adds the current timeout times the multiplier.
            stringRequest.setRetryPolicy(
                    DefaultRetryPolicy(
                            0,
                            1,
                            1.0f
                    )
            )
            // The fragment's shared queue is used on every call.
            val mRequestQueue = sharedQueue()
            // The queue's cache is emptied right before the request is queued, so the request
            // starts with no entry left from an earlier call, even though it is itself marked
            // cacheable.
            mRequestQueue.cache.clear()
            // Connection and server errors are also retried, using the one retry allowed by the
            // policy above, before the error listener schedules its delayed retry.
            stringRequest.setShouldRetryConnectionErrors(true)
            stringRequest.setShouldRetryServerErrors(true)
            stringRequest.setShouldCache(true)
            mRequestQueue.add(stringRequest)
        }
        catch (e: Exception)
        {
        }
    }

    /**
     * Loads the same market endpoint as marketzApi but reads a wider row format (symbol ids, fees,
     * minimums, types, full names). It builds fav_pairs from rows whose favourite_status is "like"
     * instead of calling listFavourites. It uses the app-wide queue from Appclass, and on error it
     * calls marketzApi at once.
     */
    fun marketzApiOld() {
        try {
            if (adapter_type == "0") {
                    commonclass!!.loaderViewdd(requireActivity())
            }

            val jsonBody: JSONObject = JSONObject()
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
                    // All parsing is inside a try. A malformed response leaves coinlist,
                    // market_model_item and fav_pairs partly rebuilt and skips the adapter update
                    // and the stored JSON.
                    try {
                        val result = JSONObject(response)
                        val dashboardobject = result.optJSONArray("alldata")

                        coinlist!!.clear()
                        coinlist!!.add(0, "")

                        market_model_item!!.clear()
                        // fav_pairs is cleared and refilled from the liked rows of this response,
                        // replacing whatever listFavourites last loaded.
                        fav_pairs.clear()
                        HomeActivity.allpairs.clear()

                        for (y: Int in 0 until dashboardobject!!.length()) {
                            market_Data = ArrayList()

                            val pairsobject = dashboardobject.optJSONObject(y)
                                .optJSONArray("data")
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
                                // Percentage and price come from "perchange" and "lastprice" here,
                                // whereas marketzApi reads "change" and "price".
                                mperchange = jsonobject.optString("perchange")
                                mlastprice = jsonobject.optString("lastprice")
                                // The key names are crossed with the field names: the from-icons
                                // read the "to_" keys and the to-icons read the "from_" keys.
                                // Below, from_symbol reads "to_symbol" and to_symbol reads
                                // "from_symbol".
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

                                // Liked rows are copied into fav_pairs in response order, so the
                                // favourites page follows the group order of the response.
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

                                // Here the fees and minimum trade amount come from the response,
                                // so the stored keys get real values rather than "".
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
                            market_model_item!!.add(MarketModelItem(0, market_Data!!))
                        }


                        sharedPref!!.setChart("market_Tabz_count", coinlist!!.size.toString())
                        // Favourites are inserted at index 0 after all groups, as in marketzApi.
                        // Here the JSON of the global list is saved only after the adapter update
                        // below.
                        market_model_item!!.add(0, MarketModelItem(0, fav_pairs))
                        deletePairs()

                        if (adapter_type == "0") {
                                commonclass!!.clossDialogue(requireActivity())
                        }
                        if (adapter_type!! == "1") {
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

                        val jsonlist = gson!!.toJson(HomeActivity.allpairs)
                        sharedPref!!.setChart("allpairs_listz", jsonlist)
                    } catch (e: java.lang.Exception) {
                    }
                },
                Response.ErrorListener { error ->
                    try {
                        // A failure triggers marketzApi immediately, with no delay.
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
                // Same header rule as marketzApi. The empty and "1" checks on "an_jt_status" are
                // merged into one condition.
                @Throws(AuthFailureError::class)
                override fun getHeaders(): Map<String, String> {
                    val headers: MutableMap<String, String> = HashMap()
                    if (sharedPref!!.getPreferenz("an_jt_status")!!.isNotEmpty() && sharedPref!!.getPreferenz(
                            "an_jt_status"
                        )!! == "1"
                    ) {
                        if (sharedPref!!.getPreferenz("an_ex_t").isNullOrEmpty()) {
                            headers["kb-token"] = commonclass!!.getJToken(50000)
                            headers["kb-type"] = "android"
                        } else {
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
                    return requestBody.toByteArray(Charsets.UTF_8)
                }

                override fun getBodyContentType(): String {
                    return "application/json; charset=utf-8"
                }
            }
            stringRequest.retryPolicy = DefaultRetryPolicy(
                0,
                1,
                1f
            )
            // The app's shared request queue (Appclass.queue); its cache is cleared before this
            // request is added.
            val requestQueue = Appclass.queue(context)
            requestQueue.cache.clear()
            stringRequest.setShouldRetryConnectionErrors(true)
            stringRequest.setShouldRetryServerErrors(true)
            stringRequest.setShouldCache(true)
            requestQueue.add(stringRequest)
        } catch (e: Exception) {
        }
    }

    /**
     * Called from MarketPairsAdapter when a pair row is chosen. It closes dialog if it is showing.
     */
    override fun onDialogClose() {
        if (dialog!!.isShowing) {
            dialog!!.dismiss()
        }
    }

    /**
     * Records the tapped row position reported by MarketcoinAdapter and clears isFav.
     */
    override fun getClickPosition(position: Int, view: View) {
        isFav = false
        arrayPosition = position
    }

    /**
     * Restores the pager from stored pages on a background coroutine, then requests fresh data.
     * market_model_item receives every stored row, with row 0 being the favourites page saved by
     * deletePairs. coinlist is rebuilt as a blank title plus the first pair's currency of each
     * stored page.
     */
    fun global() {

        GlobalScope.launch {
            try {
                market_model_item!!.addAll(database.userDao().all)
                coinlist!!.add(0, "")
                val count = sharedPref!!.getChart("market_Tabz_count")
                // A stored count of "3" gives x = 1 and 2, reading rows 1 and 2. A currency
                // already in coinlist is not added twice. A missing count, or one larger than the
                // stored rows, throws into the outer catch, which wipes both lists and the table
                // so the next launch loads from the network.
                for (x in 1 until Integer.parseInt(count!!)) {
                    if (!coinlist!!.contains(database.userDao().all.get(x).data.get(0).currency)) {
                        coinlist!!.add(database.userDao().all.get(x).data.get(0).currency)
                    }
                }
                try {
                    // requireActivity throws when the fragment is detached. The lists and stored
                    // rows are then wiped, and marketzApi is not called.
                    requireActivity().runOnUiThread {
                        // loadPager and the marketzApi call below are posted to the main thread in
                        // that order. The pager therefore exists before the adapter_type "1"
                        // response tries to notify it.
                        loadPager(coinlist!!, market_model_item!!)
                    }

                } catch (e: Exception) {
                    coinlist!!.clear()
                    market_model_item!!.clear()
                    database.userDao().delAll()
                }
                activity?.runOnUiThread {
                    marketzApi()
                    Log.d("onResumeMarket", "global")
                }
            } catch (e: Exception) {
                coinlist!!.clear()
                market_model_item!!.clear()
                database.userDao().delAll()
            }
        }

    }

    /**
     * Cancels the pending market retry, if one was ever created. Any exception is ignored.
     */
    fun removeHandler() {
        try {
            runnable?.let { handler.removeCallbacks(it) }
        } catch (e: Exception) {
        }
    }

    override fun onPause() {
        super.onPause()
        try {
            if (market_model_item!!.isEmpty()) {
            }
        } catch (e: java.lang.Exception) {
        }
    }

    /**
     * Disconnects the current socket whenever the screen stops.
     */
    override fun onStop() {
        super.onStop()
        try {
            pSocket?.disconnect()
        } catch (e: Exception) {

        }
    }

    /**
     * Stops the fragment's request queue so its pending requests are dropped, cancels the retry
     * runnable and removes all tabs. It also clears Glide's disk cache on a background coroutine,
     * since Glide requires that call off the main thread.
     */
    override fun onDestroy() {
        System.gc()
        super.onDestroy()
        volleyQueue?.stop()
        // With the field nulled, a later sharedQueue call would build a new queue rather than use
        // the stopped one.
        volleyQueue = null
        removeHandler()
        try {
            mview!!.findViewById<TabLayout>(R.id.tabz).removeAllTabs()
            context?.applicationContext?.let { appContext ->
                GlobalScope.launch {
                    try {
                        Glide.get(appContext).clearDiskCache()
                    } catch (e: Exception) {
                    }
                }
            }
        } catch (e: java.lang.Exception) {
        }

    }

    override fun onStart() {
        super.onStart()

        try {
            pSocket!!.connected()
        } catch (e: java.lang.Exception) {
        }
    }

    /**
     * Replaces HomeActivity.allpairs with the list decoded from "allpairs_listz" and appends it to
     * list, then binds list to rv_search in the fragment's view. Typing in searchView re-filters
     * through updateFilter inside dialog, which must already be set when the first key is typed.
     */
    fun viewFullVAlue(list: ArrayList<Data>) {

        if (!sharedPref!!.getChart("allpairs_listz").isNullOrEmpty()) {
            val type = object : TypeToken<ArrayList<Data>>() {}.type
            // The TypeToken keeps the generic element type, so Gson builds Data objects rather
            // than maps. The new list is a different object, so get_AllPairs keeps pointing at the
            // previous one.
            HomeActivity.allpairs = gson!!.fromJson(sharedPref!!.getChart("allpairs_listz")!!, type)
            if (HomeActivity.allpairs.size > 0) {
                list.addAll(HomeActivity.allpairs)
            }
        }

        val layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        // The back arrow hides the search panel but leaves its adapter and text as they were.
        view!!.findViewById<ImageView>(R.id.img_back).setOnClickListener {
            view!!.findViewById<View>(R.id.search_include).visibility = View.GONE
        }

        view!!.findViewById<RecyclerView>(R.id.rv_search).layoutManager = layoutManager

        val adapter = MarketPairsAdapter(list, this, requireContext(), "MarketFragment")
        view!!.findViewById<RecyclerView>(R.id.rv_search).adapter = adapter
        view!!.findViewById<EditText>(R.id.searchView).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                updateFilter(charSequence.toString(), dialog!!)
            }

            override fun afterTextChanged(editable: Editable) {}
        })
    }

    // Search box of the market list: the pairs whose name starts with the text, shown in the search panel
    fun filterall(s: CharSequence) {
        val item_list = ArrayList<Data>()
        for (list in HomeActivity.allpairs) {
            // Case-insensitive prefix match in the default locale on pair_name or pairfullname:
            // typing "et" or "ET" finds a pair_name starting "ETH". A match in the middle of the
            // name is not found.
            if (list.pair_name.lowercase(Locale.getDefault()).startsWith(s.toString().lowercase(Locale.getDefault())) || list.pairfullname.lowercase(Locale.getDefault()).startsWith(s.toString().lowercase(Locale.getDefault()))) {
                item_list.add(list)
            }
        }
        // Shows the search panel and builds a new adapter on every keystroke, with the results in
        // HomeActivity.allpairs order.
        mview!!.findViewById<View>(R.id.search_include).visibility = View.VISIBLE
        mview!!.findViewById<RecyclerView>(R.id.rv_search).layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        mview!!.findViewById<RecyclerView>(R.id.rv_search).adapter = MarketPairsAdapter(item_list, this, requireContext(), "MarketFragment")
    }

    /**
     * Filters HomeActivity.allpairs for the dialog list. Empty content keeps every pair. Otherwise
     * a case-insensitive prefix match runs on from_symbol_id, pair_name or to_symbol_id. Rows
     * built by marketzApi have to_symbol_id "", which never matches non-empty content.
     */
    fun updateFilter(content: String, dialog: Dialog) {

        val item_list = ArrayList<Data>()
        for (list in HomeActivity.allpairs) {
            if (content != "") {
                if (list.from_symbol_id.lowercase(Locale.getDefault()).startsWith(content.lowercase(Locale.getDefault())) || list.pair_name.lowercase(Locale.getDefault()).startsWith(content.lowercase(Locale.getDefault())) || list.to_symbol_id.lowercase(Locale.getDefault()).startsWith(content.lowercase(Locale.getDefault()))) {
                    item_list.add(list)
                }
            } else {
                item_list.add(list)
            }
        }
        // The dialog's own rv_search is searched, not the fragment's, so this only works on a
        // dialog whose layout contains that id.
        dialog.findViewById<RecyclerView>(R.id.rv_search).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        val adapter = MarketPairsAdapter(item_list, this, requireContext(), "MarketFragment")
        Log.d("123viewFullVAluez", "MarketFragment")
        dialog.findViewById<RecyclerView>(R.id.rv_search).adapter = adapter
    }

    /**
     * Applies a favourite toggle for the selected pair to page 0 without a network call. When
     * "favz_status" is "like", the stored pair is copied into fav_pairs with status "like";
     * otherwise the first favourite with that name is removed. In both cases page 0 is rebuilt and
     * the adapter notified.
     */
    fun instantFavUpdate() {
        try {
            // An empty reference, such as one cleared by a reload, is pointed back at the current
            // global list before searching.
            if (get_AllPairs.isEmpty()) {
                get_AllPairs = HomeActivity.allpairs
            }
            for (i in 0 until get_AllPairs!!.size) {
                // A null "selectedpairs" throws here, and the outer catch ends the update with
                // nothing changed.
                if (sharedPref!!.gettabs("selectedpairs")!!
                        .equals(get_AllPairs!![i].pair_name)
                ) {
                    if (sharedPref!!.getFav("favz_status").equals("like")) {
                        nget_price_length = get_AllPairs!![i].price_length
                        nget_amount_length = get_AllPairs!![i].amount_length
                        nget_amount_type = get_AllPairs!![i].amount_type
                        nget_currency = get_AllPairs!![i].currency
                        nget_from_symbol_id = get_AllPairs!![i].from_symbol_id
                        nget_liq = get_AllPairs!![i].liq
                        nget_liqname = get_AllPairs!![i].liqname
                        nget_maker_fee = get_AllPairs!![i].maker_fee
                        nget_min_amount = get_AllPairs!![i].min_amount
                        nget_min_trade_amount = get_AllPairs!![i].min_trade_amount
                        nget_pairfullname = get_AllPairs!![i].pairfullname
                        nlastprice = get_AllPairs!![i].lastprice
                        nget_price_type = get_AllPairs!![i].price_type
                        nget_taker_fee = get_AllPairs!![i].taker_fee
                        nget_to_symbol_id = get_AllPairs!![i].to_symbol_id
                        nget_light_icon = get_AllPairs!![i].light_icon
                        nget_dark_icon = get_AllPairs!![i].dark_icon
                        nget_from_symbol = get_AllPairs!![i].from_symbol
                        nget_to_symbol = get_AllPairs!![i].to_symbol
                        nprice_inr = get_AllPairs!![i].price_inr
                        nprice_usd = get_AllPairs!![i].price_usd
                        ncompress_volume = get_AllPairs!![i].compress_volume
                        nto_light_icon = get_AllPairs!![i].to_light_icon
                        nto_darkt_icon = get_AllPairs!![i].to_darkt_icon
                        nto_fullname = get_AllPairs!![i].to_fullname
                        ntype = get_AllPairs!![i].type
                        nhigh = get_AllPairs!![i].high
                        nlow = get_AllPairs!![i].low
                        nvolume = get_AllPairs!![i].volume
                        nperchange = get_AllPairs!![i].perchange
                        nfavourite_status = get_AllPairs!![i].favourite_status
                        // A null stored field fails the !! here, and the return leaves page 0 and
                        // the adapter untouched.
                        try {
                            fav_pairs.add(
                                Data(
                                    nget_amount_length!!,
                                    nget_amount_type!!,
                                    nget_currency!!,
                                    nget_from_symbol_id!!,
                                    nhigh!!,
                                    nlastprice!!,
                                    nget_liq!!,
                                    nget_liqname!!,
                                    nlow!!,
                                    nget_maker_fee!!,
                                    nget_min_amount!!,
                                    nget_min_trade_amount!!,
                                    sharedPref!!.gettabs("selectedpairs")!!,
                                    nget_pairfullname!!,
                                    nperchange!!,
                                    nget_price_length!!,
                                    nget_price_type!!,
                                    nget_taker_fee!!,
                                    nget_to_symbol_id!!,
                                    nvolume!!,
                                    nget_light_icon!!,
                                    nget_dark_icon!!,
                                    nget_from_symbol!!,
                                    nget_to_symbol!!,
                                    ntype!!,
                                    nprice_inr!!,
                                    nprice_usd!!,
                                    ncompress_volume!!,
                                    nto_light_icon!!,
                                    nto_darkt_icon!!,
                                    nto_fullname!!,
                                    "like"
                                )
                            )
                        } catch (e: Exception) {
                            return
                        }
                        market_model_item.set(
                            0, MarketModelItem(
                                0,
                                fav_pairs
                            )
                        )
                        homePager_Adapter!!.notify_adapter(
                            coinlist!!, market_model_item
                        )
                        // Stops at the first stored pair with the selected name, so a single
                        // favourite is added per call.
                        break
                    } else {
                        // Only the first favourite with the selected name is removed. When none
                        // matches, page 0 is still rebuilt and the adapter notified.
                        for (j in 0 until fav_pairs!!.size) {
                            if (fav_pairs!![j].pair_name!!.equals(
                                    sharedPref!!.gettabs("selectedpairs")
                                )
                            ) {
                                fav_pairs!!.removeAt(j)
                                break
                            }
                        }
                        market_model_item.set(
                            0, MarketModelItem(
                                0,
                                fav_pairs
                            )
                        )
                        homePager_Adapter!!.notify_adapter(
                            coinlist!!, market_model_item
                        )
                    }
                }
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Opens a websocket-only Socket.IO connection that retries up to 5 times, joins the room for
     * the selected pair, and routes every "getpairinfo" message to pairInfoSocketUpdate. A failure
     * anywhere, such as no stored selection, is swallowed.
     */
    private fun pairInfoSocket() {
        try {
            val options = IO.Options()
            options.reconnection = true
            options.reconnectionAttempts = 5
            options.transports = arrayOf("websocket")

            // random 18-character token identifying this client in the room
            val charPool: List<Char> = ('a'..'z') + ('A'..'Z') + ('0'..'9')
            randomString = (1..18)
                .map { kotlin.random.Random.nextInt(0, charPool.size) }
                .map(charPool::get)
                .joinToString("");
            // The socket built here replaces the one from init, and it is the one onStop later
            // disconnects.
            pSocket = IO.socket(Api.P2P_SOCKETURL, options);
            pSocket.connect()
            info_json = JSONObject()

            // The room key is the selected pair with every "/" replaced by "_": "A/B" becomes
            // "A_B".
            info_json!!
                .put(
                    "datakey",
                    sharedPref!!.gettabs("selectedpairs")!!.replace("/", "_")
                )
            info_json!!.put(
                "devicetkn",
                randomString
            )
            info_json!!.put(
                "from",
                "android"
            )
            if (pSocket != null) {

                pSocket.emit(
                    "connectroom",
                    info_json!!
                )
            }
            // Messages that arrive after the fragment has left its activity are dropped by the
            // activity check.
            pSocket.on(
                "getpairinfo"
            ) { objects ->

                if (activity != null)
                    // pairInfoSocketUpdate is run on the main thread because socket callbacks do
                    // not arrive there.
                    requireActivity().runOnUiThread {
                        pairInfoSocketUpdate(objects, this)
                    }
            }
        } catch (e: Exception) {

        }
    }
}
