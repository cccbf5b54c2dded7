/*
 * Uploads stored analytics events in batches and reports the session start. start() runs once: it
 * purges expired events, sends a session_active event directly (or queues a WorkManager job when
 * offline), and after an optional delay starts a poll. The poll combines a periodic timer with
 * EventSink's force signal. On each tick where upload is enabled and the network is up, it loads
 * and marks up to 256 events, splits them into batches of batchLimit, uploads each batch and
 * deletes the uploaded rows. Database work runs on the single-thread dbScheduler and upload steps
 * on the single-thread scheduler. Counters are persisted in PreferencesManager, mirrored into
 * GuruAnalyticsAudit, and outcomes are reported as AnalyticsCode notifications.
 */
package guru.core.analytics.impl

import android.content.Context
import android.os.SystemClock
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import guru.core.analytics.GuruAnalytics
import guru.core.analytics.data.api.GuruRepository
import guru.core.analytics.data.db.GuruAnalyticsDatabase
import guru.core.analytics.data.db.model.EventEntity
import guru.core.analytics.data.db.model.EventStatistic
import guru.core.analytics.data.local.PreferencesManager
import guru.core.analytics.data.model.EventItem
import guru.core.analytics.data.model.GuruAnalyticsAudit
import guru.core.analytics.data.store.EventInfoStore
import guru.core.analytics.handler.AnalyticsCode
import guru.core.analytics.handler.EventHandler
import guru.core.analytics.log.PersistentTree
import guru.core.analytics.utils.ApiParamUtils
import guru.core.analytics.utils.Connectivity
import guru.core.analytics.utils.DateTimeUtils
import io.reactivex.Flowable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.ceil
import kotlin.math.min
import timber.log.Timber

/**
 * batchLimit sets the size of each upload request. uploadPeriodInSeconds is the gap between timer
 * ticks. Events whose time is older than eventExpiredInDays are deleted by validateEvents.
 */
class EventEngine(
    private val context: Context,
    internal val batchLimit: Int = DEFAULT_BATCH_LIMIT,
    private val uploadPeriodInSeconds: Long = DEFAULT_UPLOAD_PERIOD_IN_SECONDS,
    private val eventExpiredInDays: Int = DEFAULT_EVENT_EXPIRED_IN_DAYS,
    private val guruRepository: GuruRepository
) {

    /**
     * Holds the subscriptions created by prepare and pollEvents.
     */
    private var compositeDisposable: CompositeDisposable = CompositeDisposable()

    /**
     * Makes start idempotent: only the first caller wins the compareAndSet, so every later call is
     * a no-op.
     */
    private val started = AtomicBoolean(false)
    /**
     * Read inside the poll's combine function on the timer thread and written by setEnableUpload.
     * While it is false, ticks pass through but are filtered out before any upload.
     */
    private var enableUpload = true

    /**
     * Set from SystemClock.elapsedRealtime, a monotonic clock unaffected by wall-clock changes,
     * after each successful batch upload.
     */
    private var latestValidActionTs: Long = 0L

    companion object {
        private const val TAG = "UploadEvents"

        const val DEFAULT_BATCH_LIMIT = 25
        const val DEFAULT_UPLOAD_PERIOD_IN_SECONDS = 45L
        const val DEFAULT_EVENT_EXPIRED_IN_DAYS = 7

        /**
         * Both schedulers live in the companion, so they are shared by every EventEngine instance
         * and run their tasks one at a time, in order.
         */
        private val scheduler: Scheduler = Schedulers.from(
                Executors.newSingleThreadExecutor()
            )

        private val dbScheduler: Scheduler = Schedulers.from(
                Executors.newSingleThreadExecutor()
            )

        /**
         * SimpleDateFormat is not thread-safe; callers on several threads share this one instance,
         * so each use locks it.
         */
        private val dateTimeFormatter: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

        /**
         * Logs only when GuruAnalytics reports debug mode; logInfo follows the same rule.
         */
        fun logDebug(message: String, vararg args: Any) {
            if (GuruAnalytics.INSTANCE.isDebug())
                Timber.tag(TAG).d(message, args)
        }

        fun logInfo(message: String, vararg args: Any) {
            if (GuruAnalytics.INSTANCE.isDebug())
                Timber.tag(TAG).i(message, args)
        }

        /**
         * Unlike logDebug, always logs at PersistentTree.PRIORITY_EVENT, with the event time
         * formatted under the formatter's lock.
         */
        fun logEvent(entity: EventEntity) {
            Timber.log(PersistentTree.PRIORITY_EVENT, "[" + synchronized(dateTimeFormatter) { dateTimeFormatter.format(entity.at) } + "] " + entity.event + " " + entity.json)
        }

        /**
         * 15 * 60 * 1000 = 900,000 ms, i.e. fifteen minutes.
         */
        const val SESSION_ACTIVE_INTERVAL: Int = 15 * 60 * 1000

        /**
         * Set only after session_active uploads successfully. Once true, a failed session_active
         * upload no longer enqueues ActiveWorker.
         */
        @Volatile
        var sessionActivated: Boolean = false
    }

    private val connectivity by lazy {
        Connectivity.of(context)
    }

    /**
     * Enqueues ActiveWorker to run once connected, after a 5 s delay, with linear one-minute
     * backoff on retry. KEEP means a pending job with the same unique name is left in place and
     * this request is dropped. Any WorkManager exception is logged rather than thrown.
     */
    private fun dispatchActiveWorker() {
        Timber.d("dispatchActiveWorker...")
        val workConstraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
        val activeWork: OneTimeWorkRequest = OneTimeWorkRequest
            .Builder(ActiveWorker::class.java)
            .setBackoffCriteria(BackoffPolicy.LINEAR, 1, TimeUnit.MINUTES)
            .addTag(ActiveWorker.WORKER_TAG)
            .setConstraints(workConstraints)
            .setInitialDelay(5, TimeUnit.SECONDS)
            .build()
        try {
            WorkManager.getInstance(context)
                .enqueueUniqueWork(
                    ActiveWorker.WORKER_NAME,
                    ExistingWorkPolicy.KEEP,
                    activeWork
                )
        } catch (e: Throwable) {
            Timber.tag("EventEngine").i("dispatchActiveWorker error: $e")
        }
    }

    /**
     * Created with the engine but initialized only inside start.
     */
    private val lifecycleMonitor = AppLifecycleMonitor(context)

    /**
     * Sends session_active straight to the repository, bypassing the database queue. Its params
     * carry the current audit counters and ids, using an empty string when an id is missing.
     * Errors become false in onErrorReturn, so the bare subscribe never sees them.
     */
    private fun logSessionActive() {
        val event = EventInfoStore.deriveEvent(
            EventItem(
                "session_active",
                "success",
                params = mapOf(
                    "uploaded" to GuruAnalyticsAudit.uploaded,
                    "total" to GuruAnalyticsAudit.total,
                    "uid" to (EventInfoStore.getId("uid") ?: ""),
                    "fid" to (EventInfoStore.getId("firebaseId") ?: ""),
                    "method" to "start",
                    "server" to GuruAnalyticsAudit.serverIp
                )
            ), 5)
        guruRepository.uploadEvents(
            ApiParamUtils.generateApiParam(listOf(event))
        )
            .map { true }
            .doOnSuccess {
                Timber.i("active success! $it")
                logEvent(event)
                EventHandler.INSTANCE.notifyEventHandler(AnalyticsCode.EVENT_SESSION_ACTIVE)
                sessionActivated = true
            }
            .onErrorReturn {
                Timber.d("active error! $it")
                EventHandler.INSTANCE.notifyEventHandler(AnalyticsCode.ERROR_SESSION_START_ERROR, it.message)
                if (!sessionActivated) {
                    dispatchActiveWorker()
                }
                false
            }
            .subscribeOn(Schedulers.io())
            .subscribe()
    }


    /**
     * The timer fires first after 5 s, then every uploadPeriodInSeconds: with 45 s, at 5, 50 and
     * 95 s. Ticks are dropped if downstream lags. combineLatest emits nothing until both the timer
     * and forceFlowable have produced a value; after that, each emission from either source
     * re-runs the check.
     */
    private fun pollEvents() {
        logDebug("pollEvents()!! $uploadPeriodInSeconds $batchLimit")

        val backgroundTrigger: Flowable<Long> = Flowable.interval(5, uploadPeriodInSeconds, TimeUnit.SECONDS)
            .onBackpressureDrop()

        val forceTrigger: Flowable<Unit> = EventSink.forceFlowable
            .map {
                logDebug("Force Trigger: $it")
            }


        compositeDisposable.add(
            Flowable.combineLatest(
                    /* observable1 = */ backgroundTrigger,
                    /* observable2 = */ forceTrigger,
                    /* combineFunction = */ BiFunction<Long, Unit, Boolean> { _, _ ->
                        val networkAvailable = try {
                            // If the connectivity check throws, the last value stored in
                            // GuruAnalyticsAudit is reused.
                            connectivity.isNetworkAvailable
                        } catch (e: Throwable) {
                            logInfo("networkAvailable error: $e")
                            GuruAnalyticsAudit.networkAvailable
                        }
                        GuruAnalyticsAudit.networkAvailable = networkAvailable
                        // ratio and ignoreNetwork only feed the debug log and do not change the
                        // returned value. For example, 30 uploaded of 60 gives 0.5, so
                        // ignoreNetwork is true unless uploadReady is set.
                        val ratio = GuruAnalyticsAudit.sessionUploaded.toFloat() / GuruAnalyticsAudit.sessionTotal
                        val ignoreNetwork = !GuruAnalyticsAudit.uploadReady && ratio < 0.6
                        logDebug("enableUpload:${enableUpload} && (network:${networkAvailable} || ignoreAvailable: (${ignoreNetwork})[uploaded(${GuruAnalyticsAudit.uploaded}) / total(${GuruAnalyticsAudit.total}) = $ratio])")
                        enableUpload && networkAvailable
                    }
                )
                .filter { it }
                .flatMap {
                    // Each passing tick starts a fresh upload pass with a load limit of 256 rows.
                    uploadEvents(256)
                }
                .subscribe()
        )
    }

    /**
     * Runs the expiry purge once and logs the deleted and reset counts, or the error.
     */
    private fun prepare() {
        compositeDisposable.add(
            validateEvents()
                .subscribe({
                    Timber.v("validateEvents deleted:${it.first} reset:${it.second}")
                }, {
                    Timber.e(it)
                })
        )
    }

    private val preferencesManager by lazy {
        PreferencesManager.getInstance(context)
    }

    /**
     * Slices the list into consecutive runs of batchLimit. Example: 60 entities with a limit of 25
     * give ceil(2.4) = 3 steps: [0,25), [25,50), [50,60). An empty list yields no steps and an
     * empty Flowable. Each slice is a subList view of the input.
     */
    private fun splitEntities(entities: List<EventEntity>): Flowable<List<EventEntity>> {
        val totalCount: Int = entities.size
        val stepCount: Int = ceil(totalCount.toDouble() / batchLimit).toInt()
        val eventEntityLists: ArrayList<List<EventEntity>> = ArrayList(stepCount)

        var step: Int = 0
        while (step < stepCount) {
            val fromIndex: Int = step * batchLimit
            val toIndex: Int = min(totalCount, (step + 1) * batchLimit)
            val subList = entities.subList(fromIndex, toIndex)
            eventEntityLists.add(subList)
            step++
        }

        return Flowable.fromIterable(eventEntityLists)
    }

    private fun startWork() {
        Timber.v("startWork")
        pollEvents()
        Timber.v("UploadEventDaemon started!!")
    }

    /**
     * Emits the batch itself on success and an empty list on failure, so the caller deletes only
     * batches the server accepted. Result handling moves to dbScheduler, so counter and database
     * updates run there.
     */
    private fun uploadEventsInternal(events: List<EventEntity>): Single<List<EventEntity>> {
        return guruRepository.uploadEvents(
            ApiParamUtils.generateApiParam(events)
        )
            .map {
                true
            }
            .observeOn(dbScheduler)
            .doOnSuccess {
                // The persisted total grows by the batch size; for example, 100 stored plus a
                // batch of 25 gives 125, which is also mirrored into the audit.
                val uploadedCount: Int = (preferencesManager.eventCountUploaded ?: 0) + events.size
                preferencesManager.eventCountUploaded = uploadedCount
                GuruAnalyticsAudit.uploaded = uploadedCount
                GuruAnalyticsAudit.sessionUploaded += events.size
                val messageMap = mapOf(
                    "count" to events.size,
                    "eventNames" to events.joinToString(",") { it.event },
                    "allUploadedCount" to preferencesManager.eventCountUploaded
                )
                logDebug("uploadEvents success: $messageMap")
                EventHandler.INSTANCE.notifyEventHandler(AnalyticsCode.UPLOAD_SUCCESS, messageMap)
                latestValidActionTs = SystemClock.elapsedRealtime()
            }
            .onErrorReturn {
                // Passes the failed batch to updateEventDefault; the error is then swallowed and
                // reported as UPLOAD_FAIL.
                val eventDao = GuruAnalyticsDatabase.instance.eventDao()
                eventDao.updateEventDefault(events)
                EventHandler.INSTANCE.notifyEventHandler(AnalyticsCode.UPLOAD_FAIL, it.message)
                false
            }
            .map {
                if (it) events else emptyList()
            }
    }

    /**
     * Deletes stored events older than the cutoff on dbScheduler. It emits the DAO's pair: the
     * first value counts deleted rows, and prepare logs the second as reset. Any error is reported
     * and turned into (-1, -1).
     */
    internal fun validateEvents(): Single<Pair<Int, Int>> {
        return Single.create<Pair<Int, Int>> {
                val eventAts: Long = DateTimeUtils.eventAt()
                // With 7 days: 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms. The 24L forces Long
                // arithmetic before the multiplication can overflow Int.
                val expiredEventAts: Long = eventAts - eventExpiredInDays * 24L * 60 * 60 * 1000
                Timber.v("validateEvents $eventAts $expiredEventAts $eventExpiredInDays")
                val result: Pair<Int, Int> = GuruAnalyticsDatabase.instance.eventDao()
                    .deleteExpiredEvents(expiredEventAts)
                // Counters and the DELETE_EXPIRED notice change only when at least one row was
                // deleted.
                if (result.first > 0) {
                    val deleted = (preferencesManager.eventCountDeleted ?: 0) + result.first
                    preferencesManager.eventCountDeleted = deleted
                    GuruAnalyticsAudit.deleted = deleted
                    GuruAnalyticsAudit.sessionDeleted += result.first
                    val messageMap = mapOf("expiredCount" to result.first, "allDeleteCount" to preferencesManager.eventCountDeleted)
                    EventHandler.INSTANCE.notifyEventHandler(AnalyticsCode.DELETE_EXPIRED, messageMap)
                }
                it.onSuccess(result)
            }
            .subscribeOn(dbScheduler)
            .onErrorReturn {
                EventHandler.INSTANCE.notifyEventHandler(AnalyticsCode.ERROR_DELETE_EXPIRED, it.message)
                Pair(-1, -1)
            }
    }

    /**
     * Reads the three persisted counters, using 0 for any that were never stored.
     */
    fun getEventsStatics(): EventStatistic {
        return EventStatistic(preferencesManager.eventCountAll ?: 0, preferencesManager.eventCountDeleted ?: 0, preferencesManager.eventCountUploaded ?: 0)
    }

    internal fun getStarted(): AtomicBoolean {
        return started
    }

    fun setEnableUpload(enable: Boolean) {
        this.enableUpload = enable
        val messageMap = mapOf("enable" to enable)
        EventHandler.INSTANCE.notifyEventHandler(AnalyticsCode.ENABLE_UPLOAD, messageMap)
    }

    /**
     * Order on first call: anchor the session start, purge expired events, bind connectivity,
     * start lifecycle monitoring, then report the session. The poll begins after
     * startUploadDelayInSecond on scheduler, or at once when the delay is null. engineInitialized
     * is set before that delayed work runs.
     */
    fun start(startUploadDelayInSecond: Long?) {
        if (started.compareAndSet(false, true)) {

            AnchorAt.recordAt(AnchorAt.SESSION_START)
            prepare()
            connectivity.bind()
            lifecycleMonitor.initialize()

            try {
                if (connectivity.isNetworkAvailable) {
                    logSessionActive()
                    logDebug("[1] session started!")
                } else {
                    dispatchActiveWorker()
                    logDebug("dispatchActiveWorker!")
                }
            } catch (e: Throwable) {
                logDebug("session started error!")
            }

            scheduler.scheduleDirect({
                EventSink.start()
                startWork()
                EventHandler.INSTANCE.notifyEventHandler(AnalyticsCode.STATE_START_WORK, mapOf("startUploadDelayInSecond" to startUploadDelayInSecond))
            }, startUploadDelayInSecond ?: 0L, TimeUnit.SECONDS)

            GuruAnalyticsAudit.engineInitialized = true
        }
    }

    /**
     * Marks the audit as upload-ready, then loads and marks up to limit rows on dbScheduler. If
     * that throws, it retries once with batchLimit rows. If the retry also fails, it reports the
     * first error and returns an empty list, which the filter stops.
     */
    internal fun uploadEvents(limit: Int): Flowable<List<EventEntity>> {
        val eventDao = GuruAnalyticsDatabase.instance.eventDao()
        GuruAnalyticsAudit.uploadReady = true
        logDebug("uploadEvents: $limit")
        return Flowable.just(limit)
            .map {
                eventDao.loadAndMarkUploadEvents(it)
            }
            .onErrorReturn {
                try {
                    eventDao.loadAndMarkUploadEvents(batchLimit)
                } catch (e: Throwable) {
                    EventHandler.INSTANCE.notifyEventHandler(AnalyticsCode.ERROR_LOAD_MARK, it.message)
                    emptyList()
                }
            }
            .filter { it.isNotEmpty() }
            .subscribeOn(dbScheduler)
            .observeOn(scheduler)
            .flatMap { splitEntities(it) }
            .flatMapSingle { uploadEventsInternal(it) }
            .filter { it.isNotEmpty() }
            .doOnNext {
                // Only batches that came back non-empty, meaning uploaded, are deleted. Each event
                // is also written to the event log in debug mode.
                eventDao.deleteEvents(it)
                it.forEach {
                    if (GuruAnalytics.INSTANCE.isDebug()) {
                        logEvent(it)
                    }
                }
            }
    }
}
