/*
 * Gson model of a DNS JSON response that keeps only its Answer list.
 */
package guru.core.analytics.data.api.dns

import com.google.gson.annotations.SerializedName

internal data class IpResponse(
    @SerializedName("Answer") val answer: List<Answer>? = null
)
