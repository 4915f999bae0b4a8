/*
 * Shows the user's orders as two tabs, "Open Orders" and "Completed Orders", kept in step with a
 * ViewPager whose pages come from My_Order_Viewpager_Adapter. onCreateView inflates the layout,
 * builds the helpers, stores itself in the companion instance and then calls loadTabViewpager, so
 * the view must exist before any tab method runs. Through that shared instance, callers can reach
 * updateOpenCount, which relabels the first tab, and updateWallet, which asks TradeFragment to
 * reload its wallet. onDestroy resets a status flag on MarketTradeHomeFragment.
 */
package com.application.koinbazar.ui.markettrades.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.ViewPager

import com.application.koinbazar.Adapter.My_Order_Viewpager_Adapter
import com.application.koinbazar.R
import com.application.koinbazar.controller.BaseFragment
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.AllOpenordersModel
import com.application.koinbazar.model.Openorders
import com.application.koinbazar.model.OrderPrice
import com.application.koinbazar.ui.MarketTradeHomeFragment
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson

import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Locale

class TradeMyordersFragment : BaseFragment() {
    var mview: View? = null
    var loader: Commonclass? = null
    var slimitordersList: ArrayList<Openorders>? = null
    var completedordersList: ArrayList<AllOpenordersModel>? = null

    var gson: Gson? = null
    var trade_id: String? = null
    var frompair: String? = null
    var user_price: String? = null
    var randomString: String? = null
    var totalamount: String? = null
    lateinit var set: LinkedHashSet<AllOpenordersModel>
    lateinit var priceSet: LinkedHashSet<OrderPrice>
    var totalprecision: DecimalFormat? = null
    var pair_name: String? = null
    var parser: SimpleDateFormat? = null
    var formatter: SimpleDateFormat? = null
    var localTime: SimpleDateFormat? = null
    var sharedPreference : SharedPreference? =null
    var type: String? = null
    var status: String? = null
    var ordershistroyList: ArrayList<Openorders>? = null
    var sharedPref:SharedPreference?=null

    companion object {
        /**
         * Holds the most recently created fragment, since each onCreateView overwrites it; reading
         * it before the first onCreateView throws UninitializedPropertyAccessException.
         */
        lateinit var instance: TradeMyordersFragment
        @JvmName("latestInstance") fun getInstance(): TradeMyordersFragment = instance
    }

    /**
     * Returns the shared companion instance, which can be a newer fragment than the one it is
     * called on.
     */
    fun getInstance(): TradeMyordersFragment {
        return Companion.instance
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        sharedPref= SharedPreference(mcontext)
        mview = inflater.inflate(R.layout.trademyorder_fragment, container, false)
        loader = Commonclass()
        // Set before the tabs are built, so the static instance already points at this fragment
        // when loadTabViewpager runs.
        instance = this
        gson = Gson()
        sharedPreference = SharedPreference(mcontext)
        // Pads or rounds to eight decimals, so 1.5 formats as "1.50000000".
        totalprecision = DecimalFormat("0.00000000")
        // Parses ISO-like timestamps with no zone part, so they are read in the device's default
        // time zone.
        parser = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        formatter = SimpleDateFormat("dd.MM.yyyy HH:mm:aa")
        localTime = SimpleDateFormat("MMM dd, yyyy HH:mm aa", Locale.ENGLISH)
        slimitordersList = ArrayList()
        completedordersList = ArrayList<AllOpenordersModel>()
        frompair = MarketTradeHomeFragment.fromPrice
        mview!!.findViewById<TabLayout>(R.id.my_order_tab).setOnClickListener(View.OnClickListener { })
        loadTabViewpager()
        return mview
    }

    //Tab layout
    fun loadTabViewpager() {
        // Selecting a tab moves the pager to the same position, and the page-change listener added
        // at the end moves the tab back, giving two-way sync.
        mview!!.findViewById<TabLayout>(R.id.my_order_tab).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                mview!!.findViewById<ViewPager>(R.id.my_order_viewpager)!!.currentItem = tab!!.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })
        mview!!.findViewById<TabLayout>(R.id.my_order_tab)
            .addTab(mview!!.findViewById<TabLayout>(R.id.my_order_tab).newTab()
                .setText("Open Orders"))
        mview!!.findViewById<TabLayout>(R.id.my_order_tab)
            .addTab(mview!!.findViewById<TabLayout>(R.id.my_order_tab).newTab()
                .setText("Completed Orders"))
        mview!!.findViewById<TabLayout>(R.id.my_order_tab).tabGravity = TabLayout.GRAVITY_FILL
        // The adapter is built after both tabs are added, so it receives a page count of 2.
        val adapter: My_Order_Viewpager_Adapter = My_Order_Viewpager_Adapter(
            requireActivity(), childFragmentManager,
            mview!!.findViewById<TabLayout>(R.id.my_order_tab).tabCount
        )
        // With only two pages, a limit of 2 keeps both pages alive while the user swipes between
        // them.
        mview!!.findViewById<ViewPager>(R.id.my_order_viewpager).offscreenPageLimit = 2
        mview!!.findViewById<ViewPager>(R.id.my_order_viewpager).adapter = adapter
        mview!!.findViewById<ViewPager>(R.id.my_order_viewpager)
            .addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(mview!!.findViewById<TabLayout>(R.id.my_order_tab)))
    }

    fun updateOpenCount(count: Int) {
        // The comparison is case-sensitive, so only the exact stored value "true" updates the
        // label; for example, a count of 3 gives "Open Orders (3)".
        if (sharedPref!!.getloginstatus("loginstatus").equals("true", ignoreCase = false)) {
            mview!!.findViewById<TabLayout>(R.id.my_order_tab)
                .getTabAt(0)!!.text = "Open Orders (" + count + ")"
        }
    }
    fun updateWallet() {
        Log.d("new_tradddz","checking")
        // Reloads the wallet only when a fragment tagged "trade" is in the parent manager;
        // otherwise the call does nothing.
        if (parentFragmentManager.findFragmentByTag("trade")!=null)
        {  Log.d("new_tradddz","success")
            TradeFragment.instance.getInstance().tradeWallet_Api()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Marks the orders fragment as gone by setting the shared status to "0".
        MarketTradeHomeFragment.my_order_fragment_status = "0"
    }

    override fun onResume() {
        super.onResume()
    }
}
