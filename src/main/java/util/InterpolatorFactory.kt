/*
 * Turns a DivTransition interpolator setting into a new Android TimeInterpolator on every call:
 * EASE maps to EaseInterpolator, and the other four map to the matching platform classes.
 */
package util

import android.animation.TimeInterpolator
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import animation.EaseInterpolator
import model.DivTransition

object InterpolatorFactory {
    @JvmStatic
    fun create(interpolator: DivTransition.Interpolator): TimeInterpolator = when (interpolator) {
        DivTransition.Interpolator.LINEAR -> LinearInterpolator()
        DivTransition.Interpolator.EASE -> EaseInterpolator()
        DivTransition.Interpolator.EASE_IN -> AccelerateInterpolator()
        DivTransition.Interpolator.EASE_OUT -> DecelerateInterpolator()
        DivTransition.Interpolator.EASE_IN_OUT -> AccelerateDecelerateInterpolator()
    }
}
