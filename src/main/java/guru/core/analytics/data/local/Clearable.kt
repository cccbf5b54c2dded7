/*
 * Clears the cache, or one delegated property of a PreferenceHolder.
 */
package guru.core.analytics.data.local

import kotlin.reflect.KProperty

interface Clearable {
    fun clearCache()

    fun clear(thisRef: PreferenceHolder, property: KProperty<*>)
}
