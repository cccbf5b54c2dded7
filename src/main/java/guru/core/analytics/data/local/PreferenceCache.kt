/*
 * A shared LRU cache holding up to 32 entries, where each value counts as one.
 */
package guru.core.analytics.data.local

import android.util.LruCache

object PreferenceCache : LruCache<String, Any>(32) {
    override fun sizeOf(key: String?, value: Any?): Int {
        return 1
    }
}
