package com.bytedance.sdk.openadsdk.component.YT;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CacheDirFactory;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdLoadListener;
import com.bytedance.sdk.openadsdk.common.Wc;
import com.bytedance.sdk.openadsdk.core.JHX_2;
import com.bytedance.sdk.openadsdk.core.WLk;
import com.bytedance.sdk.openadsdk.core.asn;
import com.bytedance.sdk.openadsdk.core.model.Xr;
import com.bytedance.sdk.openadsdk.core.model.bwm;
import com.bytedance.sdk.openadsdk.oem.IPMiBroadcastReceiver;
import com.bytedance.sdk.openadsdk.utils.VVP;
import com.bytedance.sdk.openadsdk.vF.bwm_2;
import com.bytedance.sdk.openadsdk.vN.YT.YT;

import java.util.ArrayList;
import java.util.List;

/**
 * Lazily created singleton. The field is volatile so the double-checked lock never publishes a
 * half-built instance.
 */
public class vN {
    private static volatile vN vN_4 = null;
    private final asn YT;

    private vN() {
        this.YT = WLk.bwm();
    }

    public static vN vN() {
        if (vN_4 == null) {
            synchronized (vN.class) {
                if (vN_4 == null) {
                    vN_4 = new vN();
                }
            }
        }
        return vN_4;
    }

    /**
     * 加载原生广告
     */
    public void vN(Context context, final AdSlot adSlot, final Wc listener) {
        VVP time = VVP.vN();
        this.YT.vN(adSlot, new Xr(), 5, new asn.vN() {
            @Override
            public void vN(final int code, final String message) {
                listener.onError(code, message);
            }

            @Override
            public void vN(com.bytedance.sdk.openadsdk.core.model.vN response, bwm stats) {
                // A null or empty ad list reports -3 and logs stats before returning.
                if (response.bwm() == null || response.bwm().isEmpty()) {
                    listener.onError(-3, JHX_2.vN(-3));
                    stats.vN(-3);
                    com.bytedance.sdk.openadsdk.core.model.bwm.vN(stats);
                    return;
                }
                final List<com.bytedance.sdk.openadsdk.core.model.asn> materialMetaList = response.bwm();

                List<PAGNativeAd> PAGNativeAds = new ArrayList<>(materialMetaList.size());
                for (com.bytedance.sdk.openadsdk.core.model.asn adState : materialMetaList) {
                    // Only entries passing fN() or tY() become ads. The preload block below still
                    // runs for every fN() entry.
                    if (com.bytedance.sdk.openadsdk.core.model.asn.fN(adState) || (adState != null && adState.tY())) {
                        PAGNativeAd PAGNativeAd = vN(context, adState, adSlot);
                        // Ads are collected only for a PAGNativeAdLoadListener. Any other listener
                        // type always ends in the -4 error.
                        if (listener instanceof PAGNativeAdLoadListener) {
                            PAGNativeAds.add(PAGNativeAd);
                        }
                    }

                    // Preloading applies only to fN() entries whose AK().odc() is present.
                    if (com.bytedance.sdk.openadsdk.core.model.asn.fN(adState) && adState.AK() != null && adState.AK().odc() != null) {
                        int adLocalRefresh = adState.qmq();
                        // Preloads only when qmq(), as a string, passes fN() and HV() is also
                        // true.
                        boolean isShow = WLk.CSx().fN(String.valueOf(adLocalRefresh)) && WLk.CSx().HV();
                        if (isShow) {
                            if (adState.AK() != null) {
                                // Both are marked with 1 before the model is built from adState.
                                adState.AK().Wc(1);
                            }
                            if (adState.ia() != null) {
                                adState.ia().Wc(1);
                            }
                            com.bykv.vk.openvk.vN.vN.vN.bwm.bwm model = com.bytedance.sdk.openadsdk.core.model.asn.vN(CacheDirFactory.getICacheDir(adState.yie()).bwm(), adState);
                            model.vN("material_meta", adState);
                            model.vN("ad_slot", adSlot);
                            com.bytedance.sdk.openadsdk.core.sX.fN.vN.vN(model, null);
                        }
                        IPMiBroadcastReceiver.vN(context, adState);
                    }
                }

                // Only the first built ad is delivered, even when several were built.
                if (listener instanceof PAGNativeAdLoadListener && !PAGNativeAds.isEmpty()) {
                    // Load time is recorded only for bid requests (non-empty adm). It is measured
                    // from before the request and tied to the first raw entry, not necessarily the
                    // delivered ad.
                    if (adSlot != null && !TextUtils.isEmpty(adSlot.getBidAdm())) {
                        long loadTime = time.bwm();
                        bwm_2.vN(materialMetaList.get(0), loadTime);
                    }
                    ((PAGNativeAdLoadListener) listener).onAdLoaded(PAGNativeAds.get(0));
                    // On success stats are logged only when fN() has content. The failure paths
                    // always log.
                    if (stats.fN() != null && !stats.fN().isEmpty()) {
                        com.bytedance.sdk.openadsdk.core.model.bwm.vN(stats);
                    }
                } else {
                    listener.onError(-4, JHX_2.vN(-4));
                    stats.vN(-4);
                    com.bytedance.sdk.openadsdk.core.model.bwm.vN(stats);
                }
            }

            private PAGNativeAd vN(Context context, com.bytedance.sdk.openadsdk.core.model.asn adPlayState, AdSlot adSlot) {
                // Type 2 picks a class by whether AK() is present. Every other type uses YT.
                if (adPlayState.bCG() != 2) {
                    return new YT(context, adPlayState, 5, adSlot);
                } else {
                    if (adPlayState.AK() != null) {
                        return new com.bytedance.sdk.openadsdk.vN.YT.vN.YT(context, adPlayState, adSlot);
                    } else {
                        return new com.bytedance.sdk.openadsdk.vN.YT.vN.bwm(context, adPlayState, adSlot);
                    }
                }
            }
        });
    }

}
