/*
 * Starts the authentication activity for a named auth handler. The handler is looked up in
 * CallbackRegistry, given a fresh random id and stored in ActivityRegistry under that id. The id
 * goes to the activity as an intent extra so it can find the handler again. The launch goes
 * through a static helper that logs the call and checks the intent for ad clicks before starting
 * it.
 */
package com.dralanix.uniwebview

import android.content.Context
import android.content.Intent
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils
import com.safedk.android.utils.Logger
import java.util.UUID

internal class LaunchAuthActivity(private val authHandlerName: String) : () -> Unit {
    override operator fun invoke() {
        // A name with no entry gives null and returns silently, but an entry of another type makes
        // the cast throw.
        val handler = CallbackRegistry.instance.map[authHandlerName] as AuthHandler? ?: return

        val handlerId = UUID.randomUUID().toString()
        ActivityRegistry.registry[handlerId] = handler
        handler.handlerId = handlerId

        val ctx = handler.activity
        val intent = Intent(ctx, UniWebViewAuthenticationActivity::class.java)
        intent.putExtra("com.uniwebview.UniWebViewProxyActivity.handlerId", handlerId)
        safedkStartActivity(ctx, intent)
    }

    companion object {
        // Starts the activity through SafeDK so the launch is logged and checked for ad clicks.
        @JvmStatic
        fun safedkStartActivity(context: Context, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            // A null intent is still logged, but nothing is started.
            if (intent == null) {
                return
            }
            BrandSafetyUtils.detectAdClick(intent, "com.dralanix.uniwebview")
            context.startActivity(intent)
        }
    }
}
