/*
 * Sets the holder's web view text zoom as a percentage, where 100 is normal size.
 */
package com.dralanix.uniwebview

internal class SetTextZoomAction(
    private val textZoom: Int
) : (WebViewHolder) -> Unit {
    override fun invoke(holder: WebViewHolder) {
        holder.webView.settings.setTextZoom(textZoom)
    }
}
