/*
 * Drives GuruAnalytics as an app would, through the single Sdk.analytics instance. It checks what
 * reaches the Collector, which codes the event handler reports, and what the preferences and
 * workers do. Tests run in name order, and that order matters. t01 is the first to read
 * Sdk.analytics, so it sees the SDK start without network, and later tests rely on state that
 * earlier ones leave behind, such as user properties and the Cronet result. Most tests send an
 * event through urgent and then poll the Collector with await until it arrives. Most tests that
 * change shared switches, such as Collector.status, the DNS mode or the base URL, set them back
 * before ending.
 */
package guru.core.analytics

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.work.ListenableWorker.Result
import androidx.work.RxWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import android.os.Environment
import com.google.gson.JsonParser
import guru.core.analytics.Collector.await
import guru.core.analytics.Collector.event
import guru.core.analytics.Collector.names
import guru.core.analytics.data.api.ServiceLocator
import guru.core.analytics.data.db.model.EventStatistic
import guru.core.analytics.data.local.PreferencesManager
import guru.core.analytics.data.model.AnalyticsOptions
import guru.core.analytics.impl.ActiveWorker
import guru.core.analytics.impl.AnalyticsWorker
import guru.core.analytics.impl.GuruAnalyticsImpl
import java.lang.reflect.InvocationTargetException
import guru.core.analytics.log.PersistentTree
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.zip.ZipFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowApplication
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLooper

/** Each feature through GuruAnalytics as the app uses it; the SDK is built once, in the first test. */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class GuruAnalyticsTest {
    /**
     * Reading a builds the SDK on first use.
     */
    private val a get() = Sdk.analytics
    /**
     * Events logged with AnalyticsOptions(0) are sent promptly, as the tests that await them show.
     * Plain logEvent calls wait for a batch, as t15 shows.
     */
    private fun urgent(name: String) = a.logEvent(name, options = AnalyticsOptions(0))
    /**
     * Reads a parameter of the latest event with that name. Each parameter is an object keyed by
     * its type letter: s, i or d.
     */
    private fun param(e: String, key: String) = event(e)["param"].asJsonObject[key].asJsonObject
    private fun codes(code: Int) = Sdk.codes.filter { it.first == code }

    @Before
    fun machine() = Sdk.machine(true) // Robolectric resets these per test; t01 starts without network

    @Test
    fun t01_initStoresStartupEventsAndSendsSessionActive() {
        // INSTANCE's forceUpload returns false before the build. Reading a then builds the shared
        // instance, after which forceUpload returns true and code 1 has been reported.
        assertFalse(GuruAnalytics.INSTANCE.forceUpload())
        assertTrue(a.forceUpload())
        assertTrue(codes(1).isNotEmpty())
        val wm = WorkManager.getInstance(Sdk.app)
        // no network at start: session_active is left to ActiveWorker
        assertEquals(WorkInfo.State.ENQUEUED, wm.getWorkInfosForUniqueWork("SessionActive").get().single().state)
        // Turning the network on lets the stored startup events go out.
        Sdk.machine(true)
        await("startup events") { names().containsAll(listOf("guru_sdk_init", "session_start", "first_open", "guru_sdk_init_complete")) }
        // This is the process's first session, numbered 1, and first_open is sent only once.
        assertEquals(1, param("session_start", "session_number")["i"].asInt)
        assertEquals("127.0.0.1", param("guru_sdk_init", "host")["s"].asString)
        assertEquals(1, names().count { it == "first_open" })
        // Running ActiveWorker by hand sends session_active with method worker and reports code
        // 1004.
        val worker = TestListenableWorkerBuilder.from(Sdk.app, ActiveWorker::class.java).build() as RxWorker
        assertEquals(Result.success(), worker.createWork().blockingGet())
        assertEquals("worker", param("session_active", "method")["s"].asString)
        assertTrue(codes(1004).isNotEmpty())
        // the Cronet installer answers on the main looper, which Robolectric clears between tests
        await("Cronet installer result") { codes(26).isNotEmpty() }
    }

    @Test
    fun t02_logEventUploadsTypedParamsInBatches() {
        val before = Collector.uploads.size
        a.setScreen("shop")
        // Five level_up events plus one urgent purchase exceed the batch limit of 4, so they have
        // to arrive in at least two uploads.
        repeat(5) { a.logEvent("level_up", itemCategory = "cat", params = mapOf("s" to "x", "i" to 3, "d" to 1.5)) }
        urgent("purchase")
        await("purchase and 5 level_up") { "purchase" in names() && names().count { it == "level_up" } == 5 }
        val batches = Collector.uploads.drop(before)
        // No upload holds more than 4 events. At least 6 arrive in total, since other pending
        // events may share these batches.
        assertTrue(batches.all { it.events.size <= 4 } && batches.sumOf { it.events.size } >= 6)
        assertEquals("x", param("level_up", "s")["s"].asString)
        assertEquals(3, param("level_up", "i")["i"].asInt)
        assertEquals(1.5, param("level_up", "d")["d"].asDouble, 0.0)
        // The screen set before logging is attached to each event as screen_name, and session_id
        // is an integer parameter.
        assertEquals("shop", param("level_up", "screen_name")["s"].asString)
        assertTrue(param("level_up", "session_id").has("i"))
        val upload = batches.first()
        assertEquals("/event", upload.request.path)
        assertEquals("app-1", upload.request.getHeader("X-APP-ID"))
        assertEquals("device-1", upload.request.getHeader("X-DEVICE-INFO"))
        // Each upload carries the builder's X-APP-ID and X-DEVICE-INFO headers, and its body has
        // version 10 and the app's package name.
        assertEquals(10, upload.json["version"].asInt)
        assertEquals(Sdk.app.packageName, upload.json["deviceInfo"].asJsonObject["appId"].asString)
    }

    @Test
    fun t03_failedUploadPutsEventsBackToPending() {
        // Code 14 reports are counted first, since earlier tests may have added some.
        val fails = codes(14).size
        // With status 500 the upload fails and nothing is recorded. The event has to return to
        // pending so the forced retry can send it.
        Collector.status = 500
        urgent("retry_me")
        await("upload failure") { codes(14).size > fails }
        Collector.status = 200
        assertTrue(a.forceUpload("retry"))
        await("retried event") { "retry_me" in names() }
    }

    @Test
    fun t04_namesAndKeysAreValidated() {
        // Each of these is rejected: an empty name, a leading digit, a hyphen, 129 characters, and
        // the name test.
        for (bad in listOf("", "2level", "level-up", "x".repeat(129), "test")) {
            assertThrows(IllegalArgumentException::class.java) { a.logEvent(bad) }
        }
        // A name of 7 + 121 = 128 characters that starts with a letter and uses only letters,
        // digits and underscores is accepted.
        a.logEvent("Level_2" + "x".repeat(121))
        // User property keys of 25 characters or with a leading underscore are rejected, and so is
        // an empty base URL.
        assertThrows(IllegalArgumentException::class.java) { a.setUserProperty("k".repeat(25), "v") }
        assertThrows(IllegalArgumentException::class.java) { a.setUserProperty("_key", "v") }
        assertThrows(IllegalArgumentException::class.java) { a.setUploadEventBaseUrl(Sdk.app, "") }
    }

    @Test
    fun t05_userPropertiesAreSetRemovedAndSent() {
        a.setUserProperty("vip_level", "3")
        a.setUserProperty("coins", "10")
        a.removeUserProperty("coins")
        a.setUserProperty("gems", "1")
        // Removing a key that was never set, missing, does not throw.
        a.removeUserProperties(setOf("gems", "missing"))
        urgent("props")
        await("props") { "props" in names() }
        // Properties travel in the event's properties object, and removed keys are absent.
        val sent = event("props")["properties"].asJsonObject
        assertEquals("3", sent["vip_level"].asString)
        assertFalse(sent.has("coins") || sent.has("gems"))
        val got = LinkedBlockingQueue<Map<String, String>>()
        // getUserProperties answers through a callback, so the result is awaited for up to 5
        // seconds.
        a.getUserProperties { got.put(it) }
        assertEquals("3", got.poll(5, TimeUnit.SECONDS)!!["vip_level"])
        // peakUserProperties returns at once, and guru_anm reads default, which t13 also checks.
        assertEquals("default", a.peakUserProperties()["guru_anm"])
    }

    @Test
    fun t06_idsAndScreenAreKeptAndSent() {
        a.setUid("u-1"); a.setDeviceId("d-1"); a.setFirebaseId("f-1"); a.setAdjustId("j-1"); a.setAdId("ad-1")
        a.setScreen("map")
        urgent("ids")
        await("ids") { "ids" in names() }
        val info = event("ids")["info"].asJsonObject
        // Each id set above appears under info in the event and is also stored in preferences.
        assertEquals(listOf("u-1", "d-1", "f-1", "j-1", "ad-1"), listOf("uid", "deviceId", "firebaseId", "adjustId", "adId").map { info[it].asString })
        assertEquals("map", param("ids", "screen_name")["s"].asString)
        val prefs = PreferencesManager.getInstance(Sdk.app)
        assertEquals(listOf("u-1", "d-1", "f-1", "j-1", "ad-1"), listOf(prefs.userId, prefs.deviceId, prefs.firebaseId, prefs.adjustId, prefs.adId))
    }

    @Test
    fun t07_uploadControl() {
        // Disabling upload reports code 16 and holds even urgent events, so no upload arrives
        // within 1.5 seconds.
        a.setEnableUpload(false)
        assertTrue(codes(16).isNotEmpty())
        val count = Collector.uploads.size
        urgent("held")
        Thread.sleep(1500)
        assertEquals(count, Collector.uploads.size)
        a.setEnableUpload(true)
        // After upload is enabled again, a forced upload sends the held event.
        a.forceUpload()
        await("held") { "held" in names() }
        // Waits before reading the statistics, which may be updated after the Collector records
        // the upload.
        Thread.sleep(300)
        a.eventsStatics.let { assertTrue(it.eventCountAll > 0 && it.eventCountUploaded > 0) }
        // clearStatistic resets eventsStatics to a default EventStatistic.
        a.clearStatistic(Sdk.app)
        assertEquals(EventStatistic(), a.eventsStatics)
        // A base URL with a path prefix moves uploads to /v2/event. The original URL is restored
        // at the end.
        a.setUploadEventBaseUrl(Sdk.app, Collector.url + "v2/")
        urgent("moved")
        await("moved") { Collector.uploads.any { it.request.path == "/v2/event" } }
        a.setUploadEventBaseUrl(Sdk.app, Collector.url)
    }

    @Test
    fun t08_handlersReceiveCodesUntilRemoved() {
        val got = LinkedBlockingQueue<Pair<Int, String>>()
        val handler: (Int, String) -> Unit = { code, message -> got.put(code to message) }
        // Handlers added at runtime receive codes too. Code 13 carries a JSON message with a
        // positive count.
        a.addEventHandler(handler)
        urgent("handled")
        await("upload success") { got.any { it.first == 13 } }
        val success = JsonParser.parseString(got.first { it.first == 13 }.second).asJsonObject
        assertTrue(success["count"].asInt > 0)
        // After removal the handler receives nothing, checked once the next urgent event has
        // arrived.
        a.removeEventHandler(handler)
        got.clear()
        urgent("unhandled")
        await("unhandled") { "unhandled" in names() }
        assertTrue(got.isEmpty())
    }

    @Test
    fun t09_auditLogsAndZip() {
        // The audit snapshot is JSON, and all three flags are true once the SDK has started.
        val audit = JsonParser.parseString(a.snapshotAnalyticsAudit()).asJsonObject
        assertTrue(audit["initialized"].asBoolean && audit["engineInitialized"].asBoolean && audit["eventDispatcherStarted"].asBoolean)
        // zipLogs needs external storage to be mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // the tree the SDK plants, writing where zipLogs looks
        val tree = PersistentTree(Sdk.app)
        tree.i("main line")
        tree.log(PersistentTree.PRIORITY_EVENT, "event line")
        // The zip holds logs/main.log.0, with the line prefixed by its priority, and
        // logs/event.dat.0, with the event line.
        ZipFile(a.zipLogs(Sdk.app)!!).use { zip ->
            val text = { name: String -> zip.getInputStream(zip.getEntry("logs/$name")).reader().readText() }
            assertTrue(text("main.log.0").contains("INFO main line"))
            assertTrue(text("event.dat.0").contains("event line"))
        }
        // With storage removed, zipLogs returns null.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED)
        assertNull(a.zipLogs(Sdk.app))
    }

    @Test
    fun t10_dnsModesResolveTheCollector() {
        val port = Collector.server.port
        // Each mode has to reach the Collector by a different route. Mode 0 uses a /resolve query,
        // mode 1 uses /dns-query, and mode 2 makes no DNS query and relies on the upload IP list.
        for ((mode, host, query) in listOf(Triple(0, "custom.test", "/resolve"), Triple(1, "composite.test", "/dns-query"), Triple(2, "static.test", null))) {
            ServiceLocator.setDnsMode(mode)
            ServiceLocator.setUploadIpAddress(listOf("127.0.0.1"))
            Collector.dnsQueries.clear()
            a.setUploadEventBaseUrl(Sdk.app, "http://$host:$port/")
            urgent("dns_$mode")
            // The upload is matched by its Host header, which keeps the .test name while the
            // connection goes to 127.0.0.1.
            await("dns_$mode") { Collector.uploads.any { it.request.getHeader("Host") == "$host:$port" } }
            assertEquals(listOfNotNull(query), Collector.dnsQueries.distinct())
            // The audit's serverIp reports the resolved address.
            assertTrue(JsonParser.parseString(a.snapshotAnalyticsAudit()).asJsonObject["serverIp"].asString.contains("127.0.0.1"))
        }
        // Mode 0 and the Collector URL are restored for later tests.
        ServiceLocator.setDnsMode(0)
        a.setUploadEventBaseUrl(Sdk.app, Collector.url)
    }

    @Test
    fun t11_workersUploadAndRetry() {
        val stored = a.eventsStatics.eventCountAll
        // A plain event is stored but not sent at once, so the test waits until the stored count
        // rises.
        a.logEvent("from_worker")
        await("from_worker stored") { a.eventsStatics.eventCountAll > stored }
        val uploader = TestListenableWorkerBuilder.from(Sdk.app, AnalyticsWorker::class.java).build() as RxWorker
        // AnalyticsWorker uploads the stored event and returns success.
        assertEquals(Result.success(), uploader.createWork().blockingGet())
        await("from_worker") { "from_worker" in names() }
        // With uploads answered with 503, ActiveWorker returns retry.
        Collector.status = 503
        val active = TestListenableWorkerBuilder.from(Sdk.app, ActiveWorker::class.java).build() as RxWorker
        assertEquals(Result.retry(), active.createWork().blockingGet())
        Collector.status = 200
    }

    @Test
    fun t12_foregroundTimeIsLoggedOnPause() {
        // The process lifecycle is moved by hand: resume, then 3 seconds of idled main looper
        // time, then pause.
        val registry = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        // Pausing reports code 24 and sends guru_engagement, with a duration of at least 3000 ms,
        // as the last event.
        assertTrue(codes(24).isNotEmpty())
        await("guru_engagement of 3 s") { names().last() == "guru_engagement" && param("guru_engagement", "duration")["i"].asLong >= 3000 }
    }

    @Test
    fun t15_the31stEventAfterAResetForcesAnUpload() {
        // After the statistics reset, 30 plain events stay unsent for 1.5 seconds, and the 31st
        // triggers an upload of all 31. By name order this test runs last.
        a.clearStatistic(Sdk.app)
        repeat(30) { a.logEvent("bulk") }
        Thread.sleep(1500)
        assertFalse("bulk" in names())
        a.logEvent("bulk")
        await("31 bulk events") { names().count { it == "bulk" } == 31 }
    }

    /** initialize of a fresh instance, as Builder.build calls it on the shared one. */
    private fun initialize(impl: GuruAnalyticsImpl, baseUrl: String) = try {
        // initialize is private, so it is found by name and made accessible. The argument list
        // must match its parameters in count and order.
        GuruAnalyticsImpl::class.java.declaredMethods.single { it.name == "initialize" }.apply { isAccessible = true }
            .invoke(impl, Sdk.app, null, null, null, null, false, false, null, false, baseUrl, null, null, null, null, null, null, null, "")
    } catch (e: InvocationTargetException) {
        // Reflection wraps anything initialize throws in InvocationTargetException. The original
        // is rethrown so that assertThrows sees it.
        throw e.targetException
    }

    @Test
    fun t14_otherProcessSetsNothingUpAndBadUrlThrows() {
        // Posing as a secondary process, the fresh instance sets nothing up: its event is not
        // sent, forceUpload is false and the statistics stay at their defaults.
        ShadowApplication.setProcessName(Sdk.app.packageName + ":remote")
        val remote = GuruAnalyticsImpl()
        initialize(remote, Collector.url)
        val count = Collector.uploads.size
        remote.logEvent("remote_event", options = AnalyticsOptions(0))
        assertFalse(remote.forceUpload())
        assertEquals(EventStatistic(), remote.eventsStatics)
        // The process name is restored first, so the bad-URL check runs as the main process.
        ShadowApplication.setProcessName(Sdk.app.packageName)
        // A base URL with a non-HTTP scheme makes initialize throw IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { initialize(GuruAnalyticsImpl(), "ftp://collector") }
        // Waits, then confirms that no upload from the secondary-process instance arrived.
        Thread.sleep(500)
        assertEquals(count, Collector.uploads.size)
    }

    @Test
    fun t13_cronetFailureKeepsOkHttp() {
        // The Cronet installer result, code 26, was reported during t01. After it, guru_anm stays
        // default and events still reach the Collector.
        assertTrue(codes(26).isNotEmpty())
        assertEquals("default", a.peakUserProperties()["guru_anm"])
        urgent("after_cronet")
        await("after_cronet") { "after_cronet" in names() }
    }
}
