// Stand-in for the ad SDK's video preloader: Preloader.preload(model, listener) queues the model's
// video for the file it would be cached in.
package com.bytedance.sdk.openadsdk.core.sX;

import com.bykv.vk.openvk.vN.vN.vN.bwm.VideoPreloadModel;
import com.bytedance.sdk.component.utils.Logger;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoCache {
    public static class Preloader {
        /** The preload tasks queued so far. */
        public static final List<VideoPreloadModel> queued = new CopyOnWriteArrayList<>();

        public static void preload(VideoPreloadModel model, Object listener) {
            model.file = new File(model.dir, Integer.toHexString(model.url.hashCode()));
            queued.add(model);
            Logger.log("preload", model.url + " -> " + model.file);
        }
    }
}
