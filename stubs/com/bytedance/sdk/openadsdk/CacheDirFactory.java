// Stand-in for the ad SDK's cache directory factory: one folder per cache type under the app's
// cache directory.
package com.bytedance.sdk.openadsdk;

import com.bytedance.sdk.openadsdk.core.SdkGlobals;

import java.io.File;

public class CacheDirFactory {
    private final int type;

    private CacheDirFactory(int type) {
        this.type = type;
    }

    public static CacheDirFactory getICacheDir(int type) {
        return new CacheDirFactory(type);
    }

    /** The folder's path. */
    public String getPath() {
        return new File(SdkGlobals.getContext().getCacheDir(), "ad_video_" + type).getPath();
    }
}
