/*
 * Animates a ProgressBar's progress from its current value to a target on a decelerating curve.
 */
package com.telretor.foxinteraction.system.extensions

import android.animation.ObjectAnimator
import android.view.animation.DecelerateInterpolator
import android.widget.ProgressBar

/**
 * Animacion de Progress
 */
fun ProgressBar.setProgressWithAnimation(progress: Int, duration: Long = 500){
    // The target is scaled by 100, so passing 3 animates to 300.
    val animator = ObjectAnimator.ofInt(this, "progress", this.progress, progress * 100)
    animator.duration = duration
    animator.interpolator = DecelerateInterpolator()
    animator.start()
}
