/*
 * Stores transition arguments and, when run on a holder, starts a transition with false as its
 * first flag.
 */
package com.dralanix.uniwebview

internal class ActionInvoker(private val fade: Boolean, private val edge: Int, private val duration: Float, private val identifier: String): (WebViewHolder) -> Unit {

    override operator fun invoke(holder: WebViewHolder) {

        holder.startTransition(false, fade, edge, duration, identifier)
    }
}
