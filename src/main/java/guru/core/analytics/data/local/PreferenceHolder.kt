package guru.core.analytics.data.local

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import android.util.LruCache
import c9.a_2
import io.reactivex.t_2
import io.reactivex.u_2
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlin.properties.d_2
import kotlin.reflect.KClass

abstract class PreferenceHolder(val context: Context, val name: String) {

    val preferences = context.getSharedPreferences(name, 0)

    // Cached value wins; otherwise the value is read from the preference file.
    inline operator fun <reified T> get(key: String, defaultValue: T? = null): T? {
        var result = defaultValue
        val cache = CACHE[key]
        try {
            // A missing cache entry fails isInstance, as does one of another type, so the value is
            // read from the file instead.
            result = if (T::class.isInstance(cache)) {
                cache as T?
            } else getFromPreference(preferences, T::class, defaultValue, key) as T?
        } catch (t: Throwable) {
        }

        // Any read failure is swallowed and yields defaultValue.
        return result
    }

    val sharedPreferences: u_2<SharedPreferences>
        get() = u_2.j(preferences)

    val sharedPreferencesDirectly: SharedPreferences
        get() = preferences!!

    fun removeValue(key: String) {
        CACHE.remove(key)

        // commit blocks, so it runs on the single writer thread rather than the caller's.
        sharedPreferences.l(SCHEDULER)
            .o({ preferences -> preferences.edit().remove(key).commit() }, { e -> timber.log.a_2.b(e, "removeValue error!") })
    }

    inline operator fun <reified T> set(key: String, value: T?
    ): Unit = CACHE.let {
        if (value != null) {

            // The cache is updated on the calling thread before the disk write is queued, so a
            // following get sees the new value at once.
            CACHE.put(key, value)
        } else {
            CACHE.remove(key)
        }

        val kType = T::class

        sharedPreferences.l(SCHEDULER)
            .o({ preferences ->
                if (value == null) {
                    // A null value queues a further removal task on the same scheduler, which
                    // clears the cache entry again.
                    removeValue(key)
                } else {
                    preferences.edit().apply {
                        putValue(this, kType, value, key)
                    }.apply()
                }
                return@o
            }, { e ->
                e.printStackTrace()
                Log.d("Preference", "====> xyz saveNewValue error!", e)
            })


    }

    protected inline fun <reified T: Any> bind(key: String, default: T): d_2<PreferenceHolder, T> = bind(T::class, key) { default }

    protected inline fun <reified T: Any> bind(key: String, default: () -> T): d_2<PreferenceHolder, T> = bind(T::class, key, default)

    protected fun <T: Any> bind(clazz: KClass<T>, key: String, default: () -> T): d_2<PreferenceHolder, T>
            = PreferenceFieldDelegate(clazz, key, default)

    companion object {

        // Core size 0, max 1 and an unbounded queue give at most one worker thread, so queued
        // preference writes run one at a time in submission order; the idle thread exits after 60
        // seconds.
        @JvmStatic
        val EXECUTOR = ThreadPoolExecutor(0, 1,
                60L, TimeUnit.SECONDS,
                LinkedBlockingQueue<Runnable>())

        @JvmStatic
        val SCHEDULER: t_2 = a_2.b(EXECUTOR)

        @JvmStatic
        val CACHE: LruCache<String, Any> = PreferenceCache
    }
}
