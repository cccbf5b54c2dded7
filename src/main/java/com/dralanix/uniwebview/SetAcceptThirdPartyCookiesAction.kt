/*
 * Sets whether the holder's web view accepts third-party cookies. It goes through the process-wide
 * CookieManager, but the setting applies to that one web view.
 */
package com.dralanix.uniwebview

import android.webkit.CookieManager

internal class SetAcceptThirdPartyCookiesAction(
    private val acceptThirdPartyCookies: Boolean
) : (WebViewHolder) -> Unit {
    override fun invoke(holder: WebViewHolder) {
        val webView = holder.webView
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptThirdPartyCookies(webView, acceptThirdPartyCookies)
    }
}
