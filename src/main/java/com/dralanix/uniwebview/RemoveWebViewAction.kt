/*
 * Tears down one web view holder and unregisters it from the shared channel and container
 * tracking.
 */
package com.dralanix.uniwebview

import android.view.ViewGroup

internal object RemoveWebViewAction : (WebViewHolder) -> Unit {
    override fun invoke(holder: WebViewHolder) {
        val container = holder.container
        // The container is detached before destroy() runs on the web view below; a missing or
        // non-ViewGroup parent is skipped.
        val parent = container.parent
        (parent as? ViewGroup)?.removeView(container)
        holder.release()
        holder.mimeTypeMap?.close()
        holder.mimeTypeMap = null
        holder.pendingData = null
        // This runs after the holder's own state is released and cleared.
        holder.webView.destroy()
        ChannelRegistry.remove(holder.name)
        ContainerTracker.onContainerRemoved()
    }
}
