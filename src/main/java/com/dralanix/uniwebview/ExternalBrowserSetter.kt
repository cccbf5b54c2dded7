/*
 * When run on a holder, sets whether its web view opens links in an external browser.
 */
package com.dralanix.uniwebview

internal class ExternalBrowserSetter(private val openExternally: Boolean) : (WebViewHolder) -> Unit {
    override operator fun invoke(holder: WebViewHolder) {
        holder.webView.openLinksInExternalBrowser = this.openExternally
    }
}
