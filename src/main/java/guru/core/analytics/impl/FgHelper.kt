/*
 * Measures how long the app stays active and reports it as guru_engagement events. start resets
 * the activity window and starts a five-second ticker on a shared single-thread scheduler. Each
 * tick saves the running time to preferences, or, once sixty seconds have passed, logs the time
 * and opens a new window. stop logs what is left and cancels the ticker. On the first start, time
 * saved by an earlier run is combined with the time since construction and logged.
 */
package guru.core.analytics.impl

import android.content.Context
import android.os.SystemClock

import io.reactivex.schedulers.Schedulers

import guru.core.analytics.GuruAnalytics
import guru.core.analytics.data.local.PreferencesManager
import guru.core.analytics.data.model.AnalyticsOptions
import guru.core.analytics.data.model.GuruAnalyticsAudit
import guru.core.analytics.handler.AnalyticsCode
import guru.core.analytics.handler.EventHandler

import io.reactivex.disposables.Disposable

import io.reactivex.Flowable

import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

import kotlin.math.max

import timber.log.Timber

/**
 * User engagement 统计
 */
class FgHelper(context: Context) {

    companion object {

        private const val FG_RECORD_INTERVAL_SECOND = 5L // 记录间隔 s

        private const val FG_REPORT_INTERVAL_MILLIS = 60_000L // 上报间隔 ms.

        /**
         * Shared by all instances, so ticks from every FgHelper run one at a time.
         */
        private val scheduler = Schedulers.from(Executors.newSingleThreadExecutor())
    }

    private var disposable: Disposable? = null

    /**
     * Set at construction, so the first ensureInitialized measures from when this object was
     * created.
     */
    private var latestActiveAt = AtomicLong(SystemClock.elapsedRealtime())

    private val initialized = AtomicBoolean(false)

    internal fun ensureInitialized() {
        // Runs only once per instance.
        if (initialized.compareAndSet(false, true)) {
            val current = SystemClock.elapsedRealtime()

            // 进程 ANR/KILL，active 状态无法下一条消息，如果发生在前台，
            // 则定义为有一个时间段的时长事件。这个时间段为：[latestActive, currentActive]
            val elapsedTime = max(1L, current - latestActiveAt.getAndSet(current))

            // 加上上次的前台事件时间，action.
            val duration = preferencesManager.totalDurationFgEvent + elapsedTime

            preferencesManager.totalDurationFgEvent = 0

            if (duration > 0) {
                logUserEngagement(duration)
            }
        }
    }

    private val preferencesManager: PreferencesManager by lazy {
        PreferencesManager.getInstance(context)
    }

    private fun userActive() {
        ensureInitialized()
        // record latest timestamp.
        latestActiveAt.set(SystemClock.elapsedRealtime())
        // disposable
        disposable?.dispose()
        disposable = Flowable.interval(FG_RECORD_INTERVAL_SECOND, FG_RECORD_INTERVAL_SECOND,
            TimeUnit.SECONDS).onBackpressureDrop()
            .observeOn(scheduler).subscribe({
                    refresh()
                }, {
                    Timber.tag("FgHelper").e(it)
                })
        // audit
        GuruAnalyticsAudit.fgHelperInitialized = true
    }

    private fun userInactive() {
        // Must run before the ticker is cleared, since userEngagement returns early once isActive
        // is false.
        userEngagement(SystemClock.elapsedRealtime())
        disposable?.dispose()
        disposable = null
    }

    private fun isActive() = disposable != null

    // 定时刷新数据(间隔默认：[FG_RECORD_INTERVAL_SECOND] = 5s)
    private fun refresh() {
        val current = SystemClock.elapsedRealtime()
        val duration = current - latestActiveAt.get()
        Timber.tag("FgHelper").d("refresh: ${duration}")
        if (duration < FG_REPORT_INTERVAL_MILLIS) {
            // Overwrites rather than adds, saving the time since the window began so
            // ensureInitialized can report it after a restart.
            preferencesManager.totalDurationFgEvent = duration
        } else {
            // Example: a tick at 60000 ms or more logs the window and moves latestActiveAt to now.
            this.userEngagement(current)
        }
    }

    private fun userEngagement(current: Long) {
        if (!isActive()) {
            Timber.tag("FgHelper").w("inactive fg helper")
            return
        }

        // Swapping in the current time starts the next window where this one ends.
        val previous = latestActiveAt.getAndSet(current) // 获取前一个时间
        // A window of zero or negative length is neither logged nor cleared.
        if (current > previous) {
            val duration = current - previous
            logUserEngagement(duration)
            preferencesManager.totalDurationFgEvent = 0
        }
    }

    private fun logUserEngagement(duration: Long) {
        Timber.tag("FgHelper").w("[GURU ENGAGEMENT] duration: ${duration}")
        val extras = mapOf<String, Any>("duration" to duration)
        GuruAnalytics.INSTANCE.logEvent(
            event = "guru_engagement",
            params = extras,
            options = AnalyticsOptions(0)
        )
        EventHandler.INSTANCE.notifyEventHandler(AnalyticsCode.EVENT_FG, extras)
    }

    fun start() {
        userActive()
    }

    fun stop() {
        userInactive()
    }
}
