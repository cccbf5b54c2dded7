/*
 * Carries a fixed copy of the audit state in a form Gson can serialize, with each field's JSON key
 * pinned by its annotation rather than its property name.
 */
package guru.core.analytics.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Keep stops code shrinking from renaming or removing the class; because every parameter has a
 * default, Kotlin also emits a no-argument constructor, so Gson deserialization leaves any absent
 * key at these defaults.
 */
@Keep
data class GuruAnalyticsAuditSnapshot(
    @SerializedName("initialized") val initialized: Boolean = false,
    @SerializedName("engineInitialized") val engineInitialized: Boolean = false,
    @SerializedName("useCronet") val useCronet: Boolean = false,
    @SerializedName("eventDispatcherStarted") val eventDispatcherStarted: Boolean = false,
    @SerializedName("fgHelperInitialized") val fgHelperInitialized: Boolean = false,
    @SerializedName("connectionState") val connectionState: Boolean = false,
    @SerializedName("total") val total: Int = 0,
    @SerializedName("deleted") val deleted: Int = 0,
    @SerializedName("uploaded") val uploaded: Int = 0,
    @SerializedName("sessionUploaded") val sessionUploaded: Int = 0,
    @SerializedName("sessionDeleted") val sessionDeleted: Int = 0,
    @SerializedName("sessionTotal") val sessionTotal: Int = 0,
    @SerializedName("uploadReady") val uploadReady: Boolean = false,
    @SerializedName("dnsMode") val dnsMode: Int = 0,
    @SerializedName("serverIp") var serverIp: String = ""
)
