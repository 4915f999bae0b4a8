package com.application.koinbazar.Adapter

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.application.koinbazar.ui.OpenOrdersFragment
import com.application.koinbazar.ui.Pair_Wallet

/**
 * Pager under the trade form: 0 is the pair's open orders, 1 the pair's funds. totalTabs sets
 * the page count and is expected to be at most 2.
 */
class Trade_Viewpager_Adapter(private val myContext: Context, fm: FragmentManager,
                              internal var totalTabs: Int) : FragmentPagerAdapter(fm) {
    var fragment: Fragment? = null
    override fun getCount(): Int {
        return totalTabs
    }

    override fun getItem(position: Int): Fragment {
        when (position) {
            0 -> {
                fragment = OpenOrdersFragment()
            }
            1 -> {
                fragment = Pair_Wallet()
            }
        }
        return fragment as Fragment
    }
}
