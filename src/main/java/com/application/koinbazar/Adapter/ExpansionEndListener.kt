/*
 * Finishes an expand or collapse animation on a view: after a collapse the view is hidden with
 * GONE, and after an expand its height is reset to WRAP_CONTENT so its content sizes it.
 */
package com.application.koinbazar.Adapter

import android.animation.Animator
import android.view.View
import android.view.ViewGroup

class ExpansionEndListener(private val expand: Boolean, private val view: View) :
    Animator.AnimatorListener {
    override fun onAnimationStart(animator: Animator) {}

    override fun onAnimationRepeat(animator: Animator) {}

    override fun onAnimationEnd(animator: Animator) {
        if (!expand) {
            view.visibility = View.GONE
        } else {
            view.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
    }

    override fun onAnimationCancel(animator: Animator) {}
}
