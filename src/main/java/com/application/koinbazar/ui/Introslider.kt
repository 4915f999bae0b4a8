/*
 * Runs the intro: a ViewPager2 of three fragments with a zoom-out transition, a dot indicator kept
 * in step with the selected page, and Next and Get Started buttons. onCreate records the intro
 * flag, sets status bar flags from the stored theme, and fills the adapter and the indicator. It
 * then calls registerListeners, which hooks up the page callback and the button clicks. Each
 * button exit starts HomeActivity and finishes this activity.
 */
package com.application.koinbazar.ui

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.application.koinbazar.Adapter.IntroSliderAdapter
import com.application.koinbazar.R
import com.application.koinbazar.controller.SharedPreference

class Introslider : AppCompatActivity() {
    /**
     * Pages in display order; tvNext compares the current page with this list's lastIndex, so its
     * size decides where Next stops advancing.
     */
    private val fragmentList = ArrayList<Fragment>()
    var sharedPref: SharedPreference? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sharedPref = SharedPreference(this)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        // The flag is written as soon as the slider opens, so it is stored even if the user leaves
        // without tapping a button.
        sharedPref!!.setintrostatus("intro", "fine")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
        setContentView(R.layout.activity_introslider)

        if (sharedPref!!.getthme("theme").isNullOrEmpty()) {
            // This assignment replaces the fullscreen layout flags set above, leaving only the
            // light status bar flag; for a stored theme other than "light" those earlier flags
            // stay.
            window.decorView.systemUiVisibility= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }else{
            if ("light".equals(sharedPref!!.getthme("theme"))){
                window.decorView.systemUiVisibility= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        }

        val sliderPageAdapter = IntroSliderAdapter(this)
        findViewById<ViewPager2>(R.id.vpIntroSlider).adapter = sliderPageAdapter
        findViewById<ViewPager2>(R.id.vpIntroSlider).setPageTransformer(ZoomOutPageTransformer())
        // Positions follow this order: 0 is Intro2Fragment, 1 is Intro3Fragment, 2 is
        // Intro1Fragment.
        fragmentList.addAll(listOf(Intro2Fragment(), Intro3Fragment(), Intro1Fragment()))
        sliderPageAdapter.setFragmentList(fragmentList)
        // The count is read after setFragmentList hands over the pages, and the first dot is
        // selected to match the starting page.
        findViewById<IndicatorLayout>(R.id.indicatorLayout).setIndicatorCount(sliderPageAdapter.itemCount)
        findViewById<IndicatorLayout>(R.id.indicatorLayout).selectCurrentPosition(0)
        registerListeners()
    }

    private fun registerListeners() {
        findViewById<ViewPager2>(R.id.vpIntroSlider).registerOnPageChangeCallback(object :
                ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    findViewById<IndicatorLayout>(R.id.indicatorLayout).selectCurrentPosition(position)
                    // Only position 2 swaps Next for Get Started; positions 0 and 1 show Next.
                    when (position) {
                        0 -> {
                            findViewById<Button>(R.id.getStarted).visibility = View.GONE
                            findViewById<Button>(R.id.tvNext).visibility = View.VISIBLE
                        }
                        1 -> {
                            findViewById<Button>(R.id.getStarted).visibility = View.GONE
                            findViewById<Button>(R.id.tvNext).visibility = View.VISIBLE
                        }
                        2 -> {
                            findViewById<Button>(R.id.getStarted).visibility = View.VISIBLE
                            findViewById<Button>(R.id.tvNext).visibility = View.GONE
                        }
                    }
                }
            })
        findViewById<Button>(R.id.getStarted).setOnClickListener(View.OnClickListener {
            startActivity(Intent(this, HomeActivity::class.java))
            finish()
        })
        findViewById<Button>(R.id.tvNext).setOnClickListener(View.OnClickListener {
            // Example: on page 1 with lastIndex 2, Next moves to page 2; on page 2 it takes the
            // else branch, writes the flag again and opens HomeActivity.
            if (findViewById<ViewPager2>(R.id.vpIntroSlider).currentItem < fragmentList.lastIndex) {
                findViewById<ViewPager2>(R.id.vpIntroSlider).currentItem =
                    findViewById<ViewPager2>(R.id.vpIntroSlider).currentItem.plus(1)
            } else {
                sharedPref!!.setintrostatus("intro", "fine")
                startActivity(Intent(this, HomeActivity::class.java))
                finish()
            }
        })

    }
}
