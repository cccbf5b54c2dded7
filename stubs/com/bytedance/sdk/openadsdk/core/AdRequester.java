// Stand-in for the ad SDK's ad requester. It answers from the slot's bid markup, a JSON object
// whose "ads" array holds the ad entries; no markup or bad JSON is an error.
package com.bytedance.sdk.openadsdk.core;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.core.model.AdResponse;
import com.bytedance.sdk.openadsdk.core.model.LoadStats;
import com.bytedance.sdk.openadsdk.core.model.MaterialMeta;
import com.bytedance.sdk.openadsdk.core.model.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AdRequester {
    public interface Callback {
        void onError(int code, String message);

        void onSuccess(AdResponse response, LoadStats stats);
    }

    public void requestAds(AdSlot slot, RequestParams params, int adType, Callback callback) {
        String adm = slot == null ? null : slot.getBidAdm();
        if (adm == null || adm.isEmpty()) {
            callback.onError(-1, ErrorCodes.getMessage(-1));
            return;
        }
        List<MaterialMeta> ads = null;
        LoadStats stats = new LoadStats(adType);
        try {
            JSONArray entries = new JSONObject(adm).optJSONArray("ads");
            if (entries != null) {
                ads = new ArrayList<>();
                for (int i = 0; i < entries.length(); i++) {
                    JSONObject entry = entries.getJSONObject(i);
                    ads.add(new MaterialMeta(entry));
                    if (entry.has("log_extra")) {
                        stats.fN().add(entry.getString("log_extra"));
                    }
                }
            }
        } catch (JSONException e) {
            callback.onError(-2, ErrorCodes.getMessage(-2));
            return;
        }
        callback.onSuccess(new AdResponse(ads), stats);
    }
}
