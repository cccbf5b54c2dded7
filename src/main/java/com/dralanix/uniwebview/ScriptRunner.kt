/*
 * When run on a holder, has its web view call the script, tagged with the message id.
 */
package com.dralanix.uniwebview

internal class ScriptRunner(private val messageId: String, private val script: String) : (WebViewHolder) -> Unit {
    override operator fun invoke(holder: WebViewHolder) {
        holder.webView.callJs(this.messageId, this.script)
    }
}
