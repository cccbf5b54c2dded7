package com.dralanix.uniwebview

import android.view.ViewGroup

object ContainerTracker {
    /** When the last web view is gone, the shared background view goes with it. */
    @JvmStatic
    fun onContainerRemoved() {
        // While any web view is still registered, the background view stays.
        if (ChannelRegistry.instance.map.isNotEmpty()) return
        WebViewHolder.backgroundView?.let { (it.parent as? ViewGroup)?.removeView(it) }
        WebViewHolder.backgroundView = null
    }
}
