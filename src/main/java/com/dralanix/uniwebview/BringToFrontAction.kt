/*
 * When run on a holder, raises its container view above its siblings.
 */
package com.dralanix.uniwebview

internal object BringToFrontAction : (WebViewHolder) -> Unit {
    override operator fun invoke(holder: WebViewHolder) {
        holder.containerView.bringToFront()
    }
}
