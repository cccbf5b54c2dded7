/*
 * Describes one analytics event as a record with a required name plus an optional category, item
 * name, numeric value and free-form parameter map, each written under a snake_case JSON key by
 * Gson.
 */
package guru.core.analytics.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class EventItem(
    @SerializedName("event_name") val eventName: String,
    @SerializedName("item_category") val itemCategory: String? = null,
    @SerializedName("item_name") val itemName: String? = null,
    @SerializedName("value") val value: Number? = null,
    @SerializedName("params") val params: Map<String, Any>? = null
)
