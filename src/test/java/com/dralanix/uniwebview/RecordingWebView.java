package com.dralanix.uniwebview;

import android.webkit.WebView;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Robolectric's web view, also recording what it leaves out: stopLoading and debugging. */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {
    /**
     * Static because the platform method is static; null until the first call.
     */
    public static Boolean debugging;
    /**
     * Read per web view through Shadow.extract.
     */
    public boolean stopped;

    @Implementation
    protected void stopLoading() {
        stopped = true;
    }

    @Implementation
    public static void setWebContentsDebuggingEnabled(boolean enabled) {
        debugging = enabled;
    }
}
