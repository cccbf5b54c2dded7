/*
 * Checks two pieces of core behavior under Robolectric. The first is IterationSafeList, where
 * items can be added, removed or cleared in the middle of a for loop without an exception. The
 * second is the default methods of DivActionListener and DivViewCallback, which the assertions
 * require to forward to the shorter overridden callbacks. NO_OP must reach none of the recording
 * callbacks, and DivViewCallback's default expressionResolver must be ExpressionResolver.EMPTY.
 */
package com.yandex.div.core

import android.view.View
import org.robolectric.RuntimeEnvironment
import context.DivContext
import expressions.ExpressionResolver
import model.DivAction
import model.DivMedia
import model.DivText
import node.DivNode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DivCoreTest {

    @Test
    fun iterationSafeListToleratesChangesWhileIterating() {
        val list = IterationSafeList<String>()
        listOf("a", "b", "c").forEach { list.add(it) }
        // Adding an item that is already present returns false and leaves the list unchanged, so
        // the list holds a, b and c once each.
        assertEquals(false, list.add("a"))
        val seen = mutableListOf<String>()
        // While the loop is at a, b is removed and d is added, and neither step may throw. The
        // expected trace of a, c shows that a removal takes effect for the running iterator but an
        // addition does not.
        for (item in list) {
            seen += item
            if (item == "a") {
                list.remove("b")
                list.add("d")
            }
        }
        // b was removed before it was reached; d came after the iterator's end
        assertEquals(listOf("a", "c"), seen)
        assertEquals(listOf("a", "c", "d"), list.toList())

        // outer is moved past a and left open while an inner loop clears the list, so clear has to
        // cope with a live iterator.
        val outer = list.iterator()
        outer.next()
        // The first step of the inner loop clears everything, so that loop stops after one pass.
        for (item in list) list.clear()
        // the outer iterator is still open: cleared items are holes it skips
        assertEquals(false, outer.hasNext())
        assertEquals(emptyList<String>(), list.toList())
        // Adding a after the clear returns true, so cleared items no longer count as present for
        // the duplicate check.
        assertEquals(true, list.add("a"))
        assertEquals(listOf("a"), list.toList())
    }

    @Test
    fun listenerDefaultsForwardToTheirShorterCallbacks() {
        val calls = mutableListOf<String>()
        val listener = object : DivActionListener {
            override fun handleClick(context: DivContext, r: ExpressionResolver, view: View, divClick: DivAction) { calls += "click" }
            override fun handleLongClick(context: DivContext, r: ExpressionResolver, view: View, divLongClick: DivAction) { calls += "long" }
            override fun onPress(context: DivContext, r: ExpressionResolver, view: View, divAction: DivAction) { calls += "press" }
            override fun onSlide(context: DivContext, r: ExpressionResolver, view: View, text: DivText) { calls += "slide" }
            override fun onMediaChanged(context: DivContext, r: ExpressionResolver, view: View, media: DivMedia) { calls += "media" }
        }
        val context = DivContext(RuntimeEnvironment.getApplication())
        val view = View(context)
        val r = ExpressionResolver.EMPTY
        // Each default method is called on both the recording listener and NO_OP. The five
        // expected entries show that each of the first five defaults reaches its callback once.
        // NO_OP and onHover add nothing.
        for (l in listOf(listener, DivActionListener.NO_OP)) {
            l.onClick(context, r, view, DivAction(), "id")
            l.onLongClick(context, r, view, DivAction(), "id")
            l.onFocusAction(context, r, view, DivAction(), "id")
            l.onSlideAction(context, r, view, DivText(), "id")
            l.onMediaAction(context, r, view, DivMedia(), "id")
            l.onHover(context, r, view, DivAction(), true)
        }
        assertEquals(listOf("click", "long", "press", "slide", "media"), calls)

        val shown = mutableListOf<Pair<Long, Boolean>>()
        val errors = mutableListOf<String>()
        val callback = object : DivViewCallback {
            override fun getView() = view
            override fun setVisible(visibleItemId: Long, visible: Boolean) { shown += visibleItemId to visible }
            override fun onError(error: String) { errors += error }
        }
        // onViewBound with true reaches setVisible with the node's id, 42. onBindingChanged with
        // false reaches onError with its text. The two lists below confirm both.
        callback.onViewBound(DivNode(42L), true)
        callback.onBindingChanged("unbound", false)
        assertEquals(listOf(42L to true), shown)
        assertEquals(listOf("unbound"), errors)
        assertSame(ExpressionResolver.EMPTY, callback.expressionResolver)
        // This only checks that the default visibility listener accepts a map without throwing.
        VisibilityListener.DEFAULT_LISTENER.onVisibilitiesChanged(mapOf(view to model.ViewStateMap()))
    }
}
