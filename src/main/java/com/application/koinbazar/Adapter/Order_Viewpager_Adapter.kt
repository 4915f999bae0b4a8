/*
 * Gives the pager a newly built fragment for each page index. The page count is the totalTabs
 * value passed in by the caller.
 */
package com.application.koinbazar.Adapter

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.application.koinbazar.ui.Open_order_fragment
import com.application.koinbazar.ui.complete_order_fragment

/**
 * Pager of the all-pairs orders screen: 0 gives the open orders, 1 the completed orders.
 */
class Order_Viewpager_Adapter(private val myContext: Context, fm: FragmentManager,
                              internal var totalTabs: Int): FragmentPagerAdapter(fm) {
    /**
     * Holds the fragment made by the most recent getItem call; it is null until the first call.
     */
    var fragment: Fragment? = null
    override fun getCount(): Int {
        return totalTabs
    }

    /**
     * Each call builds a new fragment and also stores it in fragment.
     */
    override fun getItem(position: Int): Fragment {
        when (position) {
            0 -> {
                fragment = Open_order_fragment()
            }
            1 -> {
                fragment = complete_order_fragment()
            }
        }
        return fragment as Fragment
    }
}
