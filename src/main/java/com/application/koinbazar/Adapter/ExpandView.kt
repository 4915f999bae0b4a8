package com.application.koinbazar.Adapter

import android.animation.ValueAnimator
import android.view.View

/*
* Expand a view with animation
 */
fun expandView(view: View) {
    // get the original height
    val parent = view.parent as View
    val heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.AT_MOST)
    view.measure(heightMeasureSpec, View.MeasureSpec.UNSPECIFIED)

    val wantedHeight = 440 // fixed target height
    // Height is set to zero before VISIBLE so the view grows from nothing and does not flash at
    // full size.
    view.layoutParams.height = 0

    view.visibility = View.VISIBLE

    // Runs from 0 to 440 over 300 ms, and every frame requests a fresh layout.
    val valueAnimator = ValueAnimator.ofInt(0, wantedHeight)
    valueAnimator.duration = 300

    valueAnimator.addUpdateListener { animation ->
        val value = animation.animatedValue as Int // get new animation value
        if (view.layoutParams.height != value) // if new value is different from the current height, update it to the view
            view.layoutParams.height = value
        view.requestLayout() // request the view fix it measure once more, after updating it's height

    }
    valueAnimator.start()
}
