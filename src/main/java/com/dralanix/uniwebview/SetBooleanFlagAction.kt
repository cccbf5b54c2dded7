/*
 * Stores the value in the shared WebViewFlags.showProgress flag, not per view.
 */
package com.dralanix.uniwebview

internal class SetBooleanFlagAction(private val value: Boolean) : () -> Unit {
    override fun invoke() {
        WebViewFlags.showProgress = value
    }
}
