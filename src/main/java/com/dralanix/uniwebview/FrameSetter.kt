package com.dralanix.uniwebview

/**
 * Passes the insets to the holder's frame in left, top, right, bottom order.
 */
internal class FrameSetter(left: Float, top: Float, right: Float, bottom: Float) : (WebViewHolder) -> Unit {
    private val left = left
    private val top = top
    private val right = right
    private val bottom = bottom

    override operator fun invoke(holder: WebViewHolder) {
        holder.frame.setInsets(left, top, right, bottom)
    }
}
