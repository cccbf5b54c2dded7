/*
 * Builds the Android enter and exit transitions for a tooltip window from its DivTooltip model,
 * evaluating each expression field through the resolver. applyTooltipTransitions sets both window
 * transitions. A configured DivTransition goes through resolveTransition, and a missing one gets a
 * default fade plus translate set with an ease interpolator. resolveTransition recurses through
 * SET items, and clearTransitions sets both window transitions back to null.
 */
package app.tooltip.transition

import android.transition.Fade
import android.transition.Transition
import android.transition.TransitionSet

import expressions.ExpressionResolver

import util.InterpolatorFactory
import util.TooltipWindow

import animation.EaseInterpolator

import model.DivTooltip
import model.DivTransition

/**
 * Removes both transitions from the window by delegating to resetTransitions.
 */
fun TooltipWindow.clearTransitions() {
    resetTransitions()
}

/**
 * Used when a direction has no configured transition: a fade combined with a translation keyed to
 * the tooltip's resolved position.
 */
private fun createDefaultTransition(divTooltip: DivTooltip, resolver: ExpressionResolver): TransitionSet =
    TransitionSet()
        .addTransition(Fade())
        .addTransition(TranslateTransition(divTooltip.position.evaluate(resolver)))
        .setInterpolator(EaseInterpolator())

private fun TooltipWindow.resetTransitions() {
    enterTransition = null
    exitTransition = null
}

internal fun TooltipWindow.applyTooltipTransitions(divTooltip: DivTooltip, resolver: ExpressionResolver) {
    // A configured transition is used as resolved, even when it resolves to none
    val enter = divTooltip.enterTransition
    enterTransition =
        if (enter != null) enter.resolveTransition(divTooltip.position.evaluate(resolver), true, resolver)
        else createDefaultTransition(divTooltip, resolver)
    // Mirrors the enter branch but passes false, so translate and scale read exitValue instead of
    // enterValue.
    val exit = divTooltip.exitTransition
    exitTransition =
        if (exit != null) exit.resolveTransition(divTooltip.position.evaluate(resolver), false, resolver)
        else createDefaultTransition(divTooltip, resolver)
}

/**
 * Maps the resolved type to a platform Transition. The position only matters for TRANSLATE, and
 * useEnterValue picks which value a TRANSLATE or SCALE reads.
 */
private fun DivTransition.resolveTransition(
    position: DivTooltip.Position,
    useEnterValue: Boolean,
    resolver: ExpressionResolver
): Transition? {
    return when (this.type.evaluate(resolver)) {
        DivTransition.Type.FADE -> Fade()
        DivTransition.Type.TRANSLATE -> {
            val value = if (useEnterValue) enterValue else exitValue
            TranslateTransition(position, value?.evaluate(resolver)?.toFloat())
        }

        DivTransition.Type.SCALE -> {
            val value = if (useEnterValue) enterValue else exitValue
            // With no value, the scale factor is 1f.
            ScaleTransition(value?.evaluate(resolver)?.toFloat() ?: 1f)
        }

        DivTransition.Type.SET -> {
            val transition = TransitionSet()
            // Each child is resolved with the same position and direction; null items give an
            // empty set that still receives duration and interpolator.
            items?.forEach { divTransition ->
                transition.addTransition(
                    divTransition.resolveTransition(
                        position,
                        useEnterValue,
                        resolver
                    )
                )
            }
            transition
        }

        // A null result skips the duration and interpolator calls below, so the window ends up
        // with no transition for this direction.
        DivTransition.Type.NATIVE -> null
        DivTransition.Type.NO_ANIMATION -> null
    }?.setDuration(duration.evaluate(resolver))
        ?.setInterpolator(
            InterpolatorFactory.create(interpolator.evaluate(resolver))
        )
}
