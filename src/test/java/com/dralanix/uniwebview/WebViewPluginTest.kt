/*
 * Robolectric tests of WebViewPlugin, the static entry point that creates web views by name and
 * drives them. RecordingWebView shadows WebView to record stopLoading calls and the debugging
 * switch. Messages for the host are collected in UnityPlayer.sentMessages, which sent flattens to
 * name|event|payload strings, and lastJson checks the last message's event type and parses its
 * JSON payload. setUp resets every registry, the shared background view and the global flags, then
 * creates web view "wv" at 5,5 with size 200x100. The holder, web and client properties look that
 * holder up again on each access.
 */
package com.dralanix.uniwebview

import android.app.Activity
import android.app.DownloadManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.webkit.RoboCookieManager
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsService
import androidx.browser.customtabs.CustomTabsSessionToken
import com.android.internal.view.menu.ContextMenuBuilder
import com.unity3d.player.UnityPlayer
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCookieManager
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowWebView
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingWebView::class])
class WebViewPluginTest {
    private lateinit var activity: Activity
    private val holder get() = ChannelRegistry.instance.map["wv"] as WebViewHolder
    private val web get() = holder.webView
    private val client get() = shadowOf(web).webViewClient
    private val sent get() = UnityPlayer.sentMessages.map { it.joinToString("|") }

    /**
     * Advances the main looper's clock by ms and runs whatever falls due. With 0 it runs only work
     * that is already queued.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun lastJson(type: String): JSONObject {
        // In each message, index 1 holds the event type and index 2 the JSON payload.
        val message = UnityPlayer.sentMessages.last()
        assertEquals(type, message[1])
        return JSONObject(message[2])
    }

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        UnityPlayer.currentActivity = activity
        UnityPlayer.sentMessages.clear()
        ChannelRegistry.instance.map.clear()
        CallbackRegistry.instance.map.clear()
        WebViewHolder.backgroundView = null
        WebViewFlags.showProgress = false
        // Both flags are global and outlive a test, so setUp puts them back to logging on and
        // progress off.
        WebViewFlags.enableLog = true
        WebViewPlugin.create("wv", 5, 5, 200, 100)
    }

    @Test
    fun loadsUrlAndHtmlWithPageEvents() {
        // The shadow now runs the client's start and finish callbacks on each load, and the plugin
        // turns them into PageStarted and PageFinished messages once the looper idles.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks()
        WebViewPlugin.load("wv", "https://a.test/")
        idle()
        assertEquals(listOf("wv|PageStarted|https://a.test/", "wv|PageFinished|https://a.test/"), sent)
        WebViewPlugin.loadHTMLString("wv", "<p>hi</p>", null)
        // loadHTMLString passes the HTML on through loadDataWithBaseURL, here with a null base
        // URL.
        assertEquals("<p>hi</p>", shadowOf(web).lastLoadDataWithBaseURL.data)
    }

    @Test
    fun backgroundColorOfWebViewAndSharedBackground() {
        WebViewPlugin.setBackgroundColor("wv", 1f, 0f, 0f, 0.5f)
        // Channel values from 0 to 1 are scaled to 0..255 and truncated, so alpha 0.5 gives 127
        // and red 1 gives 255.
        val color = Color.argb(127, 255, 0, 0)
        assertEquals(color, shadowOf(web).backgroundColor)
        // The same color is also applied to the shared WebViewHolder.backgroundView.
        assertEquals(color, (WebViewHolder.backgroundView.background as ColorDrawable).color)
    }

    @Test
    fun linksInExternalBrowser() {
        // By default the client lets the web view load the link itself. With external links on, it
        // returns true and starts an activity whose data is the link.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://a.test/"))
        WebViewPlugin.setOpenLinksInExternalBrowser("wv", true)
        assertTrue(client.shouldOverrideUrlLoading(web, "https://a.test/"))
        assertEquals("https://a.test/", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun schemeLinksBecomeMessagesUntilTheSchemeIsRemoved() {
        // A URL with the uniwebview scheme is consumed and forwarded whole as MessageReceived.
        // After removeUrlScheme, such a URL loads normally and sends nothing.
        assertTrue(client.shouldOverrideUrlLoading(web, "uniwebview://close?a=1"))
        assertEquals(listOf("wv|MessageReceived|uniwebview://close?a=1"), sent)
        WebViewPlugin.removeUrlScheme("wv", "uniwebview")
        assertFalse(client.shouldOverrideUrlLoading(web, "uniwebview://close"))
        assertEquals(1, sent.size)
    }

    @Test
    fun fileAccess() {
        // Each settings setter in these tests writes straight through to the web view's
        // WebSettings.
        WebViewPlugin.setAllowFileAccess("wv", false)
        assertFalse(web.settings.allowFileAccess)
    }

    @Test
    fun wideViewPort() {
        WebViewPlugin.setUseWideViewPort("wv", true)
        assertTrue(web.settings.useWideViewPort)
    }

    @Test
    fun textZoom() {
        WebViewPlugin.setTextZoom("wv", 150)
        assertEquals(150, web.settings.textZoom)
    }

    @Test
    fun thirdPartyCookies() {
        val accepted = HashMap<WebView, Boolean>()
        // Replaces the static CookieManager that Robolectric hands out with one that records each
        // web view's third-party cookie choice.
        ReflectionHelpers.setStaticField(ShadowCookieManager::class.java, "cookieManager", object : RoboCookieManager() {
            override fun setAcceptThirdPartyCookies(webview: WebView, accept: Boolean) {
                accepted[webview] = accept
            }
        })
        WebViewPlugin.setAcceptThirdPartyCookies("wv", true)
        assertEquals(mapOf<WebView, Boolean>(web to true), accepted)
    }

    @Test
    fun contextMenuDownloadSendsItsEventOnlyWhenSet() {
        // This hit test result makes the web view's context menu act on an image at this URL.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "https://a.test/cat.png"))
        // Builds the web view's context menu and performs its first item.
        fun download() = ContextMenuBuilder(activity).let { web.createContextMenu(it); it.performItemAction(it.getItem(0), 0) }
        // The first download sends no message. After enabling the event, the second one sends
        // FileDownloadStarted, and a DownloadManager count of 2 shows that both runs enqueued a
        // request.
        download()
        assertEquals(listOf<String>(), sent)
        WebViewPlugin.setSendDownloadEventForContextMenu("wv", true)
        download()
        assertEquals(listOf("wv|FileDownloadStarted|https://a.test/cat.png"), sent)
        assertEquals(2, shadowOf(activity.getSystemService(DownloadManager::class.java)).requestCount)
    }

    @Test
    fun toolbarTitle() {
        WebViewPlugin.setTitle("wv", "Shop")
        assertEquals("Shop", holder.toolbar.title)
    }

    @Test
    fun frameInsets() {
        // Insets are rounded to whole pixels for the frame padding, so 3.4 becomes 3 and 4.6
        // becomes 5.
        WebViewPlugin.setFrameInsets("wv", 1f, 2f, 3.4f, 4.6f)
        holder.frame.run { assertEquals(listOf(1, 2, 3, 5), listOf(paddingLeft, paddingTop, paddingRight, paddingBottom)) }
    }

    @Test
    fun bringToFront() {
        // The later web view's container is added last, so bringToFront must move the wv container
        // back to the last child slot.
        WebViewPlugin.create("other", 0, 0, 10, 10)
        WebViewPlugin.bringToFront("wv")
        val content = holder.webViewContainer.parent as ViewGroup
        assertSame(holder.webViewContainer, content.getChildAt(content.childCount - 1))
    }

    @Test
    fun clipRectOnlyOnceTheContainerHasASize() {
        // Before the first idle the container has no size, so this call leaves clipRect null.
        // Afterwards the rect given as x 10, y 10 and size 50x50 is shifted by the container
        // origin 5,5, giving Rect(5, 5, 55, 55).
        WebViewPlugin.setClipRect("wv", 10, 10, 50, 50)
        assertNull(holder.clipRect)
        idle()
        WebViewPlugin.setClipRect("wv", 10, 10, 50, 50)
        assertEquals(Rect(5, 5, 55, 55), holder.clipRect)
        assertEquals(Rect(5, 5, 55, 55), holder.webViewContainer.clipBounds)
    }

    @Test
    fun goForwardPrefersTheChildWindow() {
        // Pushing two entries and then going back leaves one entry to go forward to.
        fun WebView.withForwardHistory() = apply { shadowOf(this).run { pushEntryToHistory("a"); pushEntryToHistory("b") }; goBack() }
        web.withForwardHistory()
        // With no child window open, goForward acts on the main web view.
        WebViewPlugin.goForward("wv")
        assertEquals(1, shadowOf(web).goForwardInvocations)
        val message = Message.obtain(Handler(Looper.getMainLooper()), 0, web.WebViewTransport())
        // A WebViewTransport message in onCreateWindow makes the plugin open a child web view,
        // which is then reachable as web.delegate.childWebView.
        assertTrue(shadowOf(web).webChromeClient.onCreateWindow(web, false, true, message))
        web.goBack()
        // Once a child window exists, goForward targets only the child. The main view could go
        // forward again here, yet its count stays 1, and the child, which has no forward history,
        // is not called.
        WebViewPlugin.goForward("wv")
        val child = web.delegate.childWebView!!
        assertEquals(listOf(1, 0), listOf(shadowOf(web).goForwardInvocations, shadowOf(child).goForwardInvocations))
        child.withForwardHistory()
        WebViewPlugin.goForward("wv")
        assertEquals(listOf(1, 1), listOf(shadowOf(web).goForwardInvocations, shadowOf(child).goForwardInvocations))
    }

    @Test
    fun stopLoading() {
        WebViewPlugin.stop("wv")
        // Shadow.extract returns the RecordingWebView shadow, whose stopLoading sets stopped.
        assertTrue(Shadow.extract<RecordingWebView>(web).stopped)
    }

    @Test
    fun resetToBlankWithoutHistory() {
        WebViewPlugin.load("wv", "https://a.test/")
        // reset must leave about:blank loaded and the history cleared, so the page loaded just
        // before cannot be reached by going back.
        WebViewPlugin.reset("wv")
        assertEquals("about:blank", web.url)
        assertTrue(shadowOf(web).wasClearHistoryCalled())
    }

    @Test
    fun runJavaScriptSendsItsResult() {
        // The identifier m1 comes back in the EvalJavaScriptFinished payload, with resultCode "0"
        // and the script's value as data, once the callback receives the value.
        WebViewPlugin.evaluateJavaScript("wv", "1+1", "m1")
        assertEquals("1+1", shadowOf(web).lastEvaluatedJavascript)
        shadowOf(web).lastEvaluatedJavascriptCallback.onReceiveValue("2")
        val json = lastJson("EvalJavaScriptFinished")
        assertEquals(listOf("m1", "0", "2"), listOf(json["identifier"], json["resultCode"], json["data"]))
    }

    @Test
    fun hideAndShowWithTransitionAndFinishedEvents() {
        idle()
        // hide with a transition keeps an animation on the holder while it runs. Idling 300 ms
        // covers the 0.2 s duration, after which the container is INVISIBLE and
        // HideTransitionFinished carries the identifier h.
        WebViewPlugin.hide("wv", true, 1, 0.2f, "h")
        assertNotNull(holder.animation)
        idle(300)
        assertEquals(View.INVISIBLE, holder.webViewContainer.visibility)
        assertEquals("wv|HideTransitionFinished|h", sent.last())
        // show makes the container VISIBLE at once, before its transition ends, and the holder's
        // animation is cleared when that transition finishes.
        WebViewPlugin.show("wv", false, 4, 0.2f, "s")
        assertEquals(View.VISIBLE, holder.webViewContainer.visibility)
        idle(300)
        assertEquals("wv|ShowTransitionFinished|s", sent.last())
        assertNull(holder.animation)
    }

    @Test
    fun animateToAFrame() {
        idle()
        WebViewPlugin.animateTo("wv", 40, 50, 120, 80, 0.2f, "a")
        // After 300 ms, past the 0.2 s duration, the layout params hold the target frame: margins
        // 40 and 50 with size 120x80.
        idle(300)
        val params = holder.webViewContainer.layoutParams as FrameLayout.LayoutParams
        assertEquals(listOf(40, 50, 120, 80), listOf(params.leftMargin, params.topMargin, params.width, params.height))
        assertEquals("wv|AnimateToFinished|a", sent.last())
    }

    @Test
    fun removeWebViewAndTheBackgroundWithTheLast() {
        // The second web view keeps the shared background alive while wv is destroyed.
        WebViewPlugin.create("other", 0, 0, 10, 10)
        val container = holder.webViewContainer
        val webView = web
        // Destroying wv detaches and empties its container, destroys its web view and drops its
        // name. Destroying the last one then detaches the background and clears
        // WebViewHolder.backgroundView.
        WebViewPlugin.destroy("wv")
        assertNull(container.parent)
        assertEquals(0, container.childCount)
        assertTrue(shadowOf(webView).wasDestroyCalled())
        assertEquals(setOf("other"), ChannelRegistry.instance.map.keys)
        val background = WebViewHolder.backgroundView
        assertNotNull(background.parent)
        WebViewPlugin.destroy("other")
        assertNull(background.parent)
        assertNull(WebViewHolder.backgroundView)
    }

    @Test
    fun debuggingOnAndOff() {
        // The RecordingWebView shadow stores the value passed to the static debugging switch.
        WebViewPlugin.setWebContentsDebuggingEnabled(true)
        assertEquals(true, RecordingWebView.debugging)
        WebViewPlugin.setWebContentsDebuggingEnabled(false)
        assertEquals(false, RecordingWebView.debugging)
    }

    @Test
    fun showProgressWhileAPageLoadsIgnoringBack() {
        // With showProgress on, a page start shows a LoadingProgressDialog that ignores back
        // presses and closes when the page finishes.
        WebViewPlugin.setShowProgress(true)
        client.onPageStarted(web, "https://a.test/", null)
        val dialog = ShadowDialog.getLatestDialog() as LoadingProgressDialog
        dialog.onBackPressed()
        assertTrue(dialog.isShowing)
        client.onPageFinished(web, "https://a.test/")
        assertFalse(dialog.isShowing)
    }

    @Test
    fun logOnlyWhileEnabled() {
        // Only the second onPageFinished, made with logging on, writes a line under the WebView
        // tag.
        WebViewPlugin.setLogEnabled(false)
        client.onPageFinished(web, "https://a.test/")
        assertEquals(0, ShadowLog.getLogsForTag("WebView").size)
        WebViewPlugin.setLogEnabled(true)
        client.onPageFinished(web, "https://a.test/")
        assertEquals(1, ShadowLog.getLogsForTag("WebView").size)
    }

    @Test
    fun pageErrorPayload() {
        // This onReceivedError overload yields a payload with an empty identifier, the code as
        // text and the description as data. extra is the text of a map holding failingURL.
        client.onReceivedError(web, -2, "host lookup", "https://x.test/")
        val json = lastJson("PageErrorReceived")
        assertEquals(listOf("", "-2", "host lookup", "{failingURL=https://x.test/}"),
            listOf(json["identifier"], json["resultCode"], json["data"], json["extra"]))
    }

    @Test
    fun errorPayloadWithNullPrefixAndSuffix() {
        // A null identifier and null data come out as empty strings, the code as its decimal text,
        // and extra stays null.
        val payload = ErrorFactory.createError(null, -6, null)
        assertEquals(listOf("", "-6", "", null), listOf(payload.identifier, payload.resultCode, payload.data, payload.extra))
    }

    @Test
    fun payloadJsonKeepsNullsAndLeavesOutANullExtra() {
        // Unlike createError, a CallbackPayload built with nulls keeps resultCode and data as JSON
        // nulls, while a null extra leaves the key out entirely.
        JsonResponder().onEventWithResult("wv", WebViewEventType.AuthErrorReceived, CallbackPayload("i", null, null, null))
        val json = lastJson("AuthErrorReceived")
        assertTrue(json.isNull("resultCode") && json.isNull("data") && json.has("data"))
        assertFalse(json.has("extra"))
    }

    /**
     * Registers the auth handler with a login URL, a callback URL and a toolbar color, starts it,
     * and returns the activity intent that the start launched.
     */
    private fun startAuth(): Intent {
        WebViewPlugin.registerAuthHandler("auth", "https://login.test/", "game://cb", Color.RED)
        WebViewPlugin.startAuth("auth")
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun authLaunchGivesTheHandlerItsActivityLifecycle() {
        // The launch intent targets UniWebViewAuthenticationActivity and carries the handler's id.
        // Delivering the callback URL as a new intent sends AuthFinished with that URL, finishes
        // the activity and removes the id from ActivityRegistry.
        val intent = startAuth()
        assertEquals(UniWebViewAuthenticationActivity::class.java.name, intent.component!!.className)
        val handlerId = CallbackRegistry.getHandler<AuthHandler>("auth").handlerId
        assertEquals(handlerId, intent.getStringExtra("com.uniwebview.UniWebViewProxyActivity.handlerId"))
        val auth = Robolectric.buildActivity(UniWebViewAuthenticationActivity::class.java, intent).setup()
        auth.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("game://cb?code=7")))
        assertEquals("auth|AuthFinished|game://cb?code=7", sent.last())
        assertTrue(auth.get().isFinishing)
        assertFalse(ActivityRegistry.registry.containsKey(handlerId))
    }

    @Test
    fun disabledAuthHandlerIgnoresTheRedirect() {
        WebViewPlugin.registerAuthHandler("auth", "https://login.test/", "game://cb", Color.RED)
        // A disabled handler still launches the activity, but the callback intent then sends
        // nothing and leaves the activity open.
        WebViewPlugin.setAuthHandlerEnabled("auth", false)
        assertFalse(CallbackRegistry.getHandler<AuthHandler>("auth").isEnabled)
        WebViewPlugin.startAuth("auth")
        val auth = Robolectric.buildActivity(UniWebViewAuthenticationActivity::class.java, shadowOf(activity).nextStartedActivity).setup()
        auth.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("game://cb?code=7")))
        assertEquals(listOf<String>(), sent)
        assertFalse(auth.get().isFinishing)
    }

    @Test
    fun authOpensACustomTabOnceTheServiceConnects() {
        val browser = "org.browser.test"
        // Registers a browser package with an activity for http views and a service for the custom
        // tabs connection action, so the auth activity can resolve and bind a custom tabs
        // provider.
        shadowOf(activity.packageManager).run {
            val page = ComponentName(browser, "Page").also { addActivityIfNotPresent(it) }
            addIntentFilterForActivity(page, IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("http") })
            val tabs = ComponentName(browser, "Tabs").also { addServiceIfNotPresent(it) }
            addIntentFilterForService(tabs, IntentFilter(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION))
        }
        // Every method of this service reports success. Only its binder is used, handed back when
        // the Tabs component is bound.
        val service = object : CustomTabsService() {
            override fun warmup(flags: Long) = true
            override fun newSession(token: CustomTabsSessionToken) = true
            override fun mayLaunchUrl(token: CustomTabsSessionToken, url: Uri?, extras: Bundle?, others: MutableList<Bundle>?) = true
            override fun extraCommand(name: String, args: Bundle?): Bundle? = null
            override fun updateVisuals(token: CustomTabsSessionToken, bundle: Bundle?) = true
            override fun requestPostMessageChannel(token: CustomTabsSessionToken, origin: Uri) = true
            override fun postMessage(token: CustomTabsSessionToken, message: String, extras: Bundle?) = 0
            override fun validateRelationship(token: CustomTabsSessionToken, relation: Int, origin: Uri, extras: Bundle?) = true
            override fun receiveFile(token: CustomTabsSessionToken, uri: Uri, purpose: Int, extras: Bundle?) = true
        }
        shadowOf(activity.application).setComponentNameAndServiceForBindService(ComponentName(browser, "Tabs"), service.onBind(null))
        val auth = Robolectric.buildActivity(UniWebViewAuthenticationActivity::class.java, startAuth()).setup().get()
        // Once the service connects, the auth activity starts the custom tab itself: the tab opens
        // the login URL in the registered browser package with the handler's red toolbar color.
        val tab = shadowOf(auth).nextStartedActivity
        assertEquals(listOf("https://login.test/", browser), listOf(tab.dataString, tab.`package`))
        assertEquals(Color.RED, tab.getIntExtra(CustomTabsIntent.EXTRA_TOOLBAR_COLOR, 0))
    }

    @Test
    fun downloadTaskAndUrlStateEquality() {
        // DownloadTask and NormalUrlState compare by value. All three task fields and the state's
        // URL take part in equals, and equal tasks share a hash code.
        val task = DownloadTask(NormalUrlState("u"), "f", true)
        assertEquals(task, DownloadTask(NormalUrlState("u"), "f", true))
        assertEquals(task.hashCode(), DownloadTask(NormalUrlState("u"), "f", true).hashCode())
        assertNotEquals(task, DownloadTask(NormalUrlState("u"), "f", false))
        assertNotEquals(task, DownloadTask(NormalUrlState("v"), "f", true))
        assertNotEquals(NormalUrlState("u"), NormalUrlState("v"))
    }
}
