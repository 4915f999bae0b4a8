package com.application.koinbazar.ui.markettrades.fragments

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager
import cafe.adriel.kbus.KBus
import com.application.koinbazar.Adapter.OrderBook_Buy_Adapter
import com.application.koinbazar.Adapter.OrderBook_Sell_Adapter
import com.application.koinbazar.Adapter.Trade_Viewpager_Adapter
import com.application.koinbazar.R
import com.application.koinbazar.controller.BaseFragment
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.TradeorderBuyModel
import com.application.koinbazar.model.TradeorderSellModel
import com.application.koinbazar.ui.MarketTradeHomeFragment
import com.google.android.material.tabs.TabLayout
import java.util.Locale

class TradeFragment : BaseFragment(),OrderBook_Buy_Adapter.getPosition,
        OrderBook_Sell_Adapter.getPosition {
    var mView: View? = null
    private var commonclass: Commonclass? = null
    private var sharedPref: SharedPreference? = null
    private var marketTradeAdapterbuy: OrderBook_Buy_Adapter? = null
    private var marketTradeAdaptersell: OrderBook_Sell_Adapter? = null
    private var price_length: String? = null
    private var tradetypeslist = ArrayList<String>()
    private var tradeorderBuylist: ArrayList<TradeorderBuyModel>? = null
    private var tradeorderSelllist: ArrayList<TradeorderSellModel>? = null
    /**
     * Only the first tab's label changes, and only for a logged-in user. Logged-out users keep the
     * plain "Open Orders" label.
     */
    fun updateOpenCount(count: Int) {
        if (sharedPref!!.getloginstatus("loginstatus") == "true") {
            (mView!!.findViewById(R.id.trade_tab) as TabLayout).getTabAt(0)!!.text =
                "Open Orders ($count)"
        }
    }

    fun loadTabViewpager() {
        /*For Switching Between the Tabs and Fragment*/
        mView!!.findViewById<TabLayout>(R.id.trade_tab)
            .addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    // The tab index is used directly as the pager page, so tabs and pages must
                    // stay in the same order.
                    mView!!.findViewById<ViewPager?>(R.id.trade_viewpager)!!.currentItem = tab!!.position
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {

                }

                override fun onTabReselected(tab: TabLayout.Tab?) {

                }
            })
        /* Add tabs on TabLayout (Open Orders, Funds)*/
        if (sharedPref!!.getloginstatus("loginstatus") == "true") {
            this.mView!!.findViewById<TabLayout>(R.id.trade_tab)!!
                .addTab(mView!!.findViewById<TabLayout>(R.id.trade_tab)!!.newTab().setText("Open Orders (0)"))
        } else {
            this.mView!!.findViewById<TabLayout>(R.id.trade_tab)!!
                .addTab(mView!!.findViewById<TabLayout>(R.id.trade_tab)!!.newTab().setText("Open Orders"))
        }
        this.mView!!.findViewById<TabLayout>(R.id.trade_tab)!!
            .addTab(mView!!.findViewById<TabLayout>(R.id.trade_tab)!!.newTab().setText("Funds"))
        this.mView!!.findViewById<TabLayout>(R.id.trade_tab)!!.tabGravity =
            TabLayout.GRAVITY_FILL
        // The adapter takes the tab count at this point, so all tabs must be added above first.
        // Calling this method again would add a second set of tabs and listeners.
        var adapter = Trade_Viewpager_Adapter(requireContext(), childFragmentManager,
                this.mView?.findViewById<TabLayout>(R.id.trade_tab)!!.tabCount)
        this.mView!!.findViewById<ViewPager>(R.id.trade_viewpager).adapter = adapter
        //keep the selected tab in sync when swiping the pager
        this.mView!!.findViewById<ViewPager>(R.id.trade_viewpager)!!.addOnPageChangeListener(
                TabLayout.TabLayoutOnPageChangeListener(this.mView!!.findViewById(R.id.trade_tab)))

    }

    fun setLastPrice(){
        try {
            mView!!.findViewById<TextView>(R.id.color_price)!!.text =
                commonclass!!.trimDecimals(MarketTradeHomeFragment.lastPrice!!.toDouble(), MarketTradeHomeFragment.price_length!!.toInt(),Locale.ENGLISH)
            // A change of exactly 0.0 counts as non-negative and is shown in green.
            if (MarketTradeHomeFragment.changeper!! >= 0.0) {
                mView!!.findViewById<TextView>(R.id.color_price)!!
                    .setTextColor(resources.getColor(R.color.green))
                mView!!.findViewById<TextView>(R.id.color_price_symbol)!!
                    .setTextColor(resources.getColor(R.color.green))
            } else {
                mView!!.findViewById<TextView>(R.id.color_price)!!
                    .setTextColor(resources.getColor(R.color.Darkred))
                mView!!.findViewById<TextView>(R.id.color_price_symbol)!!
                    .setTextColor(resources.getColor(R.color.Darkred))
            }
            if (MarketTradeHomeFragment.changeper!! >= 0.0) {
                mView!!.findViewById<TextView>(R.id.color_price)!!
                    .setTextColor(resources.getColor(R.color.green))
                mView!!.findViewById<TextView>(R.id.color_price_symbol)!!
                    .setTextColor(resources.getColor(R.color.green))
            } else {
                mView!!.findViewById<TextView>(R.id.color_price)!!
                    .setTextColor(resources.getColor(R.color.Darkred))
                mView!!.findViewById<TextView>(R.id.color_price_symbol)!!
                    .setTextColor(resources.getColor(R.color.Darkred))
            }
            mView!!.findViewById<TextView>(R.id.color_price)!!.text =
                commonclass!!.trimDecimals(MarketTradeHomeFragment.lastPrice!!.toDouble(), MarketTradeHomeFragment.price_length!!.toInt(),Locale.ENGLISH)
        }catch (e:Exception){
            mView!!.findViewById<TextView>(R.id.color_price)!!.text =
                commonclass!!.trimDecimals(MarketTradeHomeFragment.lastPrice!!.toDouble(), MarketTradeHomeFragment.price_length!!.toInt(),Locale.ENGLISH)
        }
    }


    fun loadSpinner() {
        // Any failure here is swallowed, so the spinner stays empty with no message.
        try {
            val arrayadapter: ArrayAdapter<String> = ArrayAdapter(
                requireContext(),
                R.layout.trade_spinner_txt,
                R.id.trade_tv_spinner,
                tradetypeslist
            )
            arrayadapter.setDropDownViewResource(R.layout.trade_dropdown_spinner)
            mView!!.findViewById<Spinner>(R.id.tradetypespinner).adapter = arrayadapter
            mView!!.findViewById<Spinner>(R.id.tradetypespinner).onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>,
                        view: View?,
                        position: Int,
                        id: Long
                    ) {
                        selectedposition = parent.getItemAtPosition(position).toString()
                        // The labels must match the entries in tradetypeslist exactly. Limit shows
                        // only the price block, Stop Limit shows both blocks, and Market hides
                        // both. Any other label leaves visibility as it was.
                        if (selectedposition == "Limit") {
                            mView!!.findViewById<ConstraintLayout>(R.id.stopricedata).visibility = View.GONE
                            mView!!.findViewById<ConstraintLayout>(R.id.pricedata).visibility = View.VISIBLE
                        } else if (selectedposition == "Stop Limit") {
                            mView!!.findViewById<ConstraintLayout>(R.id.stopricedata).visibility = View.VISIBLE
                            mView!!.findViewById<ConstraintLayout>(R.id.pricedata).visibility = View.VISIBLE
                        } else if (selectedposition == "Market") {
                            mView!!.findViewById<ConstraintLayout>(R.id.stopricedata).visibility = View.GONE
                            mView!!.findViewById<ConstraintLayout>(R.id.pricedata).visibility = View.GONE
                        }
                    }
                    override fun onNothingSelected(parent: AdapterView<*>) {
                    }
                }
        } catch (e: Exception) {
        }
    }
    /**
     * Both lists must have been assigned before destroy, because the !! calls throw on null.
     * Unsubscribing from KBus stops events from reaching this fragment after it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        Log.d("MTR", "onDestroy TRADE")
        tradeorderBuylist!!.clear()
        tradeorderSelllist!!.clear()
        removeHandler1()
        KBus.unsubscribe(this)
    }
    override fun onStart() {
        super.onStart()
    }
    /**
     * Called by the buy order book with the tapped row index. pos must be a valid index into
     * tradeorderBuylist. The buy fields and the "sell"-suffixed fields are both filled from that
     * row.
     */
    override fun getPosition(pos: Int, fiat: String) {
         mView?.findViewById<TextView>(R.id.limit_quantity_edt)?.setText(tradeorderBuylist!!.get(pos).p_single_quantity)
        mView?.findViewById<TextView>(R.id.limit_price_edt)?.setText(tradeorderBuylist!!.get(pos).buyorder_price)
        mView?.findViewById<TextView>(R.id.limit_total_edt)?.setText(tradeorderBuylist!!.get(pos).buyorder_price)
        mView?.findViewById<TextView>(R.id.stopquantity_edtsell)?.setText(
            tradeorderBuylist!!.get(pos).p_single_quantity
        )
        mView?.findViewById<TextView>(R.id.stoplimit_price_edtsell)?.setText(
            tradeorderBuylist!!.get(pos).buyorder_price
        )
        mView?.findViewById<TextView>(R.id.stoplimittotal_edtsell)?.setText(
            tradeorderBuylist!!.get(pos).buyorder_price
        )
        mView?.findViewById<TextView>(R.id.limit_quantity_edtsell)?.setText(
            tradeorderBuylist!!.get(pos).p_single_quantity
        )
        mView?.findViewById<TextView>(R.id.limit_price_edtsell)?.setText(
            tradeorderBuylist!!.get(pos).buyorder_price
        )
        mView?.findViewById<TextView>(R.id.limit_total_edtsell)?.setText(
            tradeorderBuylist!!.get(pos).buyorder_price
        )
        mView?.findViewById<TextView>(R.id.stoplimit_quantity_edt)?.setText(
            tradeorderBuylist!!.get(pos).p_single_quantity
        )
        mView?.findViewById<TextView>(R.id.stoplimit_price_edt)?.setText(
            tradeorderBuylist!!.get(pos).buyorder_price
        )
        mView?.findViewById<TextView>(R.id.stoplimittotal_edt)?.setText(
            tradeorderBuylist!!.get(pos).buyorder_price
        )
    }
    /**
     * Called by the sell order book with the tapped row index. Only the fields without the "sell"
     * suffix are filled, and pos must be a valid index into tradeorderSelllist.
     */
    override fun getPosition1(pos: Int, fiat: String) {
        mView?.findViewById<TextView>(R.id.stopquantity_edt)?.setText(
            tradeorderSelllist!!.get(pos).p_single_quantity
        )
        mView?.findViewById<TextView>(R.id.stoplimit_price_edt)?.setText(
            tradeorderSelllist!!.get(pos).sellorder_price
        )
        mView?.findViewById<TextView>(R.id.stoplimittotal_edt)?.setText(
            tradeorderSelllist!!.get(pos).sellorder_price
        )
        mView?.findViewById<TextView>(R.id.limit_quantity_edt)?.setText(
            tradeorderSelllist!!.get(pos).p_single_quantity
        )
        mView?.findViewById<TextView>(R.id.limit_price_edt)?.setText(
            tradeorderSelllist!!.get(pos).sellorder_price
        )
    }
    /**
     * A member extension, so it can only be called inside this fragment. The toast is centred and
     * shifted down by 40 px.
     */
    public fun Toast.showCustomToast(
        message: String,
        activity: Activity
    ) {
        val inflater = activity.layoutInflater
        val layout: View = inflater.inflate(
            R.layout.custom_toast_layout,
            activity.findViewById(R.id.toast_container)
        )
        val text = layout.findViewById<TextView>(R.id.toast_text)
        text.text = message
        setGravity(Gravity.CENTER, 0, 40)
        duration = Toast.LENGTH_SHORT
        view = layout
        show()
    }
    /**
     * The dialog cannot be cancelled by back or an outside tap. Only the OK button closes it, and
     * that also stores "0" under local_tds_status.
     */
    fun trade_alert_popup(){
        try {
            val dialog = Dialog(requireContext())
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setCancelable(false)
            dialog.setContentView(R.layout.trade_alert)
            val window: Window? = dialog.window
            if (window != null) {
                // A transparent window background lets the trade_alert layout's own background be
                // the only one shown.
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
            val window1: Window = dialog.window!!
            // The width is set after setContentView so the dialog spans the screen width while its
            // height wraps the content.
            window1.setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
            dialog.show()
            // These lookups need the content view set above. Any failure, including a missing key
            // in sharedPref, is swallowed and no alert is shown.
            val trade_alert_title = dialog.findViewById<TextView>(R.id.trade_alert_title)
            val trade_alert_content = dialog.findViewById<TextView>(R.id.trade_alert_content)
            val trade_alert_okbtn = dialog.findViewById<TextView>(R.id.trade_alert_okbtn)
            trade_alert_title.text = sharedPref!!.getuserinfo("u_trade_notification_title")
            trade_alert_content.text = sharedPref!!.getuserinfo("u_trade_notification_content")
            trade_alert_okbtn.setOnClickListener {
                sharedPref!!.setuserinfo("local_tds_status", "0")
                dialog.dismiss()
            }
        }catch (e:Exception){

        }
    }
    /**
     * Exceptions, for example when an adapter has not been created yet, are only logged and
     * otherwise ignored.
     */
    fun notifyAdapters(){
        try {
            marketTradeAdapterbuy!!.notifyDataSetChanged()
            marketTradeAdaptersell!!.notifyDataSetChanged()
        }catch (e:Exception){
            Log.d("notifyAdapterszxzxz",e.toString())
        }
    }
}
