// Stand-in for the ad SDK's ad request slot: carries the bid markup (adm) of a bid request.
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    private final String bidAdm;

    public AdSlot(String bidAdm) {
        this.bidAdm = bidAdm;
    }

    public String getBidAdm() {
        return bidAdm;
    }
}
