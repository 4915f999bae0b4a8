/*
 * Feeds a ViewPager from two parallel lists, one of fragments and one of tab titles, which
 * addFragmentMarkets fills together. It also records which fragment is currently instantiated at
 * each position. Pages must be added before the adapter is attached or notified, because getCount
 * reads the title list.
 */
package com.application.koinbazar.ui

import android.util.SparseArray
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class MarketViewPager(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    private val fragment_list = arrayListOf<Fragment>()
    private val list_fragment_title = arrayListOf<String>()


    override fun getItem(i: Int): Fragment
    {
        return fragment_list[i]
    }

    override fun getCount(): Int
    {
        // The count comes from the titles. Because addFragmentMarkets appends to both lists at
        // once, index i in one list always pairs with index i in the other.
        return list_fragment_title.size
    }

    //adding the title to tab layout
    override fun getPageTitle(position: Int): CharSequence
    {
        return list_fragment_title[position]
    }

    //adding a fragment and its title to the tab layout
    fun addFragmentMarkets(fragmt: Fragment, title_name: String) {
        fragment_list.add(fragmt)
        list_fragment_title.add(title_name)
    }

    /**
     * Holds only live pages. instantiateItem stores each position and destroyItem removes it, so
     * getregsiterFragment returns null for a page that is not currently created.
     */
    var registerrdfrag = SparseArray<Fragment>()
    override fun instantiateItem(container: ViewGroup, position: Int): Any
    {
        val fragment = super.instantiateItem(container, position) as Fragment
        registerrdfrag.put(position, fragment)
        return fragment
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any)
    {
        registerrdfrag.remove(position)
        super.destroyItem(container, position, `object`)
    }

    fun getregsiterFragment(positiin: Int): Fragment?
    {
        return registerrdfrag[positiin]
    }

    override fun getItemPosition(`object`: Any): Int {
        // Returning POSITION_NONE makes ViewPager treat every page as changed on
        // notifyDataSetChanged, so each page is destroyed and instantiated again, which also
        // refreshes registerrdfrag.
        return POSITION_NONE
    }


}
