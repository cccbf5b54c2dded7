/*
 * Sets isEnabled on the AuthHandler registered under name; if none is found, nothing happens.
 */
package com.dralanix.uniwebview

internal class SetHandlerFlagAction(
    private val name: String,
    private val flag: Boolean
) : () -> Unit {
    override fun invoke() {
        CallbackRegistry
            .getHandler<AuthHandler>(name)?.let {
                it.isEnabled = flag
            }
    }
}
