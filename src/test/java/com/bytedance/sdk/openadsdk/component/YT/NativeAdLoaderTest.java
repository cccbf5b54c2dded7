/*
 * Robolectric tests of NativeAdLoader.loadNativeAd, which takes the ad JSON carried by an AdSlot
 * and reports either one loaded PAGNativeAd or an error code to the listener. results collects
 * both outcomes, ads as objects and errors as Integer codes, so one list shows their order. setUp
 * registers slot "7" for preloading, turns preloading on and empties the preloader queue. The
 * tests read the loader's logs through ShadowLog under the tags load_time and load_stats.
 */
package com.bytedance.sdk.openadsdk.component.YT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bykv.vk.openvk.vN.vN.vN.bwm.VideoPreloadModel;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdLoadListener;
import com.bytedance.sdk.openadsdk.common.LoadErrorListener;
import com.bytedance.sdk.openadsdk.core.SdkGlobals;
import com.bytedance.sdk.openadsdk.core.sX.VideoCache;
import com.bytedance.sdk.openadsdk.vN.YT.ImageNativeAd;
import com.bytedance.sdk.openadsdk.vN.YT.vN.NoVideoNativeAd;
import com.bytedance.sdk.openadsdk.vN.YT.vN.VideoNativeAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeAdLoaderTest {
    /**
     * This is a video ad: image_mode 2 with a video URL, rit 7 matching the preload slot, and a
     * log_extra of lx that later shows up in the load_stats message.
     */
    private static final String VIDEO = "{\"id\":\"v\",\"image_mode\":2,\"rit\":7,\"log_extra\":\"lx\",\"video\":{\"url\":\"http://127.0.0.1/v.mp4\"}}";
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Object> results = new ArrayList<>();
    private final PAGNativeAdLoadListener listener = new PAGNativeAdLoadListener() {
        @Override public void onAdLoaded(PAGNativeAd ad) { results.add(ad); }
        @Override public void onError(int code, String message) { results.add(code); }
    };

    @Before
    public void setUp() {
        SdkGlobals.setContext(context);
        SdkGlobals.getSettings().preloadSlots.add("7");
        SdkGlobals.getSettings().preloadEnabled = true;
        VideoCache.Preloader.queued.clear();
    }

    private void load(String adm, LoadErrorListener l) {
        NativeAdLoader.getInstance().loadNativeAd(context, new AdSlot(adm), l);
    }

    private String log(String tag) {
        // Returns the first message logged under tag, or null when nothing was logged.
        return ShadowLog.getLogsForTag(tag).isEmpty() ? null : ShadowLog.getLogsForTag(tag).get(0).msg;
    }

    @Test
    public void deliversFirstValidAdAndPreloadsItsVideo() {
        // Of the three entries only one callback arrives, and it is the VIDEO entry as a
        // VideoNativeAd.
        load("{\"ads\":[{\"image_mode\":1}," + VIDEO + ",{\"id\":\"b\"}]}", listener);
        assertEquals(1, results.size());
        VideoNativeAd ad = (VideoNativeAd) results.get(0);
        assertEquals(1, ad.entry.AK().cacheMark);
        VideoPreloadModel model = VideoCache.Preloader.queued.get(0);
        // The queued preload request carries the delivered ad's entry under material_meta,
        // together with the video URL and a cache directory ending in ad_video_0.
        assertSame(ad.entry, model.extras.get("material_meta"));
        assertEquals("http://127.0.0.1/v.mp4", model.url);
        assertTrue(model.dir.endsWith("ad_video_0"));
        assertTrue(log("load_time").startsWith("rit=0 ms="));
        // A successful load logs type 5, code 0 and the delivered ad's log_extra values.
        assertEquals("type=5 code=0 logs=[lx]", log("load_stats"));
    }

    @Test
    public void picksTheAdClassByImageModeAndVideo() {
        // image_mode 2 with an id but no video yields NoVideoNativeAd. dynamic_render with
        // image_mode 1 yields ImageNativeAd. Neither load writes a load_stats line.
        load("{\"ads\":[{\"id\":\"a\",\"image_mode\":2}]}", listener);
        load("{\"ads\":[{\"dynamic_render\":true,\"image_mode\":1}]}", listener);
        assertEquals(NoVideoNativeAd.class, results.get(0).getClass());
        assertEquals(ImageNativeAd.class, results.get(1).getClass());
        assertEquals(null, log("load_stats"));
    }

    @Test
    public void preloadsOnlyWhenTheSlotAndSwitchAllowIt() {
        // The first load has preloading switched off and the second uses rit 8, which is not a
        // preload slot. Both ads still arrive, but nothing is queued for preloading.
        SdkGlobals.getSettings().preloadEnabled = false;
        load("{\"ads\":[" + VIDEO + "]}", listener);
        SdkGlobals.getSettings().preloadEnabled = true;
        load("{\"ads\":[" + VIDEO.replace("\"rit\":7", "\"rit\":8") + "]}", listener);
        assertEquals(2, results.size());
        assertTrue(VideoCache.Preloader.queued.isEmpty());
    }

    @Test
    public void errorsReachTheListener() {
        // Expected codes: -1 for empty input, -2 for malformed JSON, -3 for a missing or empty ads
        // array, and -4 when no entry can be delivered. The lambda listener also receives the -4
        // message.
        load("", listener);
        load("{\"ads\":[}", listener);
        load("{}", listener);
        load("{\"ads\":[]}", listener);
        load("{\"ads\":[{\"image_mode\":2}]}", listener);
        load("{\"ads\":[{\"id\":\"a\"}]}", (code, message) -> results.add(code + " " + message));
        assertEquals(List.of(-1, -2, -3, -3, -4, "-4 no ad could be delivered"), results);
        List<String> stats = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("load_stats")) {
            stats.add(item.msg);
        }
        // Only the -3 and -4 failures log load_stats, each with an empty log list. The -1 and -2
        // failures log nothing under that tag.
        assertEquals(List.of("type=5 code=-3 logs=[]", "type=5 code=-3 logs=[]", "type=5 code=-4 logs=[]", "type=5 code=-4 logs=[]"), stats);
    }
}
