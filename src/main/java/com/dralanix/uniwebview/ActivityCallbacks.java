/*
 * Lifecycle hooks forwarded from a UniWebViewProxyActivity; only onCreate and onActivityResult
 * receive that activity.
 */
package com.dralanix.uniwebview;

import android.content.Intent;

/**
 * Implement this interface and handle the lifecycle events.
 */
public interface ActivityCallbacks {
    /**
     * Interface fields are implicitly static and final, so every implementer sees the same
     * ActivityRegistry singleton.
     */
    ActivityRegistry registry = ActivityRegistry.instance;

    void onCreate(UniWebViewProxyActivity activity);

    void onResume();

    void onPause();

    void onActivityResult(UniWebViewProxyActivity activity, int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);
}
