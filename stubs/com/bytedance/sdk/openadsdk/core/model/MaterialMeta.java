// Stand-in for the ad SDK's ad entry (material meta), read from one JSON entry of the bid markup:
// "id", "dynamic_render", "image_mode", "rit", "cache_type", "app_info_size", "video" and
// "end_video" ({"url": ...}).
package com.bytedance.sdk.openadsdk.core.model;

import com.bykv.vk.openvk.vN.vN.vN.bwm.VideoPreloadModel;

import org.json.JSONObject;

public class MaterialMeta {
    private final JSONObject json;
    private final Video video;
    private final Video endVideo;

    public MaterialMeta(JSONObject json) {
        this.json = json;
        this.video = json.has("video") ? new Video(json.optJSONObject("video")) : null;
        this.endVideo = json.has("end_video") ? new Video(json.optJSONObject("end_video")) : null;
    }

    /** A regular entry: it has an id. */
    public static boolean fN(MaterialMeta entry) {
        return entry != null && entry.json.has("id");
    }

    /** A dynamically rendered entry. */
    public boolean tY() {
        return json.optBoolean("dynamic_render");
    }

    /** The entry's video, null when it has none. */
    public Video AK() {
        return video;
    }

    /** The entry's end video, null when it has none. */
    public Video ia() {
        return endVideo;
    }

    /** The rit (the ad slot id). */
    public int qmq() {
        return json.optInt("rit");
    }

    /** The cache type (picks the cache folder). */
    public int yie() {
        return json.optInt("cache_type");
    }

    /** The image mode. */
    public int bCG() {
        return json.optInt("image_mode");
    }

    /** The app-info size: 1 for the larger app-info bar. */
    public int FDr() {
        return json.optInt("app_info_size");
    }

    /** The preload model of the entry's video, cached under dir. */
    public static VideoPreloadModel vN(String dir, MaterialMeta entry) {
        return new VideoPreloadModel(dir, entry.AK().odc());
    }

    /** A video of the entry. */
    public static class Video {
        private final JSONObject json;
        /** The cache mark set before a preload (1). */
        public int cacheMark;

        Video(JSONObject json) {
            this.json = json;
        }

        /** The video's URL, null when it has none. */
        public String odc() {
            return json.optString("url", null);
        }

        /** Sets the cache mark. */
        public void Wc(int mark) {
            cacheMark = mark;
        }
    }
}
