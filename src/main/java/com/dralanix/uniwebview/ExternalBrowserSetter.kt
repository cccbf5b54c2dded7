package com.dralanix.uniwebview

internal class ExternalBrowserSetter(openExternally: Boolean) : (WebViewHolder) -> Unit {
    private val openExternally = openExternally

    override operator fun invoke(holder: WebViewHolder) {
        // Applies only to this holder's web view, not to other holders.
        holder.webView.openLinksInExternalBrowser = this.openExternally
    }
}
