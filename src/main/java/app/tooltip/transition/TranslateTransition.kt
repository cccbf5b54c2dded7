/*
 * Slides a view as a Visibility transition along the side that its position names. onAppear
 * animates its translation from the offsets given by offsetX and offsetY to zero, and onDisappear
 * animates it from zero back to those offsets, with one ObjectAnimator driving both axes. The
 * offsets are read from the view when the animator is built.
 */
package app.tooltip.transition

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.transition.TransitionValues
import android.transition.Visibility
import android.view.View
import android.view.ViewGroup
import model.DivTooltip.Position

/**
 * Slides the tooltip in from the side that its [position] names, and out to it, by [distance]
 * pixels or, without one, by the view's own width or height.
 */
internal class TranslateTransition(
    private val position: Position,
    private val distance: Float? = null
) : Visibility() {

    override fun onAppear(sceneRoot: ViewGroup, view: View, startValues: TransitionValues?, endValues: TransitionValues?): Animator =
        translate(view, offsetX(view), offsetY(view), 0f, 0f)

    override fun onDisappear(sceneRoot: ViewGroup, view: View, startValues: TransitionValues?, endValues: TransitionValues?): Animator =
        translate(view, 0f, 0f, offsetX(view), offsetY(view))

    private fun translate(view: View, fromX: Float, fromY: Float, toX: Float, toY: Float): Animator =
        ObjectAnimator.ofPropertyValuesHolder(
            view,
            PropertyValuesHolder.ofFloat(View.TRANSLATION_X, fromX, toX),
            PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, fromY, toY)
        )

    /**
     * Left positions give a negative x offset and right positions a positive one, while any other
     * position gives 0. BOTTOM_LEFT with no distance on a 200-px-wide view starts 200 px to the
     * left; a view that is not laid out yet has width 0 and does not move.
     */
    private fun offsetX(view: View): Float = when (position) {
        Position.LEFT, Position.TOP_LEFT, Position.BOTTOM_LEFT -> -(distance ?: view.width.toFloat())
        Position.RIGHT, Position.TOP_RIGHT, Position.BOTTOM_RIGHT -> distance ?: view.width.toFloat()
        else -> 0f
    }

    /**
     * Top positions move the view up and bottom positions move it down; with distance 30,
     * TOP_RIGHT starts 30 px up and 30 px to the right.
     */
    private fun offsetY(view: View): Float = when (position) {
        Position.TOP, Position.TOP_LEFT, Position.TOP_RIGHT -> -(distance ?: view.height.toFloat())
        Position.BOTTOM, Position.BOTTOM_LEFT, Position.BOTTOM_RIGHT -> distance ?: view.height.toFloat()
        else -> 0f
    }
}
