// Stand-in for the ad SDK's ad response: the ad entries a request returned (null when the
// response had no ad list).
package com.bytedance.sdk.openadsdk.core.model;

import java.util.List;

public class AdResponse {
    private final List<MaterialMeta> ads;

    public AdResponse(List<MaterialMeta> ads) {
        this.ads = ads;
    }

    public List<MaterialMeta> getAds() {
        return ads;
    }
}
