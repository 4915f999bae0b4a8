/*
 * Shows one contest's details, prize table and leader board, and lets the user join the contest.
 * onCreate reads the contest id, the tab to show and the contest kind from the launching intent,
 * sets up the two tabs, then calls contestdetailApi. That response fills the header through
 * setTradeContestData and the prize list through loadcontest_price. It fills the board through
 * loadCompleteLeaderBoard or loadActiveBoard, chosen by the contest status, and
 * setTradeContestData also starts a countdown for upcoming or in-progress contests. joinApi posts
 * a join request from the button, and both requests share one lazily built Volley queue that
 * onDestroy stops, along with the timer.
 */
package com.application.koinbazar.ui

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.android.volley.DefaultRetryPolicy
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.application.koinbazar.Adapter.LeaderBoardAdapter
import com.application.koinbazar.Adapter.PriceRankAdapter
import com.application.koinbazar.R
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.ContestPriceModel
import com.application.koinbazar.model.LeaderBoard
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.android.synthetic.main.activity_leader_board.*
import org.json.JSONArray
import org.json.JSONObject

class LeaderBoardActivity : AppCompatActivity() {
    var sharedPref: SharedPreference? = null
    var commonclass: Commonclass? = null
    var contest_id: String? = null
    var show: String? = null
    var type: String? = null
    /**
     * Starts as "1" but onCreate overwrites it. When the intent has no contest_type extra, calling
     * toString on the null gives the text "null", which is not "1", so the join button and the
     * generic empty message are shown.
     */
    var contest_type: String = "1"
    var terms: String? = null
    /**
     * Empty-data message sent by the server; it replaces "No Data Found" only when contest_type is
     * "1".
     */
    var no_data_content: String = ""
    var contest_cms:String? = null
    /**
     * Backs the prize adapter; it is cleared and refilled on each response, so a repeat load does
     * not duplicate rows.
     */
    val contestPricelist = ArrayList<ContestPriceModel>()

    /**
     * Shared by loadCompleteLeaderBoard and loadActiveBoard; whichever runs last decides what the
     * board shows.
     */
    val completeBoardlist = ArrayList<LeaderBoard>()
    /**
     * At most one countdown runs at a time: printDifferenceDateForHours cancels the old one before
     * starting another, and onDestroy cancels it so ticks stop writing to the views of a finished
     * screen.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Built on first use by queue() and null until then, so onDestroy skips stop when no request
     * was made.
     */
    private var requestQueue: RequestQueue? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        setContentView(R.layout.activity_leader_board)
        commonclass = Commonclass()
        sharedPref = SharedPreference(this@LeaderBoardActivity)
        commonclass!!.setLocale(this@LeaderBoardActivity, Locale.ENGLISH)

        // A light status bar is used when no theme is saved or the saved theme is "light"; any
        // other saved value keeps the default bar.
        val theme = sharedPref!!.getthme("theme")
        if (!theme.isNullOrEmpty()) {
            if (sharedPref!!.getthme("theme") == "light") {
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        } else {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        // Missing extras come back as null rather than throwing. contest_id must still be present,
        // because the calls at the end of onCreate assert it non-null.
        try {
            contest_id = this.intent.getStringExtra("contest_id")
            show = this.intent.getStringExtra("show")
            type = this.intent.getStringExtra("type")
            contest_type = this.intent.getStringExtra("contest_type").toString()
        } catch (e: Exception) {
        }
        description.movementMethod = LinkMovementMethod.getInstance()
        // Completed contests hide both the join button and the countdown; otherwise only
        // contest_type "1" hides the join button.
        if (type == "completed") {
            join_btn.visibility = View.GONE
            clock_cons.visibility = View.GONE


        } else {
            if (contest_type == "1") {
                join_btn.visibility = View.GONE
            } else {
                join_btn.visibility = View.VISIBLE
            }
        }

        leader_back.setOnClickListener {
            finish()
        }

        // The show extra picks the first tab: "price" shows the prize list and "leader" shows the
        // board. Any other value leaves the visibility set in the layout.
        if (show == "price") {

            prize_list.setTextColor(ContextCompat.getColor(this, R.color.buttonbackground))
            leade_board.setTextColor(ContextCompat.getColor(this, R.color.black))
            pricefunds.visibility = View.VISIBLE
            ll_pricefunds.visibility = View.VISIBLE
            ll_leaderboard.visibility = View.GONE
            leaderview.visibility = View.INVISIBLE
        }

        if (show == "leader") {
            prize_list.setTextColor(ContextCompat.getColor(this, R.color.black))
            leade_board.setTextColor(ContextCompat.getColor(this, R.color.buttonbackground))
            leaderview.visibility = View.VISIBLE
            pricefunds.visibility = View.INVISIBLE
            ll_pricefunds.visibility = View.GONE
            ll_leaderboard.visibility = View.VISIBLE
        }

        // Same toggles as the "price" branch above; the selected label uses buttonbackground and
        // the other uses black.
        prize_list.setOnClickListener {
            prize_list.setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.buttonbackground
                )
            )
            leade_board.setTextColor(ContextCompat.getColor(this, R.color.black))
            pricefunds.visibility = View.VISIBLE
            ll_pricefunds.visibility = View.VISIBLE
            ll_leaderboard.visibility = View.GONE
            leaderview.visibility = View.INVISIBLE
        }

        leade_board.setOnClickListener {
            prize_list.setTextColor(ContextCompat.getColor(this, R.color.black))
            leade_board.setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.buttonbackground
                )
            )
            leaderview.visibility = View.VISIBLE
            pricefunds.visibility = View.INVISIBLE
            ll_pricefunds.visibility = View.GONE
            ll_leaderboard.visibility = View.VISIBLE
        }


        // The popup reads the terms saved by setTradeContestData, so before the first response
        // arrives it shows whatever was saved last.
        terms_txttt.setOnClickListener(View.OnClickListener {
            Termspopup()
        })

        // Each tap sends a new join request; the button text changes only when the server reports
        // success.
        join_btn.setOnClickListener {
            joinApi(contest_id!!)
        }
        // Starts the single load that fills every section; nothing else on the screen is populated
        // before it returns.
        contestdetailApi(contest_id!!)

    }
    /**
     * Cancelling the timer stops ticks from updating views after the activity is gone, and
     * stopping the queue halts dispatch of any pending requests.
     */
    override fun onDestroy() {
        countDownTimer?.cancel()
        requestQueue?.stop()
        super.onDestroy()
    }

    /**
     * Lazily creates the activity's only RequestQueue and returns that same queue on every later
     * call.
     */
    private fun queue(): RequestQueue {
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this@LeaderBoardActivity)
        return requestQueue!!
    }

    /**
     * Posting defers the scroll until after layout, when clock_cons.top has its final value. It is
     * called only after the active board loads.
     */
    private fun scrollToTargetView() {
        scroll_nested_leaderBoard.post(Runnable {
            // Scroll to the top of the target view
            scroll_nested_leaderBoard.smoothScrollTo(0, clock_cons.top)
        })
    }
    /**
     * Expects startTime as dd/MM/yyyy HH:mm:ss and counts down from now to it, updating the four
     * clock fields each second. A time already past gives a non-positive span, and CountDownTimer
     * then finishes without a tick, so the fields keep their layout text. A parse failure is
     * caught here and no timer starts.
     */
    fun printDifferenceDateForHours(startTime: String) {
        try {
            val sdf = SimpleDateFormat("dd/MM/yyyy HH:mm:ss")
            val currentdate = Calendar.getInstance().time
            val enter_dateadd = sdf.parse(startTime)
            var differencee = enter_dateadd.time - currentdate.time
            countDownTimer?.cancel()
            countDownTimer = object : CountDownTimer(differencee, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // Worked example: with 90,061,000 ms left, seconds is 90061, minutes 1501,
                    // hours 25 and days 1. The fields then show 1 day, 25 % 24 = 1 hour, 1501 % 60
                    // = 1 minute and 90061 % 60 = 1 second.
                    val seconds = millisUntilFinished / 1000
                    var minutes = seconds / 60
                    var hours = minutes / 60
                    val days = hours / 24

                    dayss.text = days.toString()
                    hrss.text = (hours % 24).toString()
                    minss.text = (minutes % 60).toString()
                    secss.text = (seconds % 60).toString()
                }

                override fun onFinish() {}
            }.start()
        } catch (e: java.lang.Exception) {
        }
    }

    /**
     * Opens a non-cancellable dialog, so back presses and outside taps do nothing; only okbtn or
     * terms_closepage dismiss it.
     */
    fun Termspopup() {



        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.terms_popup)
        dialog.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.getWindow()!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialog.show()
        var terms_txt = dialog.findViewById<TextView>(R.id.terms_txt)
        // The text is the plain-text form saved by setTradeContestData, with the HTML markup
        // already removed.
        terms_txt.text = sharedPref!!.getPreferenz("terms")

        val okbtn = dialog.findViewById<TextView>(R.id.okbtn)
        okbtn?.setOnClickListener(View.OnClickListener { v: View? ->
            try {


                dialog.dismiss()
            } catch (activityNotFoundException: ActivityNotFoundException) {
            }
        })

        val closepage = dialog.findViewById<ImageView>(R.id.terms_closepage)
        closepage?.setOnClickListener(View.OnClickListener { v: View? ->
            try {


                dialog.dismiss()
            } catch (activityNotFoundException: ActivityNotFoundException) {
            }
        })

    }

    // Loads contest details, prize list and leader board
    fun contestdetailApi(contest_id: String) {

        // The loader is closed in both the success and the error listener.
        commonclass!!.loaderViewdd(this)
        val jsonBody = JSONObject()
        // The body fields come from the stored login. The type "mobile" is sent only by this
        // request, not by joinApi.
        jsonBody.put("user_id", sharedPref!!.getID("loginId"))
        jsonBody.put("token", sharedPref!!.getToken("token"))
        jsonBody.put("contest_id", contest_id)
        jsonBody.put("type", "mobile")

        val requestBody = jsonBody.toString()

        val stringRequest: StringRequest =
            object : StringRequest(Method.POST, Api.LEADERBOARD, Response.Listener
            { response ->
                try {
                    // Closing the loader first ensures it goes away even if the parsing below
                    // throws.
                    commonclass!!.clossDialogue(this)
                    val jsonObject = JSONObject(response)
                    val status= jsonObject.getString("status")
                    val responseCode= jsonObject.getString("responseCode")
                    // Status "1" means success; any other value shows responseCode as the toast
                    // text.
                    if(status=="1")
                    {
                        var data = jsonObject.getJSONObject("data")

                        // getJSONArray makes contest_price required: if it is missing, the
                        // exception is caught below and nothing on the screen is filled. The other
                        // fields are read with opt calls.
                        var contest_price = data.getJSONArray("contest_price")
                        var leader_board = data.optJSONArray("leader_board")
                        var join_status = data.optString("join_status")
                        no_data_content = data.optString("no_data_content")
                        var price_currency = data.optString("price_currency")
                        var trade_contest = data.optJSONObject("trade_contest")
                        // This status comes from trade_contest, shadows the response status above,
                        // and picks the board loader.
                        val status = trade_contest.optString("status")
                        if(join_status =="1")
                        {
                                join_btn.text="Joined"
                        }else{
                            join_btn.text="Join Now"

                        }
                        // Order matters here: setTradeContestData throws on a bad date, and that
                        // skips the prize list and board loads that follow.
                        setTradeContestData(trade_contest,price_currency)
                        loadcontest_price(contest_price,price_currency)
                        // "completed" and "announced" both show ranked rows, and "active" shows
                        // unranked rows and scrolls to the clock. An empty or unknown status loads
                        // no board.
                        when {
                            status == "completed" || status == "announced"-> {
                                loadCompleteLeaderBoard(leader_board)
                            }
                            status == "active" -> {
                                val leaderBoard = data.optJSONArray("leader_board")
                                loadActiveBoard(leaderBoard)
                            }
                            status =="" ->{

                            }
                        }
                        // Set here as well because the board loaders set this text only when their
                        // list is empty, and they may not run at all.
                        if(contest_type == "1"){
                            no_data_text.text = no_data_content
                        }else{
                            no_data_text.text = "No Data Found"
                        }

                    }
                    else
                    {

                        Toast.makeText(
                            applicationContext,
                            responseCode,
                            Toast.LENGTH_LONG
                        ).show()

                    }

                } catch (e: Exception) {

                }
            }, Response.ErrorListener {
                // A network error only closes the loader; no message is shown and the sections
                // stay unfilled.
                commonclass!!.clossDialogue(this)
            }) {
                override fun getBodyContentType(): String {
                    return "application/json; charset=utf-8"
                }

                override fun getBody(): ByteArray {
                    return requestBody.toByteArray(Charsets.UTF_8)
                }

                // kb-type is "android" in every branch. kb-token is added only when the saved
                // an_jt_status is "1": getJToken gets 50000 when an_ex_t is empty, else an_ex_t as
                // an Int, and toInt throws NumberFormatException on non-numeric text.
                override fun getHeaders(): MutableMap<String, String> {
                    val hashMap = HashMap<String, String>()

                    if (sharedPref!!.getPreferenz("an_jt_status")!!.isNotEmpty() &&  sharedPref!!.getPreferenz("an_jt_status")!! =="1") {
                        if(sharedPref!!.getPreferenz("an_ex_t").isNullOrEmpty())
                        {
                            hashMap.put("kb-token", commonclass!!.getJToken(50000))
                            hashMap.put("kb-type", "android")
                        }else{
                            hashMap.put("kb-token", commonclass!!.getJToken(sharedPref!!.getPreferenz("an_ex_t")!!.toInt()))
                            hashMap.put("kb-type", "android")
                        }
                    }else{
                        hashMap.put("kb-type", "android")
                    }


                    return hashMap
                }
            }

        // A zero initial timeout with one retry; with a multiplier of 1, the zero timeout stays
        // zero on the retry.
        stringRequest.retryPolicy = DefaultRetryPolicy(0, 1, 1f)
        // One request queue is shared by this screen.
        queue().add(stringRequest)
    }

    /**
     * Fills the header and, for upcoming or inprogress screens, starts the countdown. Dates arrive
     * as yyyy-MM-dd HH:mm:ss and are reformatted to dd/MM/yyyy HH:mm:ss, the form
     * printDifferenceDateForHours parses. Both dates are parsed even when no countdown is needed,
     * so an empty or malformed one throws ParseException to the caller.
     */
    fun setTradeContestData(obj: JSONObject,currency:String){
        tv_tittle.text = obj.optString("contest_name")
        // The HTML spans are kept, so links in contest_cms can be tapped.
        description.text = Html.fromHtml(obj.optString("contest_cms"))
        prizz.text = obj.optString("prize_pool")+" "+currency
        tv_totalprice.text = obj.optString("total_ranks")
        // Saved without markup for Termspopup; the raw HTML is kept in the terms field.
        sharedPref!!.setPreferenz("terms", Html.fromHtml(obj.optString("terms")).toString())
        terms = obj.optString("terms")
        contest_cms = obj.optString("contest_cms")
        var optString = obj.optString("start_date")
        var optString2 = obj.optString("end_date")
        var insert_sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

        var required_sdf = SimpleDateFormat("dd/MM/yyyy HH:mm:ss")
        var date = insert_sdf.parse(optString)
        var date2 = insert_sdf.parse(optString2)
        var mTime = required_sdf.format(date)
        var mTime2 = required_sdf.format(date2)
        // Upcoming contests count down to the start date and in-progress ones to the end date; any
        // other type starts no timer.
        if (type == "upcoming") {
            printDifferenceDateForHours(mTime)
        }
        if (type == "inprogress") {
            printDifferenceDateForHours(mTime2)
        }
    }

    /**
     * Rebuilds the prize table from rank and winnig_price, tagging every row with the response
     * currency. An empty array shows ll_nodata instead, and lltittle is hidden in both cases.
     */
    fun loadcontest_price(contest_price: JSONArray,currency: String)
    {

        contestPricelist.clear()
        // The range 0..length-1 is empty when length is 0, so no rows are added.
        for(i in 0..contest_price.length() -1)
        {
            val jsonObject = contest_price.getJSONObject(i)
            val rank= jsonObject.optString("rank")
            val winnig_price= jsonObject.optString("winnig_price")
            contestPricelist.add(ContestPriceModel(rank,winnig_price,currency))

        }

        if (contest_price.length()>0) {
            ll_nodata.visibility = View.GONE
            rv_pricefunds.visibility = View.VISIBLE
            lltittle.visibility = View.GONE
        } else {
            ll_nodata.visibility = View.VISIBLE
            rv_pricefunds.visibility = View.GONE
            lltittle.visibility = View.GONE
        }


        // A new layout manager and adapter are attached on every load rather than notifying the
        // existing adapter.
        rv_pricefunds.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        val adapter = PriceRankAdapter(contestPricelist, this)
        rv_pricefunds.adapter = adapter
    }
    /**
     * Used for completed and announced contests; the parameter receives the leader_board array
     * despite its name. rank and fullname are read with getString, so a row missing either throws
     * before the adapter is set, as does a null array from optJSONArray. The other fields default
     * to empty text.
     */
    fun loadCompleteLeaderBoard(contest_price: JSONArray){
        completeBoardlist.clear()
        for(i in 0..contest_price.length() -1)
        {
            val jsonObject = contest_price.getJSONObject(i)
            val rank= jsonObject.getString("rank")
            val fullname= jsonObject.getString("fullname")
            val total_trades= jsonObject.optString("total_trades")
            val total= jsonObject.optString("total")
            completeBoardlist.add(LeaderBoard(rank,fullname,total_trades,total,contest_type))
        }

            if (contest_price.length()>0) {
                ll_nodata1.visibility = View.GONE
                rv_leaderfunds.visibility = View.VISIBLE
            } else {
                ll_nodata1.visibility = View.VISIBLE
                rv_leaderfunds.visibility = View.GONE
                if(contest_type == "1"){
                    no_data_text.text = no_data_content
                }else{
                    no_data_text.text = "No Data Found"
                }
            }

            rv_leaderfunds.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
            val adapter = LeaderBoardAdapter(completeBoardlist, this)
            rv_leaderfunds.adapter = adapter
    }
    /**
     * Used for active contests, whose rows carry no server rank: each LeaderBoard gets the fixed
     * text "rank" in its rank slot. All fields use optString, so missing ones become empty text,
     * and ll_tit is hidden whether or not there are rows.
     */
    fun loadActiveBoard(contest_price: JSONArray) {
        completeBoardlist.clear()
        for(i in 0..contest_price.length() -1) {
            val jsonObject = contest_price.getJSONObject(i)
            val fullname= jsonObject.optString("fullname")
            val total_trades= jsonObject.optString("total_trades")
            val total= jsonObject.optString("total")
            completeBoardlist.add(LeaderBoard("rank",fullname,total_trades,total,contest_type))
        }
            if (contest_price.length() > 0) {
                ll_nodata1.visibility = View.GONE
                rv_leaderfunds.visibility = View.VISIBLE
                ll_tit.visibility = View.GONE
            } else {
                ll_nodata1.visibility = View.VISIBLE
                rv_leaderfunds.visibility = View.GONE
                ll_tit.visibility = View.GONE
                if(contest_type == "1"){
                    no_data_text.text = no_data_content
                }else{
                    no_data_text.text = "No Data Found"
                }
            }

            rv_leaderfunds.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
            val adapter = LeaderBoardAdapter(completeBoardlist, this)
            rv_leaderfunds.adapter = adapter


            // Only the active board scrolls the page to the countdown.
            scrollToTargetView()

    }

    /**
     * Sends the join request for the given contest. On status "1" the button reads "Joined", and
     * the server's message is shown as a toast on both success and failure.
     */
    fun joinApi(contest_id: String) {
        commonclass!!.loaderViewdd(this)
        val jsonBody = JSONObject()
        jsonBody.put("user_id", sharedPref!!.getID("loginId"))
        jsonBody.put("token", sharedPref!!.getToken("token"))
        jsonBody.put("contest_id", contest_id)

        val requestBody = jsonBody.toString()


        val registerRequest: StringRequest = object : StringRequest(Method.POST, Api.JOIN_API, Response.Listener {
            try {
                commonclass!!.clossDialogue(this)
                val jsonObject = JSONObject(it)

                // message is read with getString, so a response without it throws before the
                // button text or the toast changes.
                val status = jsonObject.getString("status")
                val responseCode = jsonObject.getString("responseCode")
                val message = jsonObject.getString("message")

                if (status == "1") {
                        join_btn.text = "Joined"
                        Toast.makeText(
                            applicationContext,
                            message,
                            Toast.LENGTH_LONG
                        ).show()
                    }else{
                        Toast.makeText(
                            applicationContext,
                            message,
                            Toast.LENGTH_LONG
                        ).show()
                    }
            } catch (e: Exception) {

            }
        }, Response.ErrorListener {
            // As with the detail request, an error only closes the loader.
            commonclass!!.clossDialogue(this)
        }) {
            override fun getBodyContentType(): String {
                return "application/json; charset=utf-8"
            }

            override fun getBody(): ByteArray {
                return requestBody.toByteArray(Charsets.UTF_8)
            }

            // Uses the same header rules as getHeaders in contestdetailApi.
            override fun getHeaders(): MutableMap<String, String> {
                val hashMap = HashMap<String, String>()

                if (sharedPref!!.getPreferenz("an_jt_status")!!.isNotEmpty() &&  sharedPref!!.getPreferenz("an_jt_status")!! =="1") {
                    if(sharedPref!!.getPreferenz("an_ex_t").isNullOrEmpty())
                    {
                        hashMap.put("kb-token", commonclass!!.getJToken(50000))
                        hashMap.put("kb-type", "android")
                    }else{
                        hashMap.put("kb-token", commonclass!!.getJToken(sharedPref!!.getPreferenz("an_ex_t")!!.toInt()))
                        hashMap.put("kb-type", "android")
                    }
                }else{
                    hashMap.put("kb-type", "android")
                }


                return hashMap
            }
        }
        // Same single-retry, zero-timeout policy as the detail request, added to the same lazily
        // built queue.
        registerRequest.retryPolicy = DefaultRetryPolicy(0, 1, 1f)
        queue().add(registerRequest)
    }



}
