/*
 * Turns color components given from 0 to 1 into one packed color and applies it to the holder's
 * web view and the shared background view.
 */
package com.dralanix.uniwebview

import android.graphics.Color

internal class BackgroundColorSetter(private val red: Float, private val green: Float, private val blue: Float, private val alpha: Float) : (WebViewHolder) -> Unit {
    override operator fun invoke(holder: WebViewHolder) {
        // Each component is multiplied by 255 and truncated, so 1.0 gives 255 and 0.5 gives 127.
        val col = Color.argb((alpha * 255).toInt(), (red * 255).toInt(), (green * 255).toInt(), (blue * 255).toInt())
        holder.webView.setBackgroundColor(col)
        // The background view is held statically on WebViewHolder and may be null, so then only
        // the web view changes.
        WebViewHolder.backgroundView?.setBackgroundColor(col)
    }
}
