package com.dralanix.uniwebview

import android.graphics.Rect
import android.view.View

/**
 * Converts the rect through toWebRect and stores the result as the holder's clip rect.
 */
internal class RectUpdater(private val clipRect: Rect) : (WebViewHolder) -> Unit {
    override operator fun invoke(holder: WebViewHolder) {
        // If the view size is not calculated yet, do not update the clip Rect.
        fun View.nonZeroSize() = height > 0 && width > 0
        if (holder.containerView.nonZeroSize()) {
            holder.clipRect = holder.toWebRect(clipRect)
        }
    }
}
