/*
 * Removes the given scheme from the schemes collection of the holder's web view scheme handler.
 */
package com.dralanix.uniwebview

internal class RemoveUrlSchemeAction(
    private val scheme: String
) : (WebViewHolder) -> Unit {
    override fun invoke(holder: WebViewHolder) {
        val schemeHandler = holder.webView.config.schemeHandler
        schemeHandler.schemes.remove(scheme)
    }
}
