/*
 * Resets the holder's web view by calling its own reset().
 */
package com.dralanix.uniwebview

internal object ResetWebViewAction : (WebViewHolder) -> Unit {
    override fun invoke(holder: WebViewHolder) {
        holder.webView.reset()
    }
}
