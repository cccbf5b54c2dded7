/*
 * Receives analytics events and user-property changes and runs all of them, one at a time and in
 * order, on one background thread. Each event is converted by EventInfoStore and written to the
 * event database, a persistent event counter is bumped, and an upload request is sent through
 * forceFlowable when the event is urgent or the count hits a milestone. initialize must run before
 * start, because dispatching reads the preferences it sets up. Events delivered before start are
 * queued and replayed, oldest first, right after the session and first-open events have been
 * written.
 */
package guru.core.analytics.impl

import android.content.Context
import android.os.SystemClock

import io.reactivex.subjects.PublishSubject

import guru.core.analytics.data.db.GuruAnalyticsDatabase
import guru.core.analytics.data.local.PreferencesManager
import guru.core.analytics.data.model.AnalyticsOptions
import guru.core.analytics.data.model.EventItem
import guru.core.analytics.data.model.GuruAnalyticsAudit
import guru.core.analytics.data.store.EventInfoStore
import guru.core.analytics.handler.AnalyticsCode
import guru.core.analytics.handler.EventHandler
import guru.core.analytics.utils.Connectivity

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentLinkedDeque
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

import timber.log.Timber

object EventSink {

    /**
     * Carries the scene name of each upload request; it is hot, so subscribers only see requests
     * made after they subscribe.
     */
    private val forceTriggerSubject: PublishSubject<String> = PublishSubject.create()

    private val pendingEvents: ConcurrentLinkedDeque<PendingEvent> = ConcurrentLinkedDeque()

    private val started = AtomicBoolean(false)

    /**
     * Starts false, so the first report that the network is available counts as a change and
     * requests an upload.
     */
    internal val latestNetworkAvailable = AtomicBoolean(false)

    /**
     * One thread, so tasks run one by one in the order they were submitted; deliverEvent and start
     * rely on this to keep queued events in order.
     */
    private val deliverExecutor = Executors.newSingleThreadExecutor()

    /**
     * Used only in logSessionStart, which runs on the deliver thread.
     */
    private val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.US)

    private fun deliver(runnable: Runnable) {
        deliverExecutor.execute(runnable)
    }

    /**
     * Drains the queue first-in first-out; each event's postAt is how long it waited, measured
     * from its at field to now.
     */
    private fun dispatchPendingEvent() {
        Timber.d("EventDispatcher dispatchPendingEvent ${pendingEvents.size}!")
        if (pendingEvents.isEmpty()) return
        do {
            // The loop ends when poll returns null, so events added during the drain are also
            // dispatched.
            val data = pendingEvents.poll() ?: break
            dispatch(
                event = data.item,
                options = data.options,
                postAt = SystemClock.elapsedRealtime() - data.at
            )
        } while (true)
    }

    fun forceUpload(scene: String = "unknown") {
        forceTriggerSubject.onNext(scene)
    }

    val forceFlowable: Flowable<String>
        get() {
            // While no downstream demand is open, DROP discards upload requests instead of
            // buffering them.
            return forceTriggerSubject.toFlowable(BackpressureStrategy.DROP)
        }

    /**
     * Throws if initialize has not set preferencesManager, because increaseEventCount reads it
     * after the database write.
     */
    private fun dispatch(event: EventItem, options: AnalyticsOptions, postAt: Long = 0L) {
        EventInfoStore.deriveEvent(
            event = event,
            priority = options.priority,
            postAt = postAt
        ).also {
            GuruAnalyticsDatabase.instance.eventDao().addEvent(
                it
            )
        }
        val count = increaseEventCount()
        when {
            // Priority 0 is checked first, so an urgent event that also hits the count milestone
            // asks for only one upload.
            options.priority == 0 -> {
                EventEngine.logInfo("EMERGENCE: ${event.eventName} forceUpload")
                forceUpload("EMERGENCE")
            }
            // Every 32nd delivered event triggers an upload
            (count and 0x1f) == 31 -> {
                // The low five bits are all set at counts 31, 63, 95 and so on; count 32 gives 0
                // and does not match.
                EventEngine.logInfo("Already delivered $count events!! forceUpload")
                forceUpload("DELIVERED")
            }
        }
    }

    private lateinit var preferencesManager: PreferencesManager

    /**
     * A missing stored count is treated as 0, so the first event returns 1; the new value is saved
     * and copied into the audit totals.
     */
    private fun increaseEventCount(): Int {
        return preferencesManager.eventCountAll.let {
            val storedCount = it ?: 0
            storedCount + 1
        }.also {
            preferencesManager.eventCountAll = it
            GuruAnalyticsAudit.apply {
                total = it
                sessionTotal++
            }
        }
    }

    private fun logSdkInit(host: String) {
        // Runs on the deliver thread, so it is queued before any event submitted after initialize
        // returns.
        deliver {
            dispatch(
                event = EventItem(
                    eventName = "guru_sdk_init",
                    params = mapOf(
                        "host" to host,
                        "total_events" to GuruAnalyticsAudit.total,
                        "deleted_events" to GuruAnalyticsAudit.deleted,
                        "uploaded_events" to GuruAnalyticsAudit.uploaded
                    )
                ),
                options = AnalyticsOptions(0),
                postAt = AnchorAt.elapsedAt(AnchorAt.SDK_INIT)
            )
        }
    }

    private fun logSdkInitCompleted() {
        dispatch(
            event = EventItem(
                eventName = "guru_sdk_init_complete",
                params = mapOf(
                    "duration" to AnchorAt.diffAt(AnchorAt.SDK_INIT, AnchorAt.SDK_INIT_COMPLETED)
                )
            ),
            options = AnalyticsOptions(0),
            postAt = AnchorAt.elapsedAt(AnchorAt.SDK_INIT_COMPLETED)
        )
    }

    /**
     * Session numbers count the sessions started on the same calendar day: a new day resets the
     * number to 1, and a third start on one day gives 3.
     */
    private fun logSessionStart() {
        var sessionNumber = 1
        val currentSessionDate = preferencesManager.sessionDate ?: ""
        val newSessionDate = Date()
        // Compares yyyyMMdd strings in the default time zone; an empty stored date never matches,
        // so the first session starts at 1.
        if (currentSessionDate != dateFormat.format(newSessionDate)) {
            preferencesManager.sessionDate = dateFormat.format(newSessionDate)
        } else {
            sessionNumber = 1 + (preferencesManager.sessionCount ?: 0)
        }
        preferencesManager.sessionCount = sessionNumber
        dispatch(
            event = EventItem(
                eventName = "session_start",
                params = mapOf("session_number" to sessionNumber)
            ),
            options = AnalyticsOptions(0),
            postAt = AnchorAt.elapsedAt(AnchorAt.SESSION_START)
        )
    }

    private fun logFirstOpen() {
        // Only an explicit true fires; null or false skips the event, and the flag is cleared so
        // it fires once.
        if (preferencesManager.isFirstOpen == true) {
            dispatch(
                event = EventItem(
                    eventName = "first_open",
                ),
                options = AnalyticsOptions(0),
                postAt = AnchorAt.elapsedAt(AnchorAt.SESSION_START)
            )
            preferencesManager.isFirstOpen = false
            EventHandler.INSTANCE.notifyEventHandler(AnalyticsCode.EVENT_FIRST_OPEN)
        }
    }

    fun start() {
        deliver {
            // Only the first call runs the startup sequence; later calls do nothing.
            if (started.compareAndSet(false, true)) {
                Timber.d("EventDispatcher started!")
                logSessionStart()
                logFirstOpen()
                logSdkInitCompleted()
                // Runs after started is set; tasks queued later dispatch directly, and earlier
                // ones are already in the queue, so order is kept.
                dispatchPendingEvent()
                GuruAnalyticsAudit.eventDispatcherStarted = true
            }
        }
    }

    fun deliverProperty(name: String, value: String) {
        deliver {
            EventInfoStore.setUserProperty(
                name = name,
                value = value
            )
        }
    }

    fun removeProperties(keys: Set<String>) {
        deliver {
            EventInfoStore.removeUserProperties(keys)
        }
    }

    fun deliverEvent(item: EventItem, options: AnalyticsOptions) {
        deliver {
            // Checked on the deliver thread, so it agrees with the order in which start's task
            // ran.
            if (started.get()) {
                Timber.d("EventDispatcher deliverEvent!")
                dispatch(
                    event = item,
                    options = options,
                    postAt = 0L
                )
            } else {
                Timber.d("EventDispatcher deliverEvent pending!")
                pendingEvents.offer(PendingEvent(item, options))
            }
        }
    }

    private lateinit var connectivity: Connectivity

    /**
     * Sets the lateinit fields used by dispatch; call it before start.
     */
    fun initialize(context: Context, host: String) {
        PreferencesManager.getInstance(context).also {
            preferencesManager = it
        }

        Connectivity.of(context).also {
            connectivity = it
        }

        logSdkInit(host)

        connectivity.networkAvailableFlowable.subscribe { isAvailable ->
            val wasAvailable = latestNetworkAvailable.getAndSet(isAvailable)
            // Any change, losing the network included, requests an upload; repeated equal reports
            // do nothing.
            if (wasAvailable != isAvailable) {
                Timber.d("Network available: ${isAvailable}")
                forceUpload("NETWORK_AVAILABLE")
            }
        }
    }

    override fun toString(): String {
        return "EventSink"
    }

    override fun equals(other: Any?): Boolean {
        // Any EventSink counts as equal, so equality depends only on type.
        return other is EventSink
    }

    override fun hashCode(): Int {
        return 840179513
    }

}
