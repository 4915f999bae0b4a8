/*
 * Grows a view's height from 0 by rewriting its layout params on each animation frame, with a
 * decelerating curve. The view is measured against its parent's width first, so the target height
 * is known before the animation starts.
 */
package com.application.koinbazar.ui

import android.animation.ValueAnimator
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.RelativeLayout
import com.application.koinbazar.R

fun animateExpandHeight(
    myview: View,
    fragment: HomeFragment,
    duration: Long
) {
    val parent = myview.parent as View
    // AT_MOST caps the width at the parent's width, while an UNSPECIFIED height lets
    // measuredHeight report the full content height.
    myview.measure(
        View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.AT_MOST),
        View.MeasureSpec.UNSPECIFIED
    )
    
    // Expand to the measured height while the first layout is shown, otherwise to a fixed 120px
    val valueAnimator = ValueAnimator.ofInt(0, 
            if (fragment.view!!.findViewById<RelativeLayout>(R.id.firstlayout).visibility == View.VISIBLE) 
                myview.measuredHeight 
            else 120)
    
    valueAnimator.addUpdateListener { animation ->
        val height = animation.animatedValue as Int
        val layoutParams = myview.layoutParams
        layoutParams.height = height
        // Reassigning the params requests a new layout, so each frame changes the visible height.
        myview.layoutParams = layoutParams
    }
    
    valueAnimator.duration = duration
    valueAnimator.interpolator = DecelerateInterpolator()
    valueAnimator.start()
}
