package com.application.koinbazar.ui

import androidx.viewpager.widget.ViewPager
import kotlinx.coroutines.delay

/**
 * Runs until its coroutine is cancelled; the first page change waits one full interval.
 */
suspend fun autoScroll(
    interval: Long,
    mPager: ViewPager,
    fragment: HomeFragment
) {
    delay(interval)
    var slideDelay = interval
    
    while (true) {
        val numSlides = mPager.adapter?.count ?: 0
        
        // Modulo maps the ever-increasing scrollPosition onto a page index.
        if (numSlides == 0) {
            // No pages yet; try again after the next interval
        } else if (numSlides != fragment.scrollPosition) {
            mPager.setCurrentItem(fragment.scrollPosition++ % numSlides, true)
        } else {
            // Wrap around to the first page without animation
            mPager.setCurrentItem(fragment.scrollPosition++ % numSlides, false)
        }
        
        slideDelay = interval
        delay(slideDelay)
    }
}
