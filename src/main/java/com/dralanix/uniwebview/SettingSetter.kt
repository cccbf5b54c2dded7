package com.dralanix.uniwebview

internal class SettingSetter(value: Boolean) : () -> Unit {
    private val value = value
    override operator fun invoke() {
        // Writes a shared flag rather than changing one holder, unlike the other setters.
        WebViewFlags.enableLog = value
    }
}
