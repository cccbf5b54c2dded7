/*
 * Robolectric tests for TooltipWindow.applyTooltipTransitions and clearTransitions. Each test
 * builds a DivTooltip whose enter and exit DivTransition settings are Expressions evaluated
 * against one fixed resolver, applies it, and inspects the window's enterTransition and
 * exitTransition. The values helper runs a Visibility transition's appear or disappear animator on
 * the 100x40 view and samples every animated property at fractions 0 and 1, so the assertions
 * compare start and end values. Repeated applies on one window show that each call replaces what
 * the previous one set.
 */
package app.tooltip.transition

import android.animation.ObjectAnimator
import android.transition.Fade
import android.transition.TransitionSet
import android.transition.Visibility
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import animation.EaseInterpolator
import expressions.Expression
import expressions.ExpressionResolver
import model.DivTooltip
import model.DivTooltip.Position
import model.DivTransition
import model.DivTransition.Interpolator
import model.DivTransition.Type
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import util.TooltipWindow

@RunWith(RobolectricTestRunner::class)
class TooltipTransitionsTest {
    private val context = RuntimeEnvironment.getApplication()
    private val root = FrameLayout(context)
    private val view = View(context).apply { layout(0, 0, 100, 40) }
    /**
     * Only the variable side resolves, to BOTTOM. The position expression reads it, so tooltips
     * built with position sit below the anchor and translate in along Y.
     */
    private val resolver = ExpressionResolver { name -> if (name == "side") Position.BOTTOM else null }
    private val position = Expression { r -> r.getVariable("side") as Position }

    /**
     * Every helper transition lasts 300 ms with LINEAR easing. A given value becomes the enter
     * value and its negation the exit value, so 20.0 gives enter 20 and exit -20.
     */
    private fun transition(type: Type, value: Double? = null, items: List<DivTransition>? = null) =
        DivTransition(Expression { type }, Expression { 300L }, Expression { Interpolator.LINEAR },
            value?.let { v -> Expression { v } }, value?.let { v -> Expression { -v } }, items)

    private fun values(transition: Any?, appear: Boolean): Map<String, List<Float>> {
        val t = transition as Visibility
        // Null start and end values are passed in, and the cast expects a single ObjectAnimator
        // back for each transition sampled here.
        val animator = (if (appear) t.onAppear(root, view, null, null) else t.onDisappear(root, view, null, null)) as ObjectAnimator
        // setCurrentFraction moves the animator to 0 and then to 1, so each property maps to a
        // [start, end] pair. For example, a translate of 20 on appear gives translationY [20, 0].
        return animator.values.associate { holder ->
            holder.propertyName to listOf(0f, 1f).map { f -> animator.setCurrentFraction(f); animator.getAnimatedValue(holder.propertyName) as Float }
        }
    }

    @Test
    fun configuredTransitionsResolveByType() {
        val window = TooltipWindow(context)
        val enter = transition(Type.SET, items = listOf(transition(Type.FADE), transition(Type.TRANSLATE, 20.0), transition(Type.SCALE, 0.5)))
        window.applyTooltipTransitions(DivTooltip(position, enter, transition(Type.NATIVE)), resolver)

        val set = window.enterTransition as TransitionSet
        assertEquals(300L, set.duration)
        assertTrue(set.interpolator is LinearInterpolator)
        assertTrue(set.getTransitionAt(0) is Fade)
        // translate in from below (BOTTOM) by the enter value; scale from the enter value
        assertEquals(mapOf("translationX" to listOf(0f, 0f), "translationY" to listOf(20f, 0f)), values(set.getTransitionAt(1), true))
        assertEquals(mapOf("scaleX" to listOf(0.5f, 1f), "scaleY" to listOf(0.5f, 1f)), values(set.getTransitionAt(2), true))
        // A NATIVE exit leaves the window with no exit transition at all.
        assertNull(window.exitTransition)

        // NO_ANIMATION leaves enterTransition null, which replaces the set from the first apply.
        window.applyTooltipTransitions(DivTooltip(position, transition(Type.NO_ANIMATION), transition(Type.TRANSLATE, 20.0)), resolver)
        assertNull(window.enterTransition)
        // exit uses the exit value (-20 here)
        assertEquals(listOf(0f, -20f), values(window.exitTransition, false)["translationY"])

        // A SCALE with no value animates scaleX from 1 to 1 on exit, so a missing exit value
        // leaves the size unchanged.
        window.applyTooltipTransitions(DivTooltip(position, exitTransition = transition(Type.SCALE)), resolver)
        assertEquals(listOf(1f, 1f), values(window.exitTransition, false)["scaleX"])
    }

    @Test
    fun defaultIsFadePlusTranslateWithEaseAndClearRemovesBoth() {
        val window = TooltipWindow(context)
        window.applyTooltipTransitions(DivTooltip(Expression { Position.LEFT }), resolver)
        // Both sets are sampled with the appear animator, so the exit set is checked for the same
        // -100 start offset.
        for (transition in listOf(window.enterTransition, window.exitTransition)) {
            val set = transition as TransitionSet
            assertTrue(set.getTransitionAt(0) is Fade)
            assertTrue(set.interpolator is EaseInterpolator)
            // from the left by the view's own width
            assertEquals(listOf(-100f, 0f), values(set.getTransitionAt(1), true)["translationX"])
        }
        // Clearing must null out both sides, not only the one set last.
        window.clearTransitions()
        assertNull(window.enterTransition)
        assertNull(window.exitTransition)
    }
}
