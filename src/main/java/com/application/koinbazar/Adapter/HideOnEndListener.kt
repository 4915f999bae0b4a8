/*
 * Hides the given view with GONE once the animation it listens to ends.
 */
package com.application.koinbazar.Adapter

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

class HideOnEndListener(private val view: View,

) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        view.visibility =View.GONE
    }
}
