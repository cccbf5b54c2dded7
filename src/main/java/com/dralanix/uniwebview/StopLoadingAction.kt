/*
 * Stops any page load in progress on the holder's web view.
 */
package com.dralanix.uniwebview

internal object StopLoadingAction : (WebViewHolder) -> Unit {
    override fun invoke(holder: WebViewHolder) {
        holder.webView.stopLoading()
    }
}
