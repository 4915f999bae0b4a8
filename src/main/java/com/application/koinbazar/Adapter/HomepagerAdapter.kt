/*
 * Supplies tab pages for a view pager, building a new TestFragment for each position from the
 * matching market item and the shared title list. Replacing the lists through notify_adapter and
 * returning POSITION_NONE makes the pager rebuild its pages with the new data.
 */
package com.application.koinbazar.Adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.application.koinbazar.model.MarketModelItem
import com.application.koinbazar.ui.markettrades.TestFragment

class HomepagerAdapter(
    fm: FragmentManager,
    var noOfTabs: Int,
    var title: ArrayList<String>,
    var data: ArrayList<MarketModelItem>
) : FragmentStatePagerAdapter(fm) {
    var tabcountListz = title
    var fragment: Fragment? = null


    override fun getItem(position: Int): Fragment {
        // Scans the indices for the one equal to position, so data must hold an item at every
        // pager position.
        for (s in 0..noOfTabs) {
            if (s == position) {
                fragment = TestFragment(
                    data.get(s),
                    s,
                    title
                )
                break
            }
        }

        return fragment!!
    }


    override fun getCount(): Int {
        return noOfTabs
    }


    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }

    /**
     * The page count stays noOfTabs; only the titles and data are replaced.
     */
    fun notify_adapter(tabTittleList: ArrayList<String>, data: ArrayList<MarketModelItem>) {
        title = tabTittleList
        this.data = data
        notifyDataSetChanged()
    }

    override fun getPageTitle(position: Int): CharSequence? {
            return super.getPageTitle(position)
    }

}
