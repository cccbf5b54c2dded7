// Stand-in for the ad SDK's core globals: the app context, the ad requester and the preload
// settings.
package com.bytedance.sdk.openadsdk.core;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class SdkGlobals {
    private static Context context;
    private static final AdRequester requester = new AdRequester();
    private static final Settings settings = new Settings();

    /** Set once by the SDK's initialisation. */
    public static void setContext(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static AdRequester getAdRequester() {
        return requester;
    }

    public static Settings getSettings() {
        return settings;
    }

    /** Preload settings: the slots that may preload video, and the global preload switch. */
    public static class Settings {
        public final Set<String> preloadSlots = new HashSet<>();
        public boolean preloadEnabled;

        /** Whether the slot may preload video. */
        public boolean fN(String slot) {
            return preloadSlots.contains(slot);
        }

        /** The global preload switch. */
        public boolean HV() {
            return preloadEnabled;
        }
    }
}
