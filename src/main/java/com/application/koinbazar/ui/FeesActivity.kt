/*
 * Hosts two fee lists in a ViewPager under tabs and routes a single search box to whichever page
 * is in view. The activity keeps references to the two fragments, refreshed as the pager attaches
 * them, and calls into a fragment only once its view exists. Switching pages empties the search
 * and reloads that page's list; typing filters the current page.
 */
package com.application.koinbazar.ui

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.application.koinbazar.R
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.google.android.material.tabs.TabLayout

/**
 * Fees page: one tab lists the trading fee of each pair, the other the deposit and withdraw fees
 * of each asset. The search box filters the list of the tab in view by name.
 */
class FeesActivity : AppCompatActivity() {
    var sharedPref: SharedPreference? = null
    var commonclass: Commonclass? = null
    /**
     * Starting instances only; instantiateItem swaps in the fragments the pager actually attaches.
     */
    var tradingFragment = Trading_fee_fragment()
    var depositWithdrawFragment = Deposit_withdraw_fee_fragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        setContentView(R.layout.activity_fees)
        sharedPref = SharedPreference(this)
        commonclass = Commonclass()
        commonclass!!.networkCheck(this)
        // Dark status-bar icons are used when no theme is stored or it is "light"; any other value
        // keeps the default.
        if (sharedPref!!.getthme("theme").isNullOrEmpty() || sharedPref!!.getthme("theme") == "light") {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        val pager = findViewById<ViewPager>(R.id.fees_viewpager)
        val tabs = findViewById<TabLayout>(R.id.fees_tab)
        pager.adapter = object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_SET_USER_VISIBLE_HINT) {
            override fun getCount(): Int = 2
            override fun getItem(position: Int): Fragment =
                if (position == 0) tradingFragment else depositWithdrawFragment
            // After recreation, FragmentPagerAdapter reuses the fragment the FragmentManager
            // restored under its tag without calling getItem, so the fields are repointed here.
            // Otherwise the search and page calls would reach fresh fragments that were never
            // attached and have no view.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val fragment = super.instantiateItem(container, position)
                if (position == 0) tradingFragment = fragment as Trading_fee_fragment
                else depositWithdrawFragment = fragment as Deposit_withdraw_fee_fragment
                return fragment
            }
            override fun getPageTitle(position: Int): CharSequence =
                if (position == 0) "Trading Fee" else "Deposit & Withdraw Fee"
        }
        // Tab labels come from getPageTitle.
        tabs.setupWithViewPager(pager)

        val search = findViewById<EditText>(R.id.fees_search)
        // Changing tab clears the search and shows the new tab's whole list.
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Emptied so the new page does not start filtered by the old page's text.
                search.setText("")
                if (position == 0) {
                    // The call is skipped until the fragment has created its view.
                    if (tradingFragment.view != null) tradingFragment.tradingFee(this@FeesActivity)
                } else {
                    if (depositWithdrawFragment.view != null) depositWithdrawFragment.depositWithdrawFee(this@FeesActivity)
                }
            }
        })
        search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Trimmed, so "  btc " filters as "btc".
                val content = s.toString().trim()
                // The page in view decides which fragment filters; the other page is left as it
                // is.
                if (pager.currentItem == 0) {
                    if (tradingFragment.view != null) tradingFragment.updateFilter(content, this@FeesActivity)
                } else {
                    if (depositWithdrawFragment.view != null) depositWithdrawFragment.updateFilter(content, this@FeesActivity)
                }
            }
        })

        findViewById<ImageView>(R.id.fees_back).setOnClickListener {
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including first start, after the call in onCreate. The returned
        // object's register is called only here.
        commonclass!!.networkCheck(this).register()
    }
}
