/*
 * One record of a JSON DNS answer, filled by Gson; every field is optional, and the TTL key is
 * matched in upper case.
 */
package guru.core.analytics.data.api.dns

import com.google.gson.annotations.SerializedName

data class Answer(
    @SerializedName("name")
    val name: String? = null, //www.google.com.
    @SerializedName("type")
    val type: Int? = null, //1
    @SerializedName("TTL")
    val ttl: Int? = null, //210
    @SerializedName("data")
    val data: String? = null,
)
