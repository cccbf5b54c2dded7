/*
 * Parameter value mapped by Gson, holding an optional string, long or double under single-letter
 * keys.
 */
package guru.core.analytics.data.db.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ParamValue(
    @SerializedName("s")
    val s: String? = null,
    @SerializedName("i")
    val i: Long? = null,
    @SerializedName("d")
    val d: Double? = null,
)
