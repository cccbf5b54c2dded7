/*
 * When run on a holder, turns file access in its web view settings on or off.
 */
package com.dralanix.uniwebview

internal class FileAccessSetter(private val allowed: Boolean) : (WebViewHolder) -> Unit {
    override operator fun invoke(holder: WebViewHolder) {
        holder.webView.settings.allowFileAccess = allowed
    }
}
