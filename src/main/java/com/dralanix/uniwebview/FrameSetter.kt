/*
 * Stores four inset values and, when run on a holder, passes them unchanged to its frame's
 * setInsets.
 */
package com.dralanix.uniwebview

internal class FrameSetter(private val left: Float, private val top: Float, private val right: Float, private val bottom: Float) : (WebViewHolder) -> Unit {
    override operator fun invoke(holder: WebViewHolder) {
        holder.frame.setInsets(left, top, right, bottom)
    }
}
