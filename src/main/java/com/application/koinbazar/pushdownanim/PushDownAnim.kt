package com.application.koinbazar.pushdownanim

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

/**
 * Shrinks a view while it is pressed and springs it back on release. In scale mode 1 the scale
 * is a distance in dp that the view's width shrinks by; otherwise it is the scale factor itself.
 */
class PushDownAnim private constructor(private val view: View) {

    private var mode = 0
    private var scale = 0.97f
    private var durationPush = 50L
    private var durationRelease = 125L

    @SuppressLint("ClickableViewAccessibility")
    private fun attach(): PushDownAnim {
        view.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    val factor = if (mode == 1 && v.width > 0) {
                        1f - scale * v.resources.displayMetrics.density / v.width
                    } else scale
                    v.animate().scaleX(factor).scaleY(factor).setDuration(durationPush).start()
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
                    v.animate().scaleX(1f).scaleY(1f).setDuration(durationRelease).start()
            }
            false
        }
        return this
    }

    fun setScale(mode: Int, scale: Float): PushDownAnim {
        this.mode = mode
        this.scale = scale
        return this
    }

    fun setDurationPush(duration: Long): PushDownAnim {
        durationPush = duration
        return this
    }

    fun setDurationRelease(duration: Long): PushDownAnim {
        durationRelease = duration
        return this
    }

    fun setOnClickListener(listener: View.OnClickListener?): PushDownAnim {
        view.setOnClickListener(listener)
        return this
    }

    companion object {
        fun setPushDownAnimTo(view: View): PushDownAnim = PushDownAnim(view).attach()
    }
}
