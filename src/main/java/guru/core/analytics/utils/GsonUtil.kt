/*
 * One shared default Gson, reachable as a field or through a getter.
 */
package guru.core.analytics.utils

import com.google.gson.Gson

object GsonUtil {
    @JvmField
    val gson: Gson = Gson()

    fun getGson(): Gson = gson
}
