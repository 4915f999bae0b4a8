/*
 * Grows a view's height from zero toward targetHeight over the animation, laying it out again on
 * each frame.
 */
package com.application.koinbazar.Adapter

import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation

class ExpandAnimation(
    var view: View,
    var targetHeight: Int
) : Animation()
{
    override fun applyTransformation(
        interpolatedTime: Float,
        t: Transformation?
    ) {
        // With time 0.5 and targetHeight 400 the height is 200; the last frame switches to
        // WRAP_CONTENT instead.
        view.layoutParams.height= if (interpolatedTime == 1f)
        {
            ViewGroup.LayoutParams.WRAP_CONTENT
        }
        else
        {
            (targetHeight *interpolatedTime).toInt()
        }
        view.requestLayout()
    }

    override fun willChangeBounds(): Boolean {
        return true
    }
}
