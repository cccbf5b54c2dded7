/*
 * Reads and writes SharedPreferences entries by switching on the KClass simple name. Only String,
 * Int, Long, Float and Boolean are handled. Any other type throws Error on both the read path and
 * the write path.
 */
package guru.core.analytics.data.local

import android.content.SharedPreferences
import kotlin.reflect.KClass

private fun <T : Any> getDefault(
    kc: KClass<T>
): T? {
    return when (kc.simpleName) {
        "Int" -> -1
        "Long" -> -1L
        "Float" -> -1f
        "Boolean" -> false
        else -> null
    } as T?
}

fun <T : Any> SharedPreferences.getFromPreference(
    clazz: KClass<T>,
    defaultValue: T?,
    key: String
): T {

    return when (clazz.simpleName) {
        "String" -> {
            // A null defaultValue falls back to "", -1, -1L, -1f or false, so a missing key
            // returns that value instead of failing.
            getString(key, (defaultValue ?: "") as String)
        }
        "Int" -> {
            getInt(key, (defaultValue ?: -1) as Int)
        }
        "Long" -> {
            getLong(key, (defaultValue ?: -1L) as Long)
        }
        "Float" -> {
            getFloat(key, (defaultValue ?: -1f) as Float)
        }
        "Boolean" -> {
            getBoolean(key, (defaultValue ?: false) as Boolean)
        }
        else -> throw Error("Not found type!")
    } as T
}

fun SharedPreferences.Editor.putValue(
    clazz: KClass<*>,
    value: Any,
    key: String
) {
    // value must really be of clazz's type, or the cast throws ClassCastException; this only
    // stages the write, and the caller must still apply or commit the editor.
    when (clazz.simpleName) {
        "String" -> {
            this.putString(key, value as String)
        }
        "Int" -> {
            putInt(key, value as Int)
        }
        "Long" -> {
            putLong(key, value as Long)
        }
        "Float" -> {
            putFloat(key, value as Float)
        }
        "Boolean" -> {
            putBoolean(key, value as Boolean)
        }
        else -> throw Error("Not found type!")
    }
}
