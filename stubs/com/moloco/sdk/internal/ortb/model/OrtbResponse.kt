// Stand-in for the SDK's OpenRTB bid response: parses seatbid[0].bid[0] of the JSON it is given.
package com.moloco.sdk.internal.ortb.model

import org.json.JSONObject

class OrtbResponse(val bid: Bid) {
    companion object {
        /** Null when the JSON is not a bid response or holds no bid. */
        fun parse(json: String): OrtbResponse? = runCatching {
            val bid = JSONObject(json).getJSONArray("seatbid").getJSONObject(0).getJSONArray("bid").getJSONObject(0)
            val adm = bid.getString("adm")
            val ext = bid.optJSONObject("ext")
            val native = runCatching { JSONObject(adm) }.getOrNull()?.let { it.optJSONObject("native") ?: it }
            OrtbResponse(
                Bid(
                    adm = adm,
                    ext = ext?.let { e -> Bid.Ext(e.optJSONObject("ad_markup")?.let { OrtbAdMarkup(it.getString("type")) }) },
                    nativeAdm = native?.toString(),
                    impressionTracker = ext?.optString("imptracker")?.takeIf { it.isNotEmpty() },
                )
            )
        }.getOrNull()
    }
}
