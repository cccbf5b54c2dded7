package com.moloco.sdk.publisher

/** What the listeners are told about the ad a callback concerns. */
data class AdInfo(val adUnitId: String)

/**
 * Only the ad unit id goes in, and AdInfo has no other field.
 */
fun createAdInfo(adUnitId: String): AdInfo = AdInfo(adUnitId)
