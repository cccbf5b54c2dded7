// Stand-in for the ad SDK's ad response: the ad entries a request returned (null when the
// response had no ad list).
package com.bytedance.sdk.openadsdk.core.model;

import java.util.List;

public class vN {
    private final List<asn> ads;

    public vN(List<asn> ads) {
        this.ads = ads;
    }

    public List<asn> bwm() {
        return ads;
    }
}
