/*
 * Shows one market tab's trading pairs in a RecyclerView and keeps their prices current from
 * "ticker24hourbin" socket events sent through the host HomeActivity. The constructor supplies a
 * MarketModelItem, and onCreate copies its data into pairs, market_data and filterpairs.
 * onCreateView wires the column headers, the search box and its cancel button. Each header tap
 * flips a direction flag, sorts through sortData and stores the choice in SharedPreference, and
 * onResume reads that choice back to sort again. Each ticker event replaces the matching entry of
 * pairs, refreshes the adapter and reposts a TickerModel on KBus. onDestroy leaves KBus and
 * removes the stored ticker listener.
 */
package com.application.koinbazar.ui.markettrades

import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cafe.adriel.kbus.KBus
import com.application.koinbazar.R
import com.application.koinbazar.Adapter.HomepagerAdapter
import com.application.koinbazar.Adapter.MarketPairsAdapter
import com.application.koinbazar.controller.BaseFragment
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.controller.TabInterface
import com.application.koinbazar.model.Data
import com.application.koinbazar.model.Dataa
import com.application.koinbazar.model.Datas
import com.application.koinbazar.model.MarketModelItem
import com.application.koinbazar.model.Pairs
import com.application.koinbazar.model.SamplePair
import com.application.koinbazar.model.TabModel
import com.application.koinbazar.model.TickerModel
import com.application.koinbazar.model.UserInfo
import com.application.koinbazar.ui.HomeActivity
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.socket.emitter.Emitter
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.lang.reflect.Type
import java.util.Locale

/**
 * marketdata seeds the lists and bounds the ticker loop, and no becomes position. A position of 0
 * makes onViewStateRestored show fav_pairs while the socket is marked connected. The two listener
 * interfaces are met with empty bodies.
 */
class TestFragment(
    val marketdata: MarketModelItem,
    val no: Int,
    val tabcountlistz: ArrayList<String>
) : BaseFragment(), MarketPairsAdapter.OnDialogCloseListener,
    TabInterface {
    /**
     * Replaced by a new adapter each time loadBuyData, loadData or updateFilter runs. The header
     * handlers, sortData and onResume dereference it with !!, so one of those builders must have
     * run before a tap or a resume.
     */
    var pairz_Adapter: MarketPairsAdapter? = null
    /** The "ticker24hourbin" listener marketSocketz added to the host's roomSocket; onDestroy removes it. */
    var tickerListener: Emitter.Listener? = null
    /**
     * Created in onCreate and used only to decode the stored favourites list.
     */
    var gson: Gson? = null
    /**
     * Compared with "connected" in onViewStateRestored to choose between the favourites list and
     * pairs.
     */
    var check_socket: String? = null

    var homepagerAdapter: HomepagerAdapter? = null
    var mview: View? = null
    /**
     * Set from TabModel.pos by the KBus subscriber registered in getTabPosition().
     */
    var selectpozition: Int? = 0
    val pairlist: ArrayList<SamplePair> = ArrayList()

    var marketJson: JSONObject? = null
    var info_json: JSONObject? = null
    /**
     * Each of these three flags holds the current direction of one header: isChange for the market
     * column, isChangePer for change percent, isChangePrice for price. A tap flips the flag, and
     * the flag picks the sortData code. The new value is stored as "true" or "false" under a key
     * of the same name.
     */
    var isChange = false
    var isChangePer = false
    var isChangePrice = false
    /**
     * Copied from no in onCreate. A value of 0 selects fav_pairs in onViewStateRestored when the
     * socket is connected.
     */
    var position: Int = 0
    /**
     * Holds marketdata. The size of its data list bounds the index loop in both ticker handlers.
     */
    var data: MarketModelItem? = null
    var sharedPref: SharedPreference? = null
    var loader: Commonclass? = null
    /**
     * Working list that the adapter shows and the ticker handlers patch in place, one index at a
     * time. setScrollPosition replaces the reference with the caller's list.
     */
    var pairs: ArrayList<Data> = ArrayList()
    var pairz: ArrayList<Datas> = ArrayList()
    var totalpairs: ArrayList<Pairs> = ArrayList()
    /**
     * Snapshot of the initial pairs that the search filters from. sortData sorts this list instead
     * of pairs while the search box has text. Ticker updates replace entries only in pairs, so
     * this list keeps the values it had at construction.
     */
    var filterpairs: ArrayList<Data> = ArrayList()
    var socketlist: ArrayList<Datas> = ArrayList()
    /**
     * Cleared on every TabModel event and shown by loadData.
     */
    var positionlist: ArrayList<Data> = ArrayList()
    var coinlist: ArrayList<Dataa>? = null
    var coinnamelist: String? = null
    var sortingvalue: String? = null
    var value: String = ""
    var getData: String = ""
    var datalist: ArrayList<Datas> = ArrayList()

    /**
     * Holds at most the latest ticker, because each event clears it before adding one entry.
     */
    var ticker_list = ArrayList<TickerModel>()
    var market_Data: ArrayList<Data>? = ArrayList()
    var userInfo = UserInfo()
    /**
     * Decoded from the JSON string stored under "fav". It stays an empty list when nothing is
     * stored.
     */
    var fav_list: ArrayList<String>? = ArrayList()
    /**
     * Shown instead of pairs for tab position 0 while check_socket is "connected".
     */
    var fav_pairs: ArrayList<Data> = ArrayList()
    var pairsList: ArrayList<Datas> = ArrayList()
    var market_data: ArrayList<Data>? = ArrayList()
    lateinit var layoutManager: LinearLayoutManager
    var selectedname: String? = ""


    /**
     * Scratch fields shared by both ticker handlers. Fields without the get or to prefix receive
     * the event's values. The mget_ and mto_ fields receive the matched pair's fixed values before
     * a new Data is built. Both handlers write them only on the UI thread, so one event is fully
     * processed before the next starts.
     */
    var mpair_name: String? = null
    var mlastPrice: String? = null
    var mfavourite_status: String? = null
    var mget_dark_icon: String? = null
    var mget_light_icon: String? = null
    var mget_currency: String? = null
    var mget_to_symbol: String? = null
    var mget_from_symbol: String? = null
    var mget_maker_fee: String? = null
    var mget_taker_fee: String? = null
    var mget_min_trade_amount: String? = null
    var mget_min_amount: String? = null
    var mget_price_length: String? = null
    var mget_amount_length: String? = null
    var mget_amount_type: String? = null
    var mget_price_type: String? = null
    var mget_liq: String? = null
    var mget_liqname: String? = null
    var mtype: String? = null
    var mperchange: String? = null
    var mhigh: String? = null
    var mlow: String? = null
    var mvolume: String? = null
    var mlastprice: String? = null
    var mprice_inr: String? = null
    var mcompress_volume: String? = null
    var mto_light_icon: String? = null
    var mto_darkt_icon: String? = null
    var mto_fullname: String? = null
    var mprice_usd: String? = null



    var scrollPosition: Int = 0

    /**
     * Symbol ids copied from the matched pair while a ticker event is merged.
     */
    var mget_from_symbol_id: String? = null
    var mget_to_symbol_id: String? = null

    var positionIndex: Int = 0
    var topView: Int = 0
    var mget_pairfullname: String? = null


    var mchangeper: Double = 0.0
    var mprice_length: String? = null
    var randomString: String? = null

    /**
     * handler is created in onCreateView on the thread that builds the view. removeHandler cancels
     * runnable on it if one is set.
     */
    var runnable: Runnable? = null
    var handler: Handler? = null


    var socket_position: Int = 0


    /**
     * Returns the companion instance. Calling it before any onCreate throws
     * UninitializedPropertyAccessException because the property is lateinit.
     */
    fun getInstance(): TestFragment {
        return instance
    }

    /**
     * Closing the dialog needs no action in this fragment.
     */
    override fun onDialogClose() {
    }


    /**
     * Fills the working lists from the constructor data and registers the ticker listener. All
     * steps share one try, so an exception in any step skips the remaining ones without notice.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {

            // The companion slot is shared by all instances, so the most recently created fragment
            // is the one getInstance returns.
            instance = this
            arguments
            gson = Gson()
            // Subscribes this fragment to TabModel events on KBus. onDestroy drops the
            // subscription.
            getTabPosition()
            sharedPref = SharedPreference(context)
            // The favourites list is decoded only when a non-empty string is stored; otherwise
            // fav_list stays the empty list from its initializer.
            if (!sharedPref!!.getFav("fav").isNullOrEmpty()) {
                sharedPref!!.getFav("fav")?.let {
                    // The anonymous TypeToken keeps the generic element type so Gson builds an
                    // ArrayList of String rather than raw objects.
                    val type: Type? = object : TypeToken<ArrayList<String>?>() {}.type
                    fav_list = gson!!.fromJson(it, type)
                }

            }
            position = no


            data = marketdata
            // Three separate lists get the same Data references. A ticker update later swaps a new
            // Data into pairs only, so market_data and filterpairs keep the construction-time
            // values.
            pairs.clear()
            pairs.addAll(data!!.data)
            market_data!!.addAll(data!!.data)
            filterpairs.addAll(data!!.data)

            // Registers the listener while the fragment is attached, because the handler needs
            // HomeActivity's roomSocket.
            marketSocketz()
            if (pairs!!.size <= 0) {
                view?.findViewById<LinearLayout>(R.id.nodata_lay)!!.visibility = View.VISIBLE
                view?.findViewById<ConstraintLayout>(R.id.c1)!!.visibility = View.GONE
                view?.findViewById<RecyclerView>(R.id.test_recycler)!!.visibility = View.GONE
            } else {

                view?.findViewById<LinearLayout>(R.id.nodata_lay)!!.visibility = View.GONE
                view?.findViewById<RecyclerView>(R.id.test_recycler)!!.visibility =
                    View.VISIBLE
                view?.findViewById<ConstraintLayout>(R.id.c1)!!.visibility = View.VISIBLE

            }

            // Builds the adapter around pairs itself, so sorts and ticker patches to pairs act on
            // the list the adapter was given.
            loadBuyData(pairs)
        } catch (e: Exception) {
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        fav_list!!.size

    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Runs on each view creation after onViewCreated. It picks which list to show and rebuilds the
     * adapter from that list.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        // Calls KBus.subscribe again with this fragment as the subscriber.
        getTabPosition()

        // Only in the connected state does tab 0 show favourites. Other tabs, and every tab while
        // disconnected, show pairs.
        if (check_socket == "connected") {
            if (position == 0) {
                if (fav_pairs.size == 0) {
                    view?.findViewById<ConstraintLayout>(R.id.c1)!!.visibility = View.GONE
                    view?.findViewById<LinearLayout>(R.id.nodata_lay)!!.visibility =
                        View.VISIBLE
                    view?.findViewById<RecyclerView>(R.id.test_recycler)!!.visibility =
                        View.GONE

                } else {
                    view?.findViewById<ConstraintLayout>(R.id.c1)!!.visibility = View.VISIBLE
                    view?.findViewById<LinearLayout>(R.id.nodata_lay)!!.visibility = View.GONE
                    view?.findViewById<RecyclerView>(R.id.test_recycler)!!.visibility =
                        View.VISIBLE

                }

                loadBuyData(fav_pairs)


            } else {
                if (pairs!!.size <= 0) {
                    view?.findViewById<ConstraintLayout>(R.id.c1)!!.visibility = View.GONE
                    view?.findViewById<LinearLayout>(R.id.nodata_lay)!!.visibility =
                        View.VISIBLE
                    view?.findViewById<RecyclerView>(R.id.test_recycler)!!.visibility =
                        View.GONE
                } else {
                    view?.findViewById<ConstraintLayout>(R.id.c1)!!.visibility = View.VISIBLE
                    view?.findViewById<LinearLayout>(R.id.nodata_lay)!!.visibility = View.GONE
                    view?.findViewById<RecyclerView>(R.id.test_recycler)!!.visibility =
                        View.VISIBLE
                }
                loadBuyData(pairs)
            }


        } else {
            // Without a connected socket the tab position is ignored and pairs is shown.
            if (pairs!!.size <= 0) {
                view?.findViewById<ConstraintLayout>(R.id.c1)!!.visibility = View.GONE
                view?.findViewById<LinearLayout>(R.id.nodata_lay)!!.visibility = View.VISIBLE
                view?.findViewById<RecyclerView>(R.id.test_recycler)!!.visibility = View.GONE

            } else {

                view?.findViewById<ConstraintLayout>(R.id.c1)!!.visibility = View.VISIBLE
                view?.findViewById<LinearLayout>(R.id.nodata_lay)!!.visibility = View.GONE
                view?.findViewById<RecyclerView>(R.id.test_recycler)!!.visibility = View.VISIBLE

            }

            loadBuyData(pairs)
        }

    }


    /**
     * The parameter shadows the field, so callers choose the list, fav_pairs or pairs. Each call
     * installs a fresh vertical LinearLayoutManager and a new adapter, then hands the list to the
     * adapter through notify. Nothing happens to the RecyclerView when the fragment has no view
     * yet, but the adapter is still created.
     */
    private fun loadBuyData(pairs: ArrayList<Data>) {
        view?.findViewById<RecyclerView>(R.id.test_recycler)?.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // context!! throws if the fragment is detached when this runs.
        pairz_Adapter = MarketPairsAdapter(
            pairs,
            this,
            context!!,
            "TestFragment"
        )


        view?.findViewById<RecyclerView>(R.id.test_recycler)?.adapter = pairz_Adapter

        pairz_Adapter!!.notify(pairs)
    }


    /**
     * Inflates the layout, creates the loader and Handler, and wires the headers and search. The
     * sort itself needs pairz_Adapter, which is created later in onViewStateRestored, so header
     * taps depend on that having run.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mview = inflater.inflate(R.layout.test_fragment, container, false)
        loader = Commonclass()
        // The no-argument Handler binds to the Looper of the calling thread, here the main thread
        // that creates views.
        handler = Handler()
        // The search field and cancel button start hidden; the search icon reveals them.
        mview!!.findViewById<EditText>(R.id.searchView).visibility = View.GONE
        mview!!.findViewById<ImageView>(R.id.cancel).visibility = View.GONE

        // Change-percent header. Tapping reveals all four indicators and alternates between
        // descending (1) and ascending (11) order. For example, the first tap flips isChangePer
        // from false to true and sorts with code 1.
        mview!!.findViewById<TextView>(R.id.changes).setOnClickListener {
            mview!!.findViewById<ImageView>(R.id.mark_imj).visibility = View.VISIBLE
            mview!!.findViewById<ImageView>(R.id.volimj).visibility = View.VISIBLE
            mview!!.findViewById<ImageView>(R.id.priceimj).visibility = View.VISIBLE
            mview!!.findViewById<ImageView>(R.id.arrowchanges).visibility = View.VISIBLE
            isChangePer = !isChangePer
            if (isChangePer) sortData(1) else sortData(11)

            // Stores which header was used and its direction so onResume can sort again with
            // changesFilters.
            sharedPref!!.setCurrency("selected_filter", "changes")
            sharedPref!!.setCurrency("isChangePer", isChangePer.toString())
            pairz_Adapter!!.notifyDataSetChanged()
            sortingvalue = "changes"
        }

        // Price header. It alternates between descending price_inr (2) and ascending (22), with
        // the same visibility and persistence pattern as the change header.
        mview!!.findViewById<LinearLayout>(R.id.pricelay).setOnClickListener {
            mview!!.findViewById<ImageView>(R.id.volimj).visibility = View.VISIBLE
            mview!!.findViewById<ImageView>(R.id.mark_imj).visibility = View.VISIBLE
            mview!!.findViewById<ImageView>(R.id.priceimj).visibility = View.VISIBLE
            mview!!.findViewById<ImageView>(R.id.arrowchanges).visibility = View.VISIBLE
            isChangePrice = !isChangePrice
            if (isChangePrice) sortData(2) else sortData(22)

            sharedPref!!.setCurrency("selected_filter", "price")
            sharedPref!!.setCurrency("isChangePrice", isChangePrice.toString())

            pairz_Adapter!!.notifyDataSetChanged()
            sortingvalue = "price"
        }

        // Market header. It hides the price and change indicators and alternates between two
        // different orders, not two directions: alphabetical by from_symbol_id (3) and descending
        // volume (4).
        mview!!.findViewById<LinearLayout>(R.id.marketlay).setOnClickListener {
            mview!!.findViewById<ImageView>(R.id.priceimj).visibility = View.GONE
            mview!!.findViewById<ImageView>(R.id.arrowchanges).visibility = View.GONE
            isChange = !isChange
            if (isChange) sortData(3) else sortData(4)

            sharedPref!!.setCurrency("selected_filter", "markets")
            sharedPref!!.setCurrency("isChange", isChange.toString())

            pairz_Adapter!!.notifyDataSetChanged()
            sortingvalue = "market"
        }
        // When the icon is visible, a tap opens the search field with its cancel button. INVISIBLE
        // keeps the icon's layout space so the header does not shift.
        mview!!.findViewById<ImageView>(R.id.search_icon).setOnClickListener {
            if (mview!!.findViewById<ImageView>(R.id.search_icon).isVisible) {

                mview!!.findViewById<EditText>(R.id.searchView).visibility = View.VISIBLE
                mview!!.findViewById<ImageView>(R.id.cancel).visibility = View.VISIBLE
                mview!!.findViewById<ImageView>(R.id.search_icon).visibility = View.INVISIBLE
            } else {
                mview!!.findViewById<ImageView>(R.id.search_icon).visibility
            }
        }
        // Clears the query, hides the search controls and brings the icon back.
        mview!!.findViewById<ImageView>(R.id.cancel).setOnClickListener {
            // Setting empty text fires the TextWatcher below. That runs updateFilter("") and
            // rebuilds the adapter with all of filterpairs.
            mview!!.findViewById<EditText>(R.id.searchView).setText("")
            mview!!.findViewById<EditText>(R.id.searchView).visibility = View.GONE
            mview!!.findViewById<ImageView>(R.id.cancel).visibility = View.GONE
            mview!!.findViewById<ImageView>(R.id.search_icon).visibility = View.VISIBLE


        }



        // Filters on every keystroke instead of waiting for a submit action.
        mview!!.findViewById<EditText>(R.id.searchView)
            .addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(
                    s: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    // onTextChanged fires after each edit, including programmatic setText calls.
                    updateFilter(s.toString())
                }

                override fun afterTextChanged(s: Editable) {

                }

                override fun beforeTextChanged(
                    s: CharSequence, start: Int,
                    count: Int, after: Int
                ) {
                }
            })



        return mview
    }

    /**
     * Sorts the market column again with the stored direction without flipping it. Only a stored
     * "true" (any case) gives alphabetical order (3); any other value, including a missing one,
     * gives volume order (4).
     */
    fun marketFilters() {
        mview!!.findViewById<ImageView>(R.id.priceimj).visibility = View.GONE
        mview!!.findViewById<ImageView>(R.id.arrowchanges).visibility = View.GONE
        // Reads "isChange" from preferences and does not change the isChange field.
        if (sharedPref!!.getCurrency("isChange").toBoolean()) sortData(3) else sortData(4)

        sharedPref!!.setCurrency("selected_filter", "markets")

        pairz_Adapter!!.notifyDataSetChanged()
        sortingvalue = "market"

    }

    /**
     * Sorts by price again with the stored "isChangePrice" direction: "true" gives descending (2),
     * anything else ascending (22).
     */
    fun pricetFilters() {
        mview!!.findViewById<ImageView>(R.id.volimj).visibility = View.VISIBLE
        mview!!.findViewById<ImageView>(R.id.mark_imj).visibility = View.VISIBLE
        mview!!.findViewById<ImageView>(R.id.priceimj).visibility = View.VISIBLE
        mview!!.findViewById<ImageView>(R.id.arrowchanges).visibility = View.VISIBLE
        if (sharedPref!!.getCurrency("isChangePrice").toBoolean()) sortData(2) else sortData(22)

        sharedPref!!.setCurrency("selected_filter", "price")

        pairz_Adapter!!.notifyDataSetChanged()
        sortingvalue = "price"
    }

    /**
     * Sorts by change percent again with the stored "isChangePer" direction: "true" gives
     * descending (1), anything else ascending (11).
     */
    fun changesFilters() {
        mview!!.findViewById<ImageView>(R.id.mark_imj).visibility = View.VISIBLE
        mview!!.findViewById<ImageView>(R.id.volimj).visibility = View.VISIBLE
        mview!!.findViewById<ImageView>(R.id.priceimj).visibility = View.VISIBLE
        mview!!.findViewById<ImageView>(R.id.arrowchanges).visibility = View.VISIBLE
        if (sharedPref!!.getCurrency("isChangePer").toBoolean()) sortData(1) else sortData(11)

        sharedPref!!.setCurrency("selected_filter", "changes")

        pairz_Adapter!!.notifyDataSetChanged()
        sortingvalue = "changes"
    }


    /**
     * Sorts again with the last header choice stored under "selected_filter", then refreshes. A
     * missing or empty value skips the sort. An unknown value matches no branch and also skips it.
     */
    override fun onResume() {
        super.onResume()
        if (sharedPref!!.getCurrency("selected_filter").isNullOrEmpty()) {

        } else {
            if (sharedPref!!.getCurrency("selected_filter") == "markets") {
                marketFilters()
            } else if (sharedPref!!.getCurrency("selected_filter") == "price") {
                pricetFilters()
            } else if (sharedPref!!.getCurrency("selected_filter") == "changes") {
                changesFilters()
            }
        }
        // pairz_Adapter!! throws if no adapter has been built before the first resume.
        pairz_Adapter!!.notifyDataSetChanged()

    }

    /**
     * Registers a KBus handler with this fragment as the subscriber. Each TabModel event records
     * the selected tab and clears positionlist, and any exception in the handler is swallowed.
     */
    fun getTabPosition() {

        KBus.subscribe<TabModel>(this) {
            try {
                // positionlist is emptied before the new position is stored, so loadData run after
                // an event shows an empty list.
                positionlist.clear()
                selectpozition = it.pos
                selectedname = it.name
            } catch (e: Exception) {
            }
        }
    }


    /**
     * Same adapter rebuild as loadBuyData, but it always shows positionlist.
     */
    fun loadData() {

        view?.findViewById<RecyclerView>(R.id.test_recycler)?.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        pairz_Adapter = MarketPairsAdapter(
            positionlist!!,
            this,
            context!!,
            "TestFragment"
        )


        view?.findViewById<RecyclerView>(R.id.test_recycler)?.adapter = pairz_Adapter

        pairz_Adapter!!.notify(positionlist)
    }

    /**
     * TabInterface callback with no behaviour. It is a separate overload from the no-argument
     * getTabPosition that subscribes to KBus.
     */
    override fun getTabPosition(position: Int) {


    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }


    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Unsubscribing comes first, so a failure while clearing Glide's disk cache cannot
            // leave the bus or ticker listener in place.
            KBus.unsubscribe(this)
            // The safe cast gives null if the host is not a HomeActivity or is already gone, and
            // then no off call is made. The listener is removed only if marketSocketz stored one.
            tickerListener?.let { (activity as? HomeActivity)?.roomSocket?.off("ticker24hourbin", it) }
            Glide.get(requireContext()).clearDiskCache()
        } catch (e: Exception) {

        }
    }

    override fun onStart() {
        super.onStart()

    }

    /**
     * Makes updateData the working list and rebuilds entry j from its own fields. updateData must
     * not be the same list object as pairs, because pairs is cleared first and the isNotEmpty
     * check would then skip everything. j must be a valid index of updateData.
     */
    fun setScrollPosition(updateData: ArrayList<Data>, j: Int) {

        // Empties the list pairs held until now, so any other holder of that list object also sees
        // it empty.
        pairs?.clear()
        pairs = updateData
        // An empty updateData leaves pairs as the empty list and notifies nothing.
        if (updateData.isNotEmpty()) {
            val from_symbol: String =
                updateData[j].from_symbol_id
            val amount_length = updateData[j].amount_length
            val amount_type = updateData[j].amount_type
            val currency = updateData[j].currency
            val high: String =
                updateData[j].high
            val last_pr: String =
                updateData[j].lastprice
            val liq =
                updateData[j].liq
            val liqname =
                updateData[j].liqname
            val low =
                updateData[j].low
            val mafee = updateData[j].maker_fee
            val minamt = updateData[j].min_amount
            val mintradeamt = updateData[j].min_trade_amount
            val pname =
                updateData[j].pair_name
            val pfullname = updateData[j].pairfullname
            val perchnage: String =
                updateData[j].perchange
            val price_length = updateData[j].price_length
            val price_type = updateData[j].price_type
            val takerfee = updateData[j].taker_fee
            val to_symbol = updateData[j].to_symbol_id
            val volume: String =
                updateData[j].volume
            val ligth_icon = updateData[j].light_icon
            val dark_icon = updateData[j].dark_icon
            val from_symbol_name = updateData[j].from_symbol
            val to_symbol_name = updateData[j].to_symbol
            val type = updateData[j].type
            val mprice_inr = updateData[j].price_inr
            val mprice_usd = updateData[j].price_usd
            val compress_volume = updateData[j].compress_volume
            val to_light_icon = updateData[j].to_light_icon
            val todark_icon = updateData[j].to_darkt_icon
            val to_fullname = updateData[j].to_fullname
            val favourite_status = updateData[j].favourite_status

            // Stores a new Data with the same field values in slot j, using the argument order of
            // the ticker handlers. Because pairs and updateData are now the same list, the
            // caller's element is replaced as well.
            pairs[j] = Data(
                amount_length,
                amount_type,
                currency,
                from_symbol,
                high,
                last_pr,
                liq,
                liqname,
                low,
                mafee,
                minamt,
                mintradeamt,
                pname,
                pfullname,
                perchnage,
                price_length,
                price_type,
                takerfee,
                to_symbol,
                volume,
                ligth_icon,
                dark_icon,
                from_symbol_name,
                to_symbol_name,
                type,
                mprice_inr, mprice_usd, compress_volume, to_light_icon, todark_icon, to_fullname,favourite_status
            )

            // The list compared against itself matches at least at i == j. With unique pair names,
            // for example five distinct pairs, notify runs exactly once. Duplicated names run it
            // once per duplicate.
            for (i in 0 until pairs.size) {
                if (updateData[j].pair_name == pairs[i].pair_name) {
                    pairz_Adapter!!.notify(pairs)
                }
            }
        }
    }

    /**
     * Cancels the pending runnable. handler!! throws before onCreateView has run, and the catch
     * absorbs it.
     */
    fun removeHandler() {
        try {
            runnable?.let {
                handler!!.removeCallbacks(it)
            }
        } catch (e: Exception) {

        }

    }


    /**
     * One slot shared by every TestFragment object.
     */
    companion object {
        lateinit var instance: TestFragment
    }


    fun marketSocketz() {
        // Registers the ticker handler on HomeActivity's roomSocket and keeps the listener in
        // tickerListener through also. A host of another type makes the cast throw, and the outer
        // catch leaves nothing registered.
        try {
            (activity as HomeActivity).roomSocket?.on("ticker24hourbin", Emitter.Listener { os ->
                try {
                    // Events can arrive after the fragment detaches. The null check skips them,
                    // and the work then moves to the UI thread, where pairs and the adapter are
                    // touched.
                    if (activity != null) {
                        requireActivity().runOnUiThread {
                            try {
                                // The first argument must be a JSONObject. A missing argument or a
                                // different type throws and is silently caught, dropping the
                                // event.
                                if (os[0] != null) {
                                    val json = os[0] as JSONObject
                                    // ticker_list keeps only this event's TickerModel.
                                    ticker_list?.clear()
                                    // optString returns an empty string for a missing key, so
                                    // every scratch field is non-null and the later !! calls on
                                    // them cannot fail for absent keys.
                                    mlastprice = json.optString("lastprice")
                                    mperchange = json.optString("perchange")
                                    mvolume = json.optString("volume")
                                    mpair_name = json.optString("pair_name")
                                    mhigh = json.optString("high")
                                    mlow = json.optString("low")
                                    mprice_length = json.optString("price_length")
                                    mtype = json.optString("type")
                                    mprice_inr = json.optString("price_inr")
                                    mprice_usd = json.optString("price_usd")
                                    ticker_list?.add(
                                        TickerModel(
                                            mlastprice!!,
                                            mperchange!!,
                                            mvolume!!,
                                            mpair_name!!,
                                            mhigh!!,
                                            mlow!!,
                                            mprice_inr!!,
                                            mprice_usd!!
                                        )
                                    )

                                    // Walks indexes up to the size of the constructor's list and
                                    // looks for pairs whose pair_name equals the event's. The loop
                                    // continues after a match, so every entry with that name is
                                    // replaced.
                                    for (i in 0 until data!!.data.size) {
                                        if (mpair_name == pairs?.get(i)?.pair_name) {
                                            mget_price_length = pairs[i].price_length
                                            mget_amount_length = pairs[i].amount_length
                                            mget_amount_type = pairs[i].amount_type
                                            mget_currency = pairs[i].currency
                                            mget_from_symbol_id = pairs[i].from_symbol_id
                                            mget_liq = pairs[i].liq
                                            mget_liqname = pairs[i].liqname
                                            mget_maker_fee = pairs[i].maker_fee
                                            mget_min_amount = pairs[i].min_amount
                                            mget_min_trade_amount = pairs[i].min_trade_amount
                                            mget_pairfullname = pairs[i].pairfullname
                                            mget_price_type = pairs[i].price_type
                                            mget_taker_fee = pairs[i].taker_fee
                                            mget_to_symbol_id = pairs[i].to_symbol_id
                                            mget_light_icon = pairs[i].light_icon
                                            mget_dark_icon = pairs[i].dark_icon
                                            mget_from_symbol = pairs[i].from_symbol
                                            mget_to_symbol = pairs[i].to_symbol
                                            // An event without price_inr or price_usd keeps the
                                            // pair's stored value. For example, if price_usd is
                                            // absent, optString gives "", and this swaps in
                                            // pairs[i].price_usd. Because the scratch field itself
                                            // is overwritten, the KBus post below carries the
                                            // fallback value too.
                                            if (mprice_inr!!.isEmpty())
                                                mprice_inr = pairs[i].price_inr
                                            if (mprice_usd!!.isEmpty())
                                                mprice_usd = pairs[i].price_usd
                                            mcompress_volume = pairs[i].compress_volume
                                            mto_light_icon = pairs[i].to_light_icon
                                            mto_darkt_icon = pairs[i].to_darkt_icon
                                            mto_fullname = pairs[i].to_fullname
                                            mfavourite_status = pairs[i].favourite_status

                                            // The new Data takes high, lastprice, low, perchange,
                                            // volume, type and both prices from the event. Fees,
                                            // lengths, symbols, icons and favourite_status come
                                            // from the old entry. Replacing the element rather
                                            // than editing it leaves filterpairs and market_data
                                            // holding the old object.
                                            pairs[i] = Data(
                                                mget_amount_length!!,
                                                mget_amount_type!!,
                                                mget_currency!!,
                                                mget_from_symbol_id!!,
                                                mhigh!!,
                                                mlastprice!!,
                                                mget_liq!!,
                                                mget_liqname!!,
                                                mlow!!,
                                                mget_maker_fee!!,
                                                mget_min_amount!!,
                                                mget_min_trade_amount!!,
                                                mpair_name!!,
                                                mget_pairfullname!!,
                                                mperchange!!,
                                                mget_price_length!!,
                                                mget_price_type!!,
                                                mget_taker_fee!!,
                                                mget_to_symbol_id!!,
                                                mvolume!!,
                                                mget_light_icon!!,
                                                mget_dark_icon!!,
                                                mget_from_symbol!!,
                                                mget_to_symbol!!,
                                                mtype!!, mprice_inr!!, mprice_usd!!,mcompress_volume!!,mto_light_icon!!,mto_darkt_icon!!,mto_fullname!!,mfavourite_status!!
                                            )

                                        }
                                    }

                                    // Runs for every valid event, even when no pair name matched,
                                    // so the adapter receives the list on each tick.
                                    pairz_Adapter!!.notify(pairs)

                                    // Forwards the merged ticker to other KBus subscribers. The
                                    // post happens after the merge, so its prices include any
                                    // fallback taken above.
                                    KBus.post(
                                        TickerModel(
                                            mlastprice!!,
                                            mperchange!!,
                                            mvolume!!,
                                            mpair_name!!,
                                            mhigh!!,
                                            mlow!!,mprice_inr!!,mprice_usd!!
                                        )
                                    )


                                }

                            } catch (E: Exception) {

                            }

                        }
                    }
                } catch (e: Exception) {

                }
            }.also { tickerListener = it })
        } catch (e: Exception) {

        }
    }

    fun subMarketSocketz() {
        // Registers the same merge-and-post handling as marketSocketz on HomeActivity's
        // subRoomSocket. The registration and the activity cast run inside a coroutine in
        // GlobalScope rather than on the calling thread.
        GlobalScope.launch {
            (activity as HomeActivity).subRoomSocket?.on("ticker24hourbin") { os ->
                try {
                    // Same detach check and UI-thread hop as the roomSocket handler, so both
                    // handlers write the shared scratch fields on one thread.
                    if (activity != null) {
                        requireActivity().runOnUiThread {
                            try {
                                if (os[0] != null) {
                                    val json = os[0] as JSONObject
                                    ticker_list?.clear()
                                    mlastprice = json.optString("lastprice")
                                    mperchange = json.optString("perchange")
                                    mvolume = json.optString("volume")
                                    mpair_name = json.optString("pair_name")
                                    mhigh = json.optString("high")
                                    mlow = json.optString("low")
                                    mprice_length = json.optString("price_length")
                                    mtype = json.optString("type")
                                    mprice_inr = json.optString("price_inr")
                                    mprice_usd = json.optString("price_usd")
                                    ticker_list?.add(
                                        TickerModel(
                                            mlastprice!!,
                                            mperchange!!,
                                            mvolume!!,
                                            mpair_name!!,
                                            mhigh!!,
                                            mlow!!,
                                            mprice_inr!!,mprice_usd!!
                                        )
                                    )

                                    // Same merge as the roomSocket handler: the index bound comes
                                    // from the constructor list, and every pair with a matching
                                    // name is replaced.
                                    for (i in 0 until data!!.data.size) {
                                        if (mpair_name == pairs?.get(i)?.pair_name) {
                                            mget_price_length = pairs[i].price_length
                                            mget_amount_length = pairs[i].amount_length
                                            mget_amount_type = pairs[i].amount_type
                                            mget_currency = pairs[i].currency
                                            mget_from_symbol_id = pairs[i].from_symbol_id
                                            mget_liq = pairs[i].liq
                                            mget_liqname = pairs[i].liqname
                                            mget_maker_fee = pairs[i].maker_fee
                                            mget_min_amount = pairs[i].min_amount
                                            mget_min_trade_amount =
                                                pairs[i].min_trade_amount
                                            mget_pairfullname = pairs[i].pairfullname
                                            mget_price_type = pairs[i].price_type
                                            mget_taker_fee = pairs[i].taker_fee
                                            mget_to_symbol_id = pairs[i].to_symbol_id
                                            mget_light_icon = pairs[i].light_icon
                                            mget_dark_icon = pairs[i].dark_icon
                                            mget_from_symbol = pairs[i].from_symbol
                                            mget_to_symbol = pairs[i].to_symbol
                                            if (mprice_inr!!.isEmpty())
                                                mprice_inr = pairs[i].price_inr
                                            if (mprice_usd!!.isEmpty())
                                                mprice_usd = pairs[i].price_usd

                                            mcompress_volume = pairs[i].compress_volume
                                            mto_light_icon = pairs[i].to_light_icon
                                            mto_darkt_icon = pairs[i].to_darkt_icon
                                            mto_fullname = pairs[i].to_fullname
                                            mfavourite_status = pairs[i].favourite_status

                                            pairs[i] = Data(
                                                mget_amount_length!!,
                                                mget_amount_type!!,
                                                mget_currency!!,
                                                mget_from_symbol_id!!,
                                                mhigh!!,
                                                mlastprice!!,
                                                mget_liq!!,
                                                mget_liqname!!,
                                                mlow!!,
                                                mget_maker_fee!!,
                                                mget_min_amount!!,
                                                mget_min_trade_amount!!,
                                                mpair_name!!,
                                                mget_pairfullname!!,
                                                mperchange!!,
                                                mget_price_length!!,
                                                mget_price_type!!,
                                                mget_taker_fee!!,
                                                mget_to_symbol_id!!,
                                                mvolume!!,
                                                mget_light_icon!!,
                                                mget_dark_icon!!,
                                                mget_from_symbol!!,
                                                mget_to_symbol!!,
                                                mtype!!, mprice_inr!!, mprice_usd!!,mcompress_volume!!,mto_light_icon!!,mto_darkt_icon!!,mto_fullname!!,mfavourite_status!!
                                            )

                                        }
                                    }

                                    pairz_Adapter!!.notify(pairs)

                                    KBus.post(
                                        TickerModel(
                                            mlastprice!!,
                                            mperchange!!,
                                            mvolume!!,
                                            mpair_name!!,
                                            mhigh!!,
                                            mlow!!,mprice_inr!!,mprice_usd!!
                                        )
                                    )


                                }

                            } catch (E: Exception) {

                            }

                        }
                    }
                } catch (e: Exception) {

                }

            }
        }
    }

    /**
     * Empty body; calling it has no effect.
     */
    fun disconectSocket() {
    }

    /**
     * Empty body; calling it has no effect.
     */
    fun getScrollPosition_2() {
    }

    /**
     * Empty body; calling it has no effect.
     */
    fun scroll_listener() {
    }

    /**
     * Rebuilds the adapter with the entries of filterpairs whose from_symbol_id starts with the
     * query, ignoring case in the default locale. For example, "ab" keeps "ABC" because "abc"
     * starts with "ab". Results keep filterpairs' current order, which is how sortData shows
     * sorted search results.
     */
    fun updateFilter(content: String) {
        val firstYear: ArrayList<Data> = ArrayList()
        for (year in filterpairs) {
            // An empty query keeps every entry, which is what the cancel button relies on.
            if (content != "") {
                // Both sides are lowercased, so "AB", "ab" and "Ab" all match an id starting with
                // "ab".
                if (year.from_symbol_id.lowercase(Locale.getDefault())
                        .startsWith(content.lowercase(Locale.getDefault()))
                ) {
                    firstYear.add(year)
                }
            } else {
                firstYear.add(year)
            }

        }


        // Fresh layout manager and adapter on each keystroke. No notify call follows here, unlike
        // loadBuyData.
        view?.findViewById<RecyclerView>(R.id.test_recycler)?.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        pairz_Adapter = MarketPairsAdapter(
            firstYear,
            this,
            context!!,
            "TestFragment"
        )

        // The adapter is built around the local result list, so later sorts or ticker patches do
        // not reach it until the filter runs again.
        view?.findViewById<RecyclerView>(R.id.test_recycler)?.adapter = pairz_Adapter
    }

    // 1/11: change %, 2/22: price, 3: market, 4: volume
    private fun sortData(from: Int) {
        if (from == 2) {//High-Low
            mview!!.findViewById<ImageView>(R.id.priceimj)
                .setImageDrawable(resources.getDrawable(R.drawable.down))
            mview!!.findViewById<ImageView>(R.id.arrowchanges)
                .setImageDrawable(resources.getDrawable(R.drawable.mid))
            mview!!.findViewById<ImageView>(R.id.mark_imj)
                .setImageDrawable(resources.getDrawable(R.drawable.mid))
            mview!!.findViewById<ImageView>(R.id.volimj)
                .setImageDrawable(resources.getDrawable(R.drawable.mid))

            // The search text decides which list is sorted, so sorting while searching leaves the
            // unfiltered pairs order unchanged.
            if (mview!!.findViewById<EditText>(R.id.searchView).text.toString().isNotEmpty()) {
                // Returning -1 when the first price is larger puts higher prices first. For
                // example, 5, 20, 12 become 20, 12, 5.
                filterpairs!!.sortWith(Comparator { str1, str2 ->
                    when {
                        str1!!.price_inr.toDouble() > str2!!.price_inr.toDouble() -> -1
                        str1.price_inr.toDouble() < str2.price_inr.toDouble() -> 1
                        else -> 0
                    }
                })

            } else {
                if (position == 0) {
                    pairs?.sortWith(Comparator { str1, str2 ->
                        when {
                            str1!!.price_inr.toDouble() > str2!!.price_inr.toDouble() -> -1
                            str1.price_inr.toDouble() < str2.price_inr.toDouble() -> 1
                            else -> 0
                        }
                    })
                } else {
                    pairs?.sortWith(Comparator { str1, str2 ->
                        when {
                            str1!!.price_inr.toDouble() > str2!!.price_inr.toDouble() -> -1
                            str1.price_inr.toDouble() < str2.price_inr.toDouble() -> 1
                            else -> 0
                        }
                    })
                }


            }
        }

        // Ascending price. For example, 5, 20, 12 become 5, 12, 20.
        if (from == 22) {
            mview!!.findViewById<ImageView>(R.id.priceimj)
                .setImageDrawable(resources.getDrawable(R.drawable.up))
            mview!!.findViewById<ImageView>(R.id.arrowchanges)
                .setImageDrawable(resources.getDrawable(R.drawable.mid))
            mview!!.findViewById<ImageView>(R.id.mark_imj)
                .setImageDrawable(resources.getDrawable(R.drawable.mid))
            mview!!.findViewById<ImageView>(R.id.volimj)
                .setImageDrawable(resources.getDrawable(R.drawable.mid))
            if (mview!!.findViewById<EditText>(R.id.searchView).text.toString().isNotEmpty()) {
                // The null-safe calls are followed by !!, so a null price_inr still throws, as a
                // NullPointerException.
                filterpairs!!.sortWith(Comparator { str1, str2 ->
                    val duration1 =
                        str1?.price_inr?.toDouble()
                    val duration2 =
                        str2?.price_inr?.toDouble()
                    when {
                        duration1!! < duration2!! -> -1
                        duration1 > duration2 -> 1
                        else -> 0
                    }
                })
            } else {
                if (position == 0) {
                    pairs?.sortWith(Comparator { str1, str2 ->
                        val duration1 =
                            str1!!.price_inr.toDouble()
                        val duration2 =
                            str2!!.price_inr.toDouble()
                        when {
                            duration1 < duration2 -> -1
                            duration1 > duration2 -> 1
                            else -> 0
                        }
                    })
                } else {
                    pairs?.sortWith(Comparator { str1, str2 ->
                        val duration1 =
                            str1!!.price_inr.toDouble()
                        val duration2 =
                            str2!!.price_inr.toDouble()
                        when {
                            duration1 < duration2 -> -1
                            duration1 > duration2 -> 1
                            else -> 0
                        }
                    })
                }

            }
        }

        // Descending change percent. For example, -3.1, 4.0, 0.5 become 4.0, 0.5, -3.1.
        if (from == 1) {//High-Low
            mview!!.findViewById<ImageView>(R.id.arrowchanges)
                .setImageDrawable(resources.getDrawable(R.drawable.up))
            mview!!.findViewById<ImageView>(R.id.mark_imj)
                .setImageDrawable(resources.getDrawable(R.drawable.mid))
            mview!!.findViewById<ImageView>(R.id.volimj)
                .setImageDrawable(resources.getDrawable(R.drawable.mid))
            mview!!.findViewById<ImageView>(R.id.priceimj)
                .setImageDrawable(resources.getDrawable(R.drawable.mid))
            // Same list choice as the price branches: filterpairs while searching, pairs
            // otherwise.
            if (mview!!.findViewById<EditText>(R.id.searchView).text.toString().isNotEmpty()) {
                filterpairs!!.sortWith(Comparator { str1, str2 ->
                    when {
                        str1!!.perchange.toDouble() > str2!!.perchange.toDouble() -> -1
                        str1.perchange.toDouble() < str2.perchange.toDouble() -> 1
                        else -> 0
                    }
                })
            } else {
                if (position == 0) {
                    pairs?.sortWith(Comparator { str1, str2 ->
                        when {
                            str1!!.perchange.toDouble() > str2!!.perchange.toDouble() -> -1
                            str1.perchange.toDouble() < str2.perchange.toDouble() -> 1
                            else -> 0
                        }
                    })
                } else {
                    pairs?.sortWith(Comparator { str1, str2 ->
                        when {
                            str1!!.perchange.toDouble() > str2!!.perchange.toDouble() -> -1
                            str1.perchange.toDouble() < str2.perchange.toDouble() -> 1
                            else -> 0
                        }
                    })
                }

            }
        }

        // Ascending change percent. For example, -3.1, 4.0, 0.5 become -3.1, 0.5, 4.0.
        if (from == 11) {//Low-High
            mview!!.findViewById<ImageView>(R.id.arrowchanges)
                .setImageDrawable(resources.getDrawable(R.drawable.down))
            mview!!.findViewById<ImageView>(R.id.mark_imj)
                .setImageDrawable(resources.getDrawable(R.drawable.mid))
            mview!!.findViewById<ImageView>(R.id.volimj)
                .setImageDrawable(resources.getDrawable(R.drawable.mid))
            mview!!.findViewById<ImageView>(R.id.priceimj)
                .setImageDrawable(resources.getDrawable(R.drawable.mid))

            if (mview!!.findViewById<EditText>(R.id.searchView).text.toString().isNotEmpty()) {
                // Ascending comparator: -1 when the first value is smaller.
                filterpairs.sortWith(Comparator { str1, str2 ->
                    when {
                        str1!!.perchange.toDouble() < str2!!.perchange.toDouble() -> -1
                        str1.perchange.toDouble() > str2.perchange.toDouble() -> 1
                        else -> 0
                    }
                })
            } else {
                if (position == 0) {
                    pairs?.sortWith(Comparator { str1, str2 ->
                        when {
                            str1!!.perchange.toDouble() < str2!!.perchange.toDouble() -> -1
                            str1.perchange.toDouble() > str2.perchange.toDouble() -> 1
                            else -> 0
                        }
                    })
                } else {
                    pairs?.sortWith(Comparator { str1, str2 ->
                        when {
                            str1!!.perchange.toDouble() < str2!!.perchange.toDouble() -> -1
                            str1.perchange.toDouble() > str2.perchange.toDouble() -> 1
                            else -> 0
                        }
                    })
                }

            }

        }

        // Alphabetical order by from_symbol_id. This branch also makes the market and volume
        // indicators visible, since marketlay does not set them itself.
        if (from == 3) {//Market
            mview!!.findViewById<ImageView>(R.id.mark_imj).visibility = View.VISIBLE
            mview!!.findViewById<ImageView>(R.id.volimj).visibility = View.VISIBLE

            mview!!.findViewById<ImageView>(R.id.mark_imj)
                .setImageDrawable(resources.getDrawable(R.drawable.up))
            mview!!.findViewById<ImageView>(R.id.volimj)
                .setImageDrawable(resources.getDrawable(R.drawable.mid))
            mview!!.findViewById<ImageView>(R.id.priceimj)
                .setImageDrawable(resources.getDrawable(R.drawable.mid))
            mview!!.findViewById<ImageView>(R.id.arrowchanges)
                .setImageDrawable(resources.getDrawable(R.drawable.mid))
            if (mview!!.findViewById<EditText>(R.id.searchView).text.toString().isNotEmpty()) {
                // sortBy uses String's natural order, which is case-sensitive, so "XYZ" sorts
                // before "abc".
                filterpairs.sortBy { it.from_symbol_id }
            } else {

                if (position == 0) {
                    pairs.sortBy { it.from_symbol_id }

                } else {
                    pairs.sortBy { it.from_symbol_id }
                }

                // Logs the size of pairs after sorting, tagged with the method name.
                Log.d("sortDatafilterpairs", pairs!!.size.toString())
                // After the unfiltered sort, the sorted pairs go to the adapter through notifyzz,
                // along with a context.
                pairz_Adapter!!.notifyzz(requireContext(), pairs)

            }
        }

        // Descending 24h volume. For example, volumes 300, 1200, 50 become 1200, 300, 50.
        if (from == 4) {//Volume, High-Low
            mview!!.findViewById<ImageView>(R.id.mark_imj).visibility = View.VISIBLE
            mview!!.findViewById<ImageView>(R.id.volimj).visibility = View.VISIBLE

            mview!!.findViewById<ImageView>(R.id.volimj)
                .setImageDrawable(resources.getDrawable(R.drawable.down))
            mview!!.findViewById<ImageView>(R.id.mark_imj)
                .setImageDrawable(resources.getDrawable(R.drawable.mid))
            mview!!.findViewById<ImageView>(R.id.priceimj)
                .setImageDrawable(resources.getDrawable(R.drawable.mid))
            mview!!.findViewById<ImageView>(R.id.arrowchanges)
                .setImageDrawable(resources.getDrawable(R.drawable.mid))
            if (mview!!.findViewById<EditText>(R.id.searchView).text.toString().isNotEmpty()) {
                // Same descending comparator shape as the price and change branches, applied to
                // volume.
                filterpairs!!.sortWith(Comparator { str1, str2 ->

                    when {
                        str1!!.volume.toDouble() > str2!!.volume.toDouble() -> -1
                        str1.volume.toDouble() < str2.volume.toDouble() -> 1
                        else -> 0
                    }

                })
            } else {
                if (position == 0) {

                    pairs?.sortWith(Comparator { str1, str2 ->
                        when {
                            str1!!.volume.toDouble() > str2!!.volume.toDouble() -> -1
                            str1.volume.toDouble() < str2.volume.toDouble() -> 1
                            else -> 0
                        }
                    })

                } else {

                    pairs?.sortWith(Comparator { str1, str2 ->
                        when {
                            str1!!.volume.toDouble() > str2!!.volume.toDouble() -> -1
                            str1.volume.toDouble() < str2.volume.toDouble() -> 1
                            else -> 0
                        }
                    })
                    pairz_Adapter!!.notifyzz(requireContext(), pairs)

                }
            }
        }

        // Applies the query again after sorting, so the rebuilt adapter lists the sorted
        // filterpairs. With an empty box this step is skipped, and the sorted pairs stay in the
        // adapter already showing them.
        if (mview!!.findViewById<EditText>(R.id.searchView).text.toString().isNotEmpty()) {
            updateFilter(mview!!.findViewById<EditText>(R.id.searchView).text.toString())
        }

    }



}
