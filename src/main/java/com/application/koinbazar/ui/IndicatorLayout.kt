/*
 * Builds one dot ImageView per page and recolors them by index, so setIndicatorCount must run
 * before selectCurrentPosition, whose positions count from 0.
 */
package com.application.koinbazar.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import com.application.koinbazar.R

/** A row of page dots; the dot of the current page is drawn active. */
class IndicatorLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    fun setIndicatorCount(count: Int) {
        removeAllViews()
        // 10 dp in pixels; for example a density of 2.0 gives 20 px dots with 10 px end margins.
        val size = (10 * resources.displayMetrics.density).toInt()
        repeat(count) {
            addView(ImageView(context).apply {
                setImageResource(R.drawable.non_active_dot)
                layoutParams = LayoutParams(size, size).apply { marginEnd = size / 2 }
            })
        }
    }

    /**
     * A position outside 0 until childCount leaves every dot inactive.
     */
    fun selectCurrentPosition(position: Int) {
        for (i in 0 until childCount) {
            (getChildAt(i) as ImageView).setImageResource(if (i == position) R.drawable.active_dot else R.drawable.non_active_dot)
        }
    }
}
