package com.telretor.foxinteraction.system.extensions

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View

/**
 * Hace visible la vista
 */
fun View.show(){
    this.visibility = View.VISIBLE
}

/**
 * Hace invisible la vista
 */
fun View.hide(){
    // INVISIBLE still takes layout space; gone() frees it.
    this.visibility = View.INVISIBLE
}

/**
 *Hace desaparecer la vista
 */
fun View.gone(){
    this.visibility = View.GONE
}

private fun <T: View> View.find(id: Int): T = findViewById<T>(id)



/**
 * Cambia el color de fondo con una animaciçon
 */
fun View.setBackgroundColorWithAnimation(colorRes: Int, duration: Long = 500){
    // A background that is not a ColorDrawable fades from transparent. Any error is printed and
    // never rethrown.
    try {
        // Obtner el color de fondo actual
        val backgroundColor = if (this.background is ColorDrawable)
            (this.background as ColorDrawable).color else Color.TRANSPARENT

        // create the animation using the current background color and the
        // desired color
        val colorAnimation = ValueAnimator.ofObject(ArgbEvaluator(),
                backgroundColor,
                colorRes)
        // colorRes is animated as an ARGB int, so pass a resolved color, not a resource id.
        colorAnimation.duration = duration

        // Ubdate del fondo
        colorAnimation.addUpdateListener { animator ->
            this@setBackgroundColorWithAnimation.setBackgroundColor(animator.animatedValue as Int)
        }

        // Start the animation
        colorAnimation.start()
    }catch (exception: Exception){
        exception.printStackTrace()
    }
}
