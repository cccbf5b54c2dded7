// Stand-in for the ad SDK's ad requester. It answers from the slot's bid markup, a JSON object
// whose "ads" array holds the ad entries; no markup or bad JSON is an error.
package com.bytedance.sdk.openadsdk.core;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.core.model.Xr;
import com.bytedance.sdk.openadsdk.core.model.bwm;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class asn {
    public interface vN {
        void vN(int code, String message);

        void vN(com.bytedance.sdk.openadsdk.core.model.vN response, bwm stats);
    }

    public void vN(AdSlot slot, Xr params, int adType, vN callback) {
        String adm = slot == null ? null : slot.getBidAdm();
        if (adm == null || adm.isEmpty()) {
            callback.vN(-1, JHX_2.vN(-1));
            return;
        }
        List<com.bytedance.sdk.openadsdk.core.model.asn> ads = null;
        bwm stats = new bwm(adType);
        try {
            JSONArray entries = new JSONObject(adm).optJSONArray("ads");
            if (entries != null) {
                ads = new ArrayList<>();
                for (int i = 0; i < entries.length(); i++) {
                    JSONObject entry = entries.getJSONObject(i);
                    ads.add(new com.bytedance.sdk.openadsdk.core.model.asn(entry));
                    if (entry.has("log_extra")) {
                        stats.fN().add(entry.getString("log_extra"));
                    }
                }
            }
        } catch (JSONException e) {
            callback.vN(-2, JHX_2.vN(-2));
            return;
        }
        callback.vN(new com.bytedance.sdk.openadsdk.core.model.vN(ads), stats);
    }
}
