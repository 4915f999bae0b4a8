/*
 * Supplies a newly built fragment for each page index. The page count is the totalTabs the caller
 * passes, so with 3 tabs the pager asks for indexes 0 to 2.
 */
package com.application.koinbazar.Adapter

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.application.koinbazar.ui.Gainers_Fragment
import com.application.koinbazar.ui.Loosers_Fragment
import com.application.koinbazar.ui.New_Pairs_fragment

/**
 * Pager of the home screen's top performers, in the order of its tabs: 0 New, 1 Gainers, 2 Losers.
 */
class Top_Perform_Viewpager_Adapter(private val myContext: Context, fm: FragmentManager,
                                    internal var totalTabs: Int): FragmentPagerAdapter(fm) {
    /**
     * The fragment from the latest getItem call, replaced on every call.
     */
    var fragment: Fragment? = null
    override fun getCount(): Int {
        return totalTabs
    }

    /**
     * The when assigns only for 0, 1 and 2. For those indexes the fragment it returns is the one
     * just built.
     */
    override fun getItem(position: Int): Fragment {
        when (position) {
            0 -> {
                fragment = New_Pairs_fragment()
            }
            1 -> {
                fragment = Gainers_Fragment()
            }
            2 -> {
                fragment = Loosers_Fragment()
            }
        }
        return fragment as Fragment
    }
}
