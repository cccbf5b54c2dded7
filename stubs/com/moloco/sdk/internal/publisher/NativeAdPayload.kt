// Stand-in for the SDK's native payload of a bid: its native markup and impression tracker.
package com.moloco.sdk.internal.publisher

data class NativeAdPayload(val adm: String, val impressionTracker: String?)
