/*
 * When run, sets the global log flag, and it needs no holder.
 */
package com.dralanix.uniwebview

internal class SettingSetter(private val value: Boolean) : () -> Unit {
    override operator fun invoke() {
        WebViewFlags.enableLog = value
    }
}
