/*
 * Launches a waiting URL in a Custom Tab once the Custom Tabs service connects to the owning
 * TabsLauncher. On connect, the client is stored on the owner. If a launch is pending, a session
 * is reused or created and the toolbar colour is applied when set. The intent then goes through
 * safedkLaunchUrl, which logs the call and reports the URL before calling launchUrl. On disconnect
 * the owner's client is cleared.
 */
package com.dralanix.uniwebview

import android.content.ComponentName
import android.content.Context
import android.net.Uri
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsServiceConnection
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils
import com.safedk.android.utils.Logger

class CustomTabsConnection(val owner: TabsLauncher) : CustomTabsServiceConnection() {
    override fun onCustomTabsServiceConnected(name: ComponentName, client: CustomTabsClient) {
        with(owner) {
            this.client = client
            // Only launch when a URL is waiting for the service connection.
            if (!pending) return

            // A session is created only when the owner has none, so later connections reuse it.
            if (session == null) {
                session = client.newSession(TabsSessionCallback(this))
            }
            val builder = CustomTabsIntent.Builder(session).apply {
                toolbarColor?.also {
                    setToolbarColor(it)
                }
            }

            builder.build().safedkLaunchUrl(context, Uri.parse(url))
        }
    }

    /**
     * Only the client is cleared; the owner's session and pending state are left as they are.
     */
    override fun onServiceDisconnected(name: ComponentName) {
        owner.client = null
    }

    companion object {
        @JvmStatic
        fun CustomTabsIntent.safedkLaunchUrl(
            context: Context, url: Uri?)

        {
            Logger.d("SafeDK-Special|" + "SafeDK: Call> Landroidx/browser/customtabs/CustomTabsIntent;->launchUrl(Landroid/content/Context;Landroid/net/Uri;)V");
        // Logging has already happened, but a null URL skips both the report and the launch.
        if (url == null) { return; }
        BrandSafetyUtils.detectAdClick(url, "com.dralanix.uniwebview");
                    
            return this.launchUrl(context, url);
        }
    }
}
