/*
 * Binds a nullable property of a PreferenceHolder to one preferences key, with
 * PreferenceHolder.CACHE in front. Reads try the cache first, then the preferences, and yield
 * default() when the key is absent or the lookup throws. Writes update the cache at once and are
 * saved later on PreferenceHolder.SCHEDULER, so reads see a new value before it is stored. Writing
 * null removes the key.
 */
package guru.core.analytics.data.local

import android.content.SharedPreferences
import android.util.Log
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KClass
import kotlin.reflect.KProperty
import timber.log.Timber

class PreferenceFieldDelegate<T : Any>(
    private val clazz: KClass<T>,
    private val key: String,
    private val default: () -> T
) : ReadWriteProperty<PreferenceHolder, T?>, Clearable {
    private inner class Result<out R>(val value: R?)

    @Suppress("UNCHECKED_CAST")
    private fun readValue(thisRef: PreferenceHolder, property: KProperty<*>): T? {
        /**
         * The returns inside this inline block leave readValue directly, so default() only
         * replaces a lookup that throws.
         */
        return runCatching {
            val value = PreferenceHolder.CACHE[key]
            // A cached entry of another type is skipped, and the preferences are read instead.
            if (value != null && clazz.isInstance(value)) {
                return value as T
            }
            return getValue(thisRef.sharedPreferencesDirectly, property).value as T
        }.getOrDefault(default())
    }

    /**
     * Holds the last value read or written through this delegate; clearCache resets only this
     * field.
     */
    var field: T? = null
    override fun clearCache() {
        field = null
    }

    override fun clear(thisRef: PreferenceHolder, property: KProperty<*>) {
        setValue(thisRef, property, null)
    }

    @Suppress("UNCHECKED_CAST")
    override operator fun getValue(thisRef: PreferenceHolder, property: KProperty<*>): T? {
        field = readValue(thisRef, property)
        return field
    }

    override fun setValue(thisRef: PreferenceHolder, property: KProperty<*>, value: T?) {
        field = value
        saveNewValue(thisRef, property, value)
    }

    private fun saveNewValue(thisRef: PreferenceHolder, property: KProperty<*>, value: T?) {
        value?.also {
            PreferenceHolder.CACHE.put(key, it)
        } ?: run {
            PreferenceHolder.CACHE.remove(key)
        }

        // Saving waits for sharedPreferences to emit, and any failure is only logged, leaving the
        // cache entry set above in place.
        thisRef.sharedPreferences.observeOn(PreferenceHolder.SCHEDULER).subscribe({ prefs ->
            if (value == null) {
                removeValue(thisRef)
            } else {
                val edit = prefs.edit()
                edit.putValue(clazz, value, key)
                edit.apply()
            }
        }, {
            it.printStackTrace()
            Log.d("Preference", "====> jdx saveNewValue error!", it)
        })
    }

    /**
     * Clears the cache entry right away and commits the removal on PreferenceHolder.SCHEDULER.
     */
    public fun removeValue(holder: PreferenceHolder) {
        PreferenceHolder.CACHE.remove(key)
        holder.sharedPreferences
            .observeOn(PreferenceHolder.SCHEDULER)
            .subscribe({ it.edit().remove(key).commit() }, { Timber.e(it, "removeValue error!") })
    }

    /**
     * Reads the stored value, falling back to the default when the key is absent.
     */
    private fun getValue(preferences: SharedPreferences, property: KProperty<*>): Result<*> {
        return Result(
            if (preferences.contains(key)) preferences.getFromPreference(clazz, default(), key) else default()
        )
    }
}
