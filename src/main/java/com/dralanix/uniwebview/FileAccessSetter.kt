package com.dralanix.uniwebview

/**
 * Sets whether the holder's WebView may access files, using the captured flag.
 */
internal class FileAccessSetter(allowed: Boolean) : (WebViewHolder) -> Unit {
    private val allowed = allowed
    override operator fun invoke(holder: WebViewHolder) {
        holder.webView.settings.allowFileAccess = allowed
    }
}
