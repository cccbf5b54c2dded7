package com.dralanix.uniwebview

import android.graphics.Color

internal class BackgroundColorSetter(red: Float, green: Float, blue: Float, alpha: Float) : (WebViewHolder) -> Unit {
    private val r = red
    private val g = green
    private val b = blue
    private val a = alpha

    override operator fun invoke(holder: WebViewHolder) {
        // Channels are 0–1 floats scaled to 0–255 and truncated, e.g. 0.5 gives 127.
        val col = Color.argb((a * 255).toInt(), (r * 255).toInt(), (g * 255).toInt(), (b * 255).toInt())
        holder.webView.setBackgroundColor(col)
        // Also colors the shared background view when one exists.
        WebViewHolder.backgroundView?.setBackgroundColor(col)
    }
}
