/*
 * Checks rules of the analytics SDK beneath the GuruAnalytics facade. They cover expiry of stored
 * events in EventEngine, an AnalyticsWorker uploading rows that were stored earlier, the fallback
 * order of three DNS resolvers against the Collector, and PreferencesManager values that survive a
 * cache eviction. Database calls go through background, which runs a block on a new single-thread
 * executor and blocks until its result or failure returns. All tests share Sdk.app, one database
 * and one Collector server for the whole process, so counters are read relative to their earlier
 * values.
 */
package guru.core.analytics

import guru.core.analytics.data.api.AnalyticsApi
import guru.core.analytics.data.api.GuruRepository
import guru.core.analytics.data.api.dns.CompositeDns
import guru.core.analytics.data.api.dns.CustomDns
import guru.core.analytics.data.api.dns.StaticDns
import guru.core.analytics.data.db.GuruAnalyticsDatabase
import guru.core.analytics.data.db.model.EventEntity
import guru.core.analytics.data.local.PreferenceHolder
import guru.core.analytics.data.local.PreferencesManager
import androidx.work.ListenableWorker
import androidx.work.RxWorker
import androidx.work.testing.TestListenableWorkerBuilder
import guru.core.analytics.data.model.EventItem
import guru.core.analytics.data.store.EventInfoStore
import guru.core.analytics.impl.AnalyticsWorker
import guru.core.analytics.impl.EventEngine
import io.reactivex.Single
import java.net.UnknownHostException
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemProperties

/** The rules the SDK rests on: expiry cleanup, DNS fallbacks, preference round trips. */
@RunWith(RobolectricTestRunner::class)
class AnalyticsRulesTest {
    /**
     * Sdk.app is Robolectric's application object. Reading it does not build the SDK, because
     * Sdk.analytics is lazy.
     */
    private val app get() = Sdk.app

    /**
     * get blocks the caller and rethrows any failure of work wrapped in ExecutionException.
     */
    private fun <T> background(work: () -> T): T = Executors.newSingleThreadExecutor().submit(Callable(work)).get()

    @Test
    fun expiredEventsAreDeletedAndCounted() = background {
        GuruAnalyticsDatabase.initialize(app)
        val dao = GuruAnalyticsDatabase.instance.eventDao()
        // One day in milliseconds: 24 * 3600 * 1000 = 86,400,000.
        val day = 24 * 3600 * 1000L
        val now = System.currentTimeMillis()
        // Both rows share the same session id, JSON body and remaining fields. Only the id and the
        // timestamp vary.
        fun entity(id: String, at: Long) = EventEntity(id, "old-session", "{}", "", 10, 1, at, "e", 0)
        // With a 7-day expiry, the row that is 8 days old is past it and the row that is 6 days
        // old is not.
        dao.addEvents(listOf(entity("expired", now - 8 * day), entity("kept", now - 6 * day)))
        // The counter is read first because earlier work in the process may already have raised
        // it. A null value counts as 0.
        val deletedBefore = PreferencesManager.getInstance(app).eventCountDeleted ?: 0
        // expiry is floored at 7 days by the SDK; the engine itself takes the value given
        val repository = object : GuruRepository {
            override var analyticsApi: AnalyticsApi
                get() = error("not used")
                set(_) {}
            override fun uploadEvents(json: String) = Single.just(Unit)
        }
        val engine = EventEngine(app, eventExpiredInDays = 7, guruRepository = repository)
        // validateEvents yields a pair whose first value is the number of rows deleted, 1 here.
        assertEquals(1, engine.validateEvents().blockingGet().first)
        // the kept row, left uploading by the old session, is pending again
        assertTrue(dao.getAllEvents().any { it.id == "kept" })
        // The deleted count is persisted in preferences and rises by exactly one, for the one
        // expired row.
        assertEquals(deletedBefore + 1, PreferencesManager.getInstance(app).eventCountDeleted)
        dao.deleteEvents(listOf(entity("kept", 0)))
    }

    @Test
    fun workerInAFreshProcessUploadsStoredEvents() {
        // no GuruAnalytics in this process: the worker builds its own engine from the preferences
        GuruAnalyticsDatabase.initialize(app)
        // Points uploads at the Collector's port before the worker is built.
        PreferencesManager.getInstance(app).uploadEventBaseUrl = Collector.url
        // deriveEvent turns an EventItem into the row form that the DAO stores.
        val stored = EventInfoStore.deriveEvent(EventItem("stored_offline"))
        background { GuruAnalyticsDatabase.instance.eventDao().addEvent(stored) }
        val worker = TestListenableWorkerBuilder.from(app, AnalyticsWorker::class.java).build() as RxWorker
        // createWork must finish with success after sending the stored row.
        assertEquals(ListenableWorker.Result.success(), worker.createWork().blockingGet())
        // The Collector is polled rather than read once, until the stored event's name appears.
        Collector.await("stored_offline") { "stored_offline" in Collector.names() }
        // A successful upload removes the row, leaving the table empty.
        assertEquals(emptyList<EventEntity>(), background { GuruAnalyticsDatabase.instance.eventDao().getAllEvents() })
    }

    @Test
    fun dnsFallsBackInOrder() {
        // With dnsStatus 500 the Collector answers /resolve with an empty JSON object and
        // /dns-query with HTTP 500, so every DNS-over-HTTPS step fails.
        ShadowSystemProperties.override("debug.guru.analytics.doh", Collector.url)
        Collector.dnsStatus = 500
        try {
            // CustomDns: system, then DNS over HTTPS, then the upload addresses
            assertEquals("127.0.0.7", CustomDns(app, listOf("127.0.0.7", "bad")).lookup("fallback.test").single().hostAddress)
            // With no upload addresses every step fails, and UnknownHostException is thrown.
            assertThrows(UnknownHostException::class.java) { CustomDns(app).lookup("nowhere.test") }
            // CompositeDns: DNS over HTTPS, then the candidates, then the system
            assertEquals("127.0.0.8", CompositeDns(listOf("127.0.0.8")).lookup("composite.test").single().hostAddress)
            assertThrows(UnknownHostException::class.java) { CompositeDns().lookup("nowhere.test") }
        } finally {
            // dnsStatus is reset in finally so that later tests get working DNS even when an
            // assertion above fails.
            Collector.dnsStatus = 200
        }
        // With DNS over HTTPS answering again, the address matches the Collector's /resolve
        // answer.
        assertEquals("127.0.0.1", CustomDns(app).lookup("answered.test").single().hostAddress)
        // StaticDns returns the list entries that parse as addresses, whatever host is asked, so x
        // is dropped.
        assertEquals("10.0.0.2", StaticDns(listOf("x", "10.0.0.2")).lookup("any.test").single().hostAddress)
        // A null list gives no address, and the lookup throws.
        assertThrows(UnknownHostException::class.java) { StaticDns(null).lookup("any.test") }
    }

    @Test
    fun preferencesRoundTrip() {
        val prefs = PreferencesManager.getInstance(app)
        // Waiting on the empty task submitted to EXECUTOR lets queued writes finish before the
        // cache is evicted.
        prefs.sessionCount = 7
        prefs.uploadIpAddressList = "1.2.3.4|5.6.7.8"
        prefs.totalDurationFgEvent = 1234L
        PreferenceHolder.EXECUTOR.submit {}.get()
        PreferenceHolder.CACHE.evictAll()
        // read back from the preference file, not the cache
        assertEquals(7, prefs.sessionCount)
        assertEquals("1.2.3.4|5.6.7.8", prefs.uploadIpAddressList)
        assertEquals(1234L, prefs.totalDurationFgEvent)
        // Setting a value to null removes it, and reading it afterwards gives 0.
        prefs.sessionCount = null
        repeat(2) { PreferenceHolder.EXECUTOR.submit {}.get() }
        PreferenceHolder.CACHE.evictAll()
        assertEquals(0, prefs.sessionCount)
        // Keys outside the declared properties are written and read through the indexing operators
        // with a type argument.
        prefs["custom_key"] = 5L
        assertEquals(5L, prefs.get<Long>("custom_key"))
    }
}
