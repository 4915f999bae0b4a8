/*
 * Collapses a view by animating its layout height from its current laid-out height down to 0 with
 * a decelerating curve.
 */
package com.application.koinbazar.ui

import android.animation.ValueAnimator
import android.view.View
import android.view.animation.DecelerateInterpolator

fun animateWrapContentHeight(
    myview: View,
    duration: Long
) {
    val parent = myview.parent as View
    myview.measure(
        View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
    )
    
    // Starts from height, the size from the last layout, not measuredHeight. For example, a view
    // that has not been laid out yet has height 0, so it stays at 0.
    val valueAnimator = ValueAnimator.ofInt(myview.height, 0)
    
    valueAnimator.addUpdateListener { animation ->
        val height = animation.animatedValue as Int
        val layoutParams = myview.layoutParams
        layoutParams.height = height
        myview.layoutParams = layoutParams
    }
    
    valueAnimator.duration = duration
    valueAnimator.interpolator = DecelerateInterpolator()
    valueAnimator.start()
}
