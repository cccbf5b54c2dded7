/*
 * Builds fixed native-ad asset sets as three lazily created requirement bundles: a minimal set,
 * one with a main image and one with a video. Each bundle pairs a map of assets keyed by id with
 * one shared event-tracker list. Small factory functions each create one asset with a fixed id and
 * fixed constructor values, and take an isRequired flag whose default differs per asset.
 */
package com.moloco.sdk.internal.publisher.nativead

import com.moloco.sdk.publisher.NativeAdOrtbRequestRequirements

/**
 * Created on first use; the same list is passed to all three bundles.
 */
private val defaultEventTrackers: List<NativeAdOrtbRequestRequirements.Requirements.EventTracker> by lazy {
    listOf(NativeAdOrtbRequestRequirements.Requirements.EventTracker(1, listOf(1)))
}
/**
 * Built on first access. associateBy fills a LinkedHashMap, so list order is kept, and because the
 * ids 4, 5, 8, 0, 6 and 7 all differ, all six assets remain; two assets sharing one id would leave
 * only the later one.
 */
internal val minimalRequirements: NativeAdOrtbRequestRequirements.Requirements by lazy {
    val assets = listOf(
        createTitleAsset(),
        createPriceDataAsset(),
        createDescriptionDataAsset(),
        createIconImageAsset(),
        createSponsoredDataAsset(),
        createRatingDataAsset()
    ).associateBy { it.id }
    NativeAdOrtbRequestRequirements.Requirements(assets, defaultEventTrackers)
}
/**
 * The minimal assets plus the main image with id 1, giving seven entries.
 */
internal val imageRequirements: NativeAdOrtbRequestRequirements.Requirements by lazy {
    val assets = listOf(
        createTitleAsset(),
        createPriceDataAsset(),
        createDescriptionDataAsset(),
        createIconImageAsset(),
        createMainImageAsset(),
        createSponsoredDataAsset(),
        createRatingDataAsset()
    ).associateBy { it.id }
    NativeAdOrtbRequestRequirements.Requirements(assets, defaultEventTrackers)
}
/**
 * The minimal assets plus the video with id 3, so no preset holds both main image and video.
 */
internal val videoRequirements: NativeAdOrtbRequestRequirements.Requirements by lazy {
    val assets = listOf(
        createTitleAsset(),
        createPriceDataAsset(),
        createDescriptionDataAsset(),
        createIconImageAsset(),
        createVideoAsset(),
        createSponsoredDataAsset(),
        createRatingDataAsset()
    ).associateBy { it.id }
    NativeAdOrtbRequestRequirements.Requirements(assets, defaultEventTrackers)
}
/**
 * By default title, icon, main image, video and description are required, while rating, price and
 * sponsored are optional.
 */
internal fun createTitleAsset(isRequired: Boolean = true): NativeAdOrtbRequestRequirements.Requirements.Asset.Title =
    NativeAdOrtbRequestRequirements.Requirements.Asset.Title(4, isRequired, 70)
internal fun createIconImageAsset(isRequired: Boolean = true): NativeAdOrtbRequestRequirements.Requirements.Asset.Image =
    NativeAdOrtbRequestRequirements.Requirements.Asset.Image(0, isRequired, 1)
internal fun createMainImageAsset(isRequired: Boolean = true): NativeAdOrtbRequestRequirements.Requirements.Asset.Image =
    NativeAdOrtbRequestRequirements.Requirements.Asset.Image(1, isRequired, 3)
internal fun createVideoAsset(isRequired: Boolean = true): NativeAdOrtbRequestRequirements.Requirements.Asset.Video =
    NativeAdOrtbRequestRequirements.Requirements.Asset.Video(3, isRequired)
internal fun createRatingDataAsset(isRequired: Boolean = false): NativeAdOrtbRequestRequirements.Requirements.Asset.Data =
    NativeAdOrtbRequestRequirements.Requirements.Asset.Data(7, isRequired, 3, 5)
internal fun createPriceDataAsset(isRequired: Boolean = false): NativeAdOrtbRequestRequirements.Requirements.Asset.Data =
    NativeAdOrtbRequestRequirements.Requirements.Asset.Data(5, isRequired, 1, 25)
internal fun createDescriptionDataAsset(isRequired: Boolean = true): NativeAdOrtbRequestRequirements.Requirements.Asset.Data =
    NativeAdOrtbRequestRequirements.Requirements.Asset.Data(8, isRequired, 12, 100)
internal fun createSponsoredDataAsset(isRequired: Boolean = false): NativeAdOrtbRequestRequirements.Requirements.Asset.Data =
    NativeAdOrtbRequestRequirements.Requirements.Asset.Data(6, isRequired, 2, 150)
