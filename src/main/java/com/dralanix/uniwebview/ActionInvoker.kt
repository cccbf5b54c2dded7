package com.dralanix.uniwebview

internal class ActionInvoker(flag: Boolean, number: Int, amount: Float, identifier: String): (WebViewHolder) -> Unit {
    private val flag = flag
    private val number = number
    private val amount = amount
    private val identifier = identifier

    override operator fun invoke(holder: WebViewHolder) {

        // The first argument is always false here; the other four come from construction.
        holder.updateState(false, flag, number, amount, identifier)
    }
}
