/*
 * Sets the holder's toolbar title to the given string.
 */
package com.dralanix.uniwebview

internal class SetTitleAction(
    private val title: String
) : (WebViewHolder) -> Unit {
    override fun invoke(holder: WebViewHolder) {
        holder.toolbar.title = title
    }
}
