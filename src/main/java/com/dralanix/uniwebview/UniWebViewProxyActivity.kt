/*
 * Each lifecycle override runs the Activity's own step first and then hands the same event to
 * whatever callbacks the registry holds at that moment; when no entry matches the handler id, the
 * event goes nowhere.
 */
package com.dralanix.uniwebview

import android.app.Activity
import android.content.Intent
import android.os.Bundle

/** Forwards its lifecycle to the ActivityCallbacks registered in ActivityRegistry under the intent's handler id. */
open class UniWebViewProxyActivity : Activity() {
    /**
     * Read afresh from the launching intent's extra on every access, so a missing registry entry
     * gives null.
     */
    private val callbacks: ActivityCallbacks?
        get() = ActivityRegistry.registry[intent.getStringExtra("com.uniwebview.UniWebViewProxyActivity.handlerId")] as ActivityCallbacks?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        callbacks?.onCreate(this)
    }

    override fun onResume() {
        super.onResume()
        callbacks?.onResume()
    }

    override fun onPause() {
        super.onPause()
        callbacks?.onPause()
    }

    @Deprecated("Activity's own")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        callbacks?.onActivityResult(this, requestCode, resultCode, data)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The handler id still comes from the intent the activity was started with, because the
        // new intent is not set on the activity here.
        callbacks?.onNewIntent(intent)
    }
}
