/*
 * Shows trade contests in three tabs, Upcoming, Inprogress and Completed, paired with a ViewPager
 * whose pages come from Trade_Contest_Viewpager_Adapter. onCreate sets an English locale, sets
 * status bar icon flags from the stored theme and builds the tabs. A tab listener moves the pager,
 * and a TabLayoutOnPageChangeListener moves the tab highlight when the user swipes, which keeps
 * the two in step. Back navigation depends on is_from_push, read in onResume from the "getpush"
 * extra: "yes" opens HomeActivity, and anything else plays the exit animation and finishes.
 */
package com.application.koinbazar.ui

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.application.koinbazar.Adapter.Trade_Contest_Viewpager_Adapter
import com.application.koinbazar.R
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.google.android.material.tabs.TabLayout
import java.util.Locale

class TradeContest : AppCompatActivity() {

    var commonclass: Commonclass? = null
    var sharedPref:SharedPreference?=null
    /**
     * Stays "" when the "getpush" extra is missing, because the !! throws and the exception is
     * ignored.
     */
    var is_from_push = ""

    override fun onResume() {
        super.onResume()
        try {
            is_from_push = intent.getStringExtra("getpush")!!
        }catch (e:Exception){}
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The default back handling has already run; for "yes" HomeActivity is started, and
        // otherwise the exit animation is set before finish.
        if(is_from_push == "yes"){
            startActivity(Intent(this, HomeActivity::class.java))
        }else {
            overridePendingTransition(
                    R.anim.exit_left_to_right,
                    R.anim.exit_left_to_right
            )
            finish()
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        setContentView(R.layout.activity_trade_contest)
        sharedPref = SharedPreference(this)
        commonclass = Commonclass()
        commonclass!!.setLocale(this, Locale.ENGLISH)
        if(sharedPref!!.getthme("theme").isNullOrEmpty()){
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }else{
            if(sharedPref!!.getthme("theme").equals("light")){
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        }


        loadTabViewpager()


        // The back icon repeats onBackPressed's branching without calling the default back
        // handling.
        findViewById<ImageView>(R.id.back).setOnClickListener {
            if(is_from_push == "yes"){
                startActivity(Intent(this, HomeActivity::class.java))
            }else {
                overridePendingTransition(
                        R.anim.exit_left_to_right,
                        R.anim.exit_left_to_right
                )
                finish()
            }
        }

    }

    fun loadTabViewpager(){
        // The listener is added before the tabs, so adding the first tab, which TabLayout selects
        // automatically, already fires onTabSelected and sets the pager to item 0.
        findViewById<TabLayout>(R.id.trade_contest_tab).addOnTabSelectedListener(object :
                TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Tab positions 0 to 2 map straight to page indexes, so adding tabs out of order
                // would show the wrong pages.
                findViewById<ViewPager>(R.id.trade_contest_viewpager).currentItem = tab!!.position
            }
        })

        findViewById<TabLayout>(R.id.trade_contest_tab).addTab(findViewById<TabLayout>(R.id.trade_contest_tab).newTab().setText(
                "Upcoming"))
        findViewById<TabLayout>(R.id.trade_contest_tab).addTab(findViewById<TabLayout>(R.id.trade_contest_tab).newTab().setText("Inprogress"))
        findViewById<TabLayout>(R.id.trade_contest_tab).addTab(findViewById<TabLayout>(R.id.trade_contest_tab).newTab().setText("Completed"))
        findViewById<TabLayout>(R.id.trade_contest_tab).tabGravity = TabLayout.GRAVITY_FILL
        // The adapter gets tabCount, 3 here, so the page count follows the tabs added above.
        val adapter =
                Trade_Contest_Viewpager_Adapter(
                        this,
                        supportFragmentManager, findViewById<TabLayout>(R.id.trade_contest_tab).tabCount
                )
        // With three pages, a limit of 3 keeps every page alive once created, so switching tabs
        // does not recreate them.
        findViewById<ViewPager>(R.id.trade_contest_viewpager).offscreenPageLimit = 3
        findViewById<ViewPager>(R.id.trade_contest_viewpager).adapter = adapter
        // Selecting index 1 opens the screen on "Inprogress"; onTabSelected moves the pager there,
        // and the page listener is added afterwards, so this first selection is not echoed back.
        findViewById<TabLayout>(R.id.trade_contest_tab).getTabAt(1)!!.select()
        findViewById<ViewPager>(R.id.trade_contest_viewpager)
                .addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(findViewById<TabLayout>(R.id.trade_contest_tab)))
    }
}
