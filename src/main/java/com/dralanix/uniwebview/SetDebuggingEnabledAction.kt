/*
 * Turns web contents debugging on or off for every web view in the app.
 */
package com.dralanix.uniwebview

import android.webkit.WebView

class SetDebuggingEnabledAction(private val enabled: Boolean) : () -> Unit {
    override fun invoke() {
        WebView.setWebContentsDebuggingEnabled(enabled)
    }
}
