/*
 * Hosts the bottom-navigation tabs as fragments in home_frame, each tagged with its menu item id
 * as a string, so showTab and the back handling find them again instead of rebuilding them.
 * onCreate fills the cached lists, wires the search overlay and the ticker sockets, registers the
 * push receiver and builds the hidden market tab before choosing the starting tab. Only then does
 * it post the settings request and, when loginstatus is "true", the status, profile and wallet
 * requests. Their replies land in SharedPreference, statusViewModel or the coinlist and walletlist
 * fields. Full-screen screens go over android.R.id.content on the back stack, with onBack_
 * tracking whether one is showing, and onDestroy unregisters the receiver and KBus, stops the
 * queue and disconnects both sockets.
 */
package com.application.koinbazar.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cafe.adriel.kbus.KBus
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.application.koinbazar.Adapter.MarketPairsAdapter
import com.application.koinbazar.Livedata.StatusViewModel
import com.application.koinbazar.R
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.OnFragmentCloseListener
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.Data
import com.application.koinbazar.model.TickerModel
import com.application.koinbazar.model.UserProfile
import com.application.koinbazar.model.fundsrow
import com.application.koinbazar.ui.markettrades.fragments.bottomsheet.ServerMaintanence_BottomFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.socket.client.IO
import io.socket.client.Socket
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import java.util.Locale

/**
 * The main screen: the tab host behind the bottom navigation (Home, Markets, Funds, Orders, Earn).
 * On start it reads the app settings, and for a signed-in user the account status, profile and
 * wallet, into the preferences the other screens read. It keeps the market ticker sockets the
 * market pages listen on, and opens a pair's trade screen when a trade push arrives.
 */
class HomeActivity : AppCompatActivity(), MarketPairsAdapter.OnDialogCloseListener, OnFragmentCloseListener {

    /**
     * Kept in the companion, so it outlives a recreated activity; loadCachedLists refills it from
     * the cache only while it is empty.
     */
    companion object {
        /** Every market pair, shared by the market pages and the searches. */
        var allpairs: ArrayList<Data> = ArrayList()
    }

    /** True while a full-screen fragment (trade, earn, learn, orders) is pushed over the tabs. */
    @JvmField
    var onBack_: Boolean = false

    /**
     * Only assigns the flag; nothing here pushes or pops a fragment, so a caller that sets it must
     * keep it matching the back stack.
     */
    fun setOnBack_(onBack: Boolean) {
        onBack_ = onBack
    }

    /**
     * These four are created in onCreate, and every !! use below relies on onCreate having run
     * first.
     */
    var sharedPref: SharedPreference? = null
    var commonclass: Commonclass? = null
    var gson: Gson? = null
    var search_Adapter: MarketPairsAdapter? = null

    /** The wallet rows of the last balance reply: every coin, and those with a balance. */
    var coinlist: ArrayList<fundsrow>? = ArrayList()
    /**
     * walletlist is the subset of coinlist whose total_balance is above zero; loadCachedLists and
     * walletApi replace both lists rather than appending to them.
     */
    var walletlist: ArrayList<fundsrow>? = ArrayList()

    /**
     * statusApi pushes each accepted status reply into it through checkProfileStatus.
     */
    val statusViewModel: StatusViewModel by viewModels()

    /** Sockets delivering "ticker24hourbin" to the market pages. */
    var roomSocket: Socket? = null
    /**
     * roomSocket connects to Api.P2P_SOCKETURL and subRoomSocket to Api.L2UPDATE_SOCKET; if
     * tickerSocket throws, the socket it was building stays null.
     */
    var subRoomSocket: Socket? = null

    /**
     * One instance per activity; versionApi checks isAdded, so a second reply with appmaintenance
     * "1" does not show it twice.
     */
    var popup = ServerMaintanence_BottomFragment()

    /** The queue the settings and account posts share, stopped with the screen. */
    private var requestQueue: RequestQueue? = null

    // A trade push carries the pair to open.
    private val remoteDataReceiver = object : BroadcastReceiver() {
        // A null intent or an empty pairname is ignored, and openPair itself does nothing for a
        // pair not yet in allpairs.
        override fun onReceive(context: Context?, intent: Intent?) {
            val pairname = intent?.getStringExtra("pairname")
            if (!pairname.isNullOrEmpty()) {
                openPair(pairname)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        sharedPref = SharedPreference(this)
        commonclass = Commonclass()
        gson = Gson()
        // Requests carry the kb-token, as LoginActivity sets it; a guest never passes there.
        sharedPref!!.setPreferenz("an_jt_status", "1")

        // Runs before the tabs and the search are set up, so allpairs and the wallet lists from
        // the last run are present when those first read them.
        loadCachedLists()

        // The listener also fires when selectedItemId is assigned, which is how
        // callMarketfragment, callEarnfragment, onNewIntent and back reach showTab; returning true
        // keeps the item selected.
        findViewById<BottomNavigationView>(R.id.bottom_navigation).setOnItemSelectedListener { item ->
            showTab(item.itemId)
            true
        }

        searchOverlay()
        marketSockets()
        // Unregistered in onDestroy; a broadcast with the action "RemoteData" and a pairname extra
        // opens that pair.
        LocalBroadcastManager.getInstance(this).registerReceiver(remoteDataReceiver, IntentFilter("RemoteData"))

        // On recreation this block is skipped, because the fragment manager restores the tagged
        // tabs itself and adding them again would duplicate them.
        if (savedInstanceState == null) {
            // The market tab is built at once, hidden: it loads the pairs every screen reads
            // (allpairs, MarketFragment.instance). "pairz" = "Star" comes from a trade push and
            // opens the markets; "theme" = "home_page" (after a theme change) and every other
            // start open the home tab.
            val markets = MarketFragment()
            // commitNow adds the market fragment synchronously, so the showTab that follows finds
            // it by tag and hides or shows it instead of adding a second one.
            supportFragmentManager.beginTransaction()
                .add(R.id.home_frame, markets, R.id.nav_markets.toString())
                .hide(markets)
                .commitNow()
            if (intent.getStringExtra("pairz") == "Star") {
                callMarketfragment()
            } else {
                showTab(R.id.nav_home)
            }
        }

        // versionApi runs for guests too; the other three send a session body (user_id and token)
        // and run only when loginstatus is "true".
        versionApi()
        if (sharedPref!!.getloginstatus("loginstatus").equals("true")) {
            statusApi()
            profileApi()
            walletApi()
        }
    }

    /**
     * setIntent makes later getIntent calls see this intent. Unlike onCreate, a theme value other
     * than "home_page" leaves the selected tab as it is.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        if (intent.getStringExtra("pairz") == "Star") {
            callMarketfragment()
        } else if (intent.getStringExtra("theme") == "home_page") {
            findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.nav_home
        }
    }

    /**
     * Called only when no fragment carries the item's tag, and any id outside the four listed
     * builds HomeFragment. The orders tab picks its class from the login status at first build,
     * and that choice stays until the fragment is removed.
     */
    private fun newTab(itemId: Int): Fragment = when (itemId) {
        R.id.nav_markets -> MarketFragment()
        R.id.nav_funds -> Funds_unsigned()
        R.id.nav_orders -> if (sharedPref!!.getloginstatus("loginstatus").equals("true")) Home_orders() else Order_unsignedFragment()
        R.id.nav_earn -> EarnFragment()
        else -> HomeFragment()
    }

    // Each tab's fragment is built once and then shown or hidden, so a tab keeps its state.
    private fun showTab(itemId: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        // Only fragments in home_frame are hidden; screens pushed over android.R.id.content are
        // left alone.
        for (fragment in supportFragmentManager.fragments) {
            if (fragment.id == R.id.home_frame && fragment.tag != itemId.toString()) transaction.hide(fragment)
        }
        // Example: after Home and then Markets, both tags exist, so choosing Home again hides
        // Markets and shows the existing Home fragment with its state.
        val tab = supportFragmentManager.findFragmentByTag(itemId.toString())
        if (tab == null) transaction.add(R.id.home_frame, newTab(itemId), itemId.toString()) else transaction.show(tab)
        // commit is asynchronous, so a fragment added here can be found by tag only once the
        // transaction has run.
        transaction.commit()
    }

    fun callMarketfragment() {
        findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.nav_markets
    }

    fun callEarnfragment() {
        findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.nav_earn
    }

    // An earn screen pushed over the tabs has closed itself.
    override fun onFragmentClose() {
        // Follows the same rule as onBackPressed: onBack_ stays true only while more than one
        // entry is on the back stack.
        onBack_ = supportFragmentManager.backStackEntryCount > 1
    }

    /**
     * The search adapter gets this activity as its listener, so a picked pair closes the overlay
     * the same way the back arrow does.
     */
    override fun onDialogClose() {
        clearSearchMethod()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back closes, in this order, the search overlay, the top pushed screen and a tab other
        // than Home (by switching to Home), and only then the activity.
        if (findViewById<View>(R.id.home_search_include).visibility == View.VISIBLE) {
            clearSearchMethod()
        } else if (supportFragmentManager.backStackEntryCount > 0) {
            // A pushed screen goes first; the tabs are back once the last one is popped.
            onBack_ = supportFragmentManager.backStackEntryCount > 1
            // popBackStack is asynchronous, which is why onBack_ is computed from the count before
            // the pop.
            supportFragmentManager.popBackStack()
        } else if (findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId != R.id.nav_home) {
            findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.nav_home
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // The receiver, KBus and the queue are released before the sockets. After stop the queue
        // dispatches nothing more, and post also drops replies that reach a finishing or destroyed
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(remoteDataReceiver)
        KBus.unsubscribe(this)
        requestQueue?.stop()
        try {
            // off() removes every listener, including the connect handler that would emit
            // connectroom again on a reconnection.
            roomSocket?.disconnect()
            roomSocket?.off()
            subRoomSocket?.disconnect()
            subRoomSocket?.off()
        } catch (e: Exception) {
        }
        super.onDestroy()
    }

    // The lists cached by the last run: every pair, and the wallet rows.
    private fun loadCachedLists() {
        // A malformed cache makes fromJson throw; the catch leaves the lists as they were, which
        // is empty on a fresh start.
        try {
            // Read from the cache only while empty, so a list already filled in this process is
            // not overwritten by an older copy.
            if (allpairs.isEmpty() && !sharedPref!!.getChart("allpairs_listz").isNullOrEmpty()) {
                allpairs = gson!!.fromJson(sharedPref!!.getChart("allpairs_listz"), object : TypeToken<ArrayList<Data>>() {}.type)
            }
            // Both wallet caches hold the same row type and are written by walletApi.
            val type = object : TypeToken<ArrayList<fundsrow>>() {}.type
            if (!sharedPref!!.getChart("new_coin_list").isNullOrEmpty()) {
                coinlist = gson!!.fromJson(sharedPref!!.getChart("new_coin_list"), type)
            }
            if (!sharedPref!!.getChart("new_wallet_list").isNullOrEmpty()) {
                walletlist = gson!!.fromJson(sharedPref!!.getChart("new_wallet_list"), type)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * The pair search overlay: every pair whose name starts with the text, kept live by the
     * tickers. Back or a picked pair closes it.
     */
    private fun searchOverlay() {
        findViewById<ImageView>(R.id.home_search).setOnClickListener { showSearch() }
        findViewById<ImageView>(R.id.img_back).setOnClickListener { clearSearchMethod() }
        findViewById<EditText>(R.id.searchView).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            // Filtering runs only while the overlay is visible.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (findViewById<View>(R.id.home_search_include).visibility == View.VISIBLE) {
                    updateFilter(s.toString())
                }
            }
            override fun afterTextChanged(s: Editable) {}
        })
    }

    /**
     * Filters with the text the field already holds, so reopening with an empty field lists every
     * pair.
     */
    fun showSearch() {
        findViewById<View>(R.id.home_search_include).visibility = View.VISIBLE
        findViewById<EditText>(R.id.searchView).requestFocus()
        updateFilter(findViewById<EditText>(R.id.searchView).text.toString())
    }

    /**
     * An empty content keeps every pair. Otherwise the match is a case-insensitive prefix test on
     * pair_name or pairfullname; for example "bt" keeps "BTC/INR" but not "WBTC/INR", unless that
     * pair's full name starts with "bt".
     */
    fun updateFilter(content: String) {
        val templist = ArrayList<Data>()
        for (item in allpairs) {
            if (content == "" ||
                item.pair_name.lowercase(Locale.getDefault()).startsWith(content.lowercase(Locale.getDefault())) ||
                item.pairfullname.lowercase(Locale.getDefault()).startsWith(content.lowercase(Locale.getDefault()))) {
                templist.add(item)
            }
        }
        // The no-data panel is shown only when nothing matched.
        findViewById<LinearLayout>(R.id.ll_nodata_found).visibility = if (templist.isEmpty()) View.VISIBLE else View.GONE
        // Unsubscribing first leaves one TickerModel subscriber for this activity, bound to the
        // new list; each keystroke rebuilds it.
        KBus.unsubscribe(this)
        KBus.subscribe<TickerModel>(this, HomeActivityUpdateFilter1(templist, this))
        findViewById<RecyclerView>(R.id.rv_search).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // A new adapter is made for each filter, with this activity as its listener, so a pick
        // comes back through onDialogClose.
        search_Adapter = MarketPairsAdapter(templist, this, this, "HomeActivity")
        findViewById<RecyclerView>(R.id.rv_search).adapter = search_Adapter
    }

    fun clearSearchMethod() {
        // Drops the search tickers, empties the field, then hides the keyboard and the overlay;
        // back, the back arrow and onDialogClose all call this.
        KBus.unsubscribe(this)
        val searchView = findViewById<EditText>(R.id.searchView)
        searchView.setText("")
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(searchView.windowToken, 0)
        findViewById<View>(R.id.home_search_include).visibility = View.GONE
    }

    /** Opens the trade screen of pairname over the tabs, as a pair row does. */
    fun openPair(pairname: String) {
        // A pair missing from allpairs is ignored, for example a push that arrives before the
        // pairs have loaded.
        val data = allpairs.firstOrNull { it.pair_name == pairname } ?: return
        // selectedpairs and every key below are also saved with settabs, which
        // MarketTradeHomeFragment reads in place of any key its arguments lack.
        sharedPref!!.settabs("selectedpairs", data.pair_name)
        val mBundle = Bundle()
        val values = linkedMapOf(
            "price_length" to data.price_length, "amount_length" to data.amount_length, "liq" to data.liq,
            "liqname" to data.liqname, "compress_volume" to data.compress_volume, "pairname" to data.pair_name,
            "fromPair" to data.from_symbol, "toPair" to data.to_symbol, "lastPrice" to data.lastprice,
            "makerFee" to data.maker_fee, "takerFee" to data.taker_fee, "coinImage" to data.light_icon,
            "coinName" to data.pair_name, "high" to data.high, "low" to data.low, "volume" to data.volume,
            "pairfullname" to data.pairfullname, "to_light_icon" to data.to_light_icon, "to_fullname" to data.to_fullname,
            "favourite_status" to data.favourite_status, "min_trade_amount" to data.min_trade_amount
        )
        for ((key, value) in values) {
            mBundle.putString(key, value)
            sharedPref!!.settabs(key, value)
        }
        // A perchange that is not a number becomes 0.0: "" or "-" gives 0.0, and "2.5" gives 2.5.
        // It goes into the bundle as a double and into settabs as text.
        val percentage = data.perchange.toDoubleOrNull() ?: 0.0
        mBundle.putDouble("percentage", percentage)
        sharedPref!!.settabs("percentage", percentage.toString())
        // Replacing android.R.id.content puts the trade screen over the whole window, tabs
        // included; addToBackStack lets back pop it, and onBack_ is set to match.
        val fragment: Fragment = MarketTradeHomeFragment()
        fragment.arguments = mBundle
        supportFragmentManager.beginTransaction()
            .replace(android.R.id.content, fragment)
            .addToBackStack(null)
            .commit()
        onBack_ = true
    }

    // Both socket servers send the 24-hour tickers of their pairs to the market pages.
    private fun marketSockets() {
        try {
            // Each call opens its own connection; if the first throws, both sockets stay null.
            roomSocket = tickerSocket(Api.P2P_SOCKETURL)
            subRoomSocket = tickerSocket(Api.L2UPDATE_SOCKET)
        } catch (e: Exception) {
        }
    }

    private fun tickerSocket(url: String): Socket {
        val options = IO.Options()
        // Reconnection is on and the transport is websocket only, with no polling fallback.
        options.reconnection = true
        options.transports = arrayOf("websocket")
        val socket = IO.socket(url, options)
        val chars: List<Char> = ('a'..'z') + ('A'..'Z') + ('0'..'9')
        // 18 characters drawn from the 62 letters and digits, made anew for each socket, so the
        // two sockets send separate devicetkn values.
        val devicetkn = (1..18).map { chars[kotlin.random.Random.nextInt(0, chars.size)] }.joinToString("")
        val join = JSONObject()
        join.put("datakey", "ticker24hour")
        join.put("devicetkn", devicetkn)
        join.put("from", "android")
        // Joins the ticker room on every (re)connection.
        socket.on(Socket.EVENT_CONNECT) { socket.emit("connectroom", join) }
        // The connect handler is registered before connect, so the first connection joins the room
        // too.
        socket.connect()
        return socket
    }

    /**
     * Body of the signed-in requests. A missing id or token leaves that key out, because org.json
     * removes a key when it is put with null.
     */
    private fun session(): JSONObject {
        val body = JSONObject()
        body.put("user_id", sharedPref!!.getID("loginId"))
        body.put("token", sharedPref!!.getToken("token"))
        body.put("deviceType", "android")
        return body
    }

    /**
     * Errors are ignored, because the error listener is empty and exceptions from onReply are
     * swallowed, so a failed or malformed reply leaves the stored values as they were.
     */
    private fun post(url: String, body: JSONObject, onReply: (JSONObject) -> Unit) {
        val request = object : JsonObjectRequest(Request.Method.POST, url, body,
            Response.Listener { response ->
                try {
                    if (!isFinishing && !isDestroyed) onReply(response)
                } catch (e: Exception) {
                }
            },
            Response.ErrorListener { }) {
            // The headers come from Commonclass.getHeaderDetails each time the request is sent.
            override fun getHeaders(): MutableMap<String, String> = commonclass!!.getHeaderDetails(this@HomeActivity)
        }
        request.retryPolicy = DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        // The queue is made on the first post and shared by all later ones until onDestroy stops
        // it.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this)
        requestQueue!!.add(request)
    }

    // The app settings: token lifetime, maintenance flags, announcements, contest and chart
    // defaults. A value the reply leaves out keeps what was stored.
    private fun versionApi() {
        val body = JSONObject()
        body.put("deviceType", "android")
        body.put("version", "3.0.70")
        post(Api.VERSIONUPDATE, body) { response ->
            val data = response.optJSONObject("data") ?: response
            for (key in listOf("an_ex_t", "appmaintenance", "trade_maintenance", "trademaintenance_text",
                "main_announcement_status", "main_announcement_title", "main_announcement_content",
                "main_announcement_home_a", "main_announcement_trade_status", "live_contest", "bank_notes",
                "chart_status", "chart_initial_timeframe")) {
                // has() guards each key, so a missing one keeps its stored value; present values
                // are stored as strings through optString.
                if (data.has(key)) sharedPref!!.setPreferenz(key, data.optString(key))
            }
            // The home lists wait for appmaintenance; on a first start it is known only now.
            (supportFragmentManager.findFragmentByTag(R.id.nav_home.toString()) as? HomeFragment)?.let { home ->
                for (page in home.childFragmentManager.fragments) when (page) {
                    is New_Pairs_fragment -> page.updateNewPairsApi()
                    is Gainers_Fragment -> page.updateGainersApi()
                    is Loosers_Fragment -> page.updateLoosersApi()
                }
                // The child pages refreshed above are only those already created inside the home
                // fragment; updateTrendingPairsApi runs only once that fragment has a view.
                if (home.view != null) home.updateTrendingPairsApi()
            }
            // Shown only when appmaintenance is exactly "1" and the popup is not already added;
            // the user cannot cancel it, and nothing here dismisses it.
            if (data.optString("appmaintenance") == "1" && !popup.isAdded) {
                popup.isCancelable = false
                popup.show(supportFragmentManager, "popup")
            }
        }
    }

    // The account status (KYC, security, bank), published to statusViewModel. A rejected session
    // goes back to the login.
    private fun statusApi() {
        // Any status other than "1", a missing status included, ends the session.
        post(Api.STATUS_CHECK, session()) { response ->
            if (response.optString("status") != "1") {
                sessionExpired()
                return@post
            }
            // getJSONObject throws when data or security is missing; post swallows that, so
            // nothing is stored or published.
            val security = response.getJSONObject("data").getJSONObject("security")
            val keys = mapOf(
                "kycVerifiedText" to "u_kycVerifiedText", "kycRejectedReason" to "u_kycRejectedReason",
                "llaCitfuhs" to "u_shufti_call", "securityType" to "u_main_securityType", "bankStatus" to "u_bankStatus",
                "upiStatus" to "u_upiStatus", "bank_counts" to "u_bank_counts", "corporate_type" to "u_corporate_type",
                "corporate_verified" to "u_corporate_verified", "corporate_verified_text" to "u_corporate_verified_text",
                "kycAdhaar_status" to "u_kycAdhaar_status", "indian_auto_kyc" to "indian_auto_kyc",
                "kycAml_status" to "u_aml_status", "re_kyc" to "re_kyc"
            )
            for ((field, key) in keys) {
                // Server field names map to the u_ preference keys, and absent fields keep their
                // stored values.
                if (security.has(field)) sharedPref!!.setuserinfo(key, security.optString(field))
            }
            for (key in listOf("kyc_text", "kyc_title")) {
                // kyc_text and kyc_title are kept only when non-empty, and in the server store
                // rather than the user info.
                if (security.optString(key).isNotEmpty()) sharedPref!!.setserver(key, security.optString(key))
            }
            // Missing fields reach the view model as empty strings from optString.
            statusViewModel.checkProfileStatus(
                UserProfile(
                    security.optString("kycVerifiedText"), security.optString("securityType"),
                    security.optString("bankStatus"), security.optString("upiStatus"), security.optString("bank_counts"),
                    security.optString("corporate_type"), security.optString("corporate_verified"),
                    security.optString("corporate_verified_text")
                )
            )
        }
    }

    // The profile: country, contact, TDS rate, trade notice and whether the account may be deleted.
    private fun profileApi() {
        post(Api.PROFILE_DETAILS, session()) { response ->
            if (response.optString("status") != "1") {
                sessionExpired()
                return@post
            }
            // A reply without data or detail throws here and stores nothing.
            val detail = response.getJSONObject("data").getJSONObject("detail")
            val keys = mapOf(
                "country" to "u_country", "email" to "u_email", "firstname" to "u_firstname",
                "profileStatus" to "u_profileStatus", "phone" to "u_phone", "myReferId" to "u_myReferId",
                "tds_status" to "u_tds_status", "tds_percentage" to "u_tds_percentage",
                "trade_notification_title" to "u_trade_notification_title",
                "trade_notification_content" to "u_trade_notification_content"
            )
            for ((field, key) in keys) {
                if (detail.has(field)) sharedPref!!.setuserinfo(key, detail.optString(field))
            }
            // phone and email are also copied to p_mobile and userName, in other stores.
            if (detail.has("phone")) sharedPref!!.setprofile("p_mobile", detail.optString("phone"))
            if (detail.has("email")) sharedPref!!.setStringData("userName", detail.optString("email"))
            if (detail.has("delete_status")) sharedPref!!.setPreferenz("delete_status", detail.optString("delete_status"))
        }
    }

    // The wallet rows, cached for the funds tab: every coin, and those with a balance.
    private fun walletApi() {
        // The expiry comes from an_ex_t as versionApi stores it; on a first start that reply may
        // not have arrived yet, so this falls back to 50000 when the value is absent or not an
        // integer.
        val expiry = sharedPref!!.getPreferenz("an_ex_t")?.toIntOrNull() ?: 50000
        // A null service or call skips the request entirely.
        val call = Commonclass().nodewallet()?.userBalance(
            commonclass!!.getJToken(expiry), "android",
            sharedPref!!.getID("loginId") ?: "", sharedPref!!.getToken("token") ?: ""
        ) ?: return
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: retrofit2.Response<ResponseBody>) {
                try {
                    // A missing body, data or wallet throws; the catch leaves both lists and their
                    // caches untouched.
                    val wallet = JSONObject(response.body()!!.string()).optJSONObject("data")!!.optJSONArray("wallet")!!
                    val coins = ArrayList<fundsrow>()
                    val wallets = ArrayList<fundsrow>()
                    for (i in 0 until wallet.length()) {
                        val row = wallet.optJSONObject(i)
                        val fund = fundsrow(
                            row.optString("name"), row.optString("short_name"),
                            row.optDouble("total_balance").toString(), row.optString("type"),
                            row.optString("dark_icon"), row.optString("light_icon"),
                            row.optString("deposit_status"), row.optString("withdraw_status"),
                            row.optString("deposit_text"), row.optString("withdraw_text"),
                            row.optString("available_balance"), row.optString("hold_balance"),
                            row.optString("total_balance_new")
                        )
                        // Example: a total_balance of 0.5 puts the row in both lists, while 0 or a
                        // non-number (optDouble gives NaN) puts it only in coins.
                        if (row.optDouble("total_balance") > 0) wallets.add(fund)
                        coins.add(fund)
                    }
                    // Replaced only after the whole array has parsed, then cached for
                    // loadCachedLists on the next start.
                    coinlist = coins
                    walletlist = wallets
                    sharedPref!!.setChart("new_coin_list", gson!!.toJson(coins))
                    sharedPref!!.setChart("new_wallet_list", gson!!.toJson(wallets))
                } catch (e: Exception) {
                }
            }

            // A failed call leaves the lists and their caches as they were.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            }
        })
    }

    // As the other screens do on a rejected session: login opens and this screen closes.
    private fun sessionExpired() {
        // Up to three replies can reject the session; once finish() has run, isFinishing stops the
        // later ones from opening the login again.
        if (isFinishing) return
        Toast.makeText(this, "Session Expired!", Toast.LENGTH_LONG).show()
        startActivity(Intent(this, LoginActivity::class.java))
        finish()
    }
}
