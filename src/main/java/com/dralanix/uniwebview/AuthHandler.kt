package com.dralanix.uniwebview

import android.app.Activity
import android.content.Intent

/**
 * One authentication flow, registered in CallbackRegistry under its name. LaunchAuthActivity starts
 * UniWebViewAuthenticationActivity for it; that activity's onCreate opens the URL in a custom tab,
 * and the redirect back to redirectUri (a new intent) ends it with AuthFinished. While not enabled,
 * the handler ignores the redirect.
 */
class AuthHandler(
    val activity: Activity,
    private val name: String,
    private val url: String,
    private val redirectUri: String,
    private val toolbarColor: Int?
) : ActivityCallbacks {
    var isEnabled = true
    var handlerId: String? = null
    private var proxy: UniWebViewProxyActivity? = null

    override fun onCreate(activity: UniWebViewProxyActivity) {
        proxy = activity
        TabsLauncher(activity, url, toolbarColor).launch()
    }

    override fun onResume() {}

    override fun onPause() {}

    override fun onActivityResult(activity: UniWebViewProxyActivity, requestCode: Int, resultCode: Int, data: Intent?) {}

    override fun onNewIntent(intent: Intent) {
        val data = intent.dataString ?: return
        // Intents with no data are ignored, as are intents that arrive while disabled or point to
        // another URL.
        if (!isEnabled || !data.startsWith(redirectUri)) return
        // Once the id is removed, the proxy activity forwards nothing more to this handler.
        ActivityRegistry.registry.remove(handlerId)
        JsonResponder().onEvent(name, WebViewEventType.AuthFinished, data)
        // If onCreate never ran, proxy is null and no activity is finished.
        proxy?.finish()
    }
}
