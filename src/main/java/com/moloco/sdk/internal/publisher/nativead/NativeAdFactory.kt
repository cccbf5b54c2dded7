/*
 * Builds mediation native ads in three variants, each a MediationNativeAd that differs only in the
 * requirements value passed in. Each create method forwards its nine arguments unchanged and adds
 * one of three shared requirements values. It also builds a fresh AdCreateLoadTimeoutManager whose
 * format is looked up from those same requirements through adFormatFor, so the format and the
 * requirements stay in step. The timeout duration is MediationNativeAd.TIMEOUT in every case; only
 * the format differs.
 */
package com.moloco.sdk.internal.publisher.nativead

import android.content.Context
import com.moloco.sdk.internal.ViewLifecycleOwnerSingleton
import com.moloco.sdk.internal.publisher.AdCreateLoadTimeoutManager
import com.moloco.sdk.internal.services.AppLifecycleTracker
import com.moloco.sdk.internal.services.AudioService
import com.moloco.sdk.publisher.AdFormatType
import com.moloco.sdk.publisher.NativeAdForMediation
import com.moloco.sdk.publisher.NativeAdOrtbRequestRequirements.Requirements
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ExternalLinkHandler
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ViewVisibilityTracker
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.CustomUserEventBuilder
import com.moloco.sdk.xenoss.sdkdevkit.android.persistenttransport.PersistentHttpRequest

internal object NativeAdFactory {

    /**
     * Each of the three entries pairs a requirements value used by the create methods below with
     * the ad format reported to the timeout manager.
     */
    private val formatsByRequirements: Map<Requirements, AdFormatType> = mapOf(
        minimalRequirements to AdFormatType.NATIVE_SMALL_IMAGE,
        imageRequirements to AdFormatType.NATIVE_MEDIUM_IMAGE,
        videoRequirements to AdFormatType.NATIVE_MEDIUM_VIDEO
    )

    /**
     * Falls back to NATIVE_MEDIUM_IMAGE for any requirements that match no key, so it never
     * returns null. For example, imageRequirements gives NATIVE_MEDIUM_IMAGE whether or not the
     * lookup hits, while videoRequirements gives NATIVE_MEDIUM_VIDEO only through its map entry.
     */
    internal fun adFormatFor(requirements: Requirements): AdFormatType =
        formatsByRequirements[requirements] ?: AdFormatType.NATIVE_MEDIUM_IMAGE

    /**
     * Passes imageRequirements, so adFormatFor yields NATIVE_MEDIUM_IMAGE for the timeout manager.
     * Each call makes a new timeout manager rather than sharing one across ads.
     */
    fun createMediumImageAd(
        context: Context,
        appLifecycleTrackerService: AppLifecycleTracker,
        customUserEventBuilderService: CustomUserEventBuilder,
        audioService: AudioService,
        adUnitId: String,
        viewVisibilityTracker: ViewVisibilityTracker,
        externalLinkHandler: ExternalLinkHandler,
        persistentHttpRequest: PersistentHttpRequest,
        viewLifecycleOwnerSingleton: ViewLifecycleOwnerSingleton
    ): NativeAdForMediation = MediationNativeAd(
        context,
        appLifecycleTrackerService,
        customUserEventBuilderService,
        audioService,
        adUnitId,
        viewVisibilityTracker,
        externalLinkHandler,
        persistentHttpRequest,
        imageRequirements,
        AdCreateLoadTimeoutManager(adFormatFor(imageRequirements), MediationNativeAd.TIMEOUT),
        viewLifecycleOwnerSingleton
    )

    /**
     * The video requirements map to NATIVE_MEDIUM_VIDEO for the timeout manager. The timeout value
     * itself comes from MediationNativeAd.TIMEOUT for every format.
     */
    fun createMediumVideoAd(
        context: Context,
        appLifecycleTrackerService: AppLifecycleTracker,
        customUserEventBuilderService: CustomUserEventBuilder,
        audioService: AudioService,
        adUnitId: String,
        viewVisibilityTracker: ViewVisibilityTracker,
        externalLinkHandler: ExternalLinkHandler,
        persistentHttpRequest: PersistentHttpRequest,
        viewLifecycleOwnerSingleton: ViewLifecycleOwnerSingleton
    ): NativeAdForMediation = MediationNativeAd(
        context,
        appLifecycleTrackerService,
        customUserEventBuilderService,
        audioService,
        adUnitId,
        viewVisibilityTracker,
        externalLinkHandler,
        persistentHttpRequest,
        videoRequirements,
        AdCreateLoadTimeoutManager(adFormatFor(videoRequirements), MediationNativeAd.TIMEOUT),
        viewLifecycleOwnerSingleton
    )

    /**
     * Uses minimalRequirements, which adFormatFor maps to NATIVE_SMALL_IMAGE. Arguments are
     * forwarded in the same order as in the other two methods, with the requirements and the
     * timeout manager inserted just before viewLifecycleOwnerSingleton.
     */
    fun createSmallImageAd(
        context: Context,
        appLifecycleTrackerService: AppLifecycleTracker,
        customUserEventBuilderService: CustomUserEventBuilder,
        audioService: AudioService,
        adUnitId: String,
        viewVisibilityTracker: ViewVisibilityTracker,
        externalLinkHandler: ExternalLinkHandler,
        persistentHttpRequest: PersistentHttpRequest,
        viewLifecycleOwnerSingleton: ViewLifecycleOwnerSingleton
    ): NativeAdForMediation = MediationNativeAd(
        context,
        appLifecycleTrackerService,
        customUserEventBuilderService,
        audioService,
        adUnitId,
        viewVisibilityTracker,
        externalLinkHandler,
        persistentHttpRequest,
        minimalRequirements,
        AdCreateLoadTimeoutManager(adFormatFor(minimalRequirements), MediationNativeAd.TIMEOUT),
        viewLifecycleOwnerSingleton
    )
}
