package guru.core.analytics

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Environment
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.InetAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.GZIPInputStream
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import okio.ByteString.Companion.decodeBase64
import org.junit.Assert.fail
import androidx.startup.InitializationProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowSystemProperties

/** The collector (and DNS-over-HTTPS server) at 127.0.0.1, recording what it receives. */
object Collector {
    /**
     * Pairs the raw request with its decompressed JSON body. events reads the body's events array.
     */
    class Upload(val request: RecordedRequest, val json: JsonObject) {
        val events get() = json.getAsJsonArray("events").map { it.asJsonObject }
    }

    /**
     * Copy-on-write lists let the server thread append while the test thread reads.
     */
    val uploads = CopyOnWriteArrayList<Upload>()
    val dnsQueries = CopyOnWriteArrayList<String>()
    /**
     * This is the HTTP status returned for uploads. An upload is recorded only while it is 200, so
     * a failing upload leaves no entry in uploads.
     */
    @Volatile var status = 200
    @Volatile var dnsStatus = 200

    val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // Only the path chooses the route.
                val path = request.requestUrl!!.encodedPath
                if (path == "/resolve" || path == "/dns-query") {
                    dnsQueries += path
                    // a failing DNS server: no JSON answer, or an HTTP error for DNS over HTTPS
                    if (dnsStatus != 200) return if (path == "/resolve") MockResponse().setBody("{}") else MockResponse().setResponseCode(dnsStatus)
                    if (path == "/resolve") return MockResponse().setBody("""{"Answer":[{"type":1,"data":"127.0.0.1"}]}""")
                    // The dns query parameter carries the wire-format query in base64. It is
                    // decoded and answered in wire format.
                    return MockResponse().setBody(dnsAnswer(request.requestUrl!!.queryParameter("dns")!!.decodeBase64()!!.toByteArray()))
                }
                // Upload bodies must be gzip-compressed, or GZIPInputStream throws.
                val body = GZIPInputStream(request.body.inputStream()).reader().readText()
                if (status == 200) uploads += Upload(request, JsonParser.parseString(body).asJsonObject)
                return MockResponse().setResponseCode(status).setBody("{}")
            }
        }
        // Port 0 lets the system pick a free port, which url reads back.
        start(InetAddress.getByName("127.0.0.1"), 0)
    }

    /**
     * Built on every read from the bound port, ending in a slash so that paths such as event
     * append to it.
     */
    val url get() = "http://127.0.0.1:${server.port}/"

    /** Answers an A query with 127.0.0.1 and an AAAA query with no record. */
    private fun dnsAnswer(query: ByteArray): Buffer {
        // The byte three from the end is the low byte of the query type, just before the two class
        // bytes. A value of 1 marks an A query.
        val isA = query[query.size - 3].toInt() == 1
        // The reply reuses the query's two-byte id and its question section from byte 12 onward.
        // The answer count is 1 for an A query and 0 otherwise.
        val out = Buffer().write(query, 0, 2).writeShort(0x8180).writeShort(1).writeShort(if (isA) 1 else 0)
            .writeInt(0).write(query, 12, query.size - 12)
        // The A answer carries the four address bytes 127, 0, 0, 1.
        if (isA) out.writeShort(0xC00C).writeShort(1).writeShort(1).writeInt(60).writeShort(4).write(byteArrayOf(127, 0, 0, 1))
        return out
    }

    /**
     * Flattens the recorded uploads into their events, in arrival order.
     */
    val events get() = uploads.flatMap { it.events }
    fun names() = events.map { it["event"].asString }
    /**
     * Takes the latest event with that name and throws NoSuchElementException if there is none.
     */
    fun event(name: String) = events.last { it["event"].asString == name }

    /**
     * Polls up to 300 times with 100 ms sleeps, about 30 seconds, and idles the main looper each
     * round so work posted there can run. On timeout it fails and lists the names received.
     */
    fun await(what: String, condition: () -> Boolean) {
        repeat(300) {
            if (condition()) return
            ShadowLooper.idleMainLooper()
            Thread.sleep(100)
        }
        fail("timed out waiting for $what; received ${names()}")
    }
}

/** The SDK as the app builds it once per process; the network is off at start. */
object Sdk {
    /**
     * Every code and message that the builder's event handler callback reports, in order, for the
     * whole process.
     */
    val codes = CopyOnWriteArrayList<Pair<Int, String>>()
    val app: Application = RuntimeEnvironment.getApplication()

    /** Points DNS over HTTPS at the collector and turns the network on or off. */
    fun machine(networkOn: Boolean) {
        // The override has to be in place before any DNS-over-HTTPS lookup reads the property.
        ShadowSystemProperties.override("debug.guru.analytics.doh", Collector.url)
        network(networkOn)
    }

    private fun network(on: Boolean) {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A fresh capabilities object has no transport and no internet capability, which is the
        // off state.
        val nc = ShadowNetworkCapabilities.newInstance()
        // Turning the network on adds the Wi-Fi transport and the internet capability.
        if (on) shadowOf(nc).addTransportType(NetworkCapabilities.TRANSPORT_WIFI).let { shadowOf(nc).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) }
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, nc)
        // Registered network callbacks are told the network is available only when it is turned
        // on. Turning it off sends no loss event.
        if (on) shadowOf(cm).networkCallbacks.forEach { it.onAvailable(cm.activeNetwork!!) }
    }

    /**
     * Built on the first read and kept for the process, so whichever test reads it first sees the
     * startup path.
     */
    val analytics: GuruAnalytics by lazy {
        // the manifest's providers start as at process start: WorkManager, ProcessLifecycleOwner
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        // The SDK starts with the network off, so queued startup work can be seen going out once a
        // test turns the network on.
        machine(false)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // Batches hold at most 4 events, the periodic upload runs every hour and the first upload
        // waits 1 second. Every handler callback is appended to codes.
        GuruAnalytics.Builder(app, "1.2.3")
            .setUploadEventBaseUrl(Collector.url)
            .setBatchLimit(4)
            .setUploadPeriodInSeconds(3600)
            .setStartUploadDelayInSecond(1)
            .setXAppId("app-1")
            .setXDeviceInfo("device-1")
            .isInitPeriodicWork(true)
            .isEnableCronet(true)
            .isDebug(true)
            .setEventHandlerCallback { code, message -> codes += code to message }
            .build()
    }
}
