/*
 * Supplies timestamps; after initServerTime stores an offset, eventAt uses elapsed realtime plus
 * that offset, so device clock changes no longer shift event times.
 */
package guru.core.analytics.utils

import android.os.SystemClock
import java.util.Date

internal object DateTimeUtils {

    private var timeDifference: Long = 0

    fun now(): Date {
        return Date(System.currentTimeMillis())
    }

    fun eventAt() : Long {
        return if (timeDifference > 0) {
            SystemClock.elapsedRealtime() + timeDifference
        } else {
            System.currentTimeMillis()
        }
    }

    fun initServerTime(serverTime: Long) : Long {
        // E.g. server time 1,000,000 at elapsed 200,000 gives offset 800,000; 5,000 ms later
        // eventAt returns 1,005,000.
        timeDifference = serverTime - SystemClock.elapsedRealtime()
        return serverTime
    }

    const val DAYS_IN_MILLIS = 24 * 60 * 60 * 1000
}
