/*
 * Shows the latest trades for one market pair in a list, loaded by an HTTP POST and kept current
 * by a socket feed, a timed poll and event-bus ticks. onCreateView reads the pair, the decimal
 * counts and the mode from static fields of MarketTradeHomeFragment, and uses the value of liq to
 * choose which requests to send. onResume opens one of two socket connections and subscribes to
 * TickerTradeHistory events; onStop disconnects the socket. Every path writes into the shared
 * tradelist: a full response clears it and refills it with at most 20 formatted rows, and a bus
 * tick adds one row at the top. Only the HTTP responses build tradepairsAdapter, so the socket and
 * bus handlers can only notify an adapter that already exists.
 */
package com.application.koinbazar.ui.markettrades.fragments

import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cafe.adriel.kbus.KBus
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.application.koinbazar.Appclass
import com.application.koinbazar.R
import com.application.koinbazar.Adapter.MarketTradeAdapter
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.BaseFragment
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.MarketTradepairsModel
import com.application.koinbazar.model.TickerTradeHistory
import com.application.koinbazar.ui.MarketTradeHomeFragment
import io.socket.client.IO
import io.socket.client.Socket
import java.net.URISyntaxException
import java.text.DecimalFormat
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class TradePairs : BaseFragment() {

     var dataList: ArrayList<MarketTradepairsModel>? = null
     val pairs = MarketTradeHomeFragment.parampair
     var socket_tradehistory = JSONObject()
    /**
     * Commonclass helper, used here to close the loading dialog and to produce the kb-token header
     * value.
     */
    var loader: Commonclass? = null



    /**
     * Handler with no Looper argument, so it binds to the Looper of the thread that creates the
     * fragment; inithandler uses it with runnable for the 18-second socket reconnect cycle.
     */
    var handler = Handler()
    var runnable: Runnable? = null
    /**
     * Second handler and runnable pair, used only by liqAPICall's polling loop, so removeHandler1
     * can cancel the poll without touching the socket cycle.
     */
    var handler1 = Handler()
    var runnable1: Runnable? = null

     var isUp = false
     var lastResult = false

     /**
      * Scratch fields that every parse loop and the bus handler overwrite for each row; after a
      * loop they hold only the last row's values.
      */
     var finalprice:String? = null
     var finalamount:String? = null
     var formattedtime:String? = null
     var arrowboolean:Boolean? = null
     var finalvolume:String? = null
     /**
      * Pair name with "/" replaced by "_" (for example "BTC/USDT" becomes "BTC_USDT"); both HTTP
      * bodies send it as pair_name.
      */
     var his_pairs:String? = null
     var chart_pairs:String? = null

    /**
     * Each socket connect method assigns a new socket here; onStop, disconnectHistorySocket and
     * the inithandler cycle act on whichever socket the field holds when they run.
     */
    var mSocket: Socket? = null
     /**
      * Join payload for the socket room, rebuilt on every connection.
      */
     var tradeJson: JSONObject? = null
    /**
     * Single list behind the adapter; HTTP and socket responses clear and refill it, and bus ticks
     * insert at index 0 so the newest trade comes first.
     */
    var tradelist: ArrayList<MarketTradepairsModel>? = null
    var tradepairsAdapter: MarketTradeAdapter? = null
     /**
      * Number of rows taken from a response: the array length, capped at 20.
      */
     var size :Int? = null

    /**
     * Decimal counts kept as strings and inserted into a "%.<n>f" pattern; with price_length "4",
     * a price of 1.5 becomes "1.5000".
     */
    var price_length :String? = null
    var amount_length :String? = null

    var priz_totalprecision: DecimalFormat? = null
    var amount_totalprecision: DecimalFormat? = null
    /**
     * Inflated root view, kept so the Volley callbacks and the refresh listener can look up child
     * views.
     */
    var mview: View? = null
    var sharedPref: SharedPreference? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        mview = inflater.inflate(R.layout.tradepairs, container, false)

        loader = Commonclass()
        sharedPref = SharedPreference(activity)

        // Sets the companion's lateinit instance. Reading TradePairs.instance before any
        // onCreateView has run throws UninitializedPropertyAccessException.
        instance = this
        // Precision is copied once here, so later changes in MarketTradeHomeFragment are not seen
        // until the view is created again.
        price_length = MarketTradeHomeFragment.price_length
        amount_length = MarketTradeHomeFragment.amount_length

        dataList = ArrayList()
        tradelist = ArrayList()

        chart_pairs = MarketTradeHomeFragment.pairs
        // chart_pairs!! throws if MarketTradeHomeFragment.pairs is null, before any request is
        // sent.
        his_pairs =  chart_pairs!!.replace("/", "_")

        // For liq "2" and "1", a request goes out at once and liqAPICall starts the poll, whose
        // first run comes 1 s later, so two requests are sent close together. For any other value,
        // one tradeApi call is made and no poll starts.
        if (MarketTradeHomeFragment.liq == "2") {
            liq2TradeHistryApi()
            liqAPICall()
        } else if (MarketTradeHomeFragment.liq == "1") {
            tradeApi()
            liqAPICall()
        }else{
            tradeApi()
        }


        // The empty listener makes the title layout clickable, so it takes taps instead of letting
        // them pass to views below it.
        mview!!.findViewById<LinearLayout>(R.id.tittleLayout)
            .setOnClickListener { }

        mview!!.findViewById<SwipeRefreshLayout>(R.id.trade_his_swipe)
            .setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {

                    // For liq "1" and "2", a refresh restarts the poll, which cancels the pending
                    // run, so the next request goes out after 1 s; otherwise tradeApi is called
                    // directly.
                    if (MarketTradeHomeFragment.liq == "2") {
                        liqAPICall()
                    } else if (MarketTradeHomeFragment.liq == "1") {
                        liqAPICall()
                    }else{
                        tradeApi()
                    }

                    // The spinner is hidden at once rather than when the response arrives.
                    mview!!.findViewById<SwipeRefreshLayout>(R.id.trade_his_swipe).isRefreshing = false
                }
            })

        return mview
    }


    companion object {
        lateinit var instance: TradePairs
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

    }


    /**
     * Only the polling loop is cancelled here; the socket and its reconnect cycle are handled in
     * onStop and disconnectHistorySocket.
     */
    override fun onDestroy() {
        super.onDestroy()
       removeHandler1()
    }

    /**
     * Builds a zero pattern with deci decimals: 3 gives "0.000". With 0 or a negative value the
     * loop does not run, so the result is "0.".
     */
    fun checkDecimals(deci: Int): String {

        var zeros = ""
        for (i in 0 until deci){
            zeros += "0"
        }
        return "0.$zeros"
    }

    /**
     * Every 18000 ms the runnable checks appmaintenance. When it is "1", it removes pending
     * callbacks and disconnects. Otherwise it disconnects and opens a new socket through
     * conectHistorySocket, which listens for emittradehistoryBin whatever the liq value. If any
     * step throws (for example, mSocket is null), it only tries a new connection.
     */
    fun inithandler(){
        try {
            runnable = Runnable {
                try {
                    if (MarketTradeHomeFragment.appmaintenance == "1") {
                        removeHandler()
                        mSocket!!.disconnect()
                    } else {
                        mSocket!!.disconnect()
                        conectHistorySocket()
                    }
                } catch (_: Exception) {
                    conectHistorySocket()
                }
                // The post comes after the branch, so the runnable schedules its next run 18 s
                // later each time it executes.
                handler.postDelayed(runnable!!, 18000)

            }.also { runnable = it }
            // The first run happens 18 s after inithandler is called, not at once.
            handler.postDelayed(runnable!!, 18000)


        }catch (e:Exception){}



    }

    /**
     * Removes only pending posts of the runnable currently stored in the field.
     */
    fun removeHandler() {
        try {
            runnable?.let { handler.removeCallbacks(it) }

        }catch (e:Exception){}

    }

    /**
     * off() removes every listener from the socket after the disconnect. If mSocket is null, the
     * NullPointerException path cancels the reconnect cycle instead.
     */
    override fun onStop() {
        super.onStop()
        try {

            mSocket!!.disconnect()
            mSocket!!.off()

        }catch (e:Exception){
            removeHandler()
        }


    }
     /**
      * liq "2" listens for lpemittradehistoryBin through liq2HistorySocket; every other value uses
      * conectHistorySocket. A new socket is created on each resume.
      */
     override fun onResume() {
        super.onResume()


        try {

            if (MarketTradeHomeFragment.liq =="2"){
                liq2HistorySocket()
            }else {
                conectHistorySocket()
            }

            // Each TickerTradeHistory event adds one formatted row at the top without the 20-row
            // cap, so the list grows until the next full response clears it. With soc_price
            // 0.1234567 and price_length "4", the row shows "0.1235".
            KBus.subscribe<TickerTradeHistory>(this) {

                var lastPrice = it.soc_price.toString()
                 formattedtime = it.soc_date
                 var soc_amount = it.soc_amount.toString()
                 arrowboolean = it.soc_buy == 1

                // If price_length is null or not a number, the pattern is not a valid format and
                // String.format throws.
                finalprice = String.format(Locale.ENGLISH,"%."+price_length+"f", lastPrice.toDouble())

                finalamount = String.format(Locale.ENGLISH,"%."+amount_length+"f", soc_amount.toDouble())

                tradelist!!.add(0, MarketTradepairsModel(formattedtime!!,finalprice!!,finalamount!!,arrowboolean!!))

                // Before the first HTTP response, tradepairsAdapter is null and ?. skips the
                // notify; the row stays in tradelist.
                tradepairsAdapter?.notifyDataSetChanged()


            }

        }catch (e:Exception){}

    }

    /**
     * Returns the companion's instance, which is the fragment most recently passed through
     * onCreateView and may not be this one.
     */
    fun getInstance(): TradePairs {
        return instance
    }

    /**
     * Disconnects only if the socket reports it is connected, then cancels the 18-second reconnect
     * cycle.
     */
    fun disconectHistorySocket(){
        try {
            if (mSocket!!.connected()){
                mSocket!!.disconnect()
            }
            removeHandler()

        }catch (e:Exception){}


    }

    // liq2 Trade starts

    fun liq2TradeHistryApi(){

        // The body carries pair_name, liqname and a fixed liq of 2. liqname!! throws before the
        // request is built if the static value is null.
        val jsonBody = JSONObject()

        jsonBody.put("pair_name", his_pairs)
        jsonBody.put("liqname", MarketTradeHomeFragment.liqname!!)
        jsonBody.put("liq", 2)
        val bodyString = jsonBody.toString()

        val LIQ2_TRADE_HISTORY = Api.LIQ2_TRADE_HISTORY

        // The constructor gets an empty JSONObject, but the getBody override below sends
        // bodyString, so the server receives the fields built above.
        val postRequest: JsonObjectRequest =
            object : JsonObjectRequest(
                Method.POST, LIQ2_TRADE_HISTORY, JSONObject(),
                Response.Listener { json ->
                    if (json != null) {
                        try {
                            // The loading dialog is closed first, for any non-null response.
                            loader!!.clossDialogue(requireContext())
                            // getString throws JSONException if responseCode is absent; the outer
                            // catch then skips the list and adapter setup below.
                            val responseCode = json.getString("responseCode")
                            try {
                                val jsonArray : JSONArray = json.getJSONArray("data");
                                // Example: 35 rows give size 20 and 7 rows give size 7; rows are
                                // taken from index 0 in the order the server sent them.
                                if (jsonArray.length() > 0) {
                                    if (jsonArray.length() > 20) {
                                        size = 20
                                    } else {
                                        size = jsonArray.length()
                                    }
                                if (jsonArray.length() > 0){

                                    requireView().findViewById<TextView>(R.id.nopairs).visibility = View.GONE
                                    requireView().findViewById<ImageView>(R.id.nopairsimj).visibility = View.GONE
                                    tradelist!!.clear()

                                    for (i in 0 until size!!){
                                        val lastPrice = jsonArray.getJSONObject(i).optString("price")
                                        formattedtime = jsonArray.getJSONObject(i).optString("datetime")
                                        val soc_amount = jsonArray.getJSONObject(i).optString("amount")
                                        // getInt throws if "buy" is missing or not numeric. The
                                        // inner catch then ends the loop, so tradelist keeps the
                                        // rows parsed so far and the adapter is still rebuilt
                                        // below.
                                        arrowboolean = jsonArray.getJSONObject(i).getInt("buy") == 1

                                        finalprice = String.format(Locale.ENGLISH,"%."+price_length+"f", lastPrice.toDouble())
                                        finalamount = String.format(Locale.ENGLISH,"%."+amount_length+"f", soc_amount.toDouble())

                                        tradelist!!.add(MarketTradepairsModel(formattedtime!!,finalprice!!,finalamount!!,arrowboolean!!))
                                    }
                                }
                            } else {
                                    // An empty data array shows the placeholder text and image,
                                    // and leaves the previous rows in tradelist.
                                    requireView().findViewById<TextView>(R.id.nopairs)
                                        .visibility = View.VISIBLE
                                    requireView().findViewById<ImageView>(R.id.nopairsimj).visibility =
                                        View.VISIBLE
                                }

                            }catch (e:Exception){
                                loader!!.clossDialogue(mcontext!!)
                            }

                            // Each successful response builds a new layout manager and adapter
                            // over the same tradelist, replacing the ones already on the
                            // RecyclerView.
                            val mLayoutManager = LinearLayoutManager(
                                context,
                                LinearLayoutManager.VERTICAL, false
                            )

                            mview!!.findViewById<RecyclerView>(R.id.tradepair_recyclerview).layoutManager =
                                mLayoutManager


                            tradepairsAdapter =
                                MarketTradeAdapter(
                                    tradelist!!, requireContext()
                                )
                            mview!!.findViewById<RecyclerView>(R.id.tradepair_recyclerview).adapter = tradepairsAdapter

                            tradepairsAdapter!!.notifyDataSetChanged()


                        } catch (e: Exception) {
                            loader!!.clossDialogue(mcontext!!)
                        }
                    }
                },
                Response.ErrorListener {
                    // Any error closes the loader; the request is sent again at once only when no
                    // polling loop has been scheduled, otherwise the next poll repeats it.
                    try {
                        loader!!.clossDialogue(mcontext!!)
                        if (runnable1 == null) {
                            liq2TradeHistryApi()
                        }
                    } catch (e: Exception) {
                    }

                }
            ) {
                // Sends the JSON text built before the request, encoded as UTF-8.
                override fun getBody(): ByteArray {
                    return bodyString.toByteArray(Charsets.UTF_8)
                }

                // kb-type is always "android". kb-token is added only when an_jt_status equals
                // "1", taken from loader.getJToken with an_ex_t as an Int, or with 50000 when
                // an_ex_t is null or empty. A null an_jt_status or a non-numeric an_ex_t throws
                // here.
                override fun getHeaders(): HashMap<String, String> {
                    val params = HashMap<String, String>()
                    if (sharedPref!!.getPreferenz("an_jt_status")!!.isNotEmpty()) {
                        if (sharedPref!!.getPreferenz("an_jt_status")!! == "1") {

                            if (sharedPref!!.getPreferenz("an_ex_t").isNullOrEmpty()) {
                                params["kb-token"] = loader!!.getJToken(50000)
                                params["kb-type"] = "android"
                            } else {
                                params["kb-token"] = loader!!.getJToken(
                                    sharedPref!!.getPreferenz("an_ex_t")!!.toInt()
                                )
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
        // Initial timeout 0 ms, with Volley's default retry count and backoff multiplier.
        postRequest.retryPolicy = DefaultRetryPolicy(
            0,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )

        // The app's shared request queue (Appclass.queue) takes the request.
        Appclass.queue(mcontext).add(postRequest)

    }

    // liq2 Trade ends

    fun tradeApi(){

        // Same request shape and parsing as liq2TradeHistryApi, except that there is no liqname
        // and liq is sent as the numeric value of MarketTradeHomeFragment.liq.
        val jsonBody = JSONObject()

        jsonBody.put("pair_name", his_pairs)
        // "1" becomes 1. A null or non-numeric liq throws here, before the request is created.
        jsonBody.put("liq", MarketTradeHomeFragment.liq!!.toInt())
        val bodyString = jsonBody.toString()

        val TRADE_HISTORY = Api.TRADE_HISTORY

        val postRequest: JsonObjectRequest =
            object : JsonObjectRequest(Method.POST, TRADE_HISTORY, JSONObject(),
                Response.Listener { json ->
                    if (json != null) {
                        try {
                            loader!!.clossDialogue(requireContext())
                            val responseCode = json.getString("responseCode")
                            try {
                                val jsonArray : JSONArray = json.getJSONArray("data");
                                if (jsonArray.length() > 0) {
                                    if (jsonArray.length() > 20) {
                                        size = 20
                                    } else {
                                        size = jsonArray.length()
                                    }
                                    if (jsonArray.length() > 0){

                                        requireView().findViewById<TextView>(R.id.nopairs).visibility = View.GONE
                                        requireView().findViewById<ImageView>(R.id.nopairsimj).visibility = View.GONE
                                        tradelist!!.clear()

                                        for (i in 0 until size!!){
                                            val lastPrice = jsonArray.getJSONObject(i).optString("price")
                                            formattedtime = jsonArray.getJSONObject(i).optString("datetime")
                                            val soc_amount = jsonArray.getJSONObject(i).optString("amount")
                                            arrowboolean = jsonArray.getJSONObject(i).getInt("buy") == 1

                                            finalprice = String.format(Locale.ENGLISH,"%."+price_length+"f", lastPrice.toDouble())
                                            finalamount = String.format(Locale.ENGLISH,"%."+amount_length+"f", soc_amount.toDouble())

                                            tradelist!!.add(MarketTradepairsModel(formattedtime!!,finalprice!!,finalamount!!,arrowboolean!!))
                                        }
                                    }
                                } else {
                                    requireView().findViewById<TextView>(R.id.nopairs)
                                        .visibility = View.VISIBLE
                                    requireView().findViewById<ImageView>(R.id.nopairsimj).visibility =
                                        View.VISIBLE
                                }

                            }catch (e:Exception){
                                loader!!.clossDialogue(mcontext!!)
                            }


                            val mLayoutManager = LinearLayoutManager(
                                context,
                                LinearLayoutManager.VERTICAL, false
                            )

                            mview!!.findViewById<RecyclerView>(R.id.tradepair_recyclerview).layoutManager =
                                mLayoutManager


                            tradepairsAdapter =
                                MarketTradeAdapter(
                                    tradelist!!, requireContext()
                                )




                            mview!!.findViewById<RecyclerView>(R.id.tradepair_recyclerview).adapter = tradepairsAdapter


                            tradepairsAdapter!!.notifyDataSetChanged()

                        } catch (e: Exception) {
                            loader!!.clossDialogue(mcontext!!)
                        }
                    }
                },
                Response.ErrorListener {
                }
            ) {
                override fun getBody(): ByteArray {
                    return bodyString.toByteArray(Charsets.UTF_8)
                }

                override fun getHeaders(): HashMap<String, String> {
                    val params = HashMap<String, String>()
                    if (sharedPref!!.getPreferenz("an_jt_status")!!.isNotEmpty()) {
                        if (sharedPref!!.getPreferenz("an_jt_status")!! == "1") {

                            if (sharedPref!!.getPreferenz("an_ex_t").isNullOrEmpty()) {
                                params["kb-token"] = loader!!.getJToken(50000)
                                params["kb-type"] = "android"
                            } else {
                                params["kb-token"] = loader!!.getJToken(
                                    sharedPref!!.getPreferenz("an_ex_t")!!.toInt()
                                )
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
        postRequest.retryPolicy = DefaultRetryPolicy(
            0,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )

        Appclass.queue(mcontext).add(postRequest)

    }

    /**
     * IO.socket can throw URISyntaxException and put can throw JSONException; the annotation
     * declares both for Java callers.
     */
    @Throws(URISyntaxException::class, JSONException::class)
    fun liq2HistorySocket(){

        val opts = IO.Options()
        opts.reconnection = true

        // Set the number of reconnection attempts
        opts.reconnectionAttempts = 5

        // Set the transport method to WebSocket
        opts.transports = arrayOf("websocket")
        // 62-character alphabet used to build the random device token.
        val list = ('a'..'z') + ('A'..'Z') + ('0'..'9')
        val length = 18
        mSocket = IO.socket(Api.P2P_SOCKETURL, opts)
        mSocket!!.connect()
        tradeJson = JSONObject()

        // A new 18-character token is generated for every connection, so each connection sends a
        // different devicetkn.
        val randomString = List(length) { list.random() }.joinToString("")

        tradeJson!!.put("datakey", MarketTradeHomeFragment.socket_pair)
        tradeJson!!.put("devicetkn", randomString)
        tradeJson!!.put("from", "android")



        // Joins the room for MarketTradeHomeFragment.socket_pair, with the random token and the
        // "from" tag.
        mSocket?.emit("connectroom",tradeJson)

        // The listener runs on the socket's thread, so the update is posted to the UI thread, and
        // it is skipped once the fragment has no activity. Each event replaces tradelist with the
        // first 20 rows.
        mSocket?.on("lpemittradehistoryBin") { args ->

            if (activity!=null){

                requireActivity().runOnUiThread{
                    try {
                        // A first argument that is not a JSONObject throws ClassCastException,
                        // which the outer catch swallows.
                        if (args[0]!=null){
                            val json = args[0] as JSONObject


                            val responseCode = json.getString("responseCode")
                            try {
                                val jsonArray : JSONArray = json.getJSONArray("data");

                                if (jsonArray.length()>0){
                                    if (jsonArray.length()>20){
                                        size = 20
                                    }else{
                                        size = jsonArray.length()
                                    }
                                    if (jsonArray.length() > 0){
                                        requireView().findViewById<TextView>(R.id.nopairs).visibility = View.GONE
                                        requireView().findViewById<ImageView>(R.id.nopairsimj).visibility = View.GONE
                                        tradelist!!.clear()

                                        for (i in 0 until size!!){
                                            val lastPrice = jsonArray.getJSONObject(i).optString("price")
                                            formattedtime = jsonArray.getJSONObject(i).optString("datetime")
                                            val soc_amount = jsonArray.getJSONObject(i).optString("amount")
                                            val buy = jsonArray.getJSONObject(i).getInt("buy")

                                            finalprice = String.format(Locale.ENGLISH,"%."+price_length+"f", lastPrice.toDouble())
                                            finalamount = String.format(Locale.ENGLISH,"%."+amount_length+"f", soc_amount.toDouble())
                                            arrowboolean = buy == 1

                                            tradelist!!.add(MarketTradepairsModel(formattedtime!!,finalprice!!,finalamount!!,arrowboolean!!))
                                        }
                                    }

                                } else {
                                    requireView().findViewById<TextView>(R.id.nopairs)
                                        .visibility = View.VISIBLE
                                    requireView().findViewById<ImageView>(R.id.nopairsimj).visibility =
                                        View.VISIBLE
                                }
                            }catch (_:Exception){}

                            // No adapter is created here; if no HTTP response has arrived yet, !!
                            // throws and the outer catch swallows it, but tradelist already holds
                            // the new rows.
                            tradepairsAdapter!!.notifyDataSetChanged()
                        }
                    }catch (_:Exception){}


                }
            }
        }
    }

    /**
     * Same as liq2HistorySocket except that it listens for emittradehistoryBin. onResume uses it
     * for every liq other than "2", and the inithandler cycle always uses it.
     */
    fun conectHistorySocket(){

        val opts = IO.Options()
        opts.reconnection = true

        // Set the number of reconnection attempts
        opts.reconnectionAttempts = 5

        // Set the transport method to WebSocket
        opts.transports = arrayOf("websocket")
        val list = ('a'..'z') + ('A'..'Z') + ('0'..'9')
        val length = 18
        mSocket = IO.socket(Api.P2P_SOCKETURL, opts)
        mSocket!!.connect()
        tradeJson = JSONObject()

         val randomString = List(length) { list.random() }.joinToString("")

        tradeJson!!.put("datakey", MarketTradeHomeFragment.socket_pair)
        tradeJson!!.put("devicetkn", randomString)
        tradeJson!!.put("from", "android")



        mSocket?.emit("connectroom",tradeJson)

        mSocket?.on("emittradehistoryBin") { args ->

            if (activity!=null){

                requireActivity().runOnUiThread{
                    try {
                        if (args[0]!=null){
                            val json = args[0] as JSONObject


                            val responseCode = json.getString("responseCode")
                            try {
                                val jsonArray : JSONArray = json.getJSONArray("data");

                                if (jsonArray.length()>0){
                                    if (jsonArray.length()>20){
                                        size = 20
                                    }else{
                                        size = jsonArray.length()
                                    }
                                    if (jsonArray.length() > 0){
                                        requireView().findViewById<TextView>(R.id.nopairs).visibility = View.GONE
                                        requireView().findViewById<ImageView>(R.id.nopairsimj).visibility = View.GONE
                                        tradelist!!.clear()

                                        for (i in 0 until size!!){
                                            val lastPrice = jsonArray.getJSONObject(i).optString("price")
                                            formattedtime = jsonArray.getJSONObject(i).optString("datetime")
                                            val soc_amount = jsonArray.getJSONObject(i).optString("amount")
                                            val buy = jsonArray.getJSONObject(i).getInt("buy")

                                            finalprice = String.format(Locale.ENGLISH,"%."+price_length+"f", lastPrice.toDouble())
                                            finalamount = String.format(Locale.ENGLISH,"%."+amount_length+"f", soc_amount.toDouble())
                                            arrowboolean = buy == 1

                                            tradelist!!.add(MarketTradepairsModel(formattedtime!!,finalprice!!,finalamount!!,arrowboolean!!))
                                        }

                                        }

                                } else {
                                    requireView().findViewById<TextView>(R.id.nopairs)
                                        .visibility = View.VISIBLE
                                    requireView().findViewById<ImageView>(R.id.nopairsimj).visibility =
                                        View.VISIBLE
                                }
                            }catch (e:Exception){}

                            tradepairsAdapter!!.notifyDataSetChanged()
                        }
                    }catch (e:Exception){}


                }
            }
        }
    }

    /**
     * Cancels any pending poll, then schedules the first run after 1000 ms and later runs every
     * 20000 ms. liq is read on each run, so a mode change takes effect without a restart. When liq
     * is neither "1" nor "2", the loop keeps running but sends nothing.
     */
    fun liqAPICall() {
        removeHandler1()
        try {
            runnable1 = Runnable {
                try {

                    // calling trade api
                    Log.d("liqAPICall", "TradePair: ${MarketTradeHomeFragment.liq}")
                    if (MarketTradeHomeFragment.liq == "1") {
                        tradeApi()
                    }

                    if (MarketTradeHomeFragment.liq == "2") {
                        liq2TradeHistryApi()
                    }

                } catch (_: Exception) {
                }
                // The repost sits outside the try, so the loop continues after a failed run.
                handler1.postDelayed(runnable1!!, 20000)

            }.also { runnable1 = it }
            handler1.postDelayed(runnable1!!, 1000)
        } catch (e: Exception) {
        }

    }

    /**
     * Cancels only the pending post of the runnable currently stored in runnable1.
     */
    fun removeHandler1() {
        try {
            runnable1?.let { handler1.removeCallbacks(it) }

        } catch (e: Exception) {
        }

    }

    /**
     * Inner AsyncTask whose background step returns the number of string arguments: two strings
     * give 2. As an inner class, it holds a reference to the fragment.
     */
    inner class MyAsyncTask : AsyncTask<String, Int, Int>() {

        override fun doInBackground(vararg params: String?): Int {
            return params.size
        }

    }

}
