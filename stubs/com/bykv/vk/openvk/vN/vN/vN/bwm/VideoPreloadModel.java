// Stand-in for the video library's preload model: the video URL, the cache folder, the file the
// preloader picked and the extras attached with vN(key, value).
package com.bykv.vk.openvk.vN.vN.vN.bwm;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class VideoPreloadModel {
    public final String dir;
    public final String url;
    public final Map<String, Object> extras = new HashMap<>();
    public File file;

    public VideoPreloadModel(String dir, String url) {
        this.dir = dir;
        this.url = url;
    }

    public void vN(String key, Object value) {
        extras.put(key, value);
    }
}
