/*
 * Each call only posts work to the UI thread. create builds a WebViewHolder and stores it under
 * its name, and the other per-view calls look that name up when their block runs. Calls therefore
 * take effect in the order they were posted, and an unknown name does nothing. Most per-view
 * settings are handed to small action objects that receive the holder, while the global switches
 * and auth calls run through ui without any holder.
 */
package com.dralanix.uniwebview

import android.graphics.Rect
import android.view.animation.TranslateAnimation
import com.unity3d.player.UnityPlayer

/**
 * The entry Unity's scripts call: static methods that act, on the Unity activity's UI thread, on the
 * web view registered in ChannelRegistry under the given name. Events go back to the Unity object of
 * that name (JsonResponder).
 */
object WebViewPlugin {
    /**
     * runOnUiThread runs the block at once when called on the UI thread and queues it when called
     * from any other thread.
     */
    private fun ui(block: () -> Unit) = UnityPlayer.currentActivity.runOnUiThread(block)

    /**
     * The lookup happens inside the posted block, so a create posted just before is already
     * registered; a name absent from the map skips the action.
     */
    private fun act(name: String, action: (WebViewHolder) -> Unit) =
        ui { (ChannelRegistry.instance.map[name] as WebViewHolder?)?.let(action) }

    @JvmStatic
    fun create(name: String, x: Int, y: Int, width: Int, height: Int) = ui {
        // The constructor already adds the container to the activity content at full size, before
        // setBounds narrows it.
        val holder = WebViewHolder(UnityPlayer.currentActivity, name)
        holder.setBounds(x, y, width, height)
        // Creating a name again replaces the map entry without removing the earlier holder's
        // views.
        ChannelRegistry.instance.map[name] = holder
    }

    @JvmStatic
    fun load(name: String, url: String) = act(name) { it.webView.loadUrl(url) }

    /**
     * The HTML is loaded as UTF-8 text/html, and baseUrl resolves its relative links.
     */
    @JvmStatic
    fun loadHTMLString(name: String, html: String, baseUrl: String?) =
        act(name) { it.webView.loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null) }

    /** edge: 0 none, 1 top, 2 left, 3 bottom, 4 right; duration in seconds. */
    @JvmStatic
    fun show(name: String, fade: Boolean, edge: Int, duration: Float, identifier: String) =
        act(name) { it.startTransition(true, fade, edge, duration, identifier) }

    /**
     * Passes the same values to ActionInvoker instead of calling startTransition directly as show
     * does.
     */
    @JvmStatic
    fun hide(name: String, fade: Boolean, edge: Int, duration: Float, identifier: String) =
        act(name, ActionInvoker(fade, edge, duration, identifier))

    /** Slides the container to (x, y) over duration seconds, then sets the frame (AnimateToListener). */
    @JvmStatic
    fun animateTo(name: String, x: Int, y: Int, width: Int, height: Int, duration: Float, identifier: String) = act(name) {
        val container = it.webViewContainer
        // Offsets are measured from the container's current layout position: left 100 and x 40
        // give a slide of -60 px, and the size changes only when the listener runs.
        val slide = TranslateAnimation(0f, (x - container.left).toFloat(), 0f, (y - container.top).toFloat())
        // Seconds to milliseconds, truncated: 0.25 gives 250.
        slide.duration = (duration * 1000).toLong()
        slide.setAnimationListener(AnimateToListener(it, x, y, width, height, identifier))
        // Kept on the holder so release can drop its listener and clear it.
        it.animation = slide
        container.startAnimation(slide)
    }

    @JvmStatic
    fun setBackgroundColor(name: String, r: Float, g: Float, b: Float, a: Float) = act(name, BackgroundColorSetter(r, g, b, a))

    @JvmStatic
    fun setOpenLinksInExternalBrowser(name: String, flag: Boolean) = act(name, ExternalBrowserSetter(flag))

    @JvmStatic
    fun setAllowFileAccess(name: String, flag: Boolean) = act(name, FileAccessSetter(flag))

    @JvmStatic
    fun setUseWideViewPort(name: String, flag: Boolean) = act(name, WideViewPortSetter(flag))

    @JvmStatic
    fun setTextZoom(name: String, textZoom: Int) = act(name, SetTextZoomAction(textZoom))

    @JvmStatic
    fun setAcceptThirdPartyCookies(name: String, flag: Boolean) = act(name, SetAcceptThirdPartyCookiesAction(flag))

    @JvmStatic
    fun setSendDownloadEventForContextMenu(name: String, flag: Boolean) = act(name, SetSendDownloadEventForContextMenuAction(flag))

    @JvmStatic
    fun setTitle(name: String, title: String) = act(name, SetTitleAction(title))

    @JvmStatic
    fun setFrameInsets(name: String, left: Float, top: Float, right: Float, bottom: Float) =
        act(name, FrameSetter(left, top, right, bottom))

    @JvmStatic
    fun bringToFront(name: String) = act(name, BringToFrontAction)

    /**
     * Origin and size become edges: (10, 20, 100, 50) gives Rect(10, 20, 110, 70).
     */
    @JvmStatic
    fun setClipRect(name: String, x: Int, y: Int, width: Int, height: Int) = act(name, RectUpdater(Rect(x, y, x + width, y + height)))

    @JvmStatic
    fun removeUrlScheme(name: String, scheme: String) = act(name, RemoveUrlSchemeAction(scheme))

    @JvmStatic
    fun goForward(name: String) = act(name, GoForwardAction)

    @JvmStatic
    fun stop(name: String) = act(name, StopLoadingAction)

    @JvmStatic
    fun reset(name: String) = act(name, ResetWebViewAction)

    @JvmStatic
    fun evaluateJavaScript(name: String, script: String, identifier: String) = act(name, ScriptRunner(identifier, script))

    @JvmStatic
    fun destroy(name: String) = act(name, RemoveWebViewAction)

    /**
     * The global switches name no view, so they run even before any create.
     */
    @JvmStatic
    fun setWebContentsDebuggingEnabled(enabled: Boolean) = ui(SetDebuggingEnabledAction(enabled))

    @JvmStatic
    fun setShowProgress(flag: Boolean) = ui(SetBooleanFlagAction(flag))

    @JvmStatic
    fun setLogEnabled(flag: Boolean) = ui(SettingSetter(flag))

    /** Registers the auth flow name: url opens in a custom tab; a new intent to redirectUri ends it. */
    @JvmStatic
    fun registerAuthHandler(name: String, url: String, redirectUri: String, toolbarColor: Int) = ui {
        // Auth handlers live in CallbackRegistry, apart from web views; registering a name again
        // replaces the earlier handler.
        CallbackRegistry.instance.map[name] = AuthHandler(UnityPlayer.currentActivity, name, url, redirectUri, toolbarColor)
    }

    @JvmStatic
    fun setAuthHandlerEnabled(name: String, flag: Boolean) = ui(SetHandlerFlagAction(name, flag))

    @JvmStatic
    fun startAuth(name: String) = ui(LaunchAuthActivity(name))
}
