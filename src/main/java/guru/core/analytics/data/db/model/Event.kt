/*
 * Event payload mapped by Gson, with JSON keys fixed by SerializedName and the class kept by Keep,
 * so shrinking does not break the key mapping.
 */
package guru.core.analytics.data.db.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Event(
    @SerializedName("timestamp")
    val timestamp: Long,
    @SerializedName("event")
    val event: String,
    @SerializedName("info")
    val info: Map<String, String>?,
    @SerializedName("param")
    val param: Map<String, Any>?,
    @SerializedName("properties")
    val properties: Map<String, String>?,
    @SerializedName("eventId")
    val eventId: String,
)
