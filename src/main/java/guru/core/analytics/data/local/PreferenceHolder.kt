/*
 * Gives typed access to one private SharedPreferences file, with a process-wide memory cache in
 * front. Reads check the cache first and fall back to the file. Writes update the cache at once
 * and then persist on one background thread, so a read just after a write already sees the new
 * value.
 */
package guru.core.analytics.data.local

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import android.util.LruCache
import io.reactivex.schedulers.Schedulers
import io.reactivex.Scheduler
import io.reactivex.Single
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KClass
import timber.log.Timber

abstract class PreferenceHolder(val context: Context, val name: String) {

    val preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    // Cached value wins; otherwise the value is read from the preference file.
    inline operator fun <reified T : Any> get(key: String, defaultValue: T? = null): T? {
        // Any failure, including a type mismatch while reading the file, is swallowed and leaves
        // defaultValue as the result.
        var result = defaultValue
        val cache = CACHE[key]
        try {
            // A null or differently typed cache entry fails isInstance; for example, an Int cached
            // under a key read as String falls through to the file.
            result = if (T::class.isInstance(cache)) {
                cache as T?
            } else preferences.getFromPreference(T::class, defaultValue, key) as T?
        } catch (t: Throwable) {
        }

        return result
    }

    val sharedPreferences: Single<SharedPreferences>
        get() = Single.just(preferences)

    val sharedPreferencesDirectly: SharedPreferences
        get() = preferences

    fun removeValue(key: String) {
        CACHE.remove(key)

        sharedPreferences.observeOn(SCHEDULER)
            .subscribe({ preferences -> preferences.edit().remove(key).commit() }, { e -> Timber.e(e, "removeValue error!") })
    }

    inline operator fun <reified T> set(key: String, value: T?
    ): Unit = CACHE.let {
        if (value != null) {

            CACHE.put(key, value)
        } else {
            CACHE.remove(key)
        }

        val kType = T::class

        sharedPreferences.observeOn(SCHEDULER)
            .subscribe({ preferences ->
                if (value == null) {
                    // Removal goes through removeValue, which queues a second task that persists
                    // with commit rather than apply.
                    removeValue(key)
                } else {
                    preferences.edit().apply {
                        putValue(kType, value, key)
                    }.apply()
                }
                return@subscribe
            }, { e ->
                e.printStackTrace()
                Log.d("Preference", "====> xyz saveNewValue error!", e)
            })


    }

    protected inline fun <reified T: Any> bind(key: String, default: T): ReadWriteProperty<PreferenceHolder, T?> = bind(T::class, key) { default }

    protected inline fun <reified T: Any> bind(key: String, noinline default: () -> T): ReadWriteProperty<PreferenceHolder, T?> = bind(T::class, key, default)

    protected fun <T: Any> bind(clazz: KClass<T>, key: String, default: () -> T): ReadWriteProperty<PreferenceHolder, T?>
            = PreferenceFieldDelegate(clazz, key, default)

    companion object {

        // Core size 0, max 1 and an unbounded queue allow at most one worker, so queued writes run
        // in submission order; the thread ends after 60 seconds idle.
        @JvmStatic
        val EXECUTOR = ThreadPoolExecutor(0, 1,
                60L, TimeUnit.SECONDS,
                LinkedBlockingQueue<Runnable>())

        @JvmStatic
        val SCHEDULER: Scheduler = Schedulers.from(EXECUTOR)

        // Shared by every holder and keyed by key alone, so equal keys in different files use the
        // same entry.
        @JvmStatic
        val CACHE: LruCache<String, Any> = PreferenceCache
    }
}
