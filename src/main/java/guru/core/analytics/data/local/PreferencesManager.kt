/*
 * Keeps the analytics module's settings, counters, identifiers and session data in one
 * process-wide preferences store named by NAME. Callers get the single instance through
 * getInstance, then read or assign properties declared through bind from PreferenceHolder. The
 * foreground-duration total skips bind and uses sharedPreferencesDirectly, with an explicit Long
 * read and a synchronous commit.
 */
package guru.core.analytics.data.local

import android.content.Context

internal class PreferencesManager private constructor(context: Context) : PreferenceHolder(context, NAME) {
    companion object {
        private const val NAME = "guru_analytics"

        const val KEY_TOTAL_DURATION_FG_EVENT = "total_duration_fg_event"

        @Volatile
        private var INSTANCE: PreferencesManager? = null

        fun getInstance(context: Context): PreferencesManager {
            // Double-checked locking: the volatile read skips the lock once INSTANCE is set, and
            // the second check inside synchronized stops two threads from each building an
            // instance.
            return INSTANCE ?: synchronized(this) {
                // Holding the application context keeps the singleton from retaining the caller's
                // activity or service.
                INSTANCE ?: PreferencesManager(context.applicationContext).also { INSTANCE = it }
            }
        }
    }

    var isFirstOpen by bind<Boolean>("is_first_open") { true }

    var eventCountAll by bind<Int>("event_count_all") { 0 }
    var eventCountDeleted by bind<Int>("event_count_deleted") { 0 }
    var eventCountUploaded by bind<Int>("event_count_uploaded") { 0 }
    var uploadEventBaseUrl by bind<String>("update_event_base_url") { "" }
    var hostAddressJson by bind<String>("host_address") { "" }

    var uploadIpAddressList by bind<String>("upload_ip_address") { "" }

    /**
     * 是否使用组合DNS解析
     */
    var useCompositeDns by bind<Boolean>("use_composite_dns") { false }

    /**
     * DNS解析方式
     */
    var dnsMode by bind<Int>("dns_mode") { 0 }

    var firebaseId by bind<String>("firebase_id") { "" }
    var userId by bind<String>("user_id") { "" }
    var adjustId by bind<String>("adjust_id") { "" }
    var deviceId by bind<String>("device_id") { "" }
    var adId by bind<String>("ad_id") { "" }

    var sessionDate by bind<String>("session_date") { "" }
    var sessionCount by bind<Int>("session_count") { 0 }

    private fun getLongDirectly(key: String, defaultValue: Long = 0): Long {
        return sharedPreferencesDirectly.getLong(key, defaultValue)
    }

    private fun setLongDirectly(key: String, value: Long) {
        // commit blocks until the write finishes, unlike apply.
        sharedPreferencesDirectly.edit().putLong(key, value).commit()
    }

    // 直接读取 SharedPreferences，读取失败时返回 0
    var totalDurationFgEvent: Long get() {
        // getLong throws ClassCastException if the value under this key is not a Long, and
        // runCatching turns that into 0.
        return runCatching {
            getLongDirectly(KEY_TOTAL_DURATION_FG_EVENT, defaultValue = 0)
        }.getOrElse {
            0
        }
    }

    set(value) {
        setLongDirectly(KEY_TOTAL_DURATION_FG_EVENT, value)
    }
}
