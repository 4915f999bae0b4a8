/*
 * Shows the user's orders on a screen with two tabs, Open Orders and Completed Orders, each backed
 * by a page of a ViewPager. onCreateView inflates the layout, stores this fragment in the
 * companion instance, prepares the number and date formatters, then calls loadTabViewpager.
 * loadTabViewpager links the TabLayout and the ViewPager in both directions, so selecting a tab or
 * swiping a page keeps the two in step. The pages themselves come from Order_Viewpager_Adapter,
 * and the back arrow leaves the screen by popping the activity's back stack.
 */
package com.application.koinbazar.ui

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.application.koinbazar.Adapter.AllopenOrdersAdapter
import com.application.koinbazar.Adapter.Order_Viewpager_Adapter
import com.application.koinbazar.R
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.AllOpenorders
import com.google.android.material.tabs.TabLayout
import io.socket.client.Socket
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import org.json.JSONObject

class Home_orders : Fragment() {

    var mview: View? = null

    var sharedPref: SharedPreference? = null
    var loader: Commonclass? = null
    var totalprecision: DecimalFormat? = null
    var openordersList =  ArrayList<AllOpenorders>()
    var ordershistroyList: ArrayList<AllOpenorders>? = null
    var slimitordersList: ArrayList<AllOpenorders>? = null
    var completedordersList: ArrayList<AllOpenorders>? = null
     var newList: ArrayList<AllOpenorders>? = null
    var formatter: SimpleDateFormat? = null
    var parser: SimpleDateFormat? = null
     var issLoading: Boolean = false
    var loadingg: Boolean = true
    var pastVisiblesItems:Int?=null
    var handler: Handler = Handler()

    var isLoading: Boolean = false;
    lateinit var openadapter: AllopenOrdersAdapter
    lateinit var complete_OrdersAdapter: AllopenOrdersAdapter

    var randomString: String? = null
    var previousTotal: Int? = 0
    var loadig: Boolean = true
    var visibleThreshold: Int = 5




    var firstVisibleItem: Int? = null
    var visibleItemCount: Int? = null
    var totalItemCount: Int? = null
    var amount: String? = null
    var price: Double? = null
    /**
     * The JVM setter of this property is named setId instead of the default setId_2.
     */
    @set:JvmName("setId")
    var id_2: String? = null
    var convertedprice: String? = null
    var convertedamount: String? = null
    var total: Double? = null
    var convertedtotal: String? = null

    var side: String? = null
    var updatedAt: String? = null
    var pairs: String? = null
    var formattedDate: String? = null
    var side_c: String? = null
    var convertedamount_c: String? = null
    var convertedprice_c: String? = null
    var convertedtotal_c: String? = null
    var convertedfee_c: String? = null

    var pairs_c: String? = null
    var formattedDate_c: String? = null

    var pageSize: Int? = 10;
    var completepagesize: Int? = 10
    var orderPageSize: Int? = 10
    /**
     * A property named tag would produce a getTag() getter, which clashes with Fragment's own
     * getTag(), so the getter is renamed to getTag_2 on the JVM.
     */
    @get:JvmName("getTag_2")
    var tag:Int = 0
    var selected_tag: String = "open"
    var open_tag: Int = 0
    var complete_count: Int =0
    var complete_recordsTotal:Int=0
    var open_count:Int =0
    var open_recordsTotal:Int=0


    var mSocket: Socket? = null
    var tradeOpenJson: JSONObject? = null
    lateinit var set: LinkedHashSet<AllOpenorders>


    /**
     * Returns the fragment stored in the companion; because instance is lateinit, calling this
     * before any onCreateView has run throws UninitializedPropertyAccessException.
     */
    fun getInstance(): Home_orders {
        return instance
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        mview = inflater!!.inflate(R.layout.home_orders, container, false)
        sharedPref = SharedPreference(activity)
        // Publishes this fragment for getInstance; each new view creation replaces the previously
        // stored fragment.
        instance  = this@Home_orders
        loader = Commonclass()

        slimitordersList = ArrayList()
        completedordersList = ArrayList()
        // Formats with exactly eight fraction digits, so 1.5 becomes 1.50000000.
        totalprecision = DecimalFormat("0.00000000")
        formatter = SimpleDateFormat("dd.MM.yyyy HH:mm:aa")
        // Parses timestamps of the form year-month-day, a literal T, then hours:minutes:seconds,
        // with no zone or fraction part.
        parser = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")


     // Resets the open-tab marker every time the view is rebuilt.
     open_tag =0
        loadTabViewpager()

        return mview
    }


    fun loadTabViewpager(){



        // The tab listener only drives the pager, and the page-change listener added below only
        // drives the tabs; together they keep both views in sync.
        mview!!.findViewById<TabLayout>(R.id.order_tab).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                mview!!.findViewById<ViewPager>(R.id.order_viewpager)!!.currentItem = tab!!.position
            }

            override fun onTabUnselected(p0: TabLayout.Tab?) {
            }

            override fun onTabReselected(p0: TabLayout.Tab?) {
            }
        })

        mview!!.findViewById<TabLayout>(R.id.order_tab)!!.addTab(mview!!.findViewById<TabLayout>(R.id.order_tab)!!.newTab().setText("Open Orders"))
        mview!!.findViewById<TabLayout>(R.id.order_tab)!!.addTab(mview!!.findViewById<TabLayout>(R.id.order_tab)!!.newTab().setText("Completed Orders"))

        mview!!.findViewById<TabLayout>(R.id.order_tab)!!.tabGravity = TabLayout.GRAVITY_FILL

        // The page count is read from tabCount, so both tabs must be added before the adapter is
        // built, or the pager would get fewer pages.
        val adapter = Order_Viewpager_Adapter(requireActivity(), childFragmentManager, mview!!.findViewById<TabLayout>(R.id.order_tab)!!.tabCount)

        // With a limit of 2, both pages stay alive off screen, so switching tabs does not recreate
        // the page fragments.
        mview!!.findViewById<ViewPager>(R.id.order_viewpager)!!.offscreenPageLimit = 2
        mview!!.findViewById<ViewPager>(R.id.order_viewpager)!!.adapter = adapter
        mview!!.findViewById<ViewPager>(R.id.order_viewpager)!!.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(
            mview!!.findViewById<TabLayout>(
                R.id.order_tab)!!
        ))


        // Pops the activity's back stack, removing this screen if it was added with
        // addToBackStack.
        mview!!.findViewById<ImageView>(R.id.ord_back)!!.setOnClickListener {

            requireActivity().getSupportFragmentManager().popBackStack()
        }
    }


    override fun onResume() {
        super.onResume()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    companion object{


          /**
           * Holds the fragment set in onCreateView; it stays uninitialised until the first view is
           * created.
           */
          lateinit var instance:Home_orders

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }
}
