/*
 * Animates a view's scale as a Visibility transition: onAppear grows both axes from scale to 1,
 * and onDisappear shrinks them from 1 back to scale, each through a single ObjectAnimator.
 */
package app.tooltip.transition

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.transition.TransitionValues
import android.transition.Visibility
import android.view.View
import android.view.ViewGroup

/** Scales the tooltip in from [scale] to its full size, and out back to [scale]. */
internal class ScaleTransition(private val scale: Float) : Visibility() {

    override fun onAppear(sceneRoot: ViewGroup, view: View, startValues: TransitionValues?, endValues: TransitionValues?): Animator =
        scale(view, scale, 1f)

    override fun onDisappear(sceneRoot: ViewGroup, view: View, startValues: TransitionValues?, endValues: TransitionValues?): Animator =
        scale(view, 1f, scale)

    /**
     * Both axes share the same from and to values, so the view keeps its aspect ratio; with scale
     * 0.5 it grows from half its size.
     */
    private fun scale(view: View, from: Float, to: Float): Animator =
        ObjectAnimator.ofPropertyValuesHolder(
            view,
            PropertyValuesHolder.ofFloat(View.SCALE_X, from, to),
            PropertyValuesHolder.ofFloat(View.SCALE_Y, from, to)
        )
}
