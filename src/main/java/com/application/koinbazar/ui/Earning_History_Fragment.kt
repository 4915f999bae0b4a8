/*
 * Hosts the earning history screen: two tabs, "Active" and "Closed", kept in step with a ViewPager
 * whose pages come from Earn_History_ViewPager_Adapter on the child fragment manager. onCreateView
 * inflates the layout, creates the helpers, wires the tabs and pager through load_viewpager, and
 * sets the back arrow to pop this fragment off the parent back stack. onResume requires the
 * hosting context to be a HomeActivity.
 */
package com.application.koinbazar.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.application.koinbazar.Adapter.Earn_History_ViewPager_Adapter
import com.application.koinbazar.R
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.google.android.material.tabs.TabLayout

class Earning_History_Fragment : Fragment() {


    private var commonclass: Commonclass? = null
    lateinit var mView: View
    private var sharedPref: SharedPreference? = null

    /**
     * Plain accessors for the helpers. onCreateView overwrites whatever a setter stored earlier.
     */
    fun getCommonclass(): Commonclass? {
        return commonclass
    }

    fun setCommonclass(commonclass: Commonclass?) {
        this.commonclass = commonclass
    }

    fun getSharedPref(): SharedPreference? {
        return sharedPref
    }

    fun setSharedPref(sharedPref: SharedPreference?) {
        this.sharedPref = sharedPref
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mView = inflater.inflate(R.layout.earning_history_layout, container, false)
        commonclass = Commonclass()
        sharedPref = SharedPreference(requireContext())

        load_viewpager()

        mView.findViewById<ImageView>(R.id.earn_his_back).setOnClickListener {
            parentFragmentManager.popBackStack()
        }

        // Consumes clicks so they don't reach the views underneath
        mView.findViewById<ConstraintLayout>(R.id.rl_full_page_history).setOnClickListener {
        }

        return mView
    }

    fun load_viewpager() {

        // Tab-to-pager direction: selecting a tab moves the pager to the same index.
        mView.findViewById<TabLayout>(R.id.earn_his_tab)
            .addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    mView.findViewById<ViewPager>(R.id.earn_his_viewpager)!!.currentItem =
                        tab!!.position
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {
                }
            })


        // Both tabs must be added before the adapter is built, because tabCount is read at that
        // point and tabs added later would not be counted.
        mView.findViewById<TabLayout>(R.id.earn_his_tab)
            .addTab(mView.findViewById<TabLayout>(R.id.earn_his_tab).newTab().setText("Active"))
        mView.findViewById<TabLayout>(R.id.earn_his_tab)
            .addTab(mView.findViewById<TabLayout>(R.id.earn_his_tab).newTab().setText("Closed"))

        mView.findViewById<TabLayout>(R.id.earn_his_tab).tabGravity = TabLayout.GRAVITY_FILL


        val adapter = Earn_History_ViewPager_Adapter(
            requireContext(),
            childFragmentManager,
            mView.findViewById<TabLayout>(R.id.earn_his_tab).tabCount
        )
        mView.findViewById<ViewPager>(R.id.earn_his_viewpager).adapter = adapter
        // Pager-to-tab direction: swiping updates the selected tab, which completes the two-way
        // link with the listener above.
        mView.findViewById<ViewPager>(R.id.earn_his_viewpager)
            .addOnPageChangeListener(
                TabLayout.TabLayoutOnPageChangeListener(
                    mView.findViewById<TabLayout>(R.id.earn_his_tab)
                )
            )

    }

    /**
     * The cast throws ClassCastException if this fragment is attached to any other activity.
     * setOnBack_(true) runs again on every resume.
     */
    override fun onResume() {
        super.onResume()
        (context as HomeActivity).setOnBack_(true)
    }


}
