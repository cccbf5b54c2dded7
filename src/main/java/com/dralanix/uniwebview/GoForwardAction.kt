/*
 * Moves forward in history, preferring the delegate's child web view when one exists; if that
 * child cannot go forward, the main view stays put.
 */
package com.dralanix.uniwebview

internal object GoForwardAction : (WebViewHolder) -> Unit {
    override fun invoke(holder: WebViewHolder) {
        val webView = holder.webView
        val childWebView = webView.delegate.childWebView
        if (childWebView != null) {
            if (childWebView.canGoForward()) {
                childWebView.goForward()
            }
        } else if (webView.canGoForward()) {
            webView.goForward()
        }
    }
}
