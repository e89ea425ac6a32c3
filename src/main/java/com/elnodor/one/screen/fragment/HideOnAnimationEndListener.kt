/*
 * Hides the watched view once an animation finishes, then clears the animation so it no longer
 * stays attached.
 */
package com.elnodor.one.screen.fragment

import android.view.View
import android.view.animation.Animation

class HideOnAnimationEndListener(private val view: View) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {

    }

    override fun onAnimationEnd(animation: Animation) {
        // GONE also frees the view's layout space.
        view.visibility = View.GONE
        view.clearAnimation()
    }

    override fun onAnimationRepeat(animation: Animation) {

    }
}
