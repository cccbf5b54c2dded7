/*
 * When run on a holder, sets whether its web view settings use a wide viewport.
 */
package com.dralanix.uniwebview

internal class WideViewPortSetter(private val enabled: Boolean) : (WebViewHolder) -> Unit {
    override operator fun invoke(holder: WebViewHolder) {
        holder.webView.settings.useWideViewPort = enabled
    }
}
