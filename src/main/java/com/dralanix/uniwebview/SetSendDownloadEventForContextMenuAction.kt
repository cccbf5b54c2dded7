/*
 * Passes the flag to setSendDownloadEventForContextMenu on the holder's web view, where the flag
 * is applied.
 */
package com.dralanix.uniwebview

internal class SetSendDownloadEventForContextMenuAction(
    private val sendDownloadEventForContextMenu: Boolean
) : (WebViewHolder) -> Unit {
    override fun invoke(holder: WebViewHolder) {
        holder.webView.setSendDownloadEventForContextMenu(sendDownloadEventForContextMenu)
    }
}
