package com.moloco.sdk.publisher

/**
 * What a native ad asks for in its OpenRTB native request: the assets by id and the event trackers.
 */
object NativeAdOrtbRequestRequirements {
    /**
     * Assets are keyed by id, and each Asset also carries its own id.
     */
    data class Requirements(val assets: Map<Int, Asset>, val eventTrackers: List<EventTracker>) {
        sealed class Asset {
            abstract val id: Int
            abstract val isRequired: Boolean

            data class Title(override val id: Int, override val isRequired: Boolean, val length: Int) : Asset()
            data class Image(override val id: Int, override val isRequired: Boolean, val type: Int) : Asset()
            data class Video(override val id: Int, override val isRequired: Boolean) : Asset()
            /**
             * type is the OpenRTB native data type code, and length its maximum text length.
             */
            data class Data(override val id: Int, override val isRequired: Boolean, val type: Int, val length: Int) : Asset()
        }

        /** An OpenRTB native event tracker: the event type and the tracking methods for it. */
        data class EventTracker(val eventType: Int, val methods: List<Int>)
    }
}
