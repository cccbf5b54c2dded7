/*
 * Requests native ads through the shared AdRequester and turns the response into PAGNativeAd
 * objects for the caller's listener. loadNativeAd() works asynchronously: the callback checks the
 * ad list, builds an ad object for each entry passing the MaterialMeta.fN or tY() test, may queue
 * video preloading, and hands only the first built ad to onAdLoaded. Failures found while handling
 * the response report -3 (no ads) or -4 (nothing deliverable) and log LoadStats with that code,
 * while request errors pass the requester's code through unchanged. One lazily created instance is
 * shared process-wide.
 */
package com.bytedance.sdk.openadsdk.component.YT;

import android.content.Context;
import android.text.TextUtils;

import com.bykv.vk.openvk.vN.vN.vN.bwm.VideoPreloadModel;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CacheDirFactory;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdLoadListener;
import com.bytedance.sdk.openadsdk.common.LoadErrorListener;
import com.bytedance.sdk.openadsdk.core.AdRequester;
import com.bytedance.sdk.openadsdk.core.ErrorCodes;
import com.bytedance.sdk.openadsdk.core.SdkGlobals;
import com.bytedance.sdk.openadsdk.core.model.AdResponse;
import com.bytedance.sdk.openadsdk.core.model.LoadStats;
import com.bytedance.sdk.openadsdk.core.model.MaterialMeta;
import com.bytedance.sdk.openadsdk.core.model.RequestParams;
import com.bytedance.sdk.openadsdk.core.sX.VideoCache;
import com.bytedance.sdk.openadsdk.oem.IPMiBroadcastReceiver;
import com.bytedance.sdk.openadsdk.utils.Stopwatch;
import com.bytedance.sdk.openadsdk.vF.LoadTimeStats;
import com.bytedance.sdk.openadsdk.vN.YT.ImageNativeAd;
import com.bytedance.sdk.openadsdk.vN.YT.vN.NoVideoNativeAd;
import com.bytedance.sdk.openadsdk.vN.YT.vN.VideoNativeAd;

import java.util.ArrayList;
import java.util.List;

public class NativeAdLoader {
    /**
     * volatile lets the double-checked locking in getInstance() publish a fully constructed loader
     * to other threads.
     */
    private static volatile NativeAdLoader instance = null;
    private final AdRequester adRequester;

    private NativeAdLoader() {
        this.adRequester = SdkGlobals.getAdRequester();
    }

    public static NativeAdLoader getInstance() {
        if (instance == null) {
            synchronized (NativeAdLoader.class) {
                if (instance == null) {
                    instance = new NativeAdLoader();
                }
            }
        }
        return instance;
    }

    /**
     * 加载原生广告
     */
    public void loadNativeAd(Context context, final AdSlot adSlot, final LoadErrorListener listener) {
        // Started before the request, so the logged load time covers the network call and all
        // response processing below.
        Stopwatch stopwatch = Stopwatch.start();
        this.adRequester.requestAds(adSlot, new RequestParams(), 5, new AdRequester.Callback() {
            @Override
            public void onError(final int code, final String message) {
                listener.onError(code, message);
            }

            @Override
            public void onSuccess(AdResponse response, LoadStats stats) {
                if (response.getAds() == null || response.getAds().isEmpty()) {
                    listener.onError(-3, ErrorCodes.getMessage(-3));
                    stats.vN(-3);
                    LoadStats.log(stats);
                    return;
                }
                final List<MaterialMeta> materialMetaList = response.getAds();

                // Ads are collected only for a PAGNativeAdLoadListener; for any other listener
                // they are built but not kept, so the list stays empty and the -4 branch is taken.
                List<PAGNativeAd> PAGNativeAds = new ArrayList<>(materialMetaList.size());
                for (MaterialMeta adState : materialMetaList) {
                    if (MaterialMeta.fN(adState) || (adState != null && adState.tY())) {
                        PAGNativeAd nativeAd = createNativeAd(context, adState, adSlot);
                        if (listener instanceof PAGNativeAdLoadListener) {
                            PAGNativeAds.add(nativeAd);
                        }
                    }

                    // Preload handling is separate from the build step: it needs
                    // MaterialMeta.fN(adState) plus non-null AK() and AK().odc(), and
                    // IPMiBroadcastReceiver.vN runs for such entries whether or not preloading is
                    // allowed.
                    if (MaterialMeta.fN(adState) && adState.AK() != null && adState.AK().odc() != null) {
                        int rit = adState.qmq();
                        // Preloading needs both the settings check fN keyed by qmq() as a string
                        // and the HV() flag.
                        boolean canPreload = SdkGlobals.getSettings().fN(String.valueOf(rit)) && SdkGlobals.getSettings().HV();
                        if (canPreload) {
                            if (adState.AK() != null) {
                                adState.AK().Wc(1);
                            }
                            if (adState.ia() != null) {
                                adState.ia().Wc(1);
                            }
                            // The model carries the entry and slot under fixed keys, and the
                            // preload is started with a null callback, so its outcome does not
                            // feed back into this load.
                            VideoPreloadModel model = MaterialMeta.vN(CacheDirFactory.getICacheDir(adState.yie()).getPath(), adState);
                            model.vN("material_meta", adState);
                            model.vN("ad_slot", adSlot);
                            VideoCache.Preloader.preload(model, null);
                        }
                        IPMiBroadcastReceiver.vN(context, adState);
                    }
                }

                // Example: three ads with two passing the filter give a list of two and the
                // listener receives only the first; zero passing ads give error -4.
                if (listener instanceof PAGNativeAdLoadListener && !PAGNativeAds.isEmpty()) {
                    if (adSlot != null && !TextUtils.isEmpty(adSlot.getBidAdm())) {
                        // Load time is logged only when the slot carries non-empty getBidAdm()
                        // markup, and it is attributed to the first response entry.
                        LoadTimeStats.log(materialMetaList.get(0), stopwatch.elapsedMs());
                    }
                    ((PAGNativeAdLoadListener) listener).onAdLoaded(PAGNativeAds.get(0));
                    // On success, stats are logged only if stats.fN() is non-empty, whereas both
                    // error paths always log.
                    if (stats.fN() != null && !stats.fN().isEmpty()) {
                        LoadStats.log(stats);
                    }
                } else {
                    listener.onError(-4, ErrorCodes.getMessage(-4));
                    stats.vN(-4);
                    LoadStats.log(stats);
                }
            }

            private PAGNativeAd createNativeAd(Context context, MaterialMeta adPlayState, AdSlot adSlot) {
                // Type 2 picks a class by whether AK() is present. Other types use ImageNativeAd.
                if (adPlayState.bCG() != 2) {
                    return new ImageNativeAd(context, adPlayState, 5, adSlot);
                } else {
                    if (adPlayState.AK() != null) {
                        return new VideoNativeAd(context, adPlayState, adSlot);
                    } else {
                        return new NoVideoNativeAd(context, adPlayState, adSlot);
                    }
                }
            }
        });
    }

}
