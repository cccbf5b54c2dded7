package com.dralanix.uniwebview

/**
 * Sets the holder's WebView wide viewport setting to the captured flag.
 */
internal class WideViewPortSetter(enabled: Boolean) : (WebViewHolder) -> Unit {
    private val enabled = enabled
    override operator fun invoke(holder: WebViewHolder) {
        holder.webView.settings.useWideViewPort = enabled
    }
}
