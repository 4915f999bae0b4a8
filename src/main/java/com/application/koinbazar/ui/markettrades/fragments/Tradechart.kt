/*
 * Shows the price chart for the pair chosen in MarketTradeHomeFragment. When chart_status is "0"
 * it loads a themed web chart page in a WebView; otherwise it draws a native candlestick view
 * filled over HTTP. onCreateView reads the pair and the saved timeframe, builds the timeframe and
 * indicator pickers and wires the fixed timeframe buttons. onStart then picks the mode; in native
 * mode initKchart starts a Handler loop that calls init_Chart_Api_latest every 20 seconds, and
 * each call rebuilds the candle lists and passes the last close to the home and trade fragments.
 * When liq is not "0", a socket opened in onResume and closed in onStop adds a reload on every
 * "chart_40_seconds" event, and every timeframe change resets interval, initial_count and
 * kchart_animation before reloading.
 */
package com.application.koinbazar.ui.markettrades.fragments

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.CookieSyncManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.application.koinbazar.Appclass
import com.application.koinbazar.Adapter.IndicaterAdapter
import com.application.koinbazar.Adapter.TimeAdapter
import com.application.koinbazar.R
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.BaseFragment
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.IndicatorModel
import com.application.koinbazar.model.TimeModel
import com.application.koinbazar.model.entry.request.QuotationData
import com.application.koinbazar.ui.LoginActivity
import com.application.koinbazar.ui.MarketTradeHomeFragment
import com.application.koinbazar.ui.SimpleKChartView
import com.bumptech.glide.Glide

import io.socket.client.IO
import io.socket.client.Socket

import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.json.JSONObject

import xyz.oblafen.kchart.formatter.ValueFormatter

/**
 * Fragment that both TimeAdapter and IndicaterAdapter call back into: TimeAdapter through
 * chooseTimechart and IndicaterAdapter through chooseIndicator. Other screens reach it through the
 * companion instance. onCreateView overwrites that instance, so it refers to whichever Tradechart
 * last created its view.
 */
class Tradechart : BaseFragment(), TimeAdapter.clickTime,
    IndicaterAdapter.selectedType {
    lateinit var mView: View
    lateinit var comonclass: Commonclass

    lateinit var sharedPreference: SharedPreference
    var precision: DecimalFormat? = null
    /**
     * Close price of the last row in the most recent successful load, kept as text. It is turned
     * into a BigDecimal before being passed to other fragments, and stays null until a load adds
     * at least one row.
     */
    var chart_lastPrice: String? = null
    /**
     * Assigned in onCreateView and used by setupWebView. Because it is lateinit, setupWebView must
     * run after onCreateView; onStart keeps that order.
     */
    private lateinit var webView: WebView
    var changeper: Double? = null
    /**
     * Looked up in the activity's layout rather than in mView, so these stay null when the
     * activity layout has no such ids.
     */
    var marketPrice: TextView? = null
    var opencandle: String? = null
    var new_chart_url: String? = null
    var convertedPrice: String? = null
    var liqName: String? = null

    var mSocket: Socket? = null
    var chart: String? = null
    var chartpairs: String? = null
    var fromsymbol: String? = null
    var tosymbol: String? = null
    var replacepair: String? = null
    var marketPercentage: TextView? = null
    var timeadapter: TimeAdapter? = null
    /**
     * Controls how much init_Chart_Api_latest replaces. When it is 0, a load rebuilds the request
     * URL and swaps out the whole candle list. This class only ever assigns 0, and it does so
     * before every timeframe change.
     */
    var initial_count = 0
    var volume_v: String? = null
    var totalBalance: String? = null
    var marketJson: JSONObject? = null
    /**
     * Chart range bounds parsed from res_data on a full load. They are cleared before each full
     * load and again in onDestroy.
     */
    var from_time: Long? = null
    var to_time: Long? = null
    var high_h: String? = null
    var low_l: String? = null
    var tradePair: String? = null
    var lastPrice: String? = null


    /**
     * Labels shown by TimeAdapter. Each label has to match a string that chooseTimechart compares;
     * a label with no match starts no load.
     */
    val timeList = arrayListOf<TimeModel>()
    val indicatorlist = arrayListOf<IndicatorModel>()
    var draw_new_candle = false
    var fillDataPos = 0
    /**
     * Pixel lengths read by the two draw helpers for text offsets and the size of the last-price
     * arrow. While they are 0F, the arrow shrinks to a point and the offsets disappear.
     */
    var dp1ToPx = 0F
    var dp2ToPx = 0F
    var dp4ToPx = 0F
    var dp6ToPx = 0F
    /**
     * Created with the no-argument Handler constructor when the fragment is constructed, so it
     * posts to the looper of the thread that built the fragment. The polling runnable that touches
     * views runs there.
     */
    var handler: Handler = Handler()
    /**
     * The polling task that is currently scheduled. It is kept so that removeHandler can cancel
     * exactly that task before a new one is posted.
     */
    var runnable: Runnable? = null
    var dataList: MutableList<String> = mutableListOf()
    /**
     * Reused by every drawLastPriceMark call and reset at the start of each call, so the previous
     * triangle is not drawn again and no new Path is allocated per frame.
     */
    private val lastPricePath = Path()
    /**
     * When true, the next full load scrolls the chart back to 0 and restarts its animation, then
     * sets this to false. Periodic reloads at the same timeframe therefore do not replay the
     * animation.
     */
    var kchart_animation = true


     /**
      * Resolution sent as the resolution query value. It holds minutes as text ("5", "15", "30",
      * "60", "240", "480", "720") or "D", "W", "M". onCreateView replaces the initial "D" with the
      * saved timeframe or "15". Polling and socket reloads read it with !!.
      */
     var interval: String? = "D"
     var emit_time: String = "chart_1_day"
     /**
      * Copied once when the fragment is constructed. The draw helpers and the load code read
      * MarketTradeHomeFragment.price_length directly, so later changes to the static value reach
      * them but not this field.
      */
     var price_length: String? = MarketTradeHomeFragment.price_length
     var indicatorAdapter: IndicaterAdapter? = null


    /**
     * Reading instance before any Tradechart has run onCreateView throws
     * UninitializedPropertyAccessException, because the property is lateinit.
     */
    companion object {
        lateinit var instance: Tradechart
    }

    /**
     * Returns the shared companion instance. That can be a different Tradechart from the one this
     * is called on, if another created its view later.
     */
    fun getInstance(): Tradechart {
        return instance
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.marketchart, container, false)
        // SharedPreference and Commonclass are created first because the preference reads, the
        // loader calls and the click handlers below all use them.
        sharedPreference = SharedPreference(mcontext)
        comonclass = Commonclass()
        instance = this

        // The saved timeframe is used as it is. A value that matches none of initKchart's branches
        // leaves every button uncolored, but it is still sent as the resolution on every load.
        val timeframe = sharedPreference.getPreferenz("chart_initial_timeframe")
        if (timeframe.isNullOrEmpty()) {
            interval = "15"
        } else {
            interval = sharedPreference.getPreferenz("chart_initial_timeframe")
        }

        // These ids are resolved against the hosting activity, so they find views outside this
        // fragment's own layout.
        marketPrice = requireActivity().findViewById(R.id.markethigh)
        marketPercentage = requireActivity().findViewById(R.id.markethigh_percentage)

        chartpairs = MarketTradeHomeFragment.pairs
        fromsymbol = MarketTradeHomeFragment.fromPrice
        liqName = MarketTradeHomeFragment.liqname
        tosymbol = MarketTradeHomeFragment.toPrice
        // Example: pairs "BTC/USDT" gives tradePair "BTC_USDT", which goes into the web chart URL,
        // and replacepair "BTCUSDT". pairs must already be set when this view is created,
        // otherwise the !! throws out of onCreateView.
        tradePair = chartpairs!!.replace("/","_")
        replacepair = chartpairs!!.replace("/", "")

        // timeadapter and the indicator list exist only when chart_status is not "0". The timeframe
        // click handlers use timeadapter!! and throw without it; the exception is not caught
        // there.
        if (sharedPreference.getPreferenz("chart_status") != "0") {
        chooseTime()
            chooseIndiactor()
        }

        //Chart
        requireActivity().window.setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        )
        webView = mView.findViewById(R.id.chartweb)

        // Buy button. If logged in, it switches the home screen to its trade view, loads a new
        // TradeFragment, and calls selectBuy on TradeFragment's static instance, but only when a
        // fragment tagged "trade" is already found. If not logged in, it opens LoginActivity. Any
        // exception is swallowed, which leaves the screen as it was.
        mView.findViewById<TextView>(R.id.chart_buy).setOnClickListener {
            try {
                if (sharedPreference.getloginstatus("loginstatus")
                        .equals("true")
                ) {
                    MarketTradeHomeFragment.instance.getInstance().tradeView()
                    MarketTradeHomeFragment.instance.getInstance().loadFragment(TradeFragment())
                    if (parentFragmentManager.findFragmentByTag("trade") != null) {
                        TradeFragment.instance.selectBuy()
                    }
                } else {
                    val intent = Intent(mcontext, LoginActivity::class.java)
                    mcontext!!.startActivity(intent)
                }
            } catch (e: Exception) {
            }
        }
        // Sell button. It follows the same steps as Buy, but ends with selectSell.
        mView.findViewById<TextView>(R.id.chart_sell).setOnClickListener {
            try {
                if (sharedPreference.getloginstatus("loginstatus")
                        .equals("true")
                ) {
                    MarketTradeHomeFragment.instance.getInstance().tradeView()
                    MarketTradeHomeFragment.instance.getInstance().loadFragment(TradeFragment())
                    if (parentFragmentManager.findFragmentByTag("trade") != null) {
                        TradeFragment.instance.selectSell()
                    }
                } else {
                    val intent = Intent(mcontext, LoginActivity::class.java)
                    mcontext!!.startActivity(intent)
                }
            } catch (e: Exception) {
            }
        }

        // Fills volume, low and high from the home fragment's stored values when the view is
        // created. Later updates arrive through setHighLow.
        setvalues(mView)

        // The empty listener makes the header clickable, so it consumes taps instead of passing
        // them to the views behind it.
        mView.findViewById<LinearLayout>(R.id.header).setOnClickListener {}

        // Toggles the extra-timeframe panel chart_li_lay and swaps the arrow icon to match: down
        // when the panel is hidden, up when it is shown.
        mView.findViewById<LinearLayout>(R.id.more_lay).setOnClickListener {
            if (mView.findViewById<LinearLayout>(R.id.chart_li_lay).visibility == View.VISIBLE) {
                mView.findViewById<LinearLayout>(R.id.chart_li_lay).visibility = View.GONE
                mView.findViewById<ImageView>(R.id.more_time_drop_img)
                    .setImageResource(R.drawable.drop_down_black_24dp)
            } else {
                mView.findViewById<ImageView>(R.id.more_time_drop_img)
                    .setImageResource(R.drawable.keyboard_arrow_up_black)
                mView.findViewById<LinearLayout>(R.id.chart_li_lay).visibility = View.VISIBLE

            }
        }

        // Daily button. It closes the panel, clears the adapter's selection, disables itself so a
        // second tap cannot start another reload, highlights itself, shows the loader and starts a
        // full load at "D". Unlike the other fixed buttons it leaves kchart_animation as it is, so
        // the scroll reset and animation run only if that flag is still true.
        mView.findViewById<TextView>(R.id.one_day).setOnClickListener {

            if (mView.findViewById<LinearLayout>(R.id.chart_li_lay).visibility == View.VISIBLE) {
                mView.findViewById<LinearLayout>(R.id.chart_li_lay).visibility = View.GONE
                mView.findViewById<ImageView>(R.id.more_time_drop_img)
                    .setImageResource(R.drawable.drop_down_black_24dp)
            }
            timeadapter!!.updateSelectedPosition()
            mView.findViewById<TextView>(R.id.one_day).isClickable = false
            mView.findViewById<TextView>(R.id.five_min).isClickable = true
            mView.findViewById<TextView>(R.id.fifteen_min).isClickable = true
            mView.findViewById<TextView>(R.id.thirty_min).isClickable = true
            mView.findViewById<TextView>(R.id.one_hour).isClickable = true
            mView.findViewById<TextView>(R.id.four_hour).isClickable = true
            comonclass.loaderViewdd(requireActivity())
            mView.findViewById<TextView>(R.id.one_day)
                .setTextColor(resources.getColor(R.color.colorPrimary))
            mView.findViewById<TextView>(R.id.five_min)
                .setTextColor(resources.getColor(R.color.notverify))
            mView.findViewById<TextView>(R.id.fifteen_min)
                .setTextColor(resources.getColor(R.color.notverify))
            mView.findViewById<TextView>(R.id.thirty_min)
                .setTextColor(resources.getColor(R.color.notverify))
            mView.findViewById<TextView>(R.id.one_hour)
                .setTextColor(resources.getColor(R.color.notverify))
            mView.findViewById<TextView>(R.id.four_hour)
                .setTextColor(resources.getColor(R.color.notverify))
            mView.findViewById<TextView>(R.id.more).text = "More"
            mView.findViewById<TextView>(R.id.more)
                .setTextColor(resources.getColor(R.color.notverify))


            // Global api hit

            initial_count = 0
            interval = "D"
            init_Chart_Api_latest("D")
        }
        // 5-minute button. It follows the same steps as the daily one, but also sets
        // kchart_animation, so the full load at "5" scrolls the chart to its start and replays the
        // animation.
        mView.findViewById<TextView>(R.id.five_min).setOnClickListener {
            if (mView.findViewById<LinearLayout>(R.id.chart_li_lay).visibility == View.VISIBLE) {
                mView.findViewById<LinearLayout>(R.id.chart_li_lay).visibility = View.GONE
                mView.findViewById<ImageView>(R.id.more_time_drop_img)
                    .setImageResource(R.drawable.drop_down_black_24dp)
            }
            timeadapter!!.updateSelectedPosition()
            mView.findViewById<TextView>(R.id.one_day).isClickable = true
            mView.findViewById<TextView>(R.id.five_min).isClickable = false
            mView.findViewById<TextView>(R.id.fifteen_min).isClickable = true
            mView.findViewById<TextView>(R.id.thirty_min).isClickable = true
            mView.findViewById<TextView>(R.id.one_hour).isClickable = true
            mView.findViewById<TextView>(R.id.four_hour).isClickable = true
            comonclass.loaderViewdd(requireContext())
            mView.findViewById<TextView>(R.id.one_day)
                .setTextColor(resources.getColor(R.color.notverify))
            mView.findViewById<TextView>(R.id.five_min)
                .setTextColor(resources.getColor(R.color.colorPrimary))
            mView.findViewById<TextView>(R.id.fifteen_min)
                .setTextColor(resources.getColor(R.color.notverify))
            mView.findViewById<TextView>(R.id.thirty_min)
                .setTextColor(resources.getColor(R.color.notverify))
            mView.findViewById<TextView>(R.id.one_hour)
                .setTextColor(resources.getColor(R.color.notverify))
            mView.findViewById<TextView>(R.id.four_hour)
                .setTextColor(resources.getColor(R.color.notverify))
            mView.findViewById<TextView>(R.id.more).text = "More"
            mView.findViewById<TextView>(R.id.more)
                .setTextColor(resources.getColor(R.color.notverify))
            initial_count = 0
            interval = "5"
            kchart_animation = true
            init_Chart_Api_latest("5")
        }
        // 15-minute button. It follows the same pattern and resolution "15" replaces the whole
        // candle list.
        mView.findViewById<TextView>(R.id.fifteen_min).setOnClickListener {
            if (mView.findViewById<LinearLayout>(R.id.chart_li_lay).visibility == View.VISIBLE) {
                mView.findViewById<LinearLayout>(R.id.chart_li_lay).visibility = View.GONE
                mView.findViewById<ImageView>(R.id.more_time_drop_img)
                    .setImageResource(R.drawable.drop_down_black_24dp)
            }
            timeadapter!!.updateSelectedPosition()
            mView.findViewById<TextView>(R.id.one_day).isClickable = true
            mView.findViewById<TextView>(R.id.five_min).isClickable = true
            mView.findViewById<TextView>(R.id.fifteen_min).isClickable = false
            mView.findViewById<TextView>(R.id.thirty_min).isClickable = true
            mView.findViewById<TextView>(R.id.one_hour).isClickable = true
            mView.findViewById<TextView>(R.id.four_hour).isClickable = true
            comonclass.loaderViewdd(requireContext())
            mView.findViewById<TextView>(R.id.one_day)
                .setTextColor(resources.getColor(R.color.notverify))
            mView.findViewById<TextView>(R.id.five_min)
                .setTextColor(resources.getColor(R.color.notverify))
            mView.findViewById<TextView>(R.id.fifteen_min)
                .setTextColor(resources.getColor(R.color.colorPrimary))
            mView.findViewById<TextView>(R.id.thirty_min)
                .setTextColor(resources.getColor(R.color.notverify))
            mView.findViewById<TextView>(R.id.one_hour)
                .setTextColor(resources.getColor(R.color.notverify))
            mView.findViewById<TextView>(R.id.four_hour)
                .setTextColor(resources.getColor(R.color.notverify))
            mView.findViewById<TextView>(R.id.more).text = "More"
            mView.findViewById<TextView>(R.id.more)
                .setTextColor(resources.getColor(R.color.notverify))


            // Global api hit

            initial_count = 0
            interval = "15"
            kchart_animation = true

            init_Chart_Api_latest("15")
        }
        // 30-minute button. It follows the same pattern with resolution "30".
        mView.findViewById<TextView>(R.id.thirty_min).setOnClickListener {
            if (mView.findViewById<LinearLayout>(R.id.chart_li_lay).visibility == View.VISIBLE) {
                mView.findViewById<LinearLayout>(R.id.chart_li_lay).visibility = View.GONE
                mView.findViewById<ImageView>(R.id.more_time_drop_img)
                    .setImageResource(R.drawable.drop_down_black_24dp)
            }
            timeadapter!!.updateSelectedPosition()
            mView.findViewById<TextView>(R.id.one_day).isClickable = true
            mView.findViewById<TextView>(R.id.five_min).isClickable = true
            mView.findViewById<TextView>(R.id.fifteen_min).isClickable = true
            mView.findViewById<TextView>(R.id.thirty_min).isClickable = false
            mView.findViewById<TextView>(R.id.one_hour).isClickable = true
            mView.findViewById<TextView>(R.id.four_hour).isClickable = true
            comonclass.loaderViewdd(requireContext())
            mView.findViewById<TextView>(R.id.one_day)
                .setTextColor(resources.getColor(R.color.notverify))
            mView.findViewById<TextView>(R.id.five_min)
                .setTextColor(resources.getColor(R.color.notverify))
            mView.findViewById<TextView>(R.id.fifteen_min)
                .setTextColor(resources.getColor(R.color.notverify))
            mView.findViewById<TextView>(R.id.thirty_min)
                .setTextColor(resources.getColor(R.color.colorPrimary))
            mView.findViewById<TextView>(R.id.one_hour)
                .setTextColor(resources.getColor(R.color.notverify))
            mView.findViewById<TextView>(R.id.four_hour)
                .setTextColor(resources.getColor(R.color.notverify))
            mView.findViewById<TextView>(R.id.more).text = "More"
            mView.findViewById<TextView>(R.id.more)
                .setTextColor(resources.getColor(R.color.notverify))


            // Global api hit

            initial_count = 0
            interval = "30"
            kchart_animation = true
            init_Chart_Api_latest("30")
        }
        // 1-hour button. Its resolution is "60", because interval is always expressed in minutes
        // below a day.
        mView.findViewById<TextView>(R.id.one_hour).setOnClickListener {
            if (mView.findViewById<LinearLayout>(R.id.chart_li_lay).visibility == View.VISIBLE) {
                mView.findViewById<LinearLayout>(R.id.chart_li_lay).visibility = View.GONE
                mView.findViewById<ImageView>(R.id.more_time_drop_img)
                    .setImageResource(R.drawable.drop_down_black_24dp)
            }
            timeadapter!!.updateSelectedPosition()
            mView.findViewById<TextView>(R.id.one_day).isClickable = true
            mView.findViewById<TextView>(R.id.five_min).isClickable = true
            mView.findViewById<TextView>(R.id.fifteen_min).isClickable = true
            mView.findViewById<TextView>(R.id.thirty_min).isClickable = true
            mView.findViewById<TextView>(R.id.one_hour).isClickable = false
            mView.findViewById<TextView>(R.id.four_hour).isClickable = true
            comonclass.loaderViewdd(requireContext())
            mView.findViewById<TextView>(R.id.one_day)
                .setTextColor(resources.getColor(R.color.notverify))
            mView.findViewById<TextView>(R.id.five_min)
                .setTextColor(resources.getColor(R.color.notverify))
            mView.findViewById<TextView>(R.id.fifteen_min)
                .setTextColor(resources.getColor(R.color.notverify))
            mView.findViewById<TextView>(R.id.thirty_min)
                .setTextColor(resources.getColor(R.color.notverify))
            mView.findViewById<TextView>(R.id.one_hour)
                .setTextColor(resources.getColor(R.color.colorPrimary))
            mView.findViewById<TextView>(R.id.four_hour)
                .setTextColor(resources.getColor(R.color.notverify))
            mView.findViewById<TextView>(R.id.more).text = "More"
            mView.findViewById<TextView>(R.id.more)
                .setTextColor(resources.getColor(R.color.notverify))

            initial_count = 0
            interval = "60"
            kchart_animation = true
            init_Chart_Api_latest("60")
        }
        // 4-hour button. Its resolution is "240", which is 4 × 60 minutes.
        mView.findViewById<TextView>(R.id.four_hour).setOnClickListener {
            if (mView.findViewById<LinearLayout>(R.id.chart_li_lay).visibility == View.VISIBLE) {
                mView.findViewById<LinearLayout>(R.id.chart_li_lay).visibility = View.GONE
                mView.findViewById<ImageView>(R.id.more_time_drop_img)
                    .setImageResource(R.drawable.drop_down_black_24dp)
            }
            timeadapter!!.updateSelectedPosition()
            mView.findViewById<TextView>(R.id.one_day).isClickable = true
            mView.findViewById<TextView>(R.id.five_min).isClickable = true
            mView.findViewById<TextView>(R.id.fifteen_min).isClickable = true
            mView.findViewById<TextView>(R.id.thirty_min).isClickable = true
            mView.findViewById<TextView>(R.id.one_hour).isClickable = true
            mView.findViewById<TextView>(R.id.four_hour).isClickable = false
            comonclass.loaderViewdd(requireContext())
            mView.findViewById<TextView>(R.id.one_day)
                .setTextColor(resources.getColor(R.color.notverify))
            mView.findViewById<TextView>(R.id.five_min)
                .setTextColor(resources.getColor(R.color.notverify))
            mView.findViewById<TextView>(R.id.fifteen_min)
                .setTextColor(resources.getColor(R.color.notverify))
            mView.findViewById<TextView>(R.id.thirty_min)
                .setTextColor(resources.getColor(R.color.notverify))
            mView.findViewById<TextView>(R.id.one_hour)
                .setTextColor(resources.getColor(R.color.notverify))
            mView.findViewById<TextView>(R.id.four_hour)
                .setTextColor(resources.getColor(R.color.colorPrimary))
            mView.findViewById<TextView>(R.id.more).text = "More"
            mView.findViewById<TextView>(R.id.more)
                .setTextColor(resources.getColor(R.color.notverify))


            // Global api hit

            initial_count = 0
            interval = "240"
            kchart_animation = true

            init_Chart_Api_latest("240")
        }

        if (sharedPreference.getPreferenz("chart_status").equals("1")) {
        }

        // one_day starts out unclickable. initKchart later sets clickability from interval once
        // onStart runs; for "D" it leaves all six buttons clickable.
        mView.findViewById<TextView>(R.id.one_day).isClickable = false


        return mView
    }

    /**
     * Starts a load at "D" without assigning interval or initial_count, then applies the daily
     * button state. Because interval is left unchanged, the next polling or socket reload uses
     * whatever interval already holds.
     */
    fun oneDay() {
        init_Chart_Api_latest("D")

        timeadapter!!.updateSelectedPosition()
        mView.findViewById<TextView>(R.id.one_day).isClickable = false
        mView.findViewById<TextView>(R.id.five_min).isClickable = true
        mView.findViewById<TextView>(R.id.fifteen_min).isClickable = true
        mView.findViewById<TextView>(R.id.thirty_min).isClickable = true
        mView.findViewById<TextView>(R.id.one_hour).isClickable = true
        mView.findViewById<TextView>(R.id.four_hour).isClickable = true

        mView.findViewById<TextView>(R.id.one_day)
            .setTextColor(resources.getColor(R.color.colorPrimary))
        mView.findViewById<TextView>(R.id.five_min)
            .setTextColor(resources.getColor(R.color.notverify))
        mView.findViewById<TextView>(R.id.fifteen_min)
            .setTextColor(resources.getColor(R.color.notverify))
        mView.findViewById<TextView>(R.id.thirty_min)
            .setTextColor(resources.getColor(R.color.notverify))
        mView.findViewById<TextView>(R.id.one_hour)
            .setTextColor(resources.getColor(R.color.notverify))
        mView.findViewById<TextView>(R.id.four_hour)
            .setTextColor(resources.getColor(R.color.notverify))
        mView.findViewById<TextView>(R.id.more).text = "More"
        mView.findViewById<TextView>(R.id.more)
            .setTextColor(resources.getColor(R.color.notverify))
    }

    /**
     * Changes only the button state (adapter selection, clickability, colors, "More" label) and
     * starts no load. initKchart uses it to restore the 5-minute look. timeadapter!! needs
     * chooseTime to have run, which happens only when chart_status is not "0".
     */
    fun fiveMin() {
        timeadapter!!.updateSelectedPosition()
        mView.findViewById<TextView>(R.id.one_day).isClickable = true
        mView.findViewById<TextView>(R.id.five_min).isClickable = false
        mView.findViewById<TextView>(R.id.fifteen_min).isClickable = true
        mView.findViewById<TextView>(R.id.thirty_min).isClickable = true
        mView.findViewById<TextView>(R.id.one_hour).isClickable = true
        mView.findViewById<TextView>(R.id.four_hour).isClickable = true
        mView.findViewById<TextView>(R.id.one_day)
            .setTextColor(resources.getColor(R.color.notverify))
        mView.findViewById<TextView>(R.id.five_min)
            .setTextColor(resources.getColor(R.color.colorPrimary))
        mView.findViewById<TextView>(R.id.fifteen_min)
            .setTextColor(resources.getColor(R.color.notverify))
        mView.findViewById<TextView>(R.id.thirty_min)
            .setTextColor(resources.getColor(R.color.notverify))
        mView.findViewById<TextView>(R.id.one_hour)
            .setTextColor(resources.getColor(R.color.notverify))
        mView.findViewById<TextView>(R.id.four_hour)
            .setTextColor(resources.getColor(R.color.notverify))
        mView.findViewById<TextView>(R.id.more).text = "More"
        mView.findViewById<TextView>(R.id.more)
            .setTextColor(resources.getColor(R.color.notverify))
    }

    /**
     * Restores the 15-minute button state without loading, like fiveMin.
     */
    fun fifteenMin() {
        timeadapter!!.updateSelectedPosition()
        mView.findViewById<TextView>(R.id.one_day).isClickable = true
        mView.findViewById<TextView>(R.id.five_min).isClickable = true
        mView.findViewById<TextView>(R.id.fifteen_min).isClickable = false
        mView.findViewById<TextView>(R.id.thirty_min).isClickable = true
        mView.findViewById<TextView>(R.id.one_hour).isClickable = true
        mView.findViewById<TextView>(R.id.four_hour).isClickable = true
        mView.findViewById<TextView>(R.id.one_day)
            .setTextColor(resources.getColor(R.color.notverify))
        mView.findViewById<TextView>(R.id.five_min)
            .setTextColor(resources.getColor(R.color.notverify))
        mView.findViewById<TextView>(R.id.fifteen_min)
            .setTextColor(resources.getColor(R.color.colorPrimary))
        mView.findViewById<TextView>(R.id.thirty_min)
            .setTextColor(resources.getColor(R.color.notverify))
        mView.findViewById<TextView>(R.id.one_hour)
            .setTextColor(resources.getColor(R.color.notverify))
        mView.findViewById<TextView>(R.id.four_hour)
            .setTextColor(resources.getColor(R.color.notverify))
        mView.findViewById<TextView>(R.id.more).text = "More"
        mView.findViewById<TextView>(R.id.more)
            .setTextColor(resources.getColor(R.color.notverify))

    }

    /**
     * Restores the 30-minute button state without loading.
     */
    fun thirtyMin() {
        timeadapter!!.updateSelectedPosition()
        mView.findViewById<TextView>(R.id.one_day).isClickable = true
        mView.findViewById<TextView>(R.id.five_min).isClickable = true
        mView.findViewById<TextView>(R.id.fifteen_min).isClickable = true
        mView.findViewById<TextView>(R.id.thirty_min).isClickable = false
        mView.findViewById<TextView>(R.id.one_hour).isClickable = true
        mView.findViewById<TextView>(R.id.four_hour).isClickable = true
        mView.findViewById<TextView>(R.id.one_day)
            .setTextColor(resources.getColor(R.color.notverify))
        mView.findViewById<TextView>(R.id.five_min)
            .setTextColor(resources.getColor(R.color.notverify))
        mView.findViewById<TextView>(R.id.fifteen_min)
            .setTextColor(resources.getColor(R.color.notverify))
        mView.findViewById<TextView>(R.id.thirty_min)
            .setTextColor(resources.getColor(R.color.colorPrimary))
        mView.findViewById<TextView>(R.id.one_hour)
            .setTextColor(resources.getColor(R.color.notverify))
        mView.findViewById<TextView>(R.id.four_hour)
            .setTextColor(resources.getColor(R.color.notverify))
        mView.findViewById<TextView>(R.id.more).text = "More"
        mView.findViewById<TextView>(R.id.more)
            .setTextColor(resources.getColor(R.color.notverify))
    }

    /**
     * Restores the button state for interval "60", the 1-hour button, without loading.
     */
    fun sixtyMin() {
        timeadapter!!.updateSelectedPosition()
        mView.findViewById<TextView>(R.id.one_day).isClickable = true
        mView.findViewById<TextView>(R.id.five_min).isClickable = true
        mView.findViewById<TextView>(R.id.fifteen_min).isClickable = true
        mView.findViewById<TextView>(R.id.thirty_min).isClickable = true
        mView.findViewById<TextView>(R.id.one_hour).isClickable = false
        mView.findViewById<TextView>(R.id.four_hour).isClickable = true
        mView.findViewById<TextView>(R.id.one_day)
            .setTextColor(resources.getColor(R.color.notverify))
        mView.findViewById<TextView>(R.id.five_min)
            .setTextColor(resources.getColor(R.color.notverify))
        mView.findViewById<TextView>(R.id.fifteen_min)
            .setTextColor(resources.getColor(R.color.notverify))
        mView.findViewById<TextView>(R.id.thirty_min)
            .setTextColor(resources.getColor(R.color.notverify))
        mView.findViewById<TextView>(R.id.one_hour)
            .setTextColor(resources.getColor(R.color.colorPrimary))
        mView.findViewById<TextView>(R.id.four_hour)
            .setTextColor(resources.getColor(R.color.notverify))
        mView.findViewById<TextView>(R.id.more).text = "More"
        mView.findViewById<TextView>(R.id.more)
            .setTextColor(resources.getColor(R.color.notverify))
    }

    /**
     * Restores the button state for interval "240", the 4-hour button, without loading.
     */
    fun fourHour() {
        timeadapter!!.updateSelectedPosition()
        mView.findViewById<TextView>(R.id.one_day).isClickable = true
        mView.findViewById<TextView>(R.id.five_min).isClickable = true
        mView.findViewById<TextView>(R.id.fifteen_min).isClickable = true
        mView.findViewById<TextView>(R.id.thirty_min).isClickable = true
        mView.findViewById<TextView>(R.id.one_hour).isClickable = true
        mView.findViewById<TextView>(R.id.four_hour).isClickable = false
        mView.findViewById<TextView>(R.id.one_day)
            .setTextColor(resources.getColor(R.color.notverify))
        mView.findViewById<TextView>(R.id.five_min)
            .setTextColor(resources.getColor(R.color.notverify))
        mView.findViewById<TextView>(R.id.fifteen_min)
            .setTextColor(resources.getColor(R.color.notverify))
        mView.findViewById<TextView>(R.id.thirty_min)
            .setTextColor(resources.getColor(R.color.notverify))
        mView.findViewById<TextView>(R.id.one_hour)
            .setTextColor(resources.getColor(R.color.notverify))
        mView.findViewById<TextView>(R.id.four_hour)
            .setTextColor(resources.getColor(R.color.colorPrimary))
        mView.findViewById<TextView>(R.id.more).text = "More"
        mView.findViewById<TextView>(R.id.more)
            .setTextColor(resources.getColor(R.color.notverify))
    }

    /**
     * Restores the button state from interval, then schedules polling. For "D" it highlights
     * one_day but leaves every button clickable. Values such as "480", "720", "W" or "M" match no
     * branch and leave the colors as they were. The loader shown here is closed by the first
     * load's response or error listener.
     */
    fun initKchart() {


        if (interval == "D") {

            mView.findViewById<TextView>(R.id.one_day)
                .setTextColor(resources.getColor(R.color.colorPrimary))
            mView.findViewById<TextView>(R.id.five_min)
                .setTextColor(resources.getColor(R.color.notverify))
            mView.findViewById<TextView>(R.id.fifteen_min)
                .setTextColor(resources.getColor(R.color.notverify))
            mView.findViewById<TextView>(R.id.thirty_min)
                .setTextColor(resources.getColor(R.color.notverify))
            mView.findViewById<TextView>(R.id.one_hour)
                .setTextColor(resources.getColor(R.color.notverify))
            mView.findViewById<TextView>(R.id.four_hour)
                .setTextColor(resources.getColor(R.color.notverify))
            mView.findViewById<TextView>(R.id.more).text = "More"
            mView.findViewById<TextView>(R.id.more)
                .setTextColor(resources.getColor(R.color.notverify))

            mView.findViewById<TextView>(R.id.one_day).isClickable = true
            mView.findViewById<TextView>(R.id.five_min).isClickable = true
            mView.findViewById<TextView>(R.id.fifteen_min).isClickable = true
            mView.findViewById<TextView>(R.id.thirty_min).isClickable = true
            mView.findViewById<TextView>(R.id.one_hour).isClickable = true
            mView.findViewById<TextView>(R.id.four_hour).isClickable = true
        } else if (interval == "5") {

            fiveMin()

        } else if (interval == "15") {

            fifteenMin()

        } else if (interval == "30") {

            thirtyMin()

        } else if (interval == "60") {

            sixtyMin()

        } else if (interval == "240") {

            fourHour()

        }
        // Resetting the counter makes the first polled load a full one that replaces every candle.
        initial_count = 0
        comonclass.loaderViewdd(requireContext())
        // The first load runs about one second after this, then every 20 seconds. See inithandler.
        inithandler()
    }
    /**
     * A null receiver gives "--". Otherwise it formats with the default locale and time zone; the
     * default pattern has minute precision.
     */
    fun Long?.formatDate(pattern: String = "yyyy-MM-dd HH:mm"): String {
        return this?.let {
            SimpleDateFormat(pattern, Locale.getDefault()).format(Date(it))
        } ?: "--"
    }

    /**
     * Example: 3.14159.formatDecimal(2) gives "3.14". It uses the default locale, so some devices
     * show a comma as the decimal separator. A null receiver gives "--".
     */
    fun Number?.formatDecimal(decimal: Int): String {
        return this?.let {
            String.format("%.${decimal}f", it)
        } ?: "--"
    }

    /**
     * Example: with price_length "4", a price of 0.123456 is drawn as "0.1235". The theme "dark"
     * gives white text and every other stored value gives gray; size, style and stroke are the
     * same in all branches. The text is drawn with FILL, starting 2 × dp2ToPx to the right of the
     * point and 10 px below it.
     */
    private fun drawHighestLowestPriceMark(canvas: Canvas, paint: Paint, point: PointF, price: Double) {
        val priceStr = String.format("%.${MarketTradeHomeFragment.price_length}f", price)
        if(sharedPreference.getthme("theme") == ""){
            paint.textSize = 20.0f
            paint.color = Color.parseColor("#505050")
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = dp1ToPx
        }else if(sharedPreference.getthme("theme") == "dark"){
            paint.textSize = 20.0f
            paint.color = Color.parseColor("#FFFFFF")
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = dp1ToPx
        }else if (sharedPreference.getthme("theme") == "light"){
            paint.textSize = 20.0f
            paint.color = Color.parseColor("#505050")
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = dp1ToPx
        }else{
            paint.textSize = 20.0f
            paint.color = Color.parseColor("#505050")
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = dp1ToPx
        }

        paint.measureText(priceStr)

        paint.style = Paint.Style.FILL

        canvas.drawText(
            priceStr,
            point.x + dp2ToPx * 2,
            point.y + 10,
            paint
        )
    }

    /**
     * Draws the last-price marker at the chart's right edge: a small filled triangle, a short tick
     * line and the price text, right-aligned so it ends just left of the tick. As in the high/low
     * helper, only the "dark" theme changes the color.
     */
    private fun drawLastPriceMark(
        canvas: Canvas,
        paint: Paint,
        point: PointF,
        chartRect: RectF,
        price: Double
    ) {
        if(sharedPreference.getthme("theme") == ""){
            paint.textSize = 35.0f
            paint.isFakeBoldText = true
            paint.color = Color.parseColor("#505050")
            paint.style = Paint.Style.FILL
            paint.strokeWidth = dp1ToPx
        }else if(sharedPreference.getthme("theme") == "dark"){
            paint.textSize = 35.0f
            paint.isFakeBoldText = true
            paint.color = Color.parseColor("#FFFFFF")
            paint.style = Paint.Style.FILL
            paint.strokeWidth = dp1ToPx
        }else if (sharedPreference.getthme("theme") == "light"){
            paint.textSize = 35.0f
            paint.isFakeBoldText = true
            paint.color = Color.parseColor("#505050")
            paint.style = Paint.Style.FILL
            paint.strokeWidth = dp1ToPx
        }else{
            paint.textSize = 35.0f
            paint.isFakeBoldText = true
            paint.color = Color.parseColor("#505050")
            paint.style = Paint.Style.FILL
            paint.strokeWidth = dp1ToPx
        }

        // Triangle with its tip at (right, y) and base corners at (right − dp6, y ± dp4). Example:
        // right 1000, dp6 18 and dp4 12 give the tip (1000, y) and corners (982, y+12) and (982,
        // y−12). FILL style fills it.
        lastPricePath.apply {
            reset()
            moveTo(chartRect.right, point.y)
            lineTo(chartRect.right - dp6ToPx, point.y + dp4ToPx)
            lineTo(chartRect.right - dp6ToPx, point.y - dp4ToPx)
            close()
            canvas.drawPath(this, paint)
        }
        // Tick line from right − dp6 to right − 3·dp6 at the price's y. In the example above it
        // runs from 982 to 946.
        canvas.drawLine(chartRect.right - dp6ToPx,
            point.y,
            chartRect.right - dp6ToPx * 3,
            point.y,
            paint)

        val priceStr = String.format("%.${MarketTradeHomeFragment.price_length}f", price)

        // The text's right edge sits at right − 3·dp6 − dp2. With dp2 6 and a text width of 100,
        // the text starts at x = 1000 − 54 − 6 − 100 = 840. Its baseline is point.y, so the glyphs
        // sit above the tick line.
        val textWidth = paint.measureText(priceStr)
        canvas.drawText(
            priceStr,
            chartRect.right - dp6ToPx * 3 - dp2ToPx - textWidth,
            point.y + 0,
            paint
        )
    }

    /**
     * Example: 6 dp on a density-3.0 screen gives 18 px. The result is not rounded.
     */
    fun dpToPx(context: Context, dp: Float): Float {
        return (dp * context.resources.displayMetrics.density)
    }

    /**
     * Fetches candles for interv with Volley and, on a full load, replaces the chart's data.
     * Volley delivers responses on the main thread, so the listener can touch views. Any exception
     * is swallowed, whether from a detached view, a bad URL, malformed JSON or missing fields, and
     * the chart keeps its previous candles.
     */
    private fun init_Chart_Api_latest(interv: String) {
        try {

            // Full-load setup happens before the request. It calls setHadSelect(false), clears the
            // candle list, drops the time bounds and rebuilds the URL. When initial_count is not
            // 0, the previous new_chart_url is reused.
            if (initial_count == 0) {

                requireView().findViewById<SimpleKChartView>(R.id.simpleKChartView).mkChartView.setHadSelect(
                    false)
                mView.findViewById<SimpleKChartView>(R.id.simpleKChartView).kLineDataList.clear()

                from_time = null
                to_time = null
                // Example: socket_pair "BTCUSDT" and interv "60" give NEW_CHART +
                // "BTCUSDT&resolution=60".
                new_chart_url =
                    Api.NEW_CHART + MarketTradeHomeFragment.socket_pair + "&resolution=" + interv
            }
            // The body is an empty JSONObject serialized as "{}". It is sent with the JSON content
            // type set by the overrides below.
            val object_variable = JSONObject()

            val requestBody = object_variable.toString()
            // Local copy of the URL, taken at this point, so later changes to new_chart_url do not
            // affect this request.
            val new_chart_urll = new_chart_url
            val stringReq : StringRequest =
                object : StringRequest(Request.Method.GET, new_chart_urll,
                    Response.Listener<String?> { response ->
                        if (response != null) {
                            try {
                                val obj = JSONObject(response)
                                // The loader closes as soon as the body parses as JSON, before the
                                // status check, so it also closes when status is not "1". If
                                // JSONObject() throws, this line and the one after the data update
                                // both never run. A failed request closes it in the ErrorListener.
                                comonclass.clossDialogue(requireContext())

                                val res_data = obj.optJSONObject("res_data")
                                // A missing res_data makes the !! throw into the silent catch
                                // after the loader has closed. Only status "1" goes on to touch
                                // the chart.
                                if (res_data!!.optString("status") == "1") {
                                    if (initial_count == 0) {
                                        // A missing or non-numeric bound makes toLong throw. The
                                        // rest of the response is then skipped, so no candles are
                                        // added.
                                        from_time = res_data.optString("chart_from_time").toLong()
                                        to_time = res_data.optString("chart_to_time").toLong()
                                    }

                                    // Each row of res1 is read by index as [time, open, high, low,
                                    // close, volume]. A missing res1 makes the !! throw.
                                    val res = obj.optJSONArray("res1")
                                    val length = res!!.length()
                                    if (initial_count == 0) {

                                        // The list is cleared again when the response arrives.
                                        // When requests overlap, such as a poll and a socket
                                        // reload, each response replaces the list instead of
                                        // appending a second copy of the rows.
                                        requireView().findViewById<SimpleKChartView>(R.id.simpleKChartView).mkChartView.setHadSelect(false)

                                        mView.findViewById<SimpleKChartView>(R.id.simpleKChartView).kLineDataList.clear()

                                        // The scroll reset and animation run once per timeframe
                                        // change; the flag is cleared so later polls do not repeat
                                        // them.
                                        if(kchart_animation){

                                            mView.findViewById<SimpleKChartView>(R.id.simpleKChartView).mAdapter!!.mkChartView!!.setScrollX(0)

                                            mView.findViewById<SimpleKChartView>(R.id.simpleKChartView).mkChartView.clearAnimation()

                                            mView.findViewById<SimpleKChartView>(R.id.simpleKChartView).mkChartView.startAnimation()
                                            kchart_animation = false


                                        }
                                        // Day, week, month and other non-minute intervals
                                        if (interv != "5" && interv != "15" && interv != "30" && interv != "60" && interv != "240" ) {
                                            // A single row is added once (the 0..0 loop runs one
                                            // time), and mScaleX is then set to 2.0f for that one
                                            // candle.
                                            if (length == 1) {
                                                for (i in 0..0) {
                                                    val my_array = res.optJSONArray(0)
                                                    // get(i).toString() accepts numbers or strings.
                                                    // Example row [1000, "10", "12", "9", "11", "5"]
                                                    // gives open 10, high 12, low 9, close 11, volume
                                                    // 5.0f and timestamp "1000". A timestamp such as
                                                    // 1.5E3 would make toLong throw.
                                                    val open = my_array.get(1).toString()
                                                    val low = my_array.get(3).toString()
                                                    val high = my_array.get(2).toString()
                                                    val close_rate = my_array.get(4).toString()
                                                    val vol = my_array.get(5).toString()
                                                    val time_stamp = my_array.get(0).toString().toLong()

                                                    // The formatter and length are set again for every
                                                    // row, always from the same value. A null
                                                    // price_length makes the !! throw and aborts the
                                                    // load.
                                                    mView.findViewById<SimpleKChartView>(R.id.simpleKChartView).mkChartView.valueFormatter = ValueFormatter(MarketTradeHomeFragment.price_length!!)
                                                    mView.findViewById<SimpleKChartView>(R.id.simpleKChartView).mkChartView.setLength(MarketTradeHomeFragment.price_length!!.toInt())

                                                    // The constructor takes close, then "", then high,
                                                    // low and open in that order. Swapping these
                                                    // arguments would draw wrong candles.
                                                    mView.findViewById<SimpleKChartView>(R.id.simpleKChartView).kLineDataList
                                                        .add( QuotationData.KLineData.QuotaKlineBean(
                                                            close_rate,
                                                            "",
                                                            high,
                                                            low,
                                                            open,
                                                            1L,
                                                            679452672,
                                                            "symbol",
                                                            "",
                                                            time_stamp.toString(),
                                                            vol.toFloat()
                                                        ))

                                                    // startLoad is called after each row is added, so n
                                                    // rows lead to n calls.
                                                    mView.findViewById<SimpleKChartView>(R.id.simpleKChartView).startLoad()
                                                    // After the loop, chart_lastPrice holds the close of
                                                    // the last row in the array.
                                                    chart_lastPrice = close_rate
                                                }

                                                mView.findViewById<SimpleKChartView>(R.id.simpleKChartView).mkChartView.mScaleX = (2.0f)
                                            } else {
                                                // Multi-row daily, weekly or monthly data. Rows are
                                                // added in array order with the same index mapping
                                                // as above.
                                                for (i in 0 until length) {
                                                    val my_array = res.optJSONArray(i)
                                                    val open = my_array.get(1).toString()
                                                    val low = my_array.get(3).toString()
                                                    val high = my_array.get(2).toString()
                                                    val close_rate = my_array.get(4).toString()
                                                    val vol = my_array.get(5).toString()
                                                    val time_stamp = my_array.get(0).toString().toLong()


                                                    mView.findViewById<SimpleKChartView>(R.id.simpleKChartView).mkChartView.valueFormatter = ValueFormatter(MarketTradeHomeFragment.price_length!!)
                                                    mView.findViewById<SimpleKChartView>(R.id.simpleKChartView).mkChartView.setLength(MarketTradeHomeFragment.price_length!!.toInt())

                                                    mView.findViewById<SimpleKChartView>(R.id.simpleKChartView).kLineDataList
                                                        .add( QuotationData.KLineData.QuotaKlineBean(
                                                            close_rate,
                                                            "",
                                                            high,
                                                            low,
                                                            open,
                                                            1L,
                                                            679452672,
                                                            "symbol",
                                                            "",
                                                            time_stamp.toString(),
                                                            vol.toFloat()
                                                        ))
                                                    mView.findViewById<SimpleKChartView>(R.id.simpleKChartView).startLoad()

                                                    chart_lastPrice = close_rate
                                                }
                                            }
                                        }else{

                                            // Minute resolutions. The parsing is the same as the
                                            // non-minute branch; here chart_lastPrice is assigned
                                            // before the row is added.
                                            if (length == 1) {
                                                for (i in 0..0) {
                                                    val my_array = res.optJSONArray(0)
                                                    val open = my_array.get(1).toString()
                                                    val low = my_array.get(3).toString()
                                                    val high = my_array.get(2).toString()
                                                    val close_rate = my_array.get(4).toString()
                                                    val vol = my_array.get(5).toString()
                                                    val time_stamp = my_array.get(0).toString().toLong()

                                                    mView.findViewById<SimpleKChartView>(R.id.simpleKChartView).mkChartView.valueFormatter = ValueFormatter(MarketTradeHomeFragment.price_length!!)
                                                    mView.findViewById<SimpleKChartView>(R.id.simpleKChartView).mkChartView.setLength(MarketTradeHomeFragment.price_length!!.toInt())

                                                    chart_lastPrice = close_rate
                                                    mView.findViewById<SimpleKChartView>(R.id.simpleKChartView).kLineDataList
                                                        .add( QuotationData.KLineData.QuotaKlineBean(
                                                            close_rate,
                                                            "",
                                                            high,
                                                            low,
                                                            open,
                                                            1L,
                                                            679452672,
                                                            "symbol",
                                                            "",
                                                            time_stamp.toString(),
                                                            vol.toFloat()
                                                        ))

                                                    mView.findViewById<SimpleKChartView>(R.id.simpleKChartView).startLoad()
                                                }

                                                mView.findViewById<SimpleKChartView>(R.id.simpleKChartView).mkChartView.mScaleX = (2.0f)
                                            } else {
                                                // Multi-row minute data. The volume is parsed as
                                                // Double and then narrowed to Float; the other
                                                // branches parse it to Float directly.
                                                for (i in 0 until length) {
                                                    val my_array = res.optJSONArray(i)
                                                    val open = my_array.get(1).toString()
                                                    val low = my_array.get(3).toString()
                                                    val high = my_array.get(2).toString()
                                                    val close_rate = my_array.get(4).toString()
                                                    val vol = my_array.get(5).toString().toDouble()
                                                    val time_stamp = my_array.get(0).toString().toLong()

                                                    mView.findViewById<SimpleKChartView>(R.id.simpleKChartView).mkChartView.valueFormatter = ValueFormatter(MarketTradeHomeFragment.price_length!!)
                                                    mView.findViewById<SimpleKChartView>(R.id.simpleKChartView).mkChartView.setLength(MarketTradeHomeFragment.price_length!!.toInt())

                                                    mView.findViewById<SimpleKChartView>(R.id.simpleKChartView).kLineDataList.add( QuotationData.KLineData.QuotaKlineBean(
                                                        close_rate,
                                                        "",
                                                        high,
                                                        low,
                                                        open,
                                                        1L,
                                                        679452672,
                                                        "symbol",
                                                        "",
                                                        time_stamp.toString(),
                                                        vol.toFloat()))

                                                    mView.findViewById<SimpleKChartView>(R.id.simpleKChartView).startLoad()

                                                    chart_lastPrice = close_rate
                                                }
                                            }
                                        }

                                        // The adapter's originalData is emptied, then the whole
                                        // rebuilt kLineDataList is passed to addData.
                                        mView.findViewById<SimpleKChartView>(R.id.simpleKChartView).mAdapter!!.originalData.clear()
                                        mView.findViewById<SimpleKChartView>(R.id.simpleKChartView).mAdapter!!.addData(requireView().findViewById<SimpleKChartView>(R.id.simpleKChartView).kLineDataList)
                                        comonclass.clossDialogue(requireContext())

                                        // A close that is not numeric, or no rows ever loaded,
                                        // makes this throw into the catch, and the other fragments
                                        // are not updated. BigDecimal.toString can switch to
                                        // exponent form: "0.0000001" is sent as "1E-7".
                                        Log.d("chart_lastPrice", BigDecimal(chart_lastPrice!!).toString())

                                        // When liq is "0" the last price stays inside this
                                        // fragment. Otherwise the home fragment always gets it,
                                        // and the trade fragment gets it only if one tagged
                                        // "trade" is attached.
                                        if(MarketTradeHomeFragment.liq != "0"){
                                            MarketTradeHomeFragment.instance.chart_lastPriceUpdate(BigDecimal(chart_lastPrice!!).toString())
                                            if (parentFragmentManager.findFragmentByTag("trade") != null) {
                                                TradeFragment.instance.getInstance().trade_lastPriceUpdate(BigDecimal(chart_lastPrice!!).toString())
                                            }
                                        }
                                    }

                                }
                            } catch (e: Exception) {
                            }
                        }
                    },
                    Response.ErrorListener { error ->
                        context?.let { comonclass.clossDialogue(it) }
                    }) {
                    // Declares the "{}" body as UTF-8 JSON.
                    override fun getBodyContentType(): String {
                        return "application/json; charset=utf-8"
                    }

                    // Sends requestBody, which was captured when the request was built.
                    override fun getBody(): ByteArray {
                        return requestBody.toByteArray(Charsets.UTF_8)
                    }
                }

            // Adds the request to the queue returned by Appclass.queue, which dispatches it
            // asynchronously; this method returns before any response.
            val requestQueue = Appclass.queue(requireContext())
            requestQueue.add(stringReq)
        } catch (e: Exception) {
        }
    }

    /**
     * Builds the timeframe labels. "8h" is left out for Krakenliq. "12h" is left out when
     * socket_pair contains "INR" or the liquidity is Krakenliq. "1M" is left out for INR pairs.
     * Example: "ETHINR" with Krakenliq gives 5m, 15m, 30m, 1h, 4h, 1D, 1W. The non-short-circuit
     * and evaluates both sides, so socket_pair and liqName must both be non-null.
     */
    fun chooseTime() {
        timeList.add(TimeModel("5m"))
        timeList.add(TimeModel("15m"))
        timeList.add(TimeModel("30m"))
        timeList.add(TimeModel("1h"))
        timeList.add(TimeModel("4h"))

        if(!liqName!!.equals("Krakenliq")){
            timeList.add(TimeModel("8h"))
        }
        if(!MarketTradeHomeFragment.socket_pair!!.contains("INR") and !liqName!!.equals("Krakenliq")){
            timeList.add(TimeModel("12h"))
        }
        timeList.add(TimeModel("1D"))
        timeList.add(TimeModel("1W"))
        if(!MarketTradeHomeFragment.socket_pair!!.contains("INR")){
            timeList.add(TimeModel("1M"))
        }
        // The adapter gets this fragment as its callback, so a tapped label comes back through
        // chooseTimechart.
        timeadapter = TimeAdapter(timeList, requireContext(), this)
        mView.findViewById<RecyclerView>(R.id.time_frame_recycle).setAdapter(timeadapter)
    }

    /**
     * Lists 16 indicator names for IndicaterAdapter. Choosing one calls chooseIndicator, which
     * only closes the timeframe panel.
     */
    fun chooseIndiactor() {
        indicatorlist.add(IndicatorModel("RSI"))
        indicatorlist.add(IndicatorModel("MACD"))
        indicatorlist.add(IndicatorModel("BIAS"))
        indicatorlist.add(IndicatorModel("BRAR"))
        indicatorlist.add(IndicatorModel("CCI"))
        indicatorlist.add(IndicatorModel("CR"))
        indicatorlist.add(IndicatorModel("DMI"))
        indicatorlist.add(IndicatorModel("DMA"))
        indicatorlist.add(IndicatorModel("KD"))
        indicatorlist.add(IndicatorModel("KDJ"))
        indicatorlist.add(IndicatorModel("MTM"))
        indicatorlist.add(IndicatorModel("OBV"))
        indicatorlist.add(IndicatorModel("PSY"))
        indicatorlist.add(IndicatorModel("TRIX"))
        indicatorlist.add(IndicatorModel("VR"))
        indicatorlist.add(IndicatorModel("WR"))
        indicatorAdapter = IndicaterAdapter(indicatorlist, requireContext(), this)
        mView.findViewById<RecyclerView>(R.id.indicator_recycler).setAdapter(indicatorAdapter)
    }

    /**
     * Builds a new socket on each call and overwrites mSocket. onResume calls it when liq is not
     * "0", and the failure handlers in handleTimeConnection call it after tearing the old socket
     * down. Reconnection is limited to 5 attempts and only the websocket transport is used.
     */
    fun timeSocket() {
        val socket_pair = MarketTradeHomeFragment.socket_pair
        val opts = IO.Options()
        opts.reconnection = true
        opts.reconnectionAttempts = 5
        opts.transports = arrayOf("websocket")
        // random device token sent when joining the socket room
        val allowedChars = ('a'..'z') + ('A'..'Z') + ('0'..'9')
        // 18 characters drawn from a 62-character alphabet. Each call makes a new token, so every
        // rebuilt socket joins the room with a different token.
        val randomString = List(18) { allowedChars.random() }.joinToString("")
        mSocket = IO.socket(Api.P2P_SOCKETURL, opts)
        // Listeners are attached before connect(), so connection and failure events are not
        // missed.
        handleTimeConnection()
        mSocket!!.connect()
        marketJson = JSONObject()
        marketJson!!.put("datakey", socket_pair)
        marketJson!!.put("devicetkn", randomString)
        marketJson!!.put("from", "android")
        // This emit can happen before the connection opens; the socket.io client queues such emits
        // and sends them once connected.
        mSocket?.emit("connectroom", marketJson)

        try {
            // Every "chart_40_seconds" event triggers a full reload with the current interval on
            // the UI thread. Connection listeners are registered once per socket, above.
            mSocket?.on("chart_40_seconds") { args ->

                if (activity != null) {
                    // Socket events arrive on the client's own thread, so the reload is moved to
                    // the UI thread. An empty args array makes args[0] throw, which the inner
                    // catch swallows.
                    requireActivity().runOnUiThread(Runnable {

                        try {
                            if (args[0] != null) {
                                init_Chart_Api_latest(interval!!)
                            }
                        } catch (e: Exception) {
                        }

                    })
                }

            }
        } catch (e: Exception) {

        }

    }

    /**
     * Supplies a WebChromeClient that overrides nothing.
     */
    private fun getChromeClient(): WebChromeClient {
        return object : WebChromeClient() {}
    }

    /**
     * Enables JavaScript and DOM storage, then loads the web chart for tradePair. A theme of "" or
     * "light" loads the light page and "dark" loads the dark one; any other stored value loads
     * nothing. Example URL: TRADECHART + "BTC_USDT" + "?theme=dark".
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        if(sharedPreference.getthme("theme") == ""){
            webView.loadUrl(Api.TRADECHART + tradePair + "?theme=light")
        }
        if(sharedPreference.getthme("theme") == "dark"){
            webView.loadUrl(Api.TRADECHART + tradePair + "?theme=dark")
        }
        if(sharedPreference.getthme("theme") == "light"){
            webView.loadUrl(Api.TRADECHART + tradePair + "?theme=light")
        }

        val webViewClient: WebViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                return super.shouldOverrideUrlLoading(view, request)
            }

            // This overload also fires for failed subresources on API 23+; only a main-frame
            // failure reloads the whole page for the current theme.
            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                super.onReceivedError(view, request, error)
                if (!request.isForMainFrame) return
                // Both SDK branches load the same URLs for the current theme.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    if(sharedPreference.getthme("theme") == ""){
                        webView.loadUrl(Api.TRADECHART + tradePair + "?theme=light")
                    }
                    if(sharedPreference.getthme("theme") == "dark"){
                        webView.loadUrl(Api.TRADECHART + tradePair + "?theme=dark")
                    }
                    if(sharedPreference.getthme("theme") == "light"){
                        webView.loadUrl(Api.TRADECHART + tradePair + "?theme=light")
                    }
                } else {
                    if(sharedPreference.getthme("theme") == ""){
                        webView.loadUrl(Api.TRADECHART + tradePair + "?theme=light")
                    }
                    if(sharedPreference.getthme("theme") == "dark"){
                        webView.loadUrl(Api.TRADECHART + tradePair + "?theme=dark")
                    }
                    if(sharedPreference.getthme("theme") == "light"){
                        webView.loadUrl(Api.TRADECHART + tradePair + "?theme=light")
                    }
                }
            }

            override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
                super.onReceivedHttpError(view, request, errorResponse)
            }

            // Shows the animated loader through Glide each time a page starts, including reloads
            // after an error. The catch covers the fragment having detached.
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                try {
                    mView.findViewById<ImageView>(R.id.chart_binan_loader).visibility = View.VISIBLE
                    Glide.with(requireContext()).load(R.drawable.koin_loading_final).into(mView.findViewById<ImageView>(R.id.chart_binan_loader))

                } catch (e: Exception) {

                }
            }

            // Hides the loader and syncs cookies. It then switches to LOAD_CACHE_ELSE_NETWORK, so
            // later loads in this WebView use cached resources when available, even expired ones.
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                try {
                    mView.findViewById<ImageView>(R.id.chart_binan_loader).visibility = View.GONE

                    CookieSyncManager.getInstance().sync()
                    webView.settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK)
                } catch (e: Exception) {

                }
            }
        }
        webView.webChromeClient = getChromeClient()
        webView.webViewClient = webViewClient
    }

    /**
     * Copies the home fragment's stored volume, low and high into the given view.
     * TextUtils.isEmpty treats null as empty, so missing values leave those fields as they are.
     * Only volume goes through trimDecimals with price_length digits; low and high are shown as
     * given.
     */
    fun setvalues(view: View){

        if (!TextUtils.isEmpty(MarketTradeHomeFragment.volumee)) {

            view.findViewById<TextView>(R.id.volumez).setText(comonclass.trimDecimals(MarketTradeHomeFragment.volumee!!.toDouble(), MarketTradeHomeFragment.price_length!!.toInt(), Locale.ENGLISH))

        }
        if (!TextUtils.isEmpty(MarketTradeHomeFragment.loww)) {
            view.findViewById<TextView>(R.id.low).setText(MarketTradeHomeFragment.loww!!)

        }


        if (!TextUtils.isEmpty(MarketTradeHomeFragment.highh)) {
            view.findViewById<TextView>(R.id.highrate).setText(MarketTradeHomeFragment.highh!!)

        }
    }

    fun setHighLow(volume: String, low: String, high: String){

        if (!TextUtils.isEmpty(volume)) {

            mView.findViewById<TextView>(R.id.volumez).setText(comonclass.trimDecimals(volume.toDouble(), MarketTradeHomeFragment.price_length!!.toInt(), Locale.ENGLISH))

        }
        if (!TextUtils.isEmpty(low)) {
            mView.findViewById<TextView>(R.id.low).setText(low)

        }


        if (!TextUtils.isEmpty(high)) {
            mView.findViewById<TextView>(R.id.highrate).setText(high)

        }
    }

    /**
     * Picks the chart mode on every start. Mode "0" shows the WebView and reloads its page. Any
     * other mode shows the native chart and calls initKchart, which restarts polling. The
     * indicator row is hidden in both modes. Exceptions are swallowed.
     */
    override fun onStart() {
        super.onStart()
        try {


            if(sharedPreference.getPreferenz("chart_status") == "0"){
                setupWebView()
                mView.findViewById<WebView>(R.id.chartweb).visibility = View.VISIBLE
                mView.findViewById<LinearLayout>(R.id.kline_timeframe).visibility = View.GONE
                mView.findViewById<View>(R.id.kline_timeframe_view).visibility = View.GONE
                mView.findViewById<ConstraintLayout>(R.id.kline_cons).visibility = View.GONE
                mView.findViewById<View>(R.id.kline_botom_view).visibility = View.GONE
                mView.findViewById<LinearLayout>(R.id.kline_indicator_lay).visibility = View.GONE


            }else{

                mView.findViewById<WebView>(R.id.chartweb).visibility = View.GONE
                mView.findViewById<LinearLayout>(R.id.kline_timeframe).visibility = View.VISIBLE
                mView.findViewById<View>(R.id.kline_timeframe_view).visibility = View.VISIBLE
                mView.findViewById<ConstraintLayout>(R.id.kline_cons).visibility = View.VISIBLE
                mView.findViewById<View>(R.id.kline_botom_view).visibility = View.VISIBLE
                mView.findViewById<LinearLayout>(R.id.kline_indicator_lay).visibility = View.GONE

                initKchart()
            }

        } catch (e: Exception) {

        }
    }

    /**
     * The socket is released when liq is not "0", whether connected or still connecting. The
     * catch path releases it only when it is connected.
     */
    override fun onStop() {
        super.onStop()
        if (MarketTradeHomeFragment.liq != "0") {

            try {
                if (mSocket != null) {
                    mSocket!!.disconnect()
                    mSocket!!.off()
                    mSocket = null
                }
            } catch (e: Exception) {
                if (mSocket != null) {
                    if (mSocket!!.connected()) {
                        mSocket!!.disconnect()
                        mSocket!!.off()
                        mSocket = null
                    }
                }
            }
        }
    }

    /**
     * Clears the shared state so a later view starts with a full load and empty pickers. The URL
     * is reset to daily resolution for the current pair and is replaced on the next full load.
     * Polling is stopped here; the socket is closed in onStop.
     */
    override fun onDestroy() {
        System.gc()
        Runtime.getRuntime().gc()
        super.onDestroy()
        initial_count = 0
        timeList.clear()
        indicatorlist.clear()
        dataList.clear()
        from_time = null
        to_time = null
        new_chart_url =
            Api.local("https://charts.example/mm/chartNew/history_New?symbol=") + MarketTradeHomeFragment.socket_pair + "&resolution=D"
        removeHandler()
    }

    /**
     * Cancels pending posts of the current runnable only. When runnable is null, nothing happens.
     */
    fun removeHandler() {
        try {
            runnable?.let { handler.removeCallbacks(it) }
        } catch (e: Exception) {
        }
    }

    /**
     * Cancels any earlier loop first, so repeated onStart calls never run two loops. Example:
     * called at t = 0, it loads at 1 s, 21 s, 41 s and so on, each time with the current interval.
     */
    fun inithandler() {
        try {
            removeHandler()
            val delay: Long = 1000
            runnable = Runnable {
                try {
                    // The !! throws if interval is null. That is caught, and the loop is still
                    // rescheduled.
                    init_Chart_Api_latest(interval!!)
                } catch (e: Exception) {
                }
                // Reposts after the request has only been started, so starts are 20 s apart
                // whether or not earlier responses have arrived.
                handler.postDelayed(runnable!!, 20000)
            }
            handler.postDelayed(runnable!!, delay)
        } catch (e: Exception) {
        }
    }


    /**
     * Maps a picker label to a resolution and starts a full load. For example, "4h" becomes "240",
     * "12h" becomes "720" and "1M" becomes "M". The loader is shown first and is closed by that
     * load.
     */
    override fun chooseTimechart(time: String) {
        comonclass.loaderViewdd(requireContext())
        if (time.equals("1D")) {
            initial_count = 0
            interval = "D"
            // This color is overwritten below, where all fixed buttons are recolored as unselected
            // and the chosen label moves to the "More" button.
            mView.findViewById<TextView>(R.id.one_day)
                .setTextColor(resources.getColor(R.color.colorPrimary))
            kchart_animation = true
            init_Chart_Api_latest("D")


        } else if (time.equals("5m")) {
            initial_count = 0
            interval = "5"
            kchart_animation = true
            init_Chart_Api_latest("5")
            // Only the 5m branch does this. A connected socket is disconnected, so
            // socket-triggered reloads stop until timeSocket runs again, for example on the next
            // onResume.
            if (mSocket != null) {
                if (mSocket!!.connected()) {
                    mSocket!!.disconnect()
                }
            }
            emit_time = "chart_5_minutes"

        } else if (time.equals("15m")) {
            initial_count = 0
            interval = "15"
            kchart_animation = true
            init_Chart_Api_latest("15")

        } else if (time.equals("30m")) {
            initial_count = 0
            interval = "30"
            kchart_animation = true
            init_Chart_Api_latest("30")

        } else if (time.equals("1h")) {
            initial_count = 0
            interval = "60"
            kchart_animation = true
            init_Chart_Api_latest("60")
        } else if (time.equals("4h")) {
            initial_count = 0
            interval = "240"
            kchart_animation = true
            init_Chart_Api_latest("240")

        } else if (time.equals("8h")) {
            initial_count = 0
            interval = "480"
            kchart_animation = true
            init_Chart_Api_latest("480")

        } else if (time.equals("12h")) {
            initial_count = 0
            interval = "720"
            kchart_animation = true
            init_Chart_Api_latest("720")

        } else if (time.equals("1D")) {
            initial_count = 0
            interval = "D"
            kchart_animation = true
            init_Chart_Api_latest("D")

        } else if (time.equals("1W")) {
            initial_count = 0
            interval = "W"
            kchart_animation = true
            init_Chart_Api_latest("W")

        } else if (time.equals("1M")) {
            initial_count = 0
            interval = "M"
            kchart_animation = true
            init_Chart_Api_latest("M")

        }

        // Common result for every label: fixed buttons are uncolored and clickable, "More" shows
        // and highlights the label, and the panel closes.
        mView.findViewById<TextView>(R.id.one_day).isClickable = true
        mView.findViewById<TextView>(R.id.one_day)
            .setTextColor(resources.getColor(R.color.notverify))
        mView.findViewById<TextView>(R.id.five_min)
            .setTextColor(resources.getColor(R.color.notverify))
        mView.findViewById<TextView>(R.id.fifteen_min)
            .setTextColor(resources.getColor(R.color.notverify))
        mView.findViewById<TextView>(R.id.thirty_min)
            .setTextColor(resources.getColor(R.color.notverify))
        mView.findViewById<TextView>(R.id.one_hour)
            .setTextColor(resources.getColor(R.color.notverify))
        mView.findViewById<TextView>(R.id.four_hour)
            .setTextColor(resources.getColor(R.color.notverify))
        mView.findViewById<TextView>(R.id.more).text = time
        mView.findViewById<TextView>(R.id.more)
            .setTextColor(resources.getColor(R.color.colorPrimary))
        mView.findViewById<LinearLayout>(R.id.chart_li_lay).visibility = View.GONE
        mView.findViewById<ImageView>(R.id.more_time_drop_img)
            .setImageResource(R.drawable.drop_down_black_24dp)
        mView.findViewById<TextView>(R.id.one_day).isClickable = true
        mView.findViewById<TextView>(R.id.five_min).isClickable = true
        mView.findViewById<TextView>(R.id.fifteen_min).isClickable = true
        mView.findViewById<TextView>(R.id.thirty_min).isClickable = true
        mView.findViewById<TextView>(R.id.one_hour).isClickable = true
        mView.findViewById<TextView>(R.id.four_hour).isClickable = true
    }

    /**
     * Ignores type and main. It only closes the timeframe panel and resets its arrow.
     */
    override fun chooseIndicator(type: String, main: String) {
        mView.findViewById<LinearLayout>(R.id.chart_li_lay).visibility = View.GONE
        mView.findViewById<ImageView>(R.id.more_time_drop_img)
            .setImageResource(R.drawable.drop_down_black_24dp)
    }

    /**
     * Formats with the default time zone. Example: 3,600,000 ms in a UTC zone gives "01:00".
     */
    fun getDateComponentsFromMilliseconds(milliseconds: Long): String {
        val sdf = SimpleDateFormat("HH:mm")
        val resultDate = Date(milliseconds)
        return sdf.format(resultDate)
    }

    /**
     * Same as above but with full date and seconds. Example: in a UTC zone, 3,600,000 ms gives a
     * time part of "01:00:00".
     */
    fun getDateTimeComponentsFromMilliseconds(milliseconds: Long): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val resultDate = Date(milliseconds)
        return sdf.format(resultDate)
    }

    /**
     * When liq is not "0", a socket is opened on every resume; onStop disconnects it, so its
     * lifetime runs from resume to stop.
     */
    override fun onResume() {
        super.onResume()
        if (MarketTradeHomeFragment.liq != "0"){
            timeSocket()
        }

    }

    /**
     * Registers connection listeners on the current mSocket. Four of them tear the socket down and
     * rebuild it: "reconnect", "reconnecting", "connect_failed" and "reconnect_failed". The rest
     * only log. The rebuild in timeSocket registers these listeners again on the new socket.
     */
    fun handleTimeConnection() {
        try {
            mSocket?.on("connecting") { args ->
                Log.d("handleTime", "connecting")
            }

            mSocket?.on("connect") { args ->
                Log.d("handleTime", "connected")
            }

            mSocket?.on("reconnect") { args ->
                Log.d("handleTime", "reconnect")

                // The null check covers onStop having already released the socket. off() removes
                // every listener from the old socket so its later events cannot start more
                // rebuilds; timeSocket then overwrites mSocket.
                if (mSocket != null) {
                    mSocket!!.disconnect()
                    mSocket!!.off()
                    timeSocket()
                }
            }

            mSocket?.on("reconnecting") { args ->
                Log.d("handleTime", "reconnecting")

                if (mSocket != null) {
                    mSocket!!.disconnect()
                    mSocket!!.off()
                    timeSocket()
                }
            }

            mSocket?.on("connect_failed") { args ->
                Log.d("handleTime", "connect_failed")

                if (mSocket != null) {
                    mSocket!!.disconnect()
                    mSocket!!.off()
                    timeSocket()
                }
            }

            mSocket?.on("reconnect_failed") { args ->
                Log.d("handleTime", "reconnect_failed")

                if (mSocket != null) {
                    mSocket!!.disconnect()
                    mSocket!!.off()
                    timeSocket()
                }
            }

            mSocket?.on("disconnect") { args ->
                Log.d("handleTime", "disconnect")

            }
        }catch (e:Exception){

        }
    }

}
