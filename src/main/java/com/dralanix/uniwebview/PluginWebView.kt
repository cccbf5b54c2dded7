/*
 * Sets up a WebView for the plug-in and turns its page, error, navigation, download and new-window
 * events into calls on the holder's eventListener, tagged with the holder's name. The init block
 * turns on JavaScript and multiple windows and installs the private Client and the Delegate.
 * Client reports page loads and decides where URLs go, while Delegate puts a child web view in
 * this one's place when a page opens a window. Image downloads from the context menu are queued
 * with the system DownloadManager.
 */
package com.dralanix.uniwebview

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.os.Message
import android.util.Log
import android.view.ContextMenu
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * The web view behind WebViewHolder.webView. Its clients report page events through the holder's
 * eventListener, under the holder's name.
 */
class PluginWebView(context: Context, private val holder: WebViewHolder) : WebView(context) {
    /**
     * When true, URLs whose scheme is not registered in config open in an external activity
     * instead of loading here.
     */
    var openLinksInExternalBrowser = false
    val delegate = Delegate()
    val config = WebViewSettings()
    /**
     * Read when a context-menu download is clicked, to decide whether FileDownloadStarted is sent.
     */
    private var sendDownloadEventForContextMenu = false
    /**
     * Non-null only while showProgress is on, between a page start and its finish; the null check
     * stops a second page start from opening a second dialog.
     */
    private var progressDialog: LoadingProgressDialog? = null

    init {
        settings.javaScriptEnabled = true
        // Without multiple-window support, WebView never calls Delegate.onCreateWindow.
        settings.setSupportMultipleWindows(true)
        webViewClient = Client()
        webChromeClient = delegate
    }

    /** Runs the script; its result comes back as EvalJavaScriptFinished with messageId. */
    fun callJs(messageId: String, script: String) = evaluateJavascript(script) {
        // it is the script's result as JSON text; the result code is always "0".
        holder.eventListener.onEventWithResult(holder.name, WebViewEventType.EvalJavaScriptFinished,
            CallbackPayload(messageId, "0", it, null))
    }

    /** Back to an empty page with no history. */
    fun reset() {
        // stopLoading comes first so that a pending load cannot replace about:blank.
        stopLoading()
        loadUrl("about:blank")
        clearHistory()
    }

    fun setSendDownloadEventForContextMenu(flag: Boolean) {
        sendDownloadEventForContextMenu = flag
    }

    /** A long press on an image offers to download it. */
    override fun onCreateContextMenu(menu: ContextMenu) {
        val hit = hitTestResult
        // Only image hits are handled; any other hit type, or an image with no URL, leaves the
        // menu as it is.
        if (hit.type != HitTestResult.IMAGE_TYPE && hit.type != HitTestResult.SRC_IMAGE_ANCHOR_TYPE) return
        val url = hit.extra ?: return
        menu.add("Download").setOnMenuItemClickListener {
            // The file name comes from the URL alone, so ".../cat.png" gives "cat.png".
            download(DownloadTask(NormalUrlState(url), URLUtil.guessFileName(url, null, null), sendDownloadEventForContextMenu))
            true
        }
    }

    private fun download(task: DownloadTask) {
        // The file is saved under Downloads in the app's own external files directory.
        val request = DownloadManager.Request(Uri.parse(task.url))
            .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, task.fileName)
        (context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
        // The event is sent as soon as the download is queued, not when it finishes.
        if (task.shouldSendEvent) {
            holder.eventListener.onEvent(holder.name, WebViewEventType.FileDownloadStarted, task.url)
        }
    }

    private fun log(message: String) {
        // WebViewFlags.enableLog is a single global switch for every web view's log lines.
        if (WebViewFlags.enableLog) Log.d("WebView", "${holder.name}: $message")
    }

    private inner class Client : WebViewClient() {
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            log("started $url")
            if (WebViewFlags.showProgress && progressDialog == null) {
                // The cast requires this web view to be built on an Activity context whenever
                // showProgress is on.
                progressDialog = LoadingProgressDialog(context as Activity).apply { show() }
            }
            holder.eventListener.onEvent(holder.name, WebViewEventType.PageStarted, url)
        }

        override fun onPageFinished(view: WebView, url: String) {
            log("finished $url")
            // Cleared after dismissing, so the next page start can show a new dialog.
            progressDialog?.dismiss()
            progressDialog = null
            holder.eventListener.onEvent(holder.name, WebViewEventType.PageFinished, url)
        }

        // The old form: Android's newer one calls it for main-frame errors.
        override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
            log("error $errorCode $failingUrl")
            // ErrorFactory builds the result from the failing URL, the code and the description,
            // and it goes out through onEventWithResult.
            holder.eventListener.onEventWithResult(holder.name, WebViewEventType.PageErrorReceived,
                ErrorFactory.createError(failingUrl, errorCode, description))
        }

        // The old form: Android's newer one (with the request) calls it.
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            val uri = Uri.parse(url)
            if (uri.scheme in config.schemeHandler.schemes) {
                holder.eventListener.onEvent(holder.name, WebViewEventType.MessageReceived, url)
                return true
            }
            if (openLinksInExternalBrowser) {
                context.startActivity(Intent(Intent.ACTION_VIEW, uri))
                return true
            }
            // Returning false lets this web view load the URL itself.
            return false
        }
    }

    /** The chrome client: a page that opens a window gets a child web view in this one's place. */
    inner class Delegate : WebChromeClient() {
        /**
         * Set while a child window is open and null once that window closes.
         */
        var childWebView: WebView? = null

        override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {
            // The child is a plain WebView, so it gets none of this class's settings or clients.
            val child = WebView(context)
            childWebView = child
            // This view is hidden and the child takes its layout params in the same container, so
            // the child appears in its place.
            this@PluginWebView.visibility = GONE
            holder.webViewContainer.addView(child, layoutParams)
            (resultMsg.obj as WebViewTransport).webView = child
            // Giving the child to the transport and sending the message makes WebView load the new
            // window into it; returning true reports that a window was created.
            resultMsg.sendToTarget()
            return true
        }

        override fun onCloseWindow(window: WebView) {
            // Undoes onCreateWindow: the child is removed and destroyed, and this view is shown
            // again.
            holder.webViewContainer.removeView(window)
            window.destroy()
            childWebView = null
            this@PluginWebView.visibility = VISIBLE
        }
    }
}
