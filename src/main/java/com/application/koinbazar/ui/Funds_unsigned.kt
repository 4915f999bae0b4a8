/*
 * Shows the signed-in user's coin balances as a list and a pie chart, with a search box and a
 * switch that narrows the list to coins holding a positive balance. On each resume it first binds
 * whatever list is cached in shared preferences, then fundsApi_retrofit fetches balances with
 * Retrofit, rebuilds coinlist and walletlist, prints the header totals and fills the chart data.
 * Every accepted balance response also fires profile_Status, a Volley request whose security
 * fields are written both to preferences and to companion fields. Those companion fields are
 * process-wide state that any class can read, and loadAdapter, updateFilter and refresh all rebind
 * the RecyclerView from whichever list the switch selects.
 */
package com.application.koinbazar.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ImageSpan
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SwitchCompat
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.application.koinbazar.Adapter.FundsAdapter
import com.application.koinbazar.Livedata.StatusViewModel
import com.application.koinbazar.R
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.UserProfile
import com.application.koinbazar.model.fundsrow
import com.application.koinbazar.pushdownanim.PushDownAnim
import com.application.koinbazar.ui.markettrades.fragments.bottomsheet.ServerMaintanence_BottomFragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.PercentFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback

/**
 * The overrides getClickPosition and itemClick and the chart's onValueSelected all run on this one
 * instance, so row taps, scroll requests and slice taps share the lists and flags held below.
 */
class Funds_unsigned : Fragment(),FundsAdapter.getPosition,
    FundsAdapter.itemClickPosition,
    OnChartValueSelectedListener
{

    // Created in onCreateView from the hosting activity and dereferenced with !! by most methods,
    // so those methods must not run before the view has been created.
    var sharedPref: SharedPreference? = null

    // Supplies showSoftKeyboard, getJToken and trimWalletDecimals to this screen; like sharedPref
    // it is only set in onCreateView.
    var commonclass: Commonclass? = null
    var api_connection :Boolean = false



    // Reassigned to a fresh FundsAdapter on every rebind. The delayed callback in the
    // search-cancel handler calls notify on whichever instance is current when it fires, not on
    // the one that existed when the timer started.
    var fundsadapter: FundsAdapter? = null
    lateinit var statusViewModel: StatusViewModel
    lateinit var userProfile: UserProfile
    // Set by getClickPosition to the tapped row. Four of its fields are then copied into the
    // companion values dataname, coinsym_name, total and coinname.
    lateinit var model: fundsrow
    // Root view inflated in onCreateView. Most lookups go through it, while walletBalanceAmount,
    // getClickPosition and refresh use the fragment's view; both are the same root while the view
    // exists, because onCreateView returns mView.
    var mView: View? = null

    // True when the last response carried a non-empty charting array. The search-cancel, swipe,
    // resume and refresh paths read it to decide whether to show the chart again.
    var pie_chart = false
    // True while the search box is open. fundsApi_retrofit and refresh clear it. While it is set,
    // getClickPosition reads from templist, and a chart built from a response keeps the chart
    // hidden.
    var search_click = false
    // Every wallet entry from the last response, whatever its balance, or the cached new_coin_list
    // until a response arrives.
    var coinlist = ArrayList<fundsrow>()
    // Only the entries whose total_balance is greater than zero; shown when the hide switch is on.
    var walletlist = ArrayList<fundsrow>()
    // Search results built by updateFilter from coinlist; cleared at the start of each filter,
    // resume and fetch.
    var templist = ArrayList<fundsrow>()
    // Holds the last processed entry's total_balance as text. optDouble gives NaN for a missing
    // value, so the text is then NaN.
    var totalamount: String? = null
    // Sum of the chart values in the last response; reset to zero before each sum.
    var total_pievalue : Double? = 0.0
    var coinname_list = ArrayList<String>()
    var chartlabel = ArrayList<String>()

    var symbollist: String? = ""

    var replace_currencylist: String? = ""
    var replace_currencylist1: String? = ""
    // One sheet instance is shared by both request paths. The isVisible check before show keeps a
    // second maintenance reply from showing it again while it is already up.
    var popup = ServerMaintanence_BottomFragment()

    var gson = Gson()
    // Created lazily by the first profile_Status call, then stopped and cleared in onDestroy.
    private var requestQueue: RequestQueue? = null


    // Static state shared by every instance and readable from anywhere in the process. Values are
    // overwritten, never merged. After the wallet loop, depositStatus, withdrawStatus, darkIcon
    // and the related fields hold the last entry's values. profile_Status, getUserStatus and the
    // resume paths each overwrite the KYC and bank fields.
    companion object{
        @SuppressLint("StaticFieldLeak")
        lateinit var instance: Funds_unsigned
        lateinit var linearLayoutManager : LinearLayoutManager
        var withdraw_text : String? = null
        var deposit_text: String? = null
        var kycVerifiedText: String? = null
        var kycRejectedReason: String? = null
        /**
         * Starts as -1 until profile_Status stores the server value. optString turns that value
         * into an empty string when the key is absent.
         */
        var indian_auto_kyc: String = "-1"
        var securetype: String? = null
        var shufti_call: String? = null
        var dataname: String? = null
        var total: String? = null
        var coinname: String? = null
        var bankstatus: String? = null
        var upiStatus: String? = null
        var bank_counts: String? = null
        var corporate_type: String? = null
        var corporate_verified: String? = null
        var corporate_verified_text: String? = null
        var kycstatus: String? = null
        var kycAdhaar_status: String? = null
        var kycverified: String? = null
        var profileStatus: String? = null
        var country: String? = null
        var userTFAStatus: String? = null
        /**
         * Set by fundsOnresume to the text true or false, according to whether the host activity's
         * lists both have entries.
         */
        var checkList: String? = null
        var cointype: String? = null
        var coinsym_name: String? = null
        var depositStatus: String? = null
        var withdrawStatus: String? = null
        var addbankStatus: String? = null
        var withdrawTypeStatus: String? = null
        var depositeTypeStatus: String? = null
        var slowfee: String? = null
        var withdrawfee: String? = null
        var mindeposit: String? = null
        var maxdeposit: String? = null
        var minwithdraw: String? = null
        var maxwithdraw: String? = null
        var currency_symbol: String? = null
        var darkIcon: String? = null
        var lightIcon: String? = null
        var total_balance_new: String? = null
        var hold_balance: String? = null
        var main_securityType: String? = null
        var main_withdraw_status: String? = null
        var main_withdraw_text: String? = null
        var main_deposit_status: String? = null
        var main_deposit_text: String? = null
        var totalBalance: String? = null
        var totalBTCBalance: String? = null
        var totalINRBalance: String? = null

        var totalUSDTBalance: String? = null

        var withdrawstatuss:String? = ""
    }

    // Returns the companion's instance rather than this, so calling it on any object yields the
    // most recently created fragment.
    fun getInstance(): Funds_unsigned {
        return instance
    }

    // Wires every listener once for each new view. Balances are not loaded here; loading starts in
    // onResume through callStartMethod.
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        mView = inflater.inflate(R.layout.funds_fragment, container, false)
         // Built from the hosting activity, so preferences are read from that activity's context.
         sharedPref = SharedPreference(activity)
         commonclass = Commonclass()

        // Slice taps go to onValueSelected, which briefly shows the slice label.
        mView!!.findViewById<PieChart>(R.id.pieChart_view).setOnChartValueSelectedListener(this)
        instance = this
        // These two views stay hidden; the search flow below works on fund_searchView and
        // fund_cancel instead.
        mView!!.findViewById<EditText>(R.id.searchview).visibility = View.GONE
        mView!!.findViewById<ImageView>(R.id.cancell).visibility = View.GONE

        // Opening search hides the header controls, chart and history icon, then clears and
        // focuses the box. Clearing non-empty text already fires the text watcher, so the list is
        // re-filtered with an empty query, which matches every coin.
        mView!!.findViewById<ImageView>(R.id.fund_search_icon).setOnClickListener {

            search_click = true
            mView!!.findViewById<ImageView>(R.id.fund_cancel).visibility = View.VISIBLE
            mView!!.findViewById<ImageView>(R.id.fund_search_icon).visibility = View.GONE
            mView!!.findViewById<ImageView>(R.id.fund_search_icon).visibility = View.GONE
            mView!!.findViewById<SwitchCompat>(R.id.hide_switch).visibility = View.GONE
            mView!!.findViewById<TextView>(R.id.hidetxt).visibility = View.GONE
            mView!!.findViewById<View>(R.id.view).visibility = View.GONE
            mView!!.findViewById<CardView>(R.id.card).visibility = View.GONE
            mView!!.findViewById<PieChart>(R.id.pieChart_view).visibility = View.GONE
            mView!!.findViewById<ImageView>(R.id.img_trans_history).visibility = View.GONE
            mView!!.findViewById<EditText>(R.id.fund_searchView).visibility = View.VISIBLE
            mView!!.findViewById<EditText>(R.id.fund_searchView).text.clear()
            mView!!.findViewById<EditText>(R.id.fund_searchView).requestFocus()
            commonclass!!.showSoftKeyboard(requireActivity(), mView!!.findViewById<EditText>(R.id.fund_searchView))
        }
        // Closing search restores the header controls. The chart comes back only if the last
        // response produced one, as recorded in pie_chart.
        mView!!.findViewById<ImageView>(R.id.fund_cancel).setOnClickListener {
            hideSoftKeyboard(requireActivity(),mView!!)
            search_click = false
            mView!!.findViewById<LinearLayout>(R.id.no_data_search).visibility = View.GONE
            mView!!.findViewById<EditText>(R.id.fund_searchView).visibility = View.GONE
            mView!!.findViewById<ImageView>(R.id.fund_cancel).visibility = View.GONE
            mView!!.findViewById<ImageView>(R.id.fund_search_icon).visibility = View.VISIBLE
            mView!!.findViewById<EditText>(R.id.fund_searchView).text.clear()
            mView!!.findViewById<SwitchCompat>(R.id.hide_switch).visibility = View.VISIBLE
            mView!!.findViewById<TextView>(R.id.hidetxt).visibility = View.VISIBLE
            mView!!.findViewById<View>(R.id.view).visibility = View.VISIBLE
            mView!!.findViewById<CardView>(R.id.card).visibility = View.VISIBLE
            if (!pie_chart){
                mView!!.findViewById<PieChart>(R.id.pieChart_view).visibility = View.GONE
            }else{
                mView!!.findViewById<PieChart>(R.id.pieChart_view).visibility = View.VISIBLE
            }
            mView!!.findViewById<ImageView>(R.id.img_trans_history).visibility = View.VISIBLE
            // After one second the full list for the current switch state is rebound, unless
            // the fragment's view no longer exists by then.
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({
                val v = view ?: return@postDelayed
                if (v.findViewById<SwitchCompat>(R.id.hide_switch).isChecked){
                    fundsadapter!!.notify(walletlist)
                }else{
                    fundsadapter!!.notify(coinlist)
                }
            }, 1000)

        }
         // Each text change calls updateFilter, which rebuilds templist and binds a brand-new
         // adapter. Programmatic setText calls in the resume and refresh paths pass through here
         // too.
         mView!!.findViewById<EditText>(R.id.fund_searchView).addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                updateFilter(s.toString())
            }

            override fun afterTextChanged(s: Editable) {

            }

        })

        // For a signed-in user this resets the search UI and starts a fresh fetch; otherwise the
        // sign-in panel replaces the content. The spinner is stopped at once rather than when the
        // fetch ends, and the wallet loader image shows progress instead.
        mView!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).setOnRefreshListener(object :SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                // Only the exact text true counts as signed in.
                if (sharedPref!!.getloginstatus("loginstatus").equals("true")){
                    mView!!.findViewById<LinearLayout>(R.id.no_data_search).visibility = View.GONE
                    mView!!.findViewById<ConstraintLayout>(R.id.withoutlogin).visibility = View.GONE
                    mView!!.findViewById<View>(R.id.view).visibility = View.VISIBLE
                    mView!!.findViewById<CardView>(R.id.card).visibility = View.VISIBLE
                    if (!pie_chart){
                        mView!!.findViewById<PieChart>(R.id.pieChart_view).visibility = View.GONE
                    }else{
                        mView!!.findViewById<PieChart>(R.id.pieChart_view).visibility = View.VISIBLE
                    }
                    mView!!.findViewById<RecyclerView>(R.id.funds_recycler).visibility = View.VISIBLE
                    mView!!.findViewById<ImageView>(R.id.img_trans_history).visibility = View.VISIBLE
                    mView!!.findViewById<EditText>(R.id.fund_searchView).visibility = View.GONE
                    mView!!.findViewById<ImageView>(R.id.fund_cancel).visibility = View.GONE
                    mView!!.findViewById<ImageView>(R.id.fund_search_icon).visibility = View.VISIBLE
                    mView!!.findViewById<EditText>(R.id.fund_searchView).clearFocus()
                    mView!!.findViewById<SwitchCompat>(R.id.hide_switch).visibility = View.VISIBLE
                    mView!!.findViewById<TextView>(R.id.hidetxt).visibility = View.VISIBLE
                    hideSoftKeyboard(requireActivity(),mView!!)
                    fundsApi_retrofit()

                }else{
                    mView!!.findViewById<ConstraintLayout>(R.id.withoutlogin).visibility = View.VISIBLE
                    mView!!.findViewById<View>(R.id.view).visibility = View.GONE
                    mView!!.findViewById<CardView>(R.id.card).visibility = View.GONE
                    mView!!.findViewById<PieChart>(R.id.pieChart_view).visibility = View.GONE
                    mView!!.findViewById<RecyclerView>(R.id.funds_recycler).visibility = View.GONE
                    mView!!.findViewById<ImageView>(R.id.img_trans_history).visibility = View.GONE
                }
                mView!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = false
            }

        })

        // The animation is best effort: any failure loading or starting it is ignored, and the
        // login screen opens either way.
        mView!!.findViewById<Button>(R.id.without_login_btn).setOnClickListener {
            try {
                // Start the scale down animation
                val animation = AnimationUtils.loadAnimation(context, R.anim.scale_down)
                mView!!.findViewById<Button>(R.id.without_login_btn).startAnimation(animation)
            } catch (_: Exception) {
            }
            startActivity(Intent(activity, LoginActivity::class.java))
        }

        // Opens the transaction history screen with the extra key withdraw set to the same text.
        PushDownAnim.setPushDownAnimTo(mView!!.findViewById<ImageView>(R.id.img_trans_history))
            .setScale(1, 15f).setDurationPush(50).setDurationRelease(125).setOnClickListener {
                val intent = Intent(context, Withdraw_DepositHistroy::class.java)
                intent.putExtra("withdraw", "withdraw")
                startActivity(intent)
            }

        // Any toggle rebinds the list from scratch. loadAdapter reads the new state from the
        // switch itself, so the listener's arguments are not needed.
        mView!!.findViewById<SwitchCompat>(R.id.hide_switch).setOnCheckedChangeListener { _, _ ->
            loadAdapter()
        }

        return mView!!
    }

    // Draws pieEntries_new with the parallel colors list, so both must already be filled by
    // fundsApi_retrofit, and initPieChart runs just before this. Values are given a one-decimal
    // percent formatter, but setDrawValues(false) keeps them from being drawn. The visible text is
    // each entry's label, which already carries the real share, for example BTC - 5.0%, even when
    // the slice itself was enlarged.
    private fun showPieChartNew() {

        val dataSet = PieDataSet(pieEntries_new, "")
        dataSet.valueTextSize = 12f // Set the percentage text size
        dataSet.colors = colors // Set the colors for each section

        val pieData = PieData(dataSet)

        dataSet.setXValuePosition(PieDataSet.ValuePosition.INSIDE_SLICE)
        dataSet.valueTextColor = resources.getColor(R.color.sameblack)
        dataSet.sliceSpace = 2f
        dataSet.selectionShift = 8f

        // The chart library takes both radii as percentages of the pie radius, so 0.1 and 1.1
        // leave an almost solid pie.
        mView!!.findViewById<PieChart>(R.id.pieChart_view).holeRadius = 0.1f // The size of the inner circle
        mView!!.findViewById<PieChart>(R.id.pieChart_view).transparentCircleRadius = 1.1f

        mView!!.findViewById<PieChart>(R.id.pieChart_view).setEntryLabelTextSize(10f)
        mView!!.findViewById<PieChart>(R.id.pieChart_view).setDrawEntryLabels(true)
        mView!!.findViewById<PieChart>(R.id.pieChart_view).setEntryLabelColor(resources.getColor(R.color.sameblack))

        val pFormatter = PercentFormatter(DecimalFormat("###,###,##0.0"))
        dataSet.valueFormatter = pFormatter
        mView!!.findViewById<PieChart>(R.id.pieChart_view).setUsePercentValues(true)

        dataSet.valueTypeface = Typeface.DEFAULT

        dataSet.valueLineColor = Color.TRANSPARENT // Set the line color for pie entry labels to transparent
        // Turned off after the formatter is set, so slice values stay hidden and only the entry
        // labels enabled above appear.
        pieData.setDrawValues(false)
        mView!!.findViewById<PieChart>(R.id.pieChart_view).data = pieData

        mView!!.findViewById<PieChart>(R.id.pieChart_view).invalidate()
        // The chart centre shows the watermark logo as an image span
        val centerText = SpannableString(".")
        // The drawable must exist, because the !! throws on a null resource. Its bounds are set to
        // its intrinsic size because an ImageSpan draws the drawable using those bounds.
        val logoDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.kb_watermark)!!
        logoDrawable.setBounds(0, 0, logoDrawable.intrinsicWidth, logoDrawable.intrinsicHeight)
        val logoSpan = ImageSpan(logoDrawable, 2)
        // The span covers the single placeholder character, so the logo replaces the dot in the
        // rendered centre text.
        centerText.setSpan(logoSpan, 0, 1, 256)

        mView!!.findViewById<PieChart>(R.id.pieChart_view).centerText = centerText
    }

    // Applies fixed chart settings each time a response carries chart data. The legend is styled
    // even though it is disabled, so only the entry labels identify slices.
    private fun initPieChart() {
        mView!!.findViewById<PieChart>(R.id.pieChart_view).setUsePercentValues(true)
        mView!!.findViewById<PieChart>(R.id.pieChart_view).description.isEnabled = false
        mView!!.findViewById<PieChart>(R.id.pieChart_view).isRotationEnabled = false
        mView!!.findViewById<PieChart>(R.id.pieChart_view).dragDecelerationFrictionCoef = 0.95f

        mView!!.findViewById<PieChart>(R.id.pieChart_view).setHighlightPerTapEnabled(true)
        mView!!.findViewById<PieChart>(R.id.pieChart_view).legend.isWordWrapEnabled = true
        mView!!.findViewById<PieChart>(R.id.pieChart_view).setHoleColor(Color.parseColor("#00000000"))
        mView!!.findViewById<PieChart>(R.id.pieChart_view).legend.isEnabled = false

        mView!!.findViewById<PieChart>(R.id.pieChart_view).legend.textSize = 14f
        mView!!.findViewById<PieChart>(R.id.pieChart_view).legend.typeface = Typeface.DEFAULT_BOLD
        mView!!.findViewById<PieChart>(R.id.pieChart_view).legend.textColor = resources.getColor(R.color.black)
        mView!!.findViewById<PieChart>(R.id.pieChart_view).legend.mNeededHeight = 130f
        mView!!.findViewById<PieChart>(R.id.pieChart_view).legend.setXEntrySpace(25f)
        mView!!.findViewById<PieChart>(R.id.pieChart_view).legend.form = Legend.LegendForm.CIRCLE

    }

    // Copies the activity's profile LiveData into companion fields for as long as the view
    // lifecycle lasts. The cast to HomeActivity and the viewLifecycleOwner lookup can both throw,
    // for example under another host activity or before a view exists. In that case no observer is
    // registered and the error is dropped.
    fun getUserStatus(){
        try {
            val activity  = activity as HomeActivity
            activity.statusViewModel.profileStatus.observe(viewLifecycleOwner) { checkstatus ->
                kycVerifiedText = checkstatus.kycVerifiedText
                securetype = checkstatus.securityType
                bankstatus = checkstatus.bankStatus
                upiStatus = checkstatus.upiStatus
                bank_counts = checkstatus.bank_counts
                corporate_type = checkstatus.corporate_type
                corporate_verified = checkstatus.corporate_verified
                corporate_verified_text = checkstatus.corporate_verified_text
            }
        }catch (_:Exception){

        }

    }
    // Uses the token of the window that holds the given view, so passing any view of this screen
    // closes a keyboard opened for the search box.
    fun hideSoftKeyboard(activity: Activity, view: View) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.applicationWindowToken, 0)
    }
    // Runs on every resume. For a signed-in user it binds the cached list for the current switch
    // state, so balances appear before the network answers. It then starts fundsApi_retrofit,
    // resets the search UI and reloads cached profile fields. A signed-out user gets only the
    // sign-in panel.
    fun callStartMethod(){
        if (sharedPref!!.getloginstatus("loginstatus").equals("true")){
            templist.clear()
            if (mView!!.findViewById<SwitchCompat>(R.id.hide_switch).isChecked){
                // Only the cache matching the switch is read: new_wallet_list when it is on,
                // new_coin_list when it is off. The other list keeps whatever it held. Gson builds
                // a new ArrayList that replaces the field, and an empty cached array leaves the
                // list empty and skips binding.
                if (!sharedPref!!.getChart("new_wallet_list").isNullOrEmpty()){
                    val new_walletlist = sharedPref!!.getChart("new_wallet_list")!!
                    if (new_walletlist != null) {
                        // The TypeToken keeps the element type fundsrow, which erasure would
                        // otherwise lose. Without it, Gson would fill the list with generic maps
                        // instead of fundsrow objects.
                        val type: Type = object : TypeToken<ArrayList<fundsrow>>() {}.type
                        walletlist.clear()
                        walletlist = gson.fromJson(new_walletlist, type) as ArrayList<fundsrow>
                        if (walletlist.size > 0) {
                            loadAdapter()
                        }
                    }
                }
            } else {
                if (!sharedPref!!.getChart("new_coin_list").isNullOrEmpty()){
                    val new_coinlists = sharedPref!!.getChart("new_coin_list")!!
                    if (new_coinlists != null) {
                        val type: Type = object : TypeToken<ArrayList<fundsrow>>() {}.type
                        coinlist.clear()
                        coinlist = gson.fromJson(new_coinlists, type) as ArrayList<fundsrow>
                        if (coinlist.size > 0) {
                            loadAdapter()
                        }
                    }
                }
            }


            // The fetch is only enqueued here. Retrofit delivers its callback later on the main
            // thread, so the visibility changes below are applied before any response is handled.
            fundsApi_retrofit()
            mView!!.findViewById<ConstraintLayout>(R.id.withoutlogin).visibility = View.GONE
            mView!!.findViewById<View>(R.id.view).visibility = View.VISIBLE
            mView!!.findViewById<CardView>(R.id.card).visibility = View.VISIBLE
            if (!pie_chart){
                mView!!.findViewById<PieChart>(R.id.pieChart_view).visibility = View.GONE
            }else{
                mView!!.findViewById<PieChart>(R.id.pieChart_view).visibility = View.VISIBLE
            }
            mView!!.findViewById<ImageView>(R.id.img_trans_history).visibility = View.VISIBLE
            mView!!.findViewById<RecyclerView>(R.id.funds_recycler).visibility = View.VISIBLE
            mView!!.findViewById<TextView>(R.id.portfolioamt).visibility = View.VISIBLE
            mView!!.findViewById<TextView>(R.id.usdd_txt).visibility = View.VISIBLE
            mView!!.findViewById<TextView>(R.id.portfoliotittle).visibility = View.VISIBLE
            mView!!.findViewById<ConstraintLayout>(R.id.hide_wallet).visibility = View.VISIBLE
            mView!!.findViewById<EditText>(R.id.fund_searchView).visibility = View.GONE
            mView!!.findViewById<ImageView>(R.id.fund_cancel).visibility = View.GONE
            mView!!.findViewById<ImageView>(R.id.fund_search_icon).visibility = View.VISIBLE
            mView!!.findViewById<EditText>(R.id.fund_searchView).setText("")
            // Resetting the box above fires the text watcher, so updateFilter has just bound
            // templist holding every coinlist entry. With the switch on, this line replaces that
            // binding with walletlist, so the held-only view is kept.
            if (mView!!.findViewById<SwitchCompat>(R.id.hide_switch).isChecked) loadAdapter()
            mView!!.findViewById<SwitchCompat>(R.id.hide_switch).visibility = View.VISIBLE
            mView!!.findViewById<TextView>(R.id.hidetxt).visibility = View.VISIBLE


            // Restores profile fields saved by profile_Status. The key u_main_securityType was
            // written there from securetype and is read back into main_securityType. A failure in
            // any read skips the reads that follow it.
            try {
                kycVerifiedText = sharedPref!!.getuserinfo("u_kycVerifiedText")
                main_securityType = sharedPref!!.getuserinfo("u_main_securityType")
                bankstatus = sharedPref!!.getuserinfo("u_bankStatus")
                upiStatus = sharedPref!!.getuserinfo("u_upiStatus")
                bank_counts = sharedPref!!.getuserinfo("u_bank_counts")
                corporate_type = sharedPref!!.getuserinfo("u_corporate_type")
                corporate_verified = sharedPref!!.getuserinfo("u_corporate_verified")
                corporate_verified_text = sharedPref!!.getuserinfo("u_corporate_verified_text")
                profileStatus = sharedPref!!.getuserinfo("u_profileStatus")
                country = sharedPref!!.getuserinfo("u_country")
            }catch (_:Exception){

            }

        }else{
            mView!!.findViewById<ConstraintLayout>(R.id.withoutlogin).visibility = View.VISIBLE
            mView!!.findViewById<View>(R.id.view).visibility = View.GONE
            mView!!.findViewById<CardView>(R.id.card).visibility = View.GONE
            mView!!.findViewById<PieChart>(R.id.pieChart_view).visibility = View.GONE
            mView!!.findViewById<RecyclerView>(R.id.funds_recycler).visibility = View.GONE
            mView!!.findViewById<ImageView>(R.id.img_trans_history).visibility = View.GONE
            mView!!.findViewById<TextView>(R.id.portfolioamt).visibility = View.GONE
            mView!!.findViewById<TextView>(R.id.usdd_txt).visibility = View.GONE
            mView!!.findViewById<TextView>(R.id.portfoliotittle).visibility = View.GONE
            mView!!.findViewById<ConstraintLayout>(R.id.hide_wallet).visibility = View.GONE
        }
    }
    // Every return to this screen repeats the cached bind and the network fetch.
    override fun onResume() {
        super.onResume()
        callStartMethod()
    }

    // Another resume path, for external callers, with the same UI reset as callStartMethod. It
    // decides whether to bind immediately by checking the host activity's coinlist and walletlist,
    // while loadAdapter binds this fragment's own lists. It records that choice in checkList. It
    // casts the activity to HomeActivity without a guard, so it may run only inside that activity.
    fun fundsOnresume() {
        if (sharedPref!!.getloginstatus("loginstatus").equals("true")){
            templist.clear()
                mView!!.findViewById<ConstraintLayout>(R.id.withoutlogin).visibility = View.GONE
                mView!!.findViewById<View>(R.id.view).visibility = View.VISIBLE
                mView!!.findViewById<CardView>(R.id.card).visibility = View.VISIBLE
                if (!pie_chart){
                    mView!!.findViewById<PieChart>(R.id.pieChart_view).visibility = View.GONE
                }else{
                    mView!!.findViewById<PieChart>(R.id.pieChart_view).visibility = View.VISIBLE
                }
                mView!!.findViewById<RecyclerView>(R.id.funds_recycler).visibility = View.VISIBLE
                mView!!.findViewById<ImageView>(R.id.img_trans_history).visibility = View.VISIBLE
                mView!!.findViewById<TextView>(R.id.portfolioamt).visibility = View.VISIBLE
                mView!!.findViewById<TextView>(R.id.usdd_txt).visibility = View.VISIBLE
                mView!!.findViewById<TextView>(R.id.portfoliotittle).visibility = View.VISIBLE
                mView!!.findViewById<ConstraintLayout>(R.id.hide_wallet).visibility = View.VISIBLE
                mView!!.findViewById<EditText>(R.id.fund_searchView).visibility = View.GONE
                mView!!.findViewById<ImageView>(R.id.fund_cancel).visibility = View.GONE
                mView!!.findViewById<ImageView>(R.id.fund_search_icon).visibility = View.VISIBLE
                mView!!.findViewById<EditText>(R.id.fund_searchView).setText("")
                mView!!.findViewById<SwitchCompat>(R.id.hide_switch).visibility = View.VISIBLE
                mView!!.findViewById<TextView>(R.id.hidetxt).visibility = View.VISIBLE

            if ((activity as HomeActivity).coinlist.isNullOrEmpty() || (activity as HomeActivity).walletlist.isNullOrEmpty()){
                checkList = "false"

            }else{
                loadAdapter()
                checkList = "true"
            }
            fundsApi_retrofit()
            try {
                kycVerifiedText = sharedPref!!.getuserinfo("u_kycVerifiedText")
                main_securityType = sharedPref!!.getuserinfo("u_main_securityType")
                bankstatus = sharedPref!!.getuserinfo("u_bankStatus")
                upiStatus = sharedPref!!.getuserinfo("u_upiStatus")
                bank_counts = sharedPref!!.getuserinfo("u_bank_counts")
                corporate_type = sharedPref!!.getuserinfo("u_corporate_type")
                corporate_verified = sharedPref!!.getuserinfo("u_corporate_verified")
                corporate_verified_text = sharedPref!!.getuserinfo("u_corporate_verified_text")
                profileStatus = sharedPref!!.getuserinfo("u_profileStatus")
                country = sharedPref!!.getuserinfo("u_country")
            }catch (_:Exception){

            }

        }else{
            mView!!.findViewById<ConstraintLayout>(R.id.withoutlogin).visibility = View.VISIBLE
            mView!!.findViewById<View>(R.id.view).visibility = View.GONE
            mView!!.findViewById<CardView>(R.id.card).visibility = View.GONE
            mView!!.findViewById<PieChart>(R.id.pieChart_view).visibility = View.GONE
            mView!!.findViewById<RecyclerView>(R.id.funds_recycler).visibility = View.GONE
            mView!!.findViewById<ImageView>(R.id.img_trans_history).visibility = View.GONE
            mView!!.findViewById<TextView>(R.id.portfolioamt).visibility = View.GONE
            mView!!.findViewById<TextView>(R.id.usdd_txt).visibility = View.GONE
            mView!!.findViewById<TextView>(R.id.portfoliotittle).visibility = View.GONE
            mView!!.findViewById<ConstraintLayout>(R.id.hide_wallet).visibility = View.GONE
        }
    }

    // Returns quietly for a null field. Otherwise it asks the input method manager to show the
    // keyboard for the field, which only takes effect once the field has focus, as setFocus
    // provides.
    private fun showSoftKeyboard(editText: EditText?) {
        if (editText == null) return
        val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(editText, 0)
    }

    // Makes the field focusable in both touch and non-touch modes before requesting focus, since
    // requestFocus does nothing on a view that cannot take focus.
    private fun setFocus(editText: EditText?) {
        if (editText == null) return
        editText.setFocusable(true)
        editText.setFocusableInTouchMode(true)
        editText.requestFocus()
    }

    // Builds templist by prefix match over coinlist, then binds a fresh adapter on a new vertical
    // layout manager and scrolls to the top. An empty query copies every coinlist entry. For
    // example, with the query bt and the switch off, a row matches only when funds_cointype starts
    // with bt in any case. With the switch on, funds_coinname is also tried, still against
    // coinlist rather than walletlist.
    fun updateFilter(content: String){
        templist.clear()
        if (mView!!.findViewById<SwitchCompat>(R.id.hide_switch).isChecked){
            for (model in coinlist){
                if (!content.equals("")){
                    // Both sides are lowercased with the device's default locale, so letter case
                    // never decides a match.
                    if (model.funds_cointype.lowercase(Locale.getDefault()).startsWith(content.lowercase(Locale.getDefault())) ||
                        model.funds_coinname.lowercase(Locale.getDefault())
                            .startsWith(content.lowercase(Locale.getDefault()))
                    ){
                        mView!!.findViewById<LinearLayout>(R.id.no_data_search).visibility = View.GONE
                        templist.add(model)
                    }
                }else{
                    templist.add(model)
                }
            }
        }else{
            for (model in coinlist){
                if (!content.equals("")){
                    if (model.funds_cointype.lowercase(Locale.getDefault()).startsWith(content.lowercase(Locale.getDefault())))
                    {
                        mView!!.findViewById<LinearLayout>(R.id.no_data_search).visibility = View.GONE
                        templist.add(model)
                    }
                }else{
                    templist.add(model)
                }
            }
        }

        // The no-results panel follows the final count: any match hides it and none shows it,
        // whatever the earlier per-row hides did.
        if (templist.size > 0){
            mView!!.findViewById<LinearLayout>(R.id.no_data_search).visibility = View.GONE
        }else{
            mView!!.findViewById<LinearLayout>(R.id.no_data_search).visibility = View.VISIBLE
        }
        this.mView!!.findViewById<RecyclerView>(R.id.funds_recycler).layoutManager = LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false)
        fundsadapter = FundsAdapter(templist,this, this,requireContext())
        this.mView!!.findViewById<RecyclerView>(R.id.funds_recycler).adapter = fundsadapter
        fundsadapter!!.notifyDataSetChanged()
        this.mView!!.findViewById<RecyclerView>(R.id.funds_recycler).smoothScrollToPosition(0)
    }


    // Turns a tapped row index into a fundsrow and copies four of its fields into companion
    // values. The index goes into walletlist when the switch is on and that list has entries, and
    // into coinlist otherwise. An index past the end of the chosen list throws
    // IndexOutOfBoundsException.
    override fun getClickPosition(position: Int, view: View) {

        if (this.view!!.findViewById<SwitchCompat>(R.id.hide_switch).isChecked){
            if (!walletlist.isEmpty()){
                model = walletlist[position]
            }else{
                model = coinlist[position]
            }
        }else{
            model = coinlist[position]
        }
        // This override runs after the lookup above, so the position must also be within the full
        // list chosen there. It then takes the row from templist, the list the adapter showed
        // during search.
        if (templist.size>0 &&search_click){

            model = templist[position]

        }

        dataname = model.type
        coinsym_name = model.funds_coinname
        total = model.available_crypto
        coinname = model.funds_cointype

    }

    // Rebinds the list for the current switch state, the same effect as toggling the switch.
    fun check_wallet() {
        loadAdapter()
    }
    // Posts user_id, token and deviceType as JSON to Api.STATUS_CHECK through Volley. The
    // JSONObject passed to the constructor is empty, and the body actually sent comes from the
    // getBody override. Status 0 with Invalid User or the retry message opens LoginActivity, and
    // Maintenance shows the sheet. Status 1 copies each data.security field into a companion value
    // and into preferences. Network errors only show a toast.
    @Throws(JSONException::class)
    fun profile_Status(){
        val params = JSONObject()
        params.put("user_id", sharedPref!!.getID("loginId"))
        params.put("token", sharedPref!!.getToken("token"))
        params.put("deviceType", "android")
        val requestBody = params.toString()

        val url = Api.STATUS_CHECK

        val jsonObjectRequest = object : JsonObjectRequest(
            Request.Method.POST, url, JSONObject(),

            Response.Listener {
                if (it!= null){
                    val status = it.optString("status")
                    // Messages are matched on exact text, so any other status-0 message leaves the
                    // screen as it is.
                    if (status.equals("0")){
                        val message = it.getString("message")
                        if (message.equals("Invalid User")){
                            startActivity(Intent(requireActivity(), LoginActivity::class.java))
                        }else if (message.equals("Maintenance")) {
                            if (!popup.isVisible){
                                popup.show(childFragmentManager, "popup")
                                popup.isCancelable = false
                            }
                        }else if (message.equals("Sorry, Please Try again!")){
                            startActivity(Intent(requireActivity(), LoginActivity::class.java))
                        }

                    }
                    if (status.equals("1")){

                        // Unlike the optString reads below, getJSONObject requires both data and
                        // security to be present.
                        val jsonObject = it.getJSONObject("data")

                        val jsonObject2 = jsonObject.getJSONObject("security")
                        kycVerifiedText = jsonObject2.optString("kycVerifiedText")
                        sharedPref!!.setuserinfo("u_kycVerifiedText", kycVerifiedText!!)
                        kycRejectedReason = jsonObject2.optString("kycRejectedReason")
                        sharedPref!!.setuserinfo("u_kycRejectedReason", kycRejectedReason!!)
                        shufti_call = jsonObject2.optString("llaCitfuhs")
                        sharedPref!!.setuserinfo("u_shufti_call", shufti_call!!)
                        securetype = jsonObject2.optString("securityType")
                        // Stored under u_main_securityType, the key the resume paths read into
                        // main_securityType, while this call sets securetype.
                        sharedPref!!.setuserinfo("u_main_securityType", securetype!!)
                        bankstatus = jsonObject2.optString("bankStatus")
                        sharedPref!!.setuserinfo("u_bankStatus", bankstatus!!)
                        upiStatus = jsonObject2.optString("upiStatus")
                        sharedPref!!.setuserinfo("u_upiStatus", upiStatus!!)
                        bank_counts = jsonObject2.optString("bank_counts")
                        sharedPref!!.setuserinfo("u_bank_counts", bank_counts!!)
                        corporate_type = jsonObject2.optString("corporate_type")
                        sharedPref!!.setuserinfo("u_corporate_type", corporate_type!!)
                        corporate_verified = jsonObject2.optString("corporate_verified")
                        sharedPref!!.setuserinfo("u_corporate_verified", corporate_verified!!)
                        corporate_verified_text = jsonObject2.optString("corporate_verified_text")
                        sharedPref!!.setuserinfo("u_corporate_verified_text", corporate_verified_text!!)
                        kycAdhaar_status = jsonObject2.optString("kycAdhaar_status")
                        sharedPref!!.setuserinfo("u_kycAdhaar_status", kycAdhaar_status!!)
                        // Unlike the other fields, this one is stored without the u_ prefix. A
                        // missing key replaces the initial -1 with an empty string.
                        indian_auto_kyc = jsonObject2.optString("indian_auto_kyc")
                        sharedPref!!.setuserinfo("indian_auto_kyc", indian_auto_kyc)
                    }
                }

            }, Response.ErrorListener {
                // Shows a toast only while attached. The try also covers the activity detaching
                // between the check and the call.
                try {
                    if (activity != null){
                    Toast.makeText(requireActivity(),"Connection in progress", Toast.LENGTH_LONG).show()}} catch (ex:Exception){
                }
            })
        {
                // Always sends kb-type android. A kb-token header is added only when the
                // an_jt_status preference is exactly 1, with its value from getJToken. getJToken
                // gets the an_ex_t preference as an Int, or 50000 when that preference is empty.
                // fundsApi_retrofit uses the same fallback but always sends a token.
                override fun getHeaders(): MutableMap<String, String> {
                    val headers: MutableMap<String, String> = HashMap()

                    val jkstatus = sharedPref!!.getPreferenz("an_jt_status")!!

                    if (jkstatus.isNotEmpty()){
                        if (sharedPref!!.getPreferenz("an_jt_status")!!
                                .equals("1")
                        ){
                            if (sharedPref!!.getPreferenz("an_ex_t").isNullOrEmpty()){
                                headers["kb-token"] = commonclass!!.getJToken(50000)
                                headers["kb-type"] = "android"
                            }else{
                                headers["kb-token"] = commonclass!!.getJToken(
                                    sharedPref!!.getPreferenz("an_ex_t")!!
                                        .toInt()
                                )
                                headers["kb-type"] = "android"
                            }

                        }else{
                            headers["kb-type"] = "android"
                        }
                    }else{
                        headers["kb-type"] = "android"
                    }
                    return headers
                }
            // The body is the JSON text built before the request, encoded with the platform
            // default charset, which on Android is UTF-8, matching the declared content type.
            override fun getBody(): ByteArray? {
                return requestBody.toByteArray()
            }

            override fun getBodyContentType(): String {
                return "application/json; charset=utf-8"
            }
        }
        jsonObjectRequest.retryPolicy = DefaultRetryPolicy(
            0,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        // The request is skipped when detached, since requireActivity would throw. The first
        // call creates a request queue that later calls reuse.
        if (activity != null){
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(requireActivity().applicationContext)
        requestQueue!!.add(jsonObjectRequest)}
    }
    // Stopping the queue halts its dispatchers, so queued requests are no longer processed.
    // Clearing it makes any later profile_Status build a new queue.
    override fun onDestroy() {
        requestQueue?.stop()
        requestQueue = null
        super.onDestroy()
    }
    // Left empty; all view setup and listener wiring happen in onCreateView.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

    }
    // Asks the view model to check userProfile. Any exception, including reading either lateinit
    // property before it is assigned, is discarded.
    fun setProfileStatus() {
        try {
            statusViewModel.checkProfileStatus(userProfile)
        }catch (_:Exception){

        }
    }
    // Binds a new adapter over walletlist or coinlist according to the switch. The zero-balance
    // panel is shown only when the held list is empty, and hidden whenever the full list is bound.
    // Any exception, such as requireContext throwing after detach, is swallowed and leaves the
    // previous binding on screen.
    fun loadAdapter(){
        try {
            if (mView!!.findViewById<SwitchCompat>(R.id.hide_switch).isChecked){
                this.fundsadapter = FundsAdapter(walletlist,this, this,requireContext())
                mView!!.findViewById<RecyclerView>(R.id.funds_recycler).adapter = fundsadapter
                fundsadapter!!.notify(walletlist)
                if (walletlist.isEmpty()){
                    mView!!.findViewById<LinearLayout>(R.id.no_data_zero_balance).visibility = View.VISIBLE
                }
            }else{
                this.fundsadapter = FundsAdapter(coinlist,this, this,requireContext())
                mView!!.findViewById<RecyclerView>(R.id.funds_recycler).adapter = fundsadapter
                fundsadapter!!.notify(coinlist)
                mView!!.findViewById<LinearLayout>(R.id.no_data_zero_balance).visibility = View.GONE
            }
            mView!!.findViewById<RecyclerView>(R.id.funds_recycler).smoothScrollToPosition(0)
            // With no item animator, rows are not animated when the list is rebound.
            mView!!.findViewById<RecyclerView>(R.id.funds_recycler).itemAnimator = null

        }catch (_:Exception){
        }
    }
    // Fetches balances with Retrofit's asynchronous enqueue and shows the animated loader until a
    // successful response is parsed. getJToken receives the an_ex_t preference as an Int, or 50000
    // when it is empty. Invalid User or the retry message closes the activity and opens login, and
    // Maintenance shows the sheet. Any other message fires profile_Status, prints the totals,
    // rebuilds both lists and, when charting data is present, rebuilds the pie.
    fun fundsApi_retrofit(){
        search_click = false

        mView!!.findViewById<ImageView>(R.id.wallet_loader).visibility = View.VISIBLE
        // Loads the loading animation with both disk and memory caching turned off, so each fetch
        // decodes it again.
        Glide.with(requireActivity()).load(R.drawable.koin_loading_final).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(mView!!.findViewById<ImageView>(R.id.wallet_loader))

        val status_CHECK = (if (sharedPref!!.getPreferenz("an_ex_t").isNullOrEmpty()){
            50000
        }else{
            sharedPref!!.getPreferenz("an_ex_t")!!.toInt()
        })
                val apiInterface = Commonclass().nodewallet()!!
                val jtoken = commonclass!!.getJToken(status_CHECK)
                val jsonResponseCall = apiInterface.userBalance(
                    jtoken,
                    "android",
                    sharedPref!!.getID("loginId")!!,
                    sharedPref!!.getToken("token")!!)

                jsonResponseCall.enqueue(object : Callback<ResponseBody?> {
                    override fun onResponse(call: Call<ResponseBody?>, response: retrofit2.Response<ResponseBody?>) {
                        if (response.isSuccessful) {
                            try {
                                mView!!.findViewById<ImageView>(R.id.wallet_loader).visibility = View.GONE
                                // ResponseBody.string consumes the stream, so the body is read and
                                // parsed exactly once here.
                                val json =
                                    JSONObject(
                                        response.body()?.string()!!
                                    )
                                mView!!.findViewById<ImageView>(R.id.wallet_loader).visibility = View.GONE
                                val status: String = json.optString("message")
                                if (status.equals("Invalid User")) {
                                    requireActivity().finish()
                                    startActivity(Intent(activity, LoginActivity::class.java))
                                }else if (status.equals("Maintenance")) {
                                    if (!popup.isVisible){
                                        popup.show(childFragmentManager, "popup")
                                        popup.isCancelable = false
                                    }
                                }else if (status.equals("Sorry, Please Try again!")){
                                    requireActivity().finish()
                                    startActivity(Intent(activity, LoginActivity::class.java))
                                }else{
                                // The profile request is fired for every accepted balance
                                // response, before that response's data is read.
                                profile_Status()

                                val DataValues = json.optJSONObject("data")!!
                                println("DataValues---->"+DataValues)

                                main_withdraw_status = DataValues.optString("main_withdraw_status")
                                main_withdraw_text = DataValues.optString("main_withdraw_text")
                                main_deposit_status = DataValues.optString("main_deposit_status")
                                main_deposit_text = DataValues.optString("main_deposit_text")

                                val walletArray = DataValues.optJSONArray("wallet")
                                totalBalance = DataValues.optString("total_amount")
                                totalBTCBalance = DataValues.optString("total_btc_value")
                                totalINRBalance = DataValues.optString("total_inr_value")
                                totalUSDTBalance = DataValues.optString("total_usdt_value")

                                // Totals are printed before the wallet array is checked, so a
                                // response with an empty array still updates the header amounts.
                                walletBalanceAmount()

                                // An empty wallet array leaves the previous lists and adapter in
                                // place.
                                if (walletArray!!.length()>0){
                                    coinlist.clear()
                                    walletlist.clear()
                                    templist.clear()
                                    val b = walletArray.length()
                                    for (i in 0 until b) {
                                        val name: String = walletArray.optJSONObject(i).optString("name")
                                        val shortname: String = walletArray.optJSONObject(i).optString("short_name")
                                        // These companion fields are overwritten for each entry,
                                        // so after the loop they hold the values of the last
                                        // entry.
                                        depositStatus = walletArray.optJSONObject(i).optString("deposit_status")
                                        withdrawStatus = walletArray.optJSONObject(i).optString("withdraw_status")
                                        deposit_text = walletArray.optJSONObject(i).optString("deposit_text")
                                        withdraw_text = walletArray.optJSONObject(i).optString("withdraw_text")
                                        darkIcon = walletArray.optJSONObject(i).optString("dark_icon")
                                        lightIcon = walletArray.optJSONObject(i).optString("light_icon")
                                        cointype = walletArray.optJSONObject(i).optString("type")
                                        hold_balance = walletArray.optJSONObject(i).optString("hold_balance")
                                        total_balance_new = walletArray.optJSONObject(i).optString("total_balance_new")

                                        // Only the INR entry's deposit status is persisted, under
                                        // u_inr_deposit_status.
                                        if (shortname.equals("INR")){
                                            sharedPref!!.setuserinfo("u_inr_deposit_status", depositStatus!!)
                                        }

                                        // optDouble returns NaN for a missing or non-numeric
                                        // total, and NaN > 0 is false, so such a coin lands only
                                        // in coinlist. For example, totals of 0.5, 0 and a missing
                                        // value put one row in walletlist and three in coinlist.
                                        val total_balance = walletArray.optJSONObject(i).optDouble("total_balance")
                                        totalamount = walletArray.optJSONObject(i).optDouble("total_balance").toString()
                                        val availableamount = walletArray.optJSONObject(i).optString("available_balance")
                                        if (total_balance > 0){
                                            walletlist.add(
                                                fundsrow(name,shortname,totalamount!!,cointype!!,darkIcon!!,
                                                    lightIcon!!,depositStatus!!,withdrawStatus!!,deposit_text!!,withdraw_text!!,
                                                    availableamount,hold_balance!!,total_balance_new!!)
                                            )
                                        }
                                        coinlist.add(
                                            fundsrow(name,shortname,totalamount!!,cointype!!,darkIcon!!,
                                                lightIcon!!,depositStatus!!,withdrawStatus!!,deposit_text!!,
                                                withdraw_text!!,availableamount,hold_balance!!,total_balance_new!!)
                                        )
                                    }
                                    // Rebinding after the loop shows whichever list the switch
                                    // currently selects.
                                    loadAdapter()
                                }

                                // Any exception while building the chart is swallowed. pie_chart,
                                // visibility and the entry lists then keep whatever was set before
                                // the failure.
                                try {
                                    // This checks the status field for the text true, separately
                                    // from the message checked above.
                                    if (json.optString("status").equals("true")){
                                        val cryptoPortfolio = json.optJSONObject("data")!!
                                        val plotValue = cryptoPortfolio.optJSONArray("charting")
                                        val clrcode = cryptoPortfolio.optJSONArray("clrcode")
                                        if (plotValue!!.length() > 0) {
                                            pie_chart = true
                                            if (search_click){
                                                mView!!.findViewById<PieChart>(R.id.pieChart_view).visibility = View.GONE
                                            }else{
                                                mView!!.findViewById<PieChart>(R.id.pieChart_view).visibility = View.VISIBLE
                                            }

                                            pieEntries_new.clear()
                                            total_pievalue = 0.0
                                            colors.clear()
                                            // This first pass only sums the values and builds one
                                            // colour per entry, prefixing # to the clrcode element
                                            // at the same index. The two arrays are therefore
                                            // matched by position.
                                            for (i in 0 until plotValue.length()) {

                                                val currencyname = plotValue.optJSONObject(i).optString("currency")
                                                val cryptoamount = plotValue.optJSONObject(i).optDouble("value")
                                                total_pievalue = total_pievalue!! + cryptoamount
                                                colors.add(Color.parseColor("#${clrcode.get(i)}"))

                                            }
                                            // The mean slice value, used below as a second chance
                                            // for small slices to keep their real size.
                                            val averageRandomNumber : Double = total_pievalue!! / plotValue.length()

                                            // Small slices are enlarged to a tenth of the total so their labels stay readable
                                            for (i in 0 until plotValue.length()) {

                                                val currencyname = plotValue.optJSONObject(i).optString("currency")
                                                val cryptoamount = plotValue.optJSONObject(i).optDouble("value")

                                                // For example, values 50, 45 and 5 give a total of
                                                // 100 and a mean of 33.3. The 5 is 5.0% and below
                                                // the mean, so it is drawn as 10 while its label
                                                // still reads 5.0%. A share of 10% or less can only
                                                // exceed the mean when there are more than ten
                                                // entries.
                                                val percentage = (cryptoamount / total_pievalue!!) * 100
                                                // String.format uses the device's default locale, so
                                                // the decimal separator in the label follows that
                                                // locale.
                                                val formattedPercentage = String.format("%.1f", percentage)
                                                val finalpercentage = "$formattedPercentage%"
                                                val label = "$currencyname - $finalpercentage"

                                                if (percentage > 10) {
                                                    pieEntries_new.add(PieEntry(cryptoamount.toFloat(), label))
                                                } else {
                                                    if (cryptoamount.toFloat() > averageRandomNumber.toFloat()) {
                                                        pieEntries_new.add(PieEntry(cryptoamount.toFloat(), label))
                                                    } else {
                                                        var finalcryptoamount = total_pievalue!! * 10 / 100
                                                        pieEntries_new.add(PieEntry(finalcryptoamount.toFloat(), label))
                                                    }
                                                }
                                            }

                                            // Settings first, then data; showPieChartNew reads the
                                            // pieEntries_new and colors just filled above.
                                            initPieChart()
                                            showPieChartNew()

                                        }else{
                                            // A response whose charting array is empty clears the
                                            // flag, so later restores keep the chart hidden.
                                            pie_chart = false
                                            mView!!.findViewById<PieChart>(R.id.pieChart_view).visibility = View.GONE
                                        }
                                    }else{
                                        pie_chart = false
                                        mView!!.findViewById<PieChart>(R.id.pieChart_view).visibility = View.GONE
                                    }
                                }catch (_:Exception){

                                }




                            }
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                        }
                    }

                    // Uses null-safe lookups because the fragment may have lost its view or
                    // context by the time the call fails; the toast is skipped when detached.
                    override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                        mView?.findViewById<ImageView>(R.id.wallet_loader)?.visibility = View.GONE
                        context?.let { Toast.makeText(it, "Connection in progress", Toast.LENGTH_LONG).show() }
                    }
                })
            }
    // Both are cleared and refilled on each response that has chart data, and entry i is drawn
    // with colour i.
    val pieEntries_new = ArrayList<PieEntry>()
    val colors = ArrayList<Int?>()
    // Shows the tapped slice's label, such as BTC - 5.0%, in the centre text view and hides it
    // again one second later. The cast relies on the chart holding only PieEntry objects, which is
    // all fundsApi_retrofit adds.
    override fun onValueSelected(e: Entry?, h: Highlight?) {
        val data =  mView!!.findViewById<TextView>(R.id.center_dialog)
        data.text = (e as PieEntry).label.toString()
        data.visibility = View.VISIBLE
        Handler().postDelayed({
            mView!!.findViewById<TextView>(R.id.center_dialog).visibility = View.GONE
        },1000)
    }
    // Nothing needs undoing, because the label from onValueSelected hides itself on a timer.
    override fun onNothingSelected() {

    }
    // An extension on Toast that inflates the custom layout, puts the message into its text view,
    // and shows it centred and offset 40 pixels down for the short duration.
    @SuppressLint("InflateParams")
    fun Toast.showCustomToast(message: String, activity: Activity) {
        val layout = activity.layoutInflater.inflate(
            R.layout.custom_toast_layout,
            activity.findViewById<ViewGroup>(R.id.toast_container))

        // set the text of the TextView of the message
        val textView = layout.findViewById<TextView>(R.id.toast_text)
        textView.text = message

        this.apply {
            setGravity(Gravity.CENTER, 0, 40)
            duration = Toast.LENGTH_SHORT
            view = layout
            show()
        }
    }
    // Leaves search and rebinds the list. It clears the search flag and UI, hides the keyboard and
    // empties the box, then binds walletlist or coinlist for the switch state. Emptying the box
    // fires updateFilter first, so the final binding below is the one left on screen.
    fun refresh() {
        search_click = false
        mView!!.findViewById<LinearLayout>(R.id.no_data_search).visibility = View.GONE
                mView!!.findViewById<ConstraintLayout>(R.id.withoutlogin).visibility = View.GONE
                mView!!.findViewById<View>(R.id.view).visibility = View.VISIBLE
                mView!!.findViewById<CardView>(R.id.card).visibility = View.VISIBLE
                if (!pie_chart){
                    mView!!.findViewById<PieChart>(R.id.pieChart_view).visibility = View.GONE
                }else{
                    mView!!.findViewById<PieChart>(R.id.pieChart_view).visibility = View.VISIBLE
                }
                mView!!.findViewById<RecyclerView>(R.id.funds_recycler).visibility = View.VISIBLE
                mView!!.findViewById<ImageView>(R.id.img_trans_history).visibility = View.VISIBLE
                mView!!.findViewById<EditText>(R.id.fund_searchView).visibility = View.GONE
                mView!!.findViewById<ImageView>(R.id.fund_cancel).visibility = View.GONE
                mView!!.findViewById<ImageView>(R.id.fund_search_icon).visibility = View.VISIBLE
                mView!!.findViewById<EditText>(R.id.fund_searchView).clearFocus()
                mView!!.findViewById<SwitchCompat>(R.id.hide_switch).visibility = View.VISIBLE
                mView!!.findViewById<TextView>(R.id.hidetxt).visibility = View.VISIBLE
                hideSoftKeyboard(requireActivity(),mView!!)
               mView!!.findViewById<EditText>(R.id.fund_searchView).setText("")
        if (view!!.findViewById<SwitchCompat>(R.id.hide_switch).isChecked){
            this.fundsadapter = FundsAdapter(walletlist,this, this,requireContext())
            mView!!.findViewById<RecyclerView>(R.id.funds_recycler).adapter = fundsadapter
            fundsadapter!!.notify(walletlist)
        }else{
            this.fundsadapter = FundsAdapter(coinlist,this, this,requireContext())
            mView!!.findViewById<RecyclerView>(R.id.funds_recycler).adapter = fundsadapter
            fundsadapter!!.notify(coinlist)
        }


    }
    fun walletBalanceAmount() {
        if (!sharedPref!!.getCurrency("currency").isNullOrEmpty()){
            try {
                if (sharedPref!!.getCurrency("currency").equals("INR")){


                    if (totalBalance.equals("0")){
                        (view!!.findViewById<TextView>(R.id.txt_wallet_bal_inr)).text = "0.00 " + sharedPref!!.getCurrency("currency")
                        (view!!.findViewById<TextView>(R.id.txt_wallet_bal_btc)).text = commonclass!!.trimWalletDecimals(totalBTCBalance!!.toDouble(), 8, Locale.ENGLISH) + " BTC"
                    }else{
                        (view!!.findViewById<TextView>(R.id.txt_wallet_bal_inr)).text = commonclass!!.trimWalletDecimals(totalINRBalance!!.toDouble(), 2, Locale.ENGLISH) + " INR"
                        (view!!.findViewById<TextView>(R.id.txt_wallet_bal_btc)).text = commonclass!!.trimWalletDecimals(totalBTCBalance!!.toDouble(), 8, Locale.ENGLISH) + " BTC"
                    }

                }else{
                    if (totalBalance.equals("0")){
                        (view!!.findViewById<TextView>(R.id.txt_wallet_bal_inr)).text = "0.00 " + sharedPref!!.getCurrency("currency")
                        (view!!.findViewById<TextView>(R.id.txt_wallet_bal_btc)).text = commonclass!!.trimWalletDecimals(totalBTCBalance!!.toDouble(), 8, Locale.ENGLISH) + " BTC"

                    } else{
                        (view!!.findViewById<TextView>(R.id.txt_wallet_bal_inr)).text = commonclass!!.trimWalletDecimals(totalUSDTBalance!!.toDouble(), 2, Locale.ENGLISH) + " USD"
                        (view!!.findViewById<TextView>(R.id.txt_wallet_bal_btc)).text = commonclass!!.trimWalletDecimals(totalBTCBalance!!.toDouble(), 8, Locale.ENGLISH) + " BTC"
                    }
                }
            }catch (_:Exception){

            }
        }
    }

    // Deferred with post so the layout manager reports positions after the current layout pass.
    // When the tapped row is the last one at least partly visible, the list scrolls to two rows
    // past it, bringing the rows below into view. A tap anywhere else only logs the positions.
    override fun itemClick(position: Int, view: View) {
        mView!!.findViewById<RecyclerView>(R.id.funds_recycler).post {
            val layoutManager = mView!!.findViewById<RecyclerView>(R.id.funds_recycler).layoutManager as LinearLayoutManager

            val lastVisiblePosition = layoutManager.findLastVisibleItemPosition()
            val lastVisibleItemPosition = (mView!!.findViewById<RecyclerView>(R.id.funds_recycler).layoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition()
            Log.d("print_positionXX", "position $position")
            Log.d("print_positionXX", "lastVisiblePosition $lastVisiblePosition")
            Log.d("print_positionXX", "findLastCompletelyVisibleItemPosition $lastVisibleItemPosition")



            if (lastVisiblePosition == position) {
                 mView!!.findViewById<RecyclerView>(R.id.funds_recycler).smoothScrollToPosition(lastVisiblePosition+2)
            }
        }
    }
}
