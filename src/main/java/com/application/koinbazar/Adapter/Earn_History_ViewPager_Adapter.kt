/*
 * Supplies the history tabs to a ViewPager: position 0 builds a new Earn_Active_History and
 * position 1 a new Earn_Closed_History, with the tab count taken from totalTabs.
 */
package com.application.koinbazar.Adapter

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.application.koinbazar.ui.Earn_Active_History
import com.application.koinbazar.ui.Earn_Closed_History

class Earn_History_ViewPager_Adapter(private val myContext: Context, fm: FragmentManager,
                                     internal var totalTabs: Int): FragmentPagerAdapter(fm) {
    var fragment: Fragment? = null
    override fun getCount(): Int {
        return totalTabs
    }


    /**
     * The created fragment is also stored in the fragment field. Other positions leave that field
     * unchanged before the cast.
     */
    override fun getItem(position: Int): Fragment {
        when (position) {
            0 -> {
                fragment = Earn_Active_History()
            }
            1 -> {
                fragment = Earn_Closed_History()
            }
        }
        return fragment as Fragment
    }
}
