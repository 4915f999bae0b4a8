package com.application.koinbazar.Adapter

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.application.koinbazar.ui.My_complete_order_fragment
import com.application.koinbazar.ui.My_open_order_fragment

/**
 * Pager for the trade screen's "My orders" tabs. totalTabs sets the page count and is expected to
 * be at most 2.
 */
class My_Order_Viewpager_Adapter(private val myContext: Context, fm: FragmentManager,
                                 internal var totalTabs: Int): FragmentPagerAdapter(fm) {
    var fragment: Fragment? = null
    override fun getCount(): Int {
        return totalTabs
    }

    /**
     * 0 gives the open orders of the pair, 1 the completed ones.
     */
    override fun getItem(position: Int): Fragment {
        when (position) {
            0 -> {
                fragment = My_open_order_fragment()
            }
            1 -> {
                fragment = My_complete_order_fragment()
            }
        }
        return fragment as Fragment
    }
}
