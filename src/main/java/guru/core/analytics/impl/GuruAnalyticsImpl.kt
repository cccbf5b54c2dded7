/*
 * Implements the analytics entry point: a one-time initialize sets up logging, the event and
 * device stores, the database, network settings, EventSink and an EventEngine that uploads events,
 * and can enqueue a periodic background worker. Initialization stops early in any process whose
 * name differs from the package name and leaves isMainProcess false, after which most calls only
 * log an error. Event names and property keys are validated here and then handed to EventSink. The
 * engine reference serves statistics, forced uploads and upload toggling. The base URL, DNS mode
 * and upload IP list are saved to PreferencesManager at the end of initialization.
 */
package guru.core.analytics.impl

import android.Manifest
import android.content.Context
import android.net.Uri
import androidx.annotation.RequiresPermission
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import guru.core.analytics.GuruAnalytics
import guru.core.analytics.data.api.ServiceLocator
import guru.core.analytics.data.api.cronet.CronetHelper
import guru.core.analytics.data.db.GuruAnalyticsDatabase
import guru.core.analytics.data.db.model.EventStatistic
import guru.core.analytics.data.local.PreferencesManager
import guru.core.analytics.data.model.AnalyticsOptions
import guru.core.analytics.data.model.EventItem
import guru.core.analytics.data.model.GuruAnalyticsAudit
import guru.core.analytics.data.store.DeviceInfoStore
import guru.core.analytics.data.store.EventInfoStore
import guru.core.analytics.handler.AnalyticsCode
import guru.core.analytics.handler.EventHandler
import guru.core.analytics.log.PersistentTree
import guru.core.analytics.utils.AndroidUtils
import guru.core.analytics.utils.EventChecker
import guru.core.analytics.utils.GsonUtil
import guru.core.analytics.utils.SystemProperties
import timber.log.Timber
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

internal class GuruAnalyticsImpl : GuruAnalytics() {

    private var debugMode: Boolean = false

    /**
     * Only the single thread of deliverExecutor runs getUserProperties callbacks, so they run one
     * at a time in submission order.
     */
    private val delivers = CopyOnWriteArrayList<EventDeliver>()

    private val deliverExecutor = Executors.newSingleThreadExecutor()

    private val initialized = AtomicBoolean(false)

    /**
     * Starts true, so calls made before initialize pass the process checks; initialize sets it to
     * false in a non-main process.
     */
    private val isMainProcess = AtomicBoolean(true)

    /**
     * Null until initialize reaches the main-process setup; forceUpload, eventsStatics and
     * setEnableUpload all treat null as "no engine".
     */
    private var engine: EventEngine? = null

    @RequiresPermission(Manifest.permission.INTERNET)
    override fun initialize(
        context: Context,
        batchLimit: Int?,
        uploadPeriodInSeconds: Long?,
        startUploadDelayInSecond: Long?,
        eventExpiredInDays: Int?,
        debug: Boolean,
        persistableLog: Boolean,
        eventHandlerCallback: ((Int, String) -> Unit)?,
        isInitPeriodicWork: Boolean,
        uploadEventBaseUrl: String?,
        fgEventPeriodInSeconds: Long?,
        xAppId: String?,
        xDeviceInfo: String?,
        mainProcess: String?,
        enableCronet: Boolean?,
        uploadIpAddress: List<String>?,
        dnsMode: Int?,
        guruSdkVersion: String
    ) {
        // Only the first call proceeds. The flag stays true even when this call returns early for
        // a non-main process or throws on a bad URL, so a later call to initialize returns here at
        // once.
        if (!initialized.compareAndSet(false, true)) {
            return
        }

        // Debug URL mode is on when this system property equals the package name. It turns on
        // persistent logging and lets debug.guru.analytics.url override the base URL.
        val usingDebugUrl = SystemProperties.read("debug.guru.analytics.app") == context.packageName
        if (usingDebugUrl || persistableLog) {
            try {
                // timberPlanted lives in the companion object, so the persistent tree is planted
                // at most once per process, even across instances.
                if (timberPlanted.compareAndSet(false, true)) {
                    Timber.plant(PersistentTree(context, debug))
                }
            } catch (t: Throwable) {
                // ignore
            }
        }

        // A secondary process such as "<package>:sync" has a different name and stops here, with
        // no stores, engine or sink set up.
        val processName = AndroidUtils.getProcessName(context)
        if (processName != context.packageName) {
            isMainProcess.set(false)
            Timber.d("initialize $processName is not main process!")
            return
        }

        AnchorAt.recordAt(AnchorAt.SDK_INIT)

        isMainProcess.set(true)

        DeviceInfoStore.GURU_SDK_VERSION = guruSdkVersion
        EventInfoStore.initialize(context)

        // Registered before any notification below, so this callback also receives
        // STATE_INITIALIZED and, when enabled, PERIODIC_WORK_ENQUEUE.
        if (eventHandlerCallback != null) {
            EventHandler.INSTANCE.addEventHandler(eventHandlerCallback)
        }

        var debugUpdateEventUrl: String? = SystemProperties.read("debug.guru.analytics.url")
        // isDebug() reports either source, but ServiceLocator.setDebug below receives only the
        // debug argument.
        debugMode = usingDebugUrl || debug
        Timber.d(
            "[$INTERNAL_VERSION] $processName initialize batchLimit:$batchLimit uploadPeriodInSecond:$uploadPeriodInSeconds " +
                    "startUploadDelayInSecond:$startUploadDelayInSecond eventExpiredInDays:$eventExpiredInDays " +
                    "debug:$debugMode debugUrl:$debugUpdateEventUrl uploadIpAddress:$uploadIpAddress dnsMode:$dnsMode " +
                    "guruSdkVersion:$guruSdkVersion"
        )

        GuruAnalyticsDatabase.initialize(context.applicationContext)

        // Precedence: the property URL when debug URL mode is on and the URL is non-empty, then
        // uploadEventBaseUrl, then the built-in default. For example, with usingDebugUrl false and
        // uploadEventBaseUrl null, the default is used.
        val originEventBaseUrl =
            debugUpdateEventUrl?.takeIf { usingDebugUrl && it.isNotEmpty() } ?: uploadEventBaseUrl
            ?: "https://collect.saas.example/"

        ServiceLocator.apply {
            setDebug(debug)
            addHeaderParam("X-APP-ID", xAppId)
            addHeaderParam("X-DEVICE-INFO", xDeviceInfo)
            setUploadIpAddress(uploadIpAddress)
            setDnsMode(dnsMode ?: 0)
            if (enableCronet == true) {
                GuruAnalyticsAudit.enabledCronet = true
                setCronet(true)
                // Cronet setup reports through this callback; only an installed result sets the
                // audit flag and the "guru_anm" user property.
                CronetHelper.init(context, true) { installed ->
                    if (installed) {
                        setUserProperty("guru_anm", "cronet")
                        GuruAnalyticsAudit.useCronet = true
                    }
                }
            }
        }
        val uploadEventBaseUri: Uri?
        val host: String?
        if (originEventBaseUrl.isNotBlank()) {
            val uri = runCatching {
                Uri.parse(originEventBaseUrl)
            }.getOrNull()?.takeIf { it.scheme?.startsWith("http") == true }
                ?: throw IllegalArgumentException("initialize updateEventBaseUrl:$originEventBaseUrl incorrect format")
            uploadEventBaseUri = uri
            host = uri.host
        } else {
            // a blank base url leaves the repository without an explicit uri
            uploadEventBaseUri = null
            host = ""
        }

        // The DNS lookup for the upload host starts before the repository for the engine is built
        // below.
        ServiceLocator.preloadDns(host)

        EventSink.initialize(context, host ?: "https://collect.saas.example/")

        // Null arguments fall back to the engine defaults. The expiry is raised to at least 7
        // days, so 3 becomes 7 while 30 stays 30.
        EventEngine(
            context,
            batchLimit ?: EventEngine.DEFAULT_BATCH_LIMIT,
            uploadPeriodInSeconds ?: EventEngine.DEFAULT_UPLOAD_PERIOD_IN_SECONDS,
            (eventExpiredInDays ?: EventEngine.DEFAULT_EVENT_EXPIRED_IN_DAYS).coerceAtLeast(7),
            ServiceLocator.provideGuruRepository(context, uploadEventBaseUri),
        ).apply {
            start(startUploadDelayInSecond)
            engine = this
        }
        // A failure to enqueue the worker is only logged, so initialization still completes.
        if (isInitPeriodicWork) {
            try {
                initAnalyticsPeriodic(context)
            } catch (t: Throwable) {
                Timber.d("init worker error!")
            }
        }
        // Reports the raw arguments, nulls included, rather than the defaults resolved above.
        EventHandler.INSTANCE.notifyEventHandler(
            AnalyticsCode.STATE_INITIALIZED, mapOf(
                "version_code" to INTERNAL_VERSION,
                "batchLimit" to batchLimit,
                "uploadPeriodInSecond" to uploadPeriodInSeconds,
                "startUploadDelayInSecond" to startUploadDelayInSecond,
                "eventExpiredInDays" to eventExpiredInDays,
                "uploadEventBaseUri" to "$uploadEventBaseUri",
                "enabledCronet" to (enableCronet ?: false),
                "unloadIpAddress" to (uploadIpAddress?.joinToString("|")
                    ?: ""),
                "debug" to debug
            )
        )
        // The URL is saved only when the caller passed one, yet the stored value is
        // originEventBaseUrl, which may be the debug property URL.
        if (!uploadEventBaseUrl.isNullOrEmpty()) {
            PreferencesManager.getInstance(context).uploadEventBaseUrl = originEventBaseUrl
        }
        PreferencesManager.getInstance(context).dnsMode = dnsMode ?: 0
        if (uploadIpAddress != null) {
            PreferencesManager.getInstance(context)
                .uploadIpAddressList = uploadIpAddress.joinToString("|")
        }


        // Set only after every step above has succeeded.
        GuruAnalyticsAudit.initialized = true
        AnchorAt.recordAt(AnchorAt.SDK_INIT_COMPLETED)
    }

    /**
     * Schedules AnalyticsWorker every 40 minutes with a 15-minute flex window, only on an
     * unmetered network, with linear retry backoff starting at 10 minutes.
     */
    private fun initAnalyticsPeriodic(context: Context) {
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.UNMETERED)
            .build()
        val timeUnit = TimeUnit.MINUTES
        val repeatInterval = 40L
        val flexTimeInterval = 15L
        val uploadWork = PeriodicWorkRequest.Builder(
            AnalyticsWorker::class.java,
            repeatInterval, timeUnit,
            flexTimeInterval, timeUnit
        ).setBackoffCriteria(
            BackoffPolicy.LINEAR,
            10L,
            timeUnit
        )
            .addTag(AnalyticsWorker.WORKER_TAG)
            .setConstraints(constraints)
            .build()
        // KEEP leaves an already enqueued request under the same unique name untouched, so each
        // app start does not reset the schedule.
        WorkManager.getInstance(context)
            .enqueueUniquePeriodicWork(
                AnalyticsWorker.WORKER_NAME,
                ExistingPeriodicWorkPolicy.KEEP,
                uploadWork
            )
        val extras = mapOf(
            "repeatInterval" to "${repeatInterval}m",
            "flexTimeInterval" to "${flexTimeInterval}m"
        )
        Timber.d("initAnalyticsPeriodic completed")
        EventHandler.INSTANCE.notifyEventHandler(
            AnalyticsCode.PERIODIC_WORK_ENQUEUE,
            extras
        )
    }

    /**
     * set the Ad ID
     */
    override fun setAdId(adId: String) {
        // Unlike the event and property calls, the ID, screen and uid setters do not check for the
        // main process.
        EventInfoStore.setAdId(adId)
        Timber.d("setAdId:$adId")
    }

    /**
     * set the Adjust ID
     */
    override fun setAdjustId(adjustId: String) {
        EventInfoStore.setAdjustId(adjustId)
        Timber.d("setAdjustId:$adjustId")
    }


    /**
     * set the Firebase ID
     */
    override fun setFirebaseId(firebaseId: String) {
        EventInfoStore.setFirebaseId(firebaseId)
        Timber.d("setFirebaseId:$firebaseId")
    }


    /**
     * set the device ID
     */
    override fun setDeviceId(deviceId: String) {
        EventInfoStore.setDeviceId(deviceId)
        Timber.d("setDeviceId:$deviceId")
    }

    /**
     * set screen event
     */
    override fun setScreen(screenName: String) {
        EventInfoStore.setScreen(screenName)
        Timber.d("setScreen:$screenName")
    }

    /**
     * set user uid
     */
    override fun setUid(uid: String) {
        EventInfoStore.setUid(uid)
        Timber.d("setUid:$uid")
    }


    /**
     * clear statistic info
     */
    override fun clearStatistic(context: Context) {
        // Resets the three persisted counters; in a non-main process nothing changes.
        if (isMainProcess.get()) {
            PreferencesManager.getInstance(context).apply {
                eventCountAll = 0
                eventCountDeleted = 0
                eventCountUploaded = 0
            }
        } else {
            Timber.e("clearStatistic error! not in main process")
        }
    }

    /**
     * Before an engine exists this returns an empty EventStatistic instead of null.
     */
    override val eventsStatics: EventStatistic
        get() = engine?.getEventsStatics() ?: EventStatistic()

    /**
     * Logs an event with further parameters. The event name must start with a letter and
     * contain 1 to 128 alphanumeric characters.
     */
    override fun logEvent(
        eventName: String,
        itemCategory: String?,
        itemName: String?,
        value: Number?,
        params: Map<String, Any>?,
        options: AnalyticsOptions
    ) {
        // The name must start with a letter, be alphanumeric and be at most 128 characters. For
        // example "level_2" passes, while "2level" and "level-done" throw.
        if (eventName.isBlank()
            || eventName.length > 128
            || !EventChecker.isAlphabet(eventName[0])
            || EventChecker.containsNonAlphaNumeric(eventName)
        ) {
            throw IllegalArgumentException("name$eventName must contain 1 to 128 alphanumeric characters.")
        }
        // Checked after the format rules, so "test" passes them and is still rejected here.
        if (eventName in reservedEventNames) {
            throw IllegalArgumentException("Event name($eventName) is reserved and cannot be used")
        }
        deliverEvent(
            EventItem(eventName, itemCategory, itemName, value, params),
            options
        )
    }

    private fun deliverEvent(
        item: EventItem,
        options: AnalyticsOptions
    ) {
        if (isMainProcess.get()) {
            Timber.tag(TAG)
                .d("deliverEvent ${item.eventName}!")
            // EventSink receives every accepted event; events from other processes are dropped
            // with only a log line.
            EventSink.deliverEvent(item, options)
        } else {
            Timber.e("deliverEvent(${item.eventName}) error! not in main process")
        }
    }

    override fun addEventHandler(listener: (Int, String) -> Unit) {
        if (isMainProcess.get()) {
            EventHandler.INSTANCE.addEventHandler(listener)
        } else {
            Timber.e("addEventHandler error! not in main process")
        }
    }

    override fun removeEventHandler(listener: (Int, String) -> Unit) {
        if (isMainProcess.get()) {
            EventHandler.INSTANCE.removeEventHandler(listener)
        } else {
            Timber.e("removeEventHandler error! not in main process")
        }
    }

    override fun getUserProperties(callback: (Map<String, String>) -> Unit) {
        // The callback runs on deliverExecutor, not on the caller's thread; peakUserProperties
        // reads the same store synchronously on the caller's thread.
        deliverExecutor.execute {
            callback.invoke(EventInfoStore.getProperties())
        }
    }

    override fun peakUserProperties(): Map<String, String> {
        return EventInfoStore.getProperties()
    }

    override fun setUserProperty(key: String, value: String) {
        // Same rules as event names, but with at most 24 characters: "level2" passes, while
        // "2level" and any 25-character key throw.
        if (key.isBlank() || key.length > 24 ||
            !EventChecker.isAlphabet(key[0]) ||
            EventChecker.containsNonAlphaNumeric(key)
        ) {
            throw IllegalArgumentException("name$key must contain 1 to 24 alphanumeric characters.")
        }
        deliverProperty(key, value)
    }

    private fun deliverProperty(name: String, value: String) {
        if (isMainProcess.get()) {
            Timber.tag(TAG).d("deliverProperty $name = $value")
            EventSink.deliverProperty(name, value)
        } else {
            Timber.e("deliverProperty($name=$value) error! not in main process")
        }
    }

    override fun removeUserProperty(key: String) {
        if (isMainProcess.get()) {
            // removeProperties checks the process again, so this outer check only changes which
            // error is logged.
            removeProperties(setOf(key))
        } else {
            Timber.e("removeUserProperty($key) error! not in main process")
        }
    }


    override fun removeUserProperties(keys: Set<String>) {
        if (isMainProcess.get()) {
            removeProperties(keys)
        } else {
            Timber.e("removeUserProperties error! not in main process")
        }
    }

    private fun removeProperties(names: Set<String>) {
        if (isMainProcess.get()) {
            Timber.tag(TAG).d("removeProperties $names")
            EventSink.removeProperties(names)
        } else {
            Timber.e("removeProperties($names) error! not in main process")
        }
    }

    /**
     * Only an empty string is rejected here; unlike initialize, the scheme is not checked before
     * the URL is handed to ServiceLocator and saved.
     */
    override fun setUploadEventBaseUrl(context: Context, updateEventBaseUrl: String) {
        if (updateEventBaseUrl.isEmpty()) {
            throw IllegalArgumentException("updateEventBaseUrl:$updateEventBaseUrl is empty")
        }
        ServiceLocator.updateAnalyticsBaseUrl(
            context.applicationContext,
            updateEventBaseUrl
        )
        PreferencesManager.getInstance(context).uploadEventBaseUrl = updateEventBaseUrl
        Timber.d("setUploadEventBaseUrl:$updateEventBaseUrl")
    }

    override fun isDebug(): Boolean {
        return debugMode
    }

    /**
     * Changes only the value isDebug reports; ServiceLocator keeps the debug value given at
     * initialize.
     */
    override fun setDebug(debugMode: Boolean) {
        this.debugMode = debugMode
    }

    /**
     * Returns false in a non-main process, before initialize has created the engine, or while the
     * engine is not started; otherwise it asks EventSink to upload and returns true.
     */
    override fun forceUpload(scene: String): Boolean {
        if (!isMainProcess.get()) {
            Timber.e("forceUpload($scene) error! not in main process")
            return false
        }
        val currentEngine = engine
        if (currentEngine == null || !currentEngine.getStarted().get()) {
            return false
        }
        EventSink.forceUpload(scene)
        return true
    }

    override fun setEnableUpload(enable: Boolean) {
        if (isMainProcess.get()) {
            engine?.setEnableUpload(enable)
        } else {
            Timber.e("setEnableUpload($enable) error! not in main process")
        }
    }

    /**
     * Builds a separate PersistentTree to zip the log files, and returns null on any failure.
     */
    override fun zipLogs(context: Context): File? {
        return kotlin.runCatching {
            PersistentTree(context).zipLogs()
        }.getOrNull()
    }

    val isInitialized: Boolean
        get() = initialized.get()

    override fun snapshotAnalyticsAudit(): String {
        return GsonUtil.gson.toJson(GuruAnalyticsAudit.snapshot())
    }

    companion object {
        private const val TAG = "GuruAnalytics"
        private val reservedEventNames = setOf(
            "test",
        )

        /**
         * Internal and in the companion object, so every instance in the process shares this one
         * flag.
         */
        internal val timberPlanted = AtomicBoolean(false)

        private val INTERNAL_VERSION = "0.2.1.0"
    }
}
