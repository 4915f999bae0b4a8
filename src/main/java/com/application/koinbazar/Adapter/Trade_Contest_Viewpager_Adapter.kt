/*
 * Creates a new contest fragment each time the pager asks for a page. The page count is taken from
 * totalTabs.
 */
package com.application.koinbazar.Adapter

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.application.koinbazar.ui.completed_trade_contest_fragment
import com.application.koinbazar.ui.inprogress_trade_contest_fragment
import com.application.koinbazar.ui.open_trade_contest_fragment

/**
 * Pager for the trade contest tabs: 0 Upcoming, 1 Inprogress, 2 Completed. totalTabs sets the
 * page count.
 */
class Trade_Contest_Viewpager_Adapter(private val myContext: Context, fm: FragmentManager,
                                      internal var totalTabs: Int) : FragmentPagerAdapter(fm) {
    override fun getCount(): Int {
        return totalTabs
    }

    override fun getItem(position: Int): Fragment {
        // Any index other than 0 or 1 falls to the completed list, so a totalTabs above 3 would
        // show that page more than once.
        return when (position) {
            0 -> open_trade_contest_fragment()
            1 -> inprogress_trade_contest_fragment()
            else -> completed_trade_contest_fragment()
        }
    }
}
