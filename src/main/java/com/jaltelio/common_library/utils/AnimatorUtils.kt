package com.jaltelio.common_library.utils

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View

object AnimatorUtils {

    /** Shakes the view sideways, e.g. to point at a field that is still empty. */
    fun showVibrateAnimator(view: View) {
        // Offsets are in px and the swings shrink, ending at 0 so the view returns to its place.
        ObjectAnimator.ofFloat(view, "translationX", 0f, 20f, -20f, 12f, -12f, 5f, -5f, 0f)
            .setDuration(500)
            .start()
    }

    /** Starts an animator that counts from [from] to [to] over and over, calling [listener] each frame. */
    fun getValueAnimator(from: Int, to: Int, listener: ValueAnimator.AnimatorUpdateListener): ValueAnimator {
        val animator = ValueAnimator.ofInt(from, to)
        animator.duration = 1000
        // The animator never ends by itself. The caller must cancel the returned animator, or the
        // listener keeps running.
        animator.repeatCount = ValueAnimator.INFINITE
        animator.addUpdateListener(listener)
        animator.start()
        return animator
    }
}
