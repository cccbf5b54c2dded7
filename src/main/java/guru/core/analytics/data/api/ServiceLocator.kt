/*
 * Builds and caches the one GuruRepository used for event uploads, assembling its Retrofit and
 * OkHttp stack from settings held in this object. The DNS mode, stored IP list and Cronet flag are
 * read only when a client is built, so set them before the first provideGuruRepository call or
 * before updateAnalyticsBaseUrl rebuilds the API. Each upload request passes an interceptor that
 * adds gzip and event headers and the shared header map, reports failures to EventHandler, and
 * calibrates server time from the response Date header.
 */
package guru.core.analytics.data.api

import android.content.Context
import android.net.Uri
import android.os.SystemClock
import guru.core.analytics.data.api.cronet.CastboxCronetInterceptor
import guru.core.analytics.data.api.dns.CompositeDns
import guru.core.analytics.data.api.dns.CustomDns
import guru.core.analytics.data.api.dns.GoogleDnsApi
import guru.core.analytics.data.api.dns.StaticDns
import guru.core.analytics.data.api.logging.Level
import guru.core.analytics.data.api.logging.LoggingInterceptor
import guru.core.analytics.data.local.PreferencesManager
import guru.core.analytics.data.model.GuruAnalyticsAudit
import guru.core.analytics.handler.AnalyticsCode
import guru.core.analytics.handler.EventHandler
import guru.core.analytics.utils.DateTimeUtils
import guru.core.analytics.utils.GsonUtil
import guru.core.analytics.utils.SystemProperties
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Dispatcher
import okhttp3.Dns
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.internal.platform.Platform
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import timber.log.Timber
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

object ServiceLocator {

    /**
     * Written only inside the synchronized provideGuruRepository; volatile so the unsynchronized
     * read in updateAnalyticsBaseUrl sees it.
     */
    @Volatile
    private var guruRepository: GuruRepository? = null
    private var isEnabledCronet: Boolean = false
    private var dnsMode = 0
    private var uploadIpAddress: List<String>? = null
    /**
     * Read on every request, so headers added later apply without rebuilding the client; a
     * concurrent map because setters and OkHttp threads use it from different threads.
     */
    private val headerParams: MutableMap<String, String> = ConcurrentHashMap()
    /**
     * One instance shared by every client, so candidate IPs set later also reach a client already
     * built in DNS mode 1.
     */
    private val compositeDns: CompositeDns by lazy { CompositeDns() }

    private var debug = false

    /**
     * Returns the cached repository or builds it once; the lock stops concurrent first calls from
     * building two, and baseUri is used only on the building call.
     */
    @Synchronized
    fun provideGuruRepository(context: Context, baseUri: Uri? = null): GuruRepository {
        return guruRepository ?: createGuruRepository(context, baseUri).also {
            guruRepository = it
        }
    }


    private fun createGuruRepository(context: Context, baseUri: Uri? = null): GuruRepository {
        return DefaultGuruRepository(provideAnalyticsApi(context, baseUri))
    }


    /**
     * Base URL precedence: an explicit baseUri, then the URL stored in preferences, then the
     * built-in default when that is null or empty.
     */
    private fun provideAnalyticsApi(context: Context, baseUri: Uri? = null): AnalyticsApi {
        val baseUrl = if (baseUri != null) {
            baseUri.toString()
        } else {
            val castboxBaseUrl =
                PreferencesManager.getInstance(context).uploadEventBaseUrl
            if (castboxBaseUrl.isNullOrEmpty()) {
                "https://collect.analytics.example/"
            } else {
                castboxBaseUrl
            }
        }
        // An already cached repository's API is reused and the computed baseUrl is then ignored.
        return synchronized(this) {
            guruRepository?.analyticsApi ?: createAnalyticsApi(context, baseUrl)
        }
    }

    /**
     * Smallest half round trip seen so far; starting at Long.MAX_VALUE means the first response
     * with a Date header always calibrates.
     */
    private var minResponseTime = Long.MAX_VALUE
    private fun calibrationTime(responseTime: Long, headers: Headers?) {
        // Server time is re-based only when this response was faster than every earlier one. E.g.
        // Date 12:00:00 with a 40 ms half trip sets server time to 12:00:00.040; a later 60 ms
        // response changes nothing.
        if (headers != null && responseTime < minResponseTime) {
            headers.getDate("Date")?.let {
                DateTimeUtils.initServerTime(it.time + responseTime)
                minResponseTime = responseTime
            }
        }
    }


    private fun createAnalyticsApiInterceptor() =
        Interceptor { chain ->
            val originalRequest = chain.request()
            // Monotonic clock, so device clock changes cannot distort the measured trip.
            val startTime = SystemClock.elapsedRealtime()
            // The gzip header matches the compressed body that DefaultGuruRepository sends.
            val requestBuilder = originalRequest.newBuilder()
                .addHeader("Content-Encoding", "gzip")
                .addHeader("x_event_type", "event")

            headerParams.entries.forEach { (key, value) ->
                requestBuilder.addHeader(key, value)
            }
            val request = requestBuilder.build()
            try {
                val response = chain.proceed(request)
                // half of the round trip approximates the one-way latency
                val responseTime = (SystemClock.elapsedRealtime() - startTime) / 2
                // Runs for any response that arrives, non-2xx included, since any of them may
                // carry a Date header.
                calibrationTime(responseTime, response.headers)
                return@Interceptor response
            } catch (e: Exception) {
                // Network failures are reported as ERROR_API, then rethrown so the caller's Single
                // still errors.
                EventHandler.INSTANCE.notifyEventHandler(
                    code = AnalyticsCode.ERROR_API,
                    message = e.message
                )
                throw e
            }
        }

    fun addHeaderParam(key: String, value: String?) {
        // Null or blank values are dropped; a repeated key replaces the earlier value.
        if (value.isNullOrBlank()) return
        headerParams[key] = value
    }

    fun setDebug(isDebug: Boolean) {
        this.debug = isDebug
    }

    /**
     * Affects only clients built afterwards: 1 selects the shared CompositeDns, 2 StaticDns,
     * anything else CustomDns.
     */
    fun setDnsMode(mode: Int) {
        dnsMode = mode
        GuruAnalyticsAudit.dnsMode = mode
    }

    @Synchronized
    fun setUploadIpAddress(list: List<String>?) {
        // Candidates reach the shared CompositeDns only when the list changed; the stored list is
        // what StaticDns or CustomDns get at the next client build.
        if (compositeDns.ipAddress != list) {
            compositeDns.setCandidateIpAddress(list)
        }
        uploadIpAddress = list
    }


    fun preloadDns(host: String?) {
        Timber.tag("ServiceLocator").i("preloadDns: $host")
        // Only mode 1 preloads, running a lookup on an IO coroutine; runCatching swallows lookup
        // failures, so errors are not logged.
        if (dnsMode == 1) {
            if (host.isNullOrBlank()) return
            CoroutineScope(Dispatchers.IO).launch {
                runCatching {
                    val addresses = compositeDns.lookup(host)
                    Timber.tag(CompositeDns.tag).i("preloadDns: $host, result: $addresses")
                }
            }
        }
    }


    fun setCronet(enable: Boolean) {
        isEnabledCronet = enable
    }

    /**
     * Blank URLs are ignored, and nothing happens until a repository exists; otherwise a new API
     * is built with the current DNS, IP and Cronet settings.
     */
    fun updateAnalyticsBaseUrl(context: Context, baseUrl: String){
        if(baseUrl.isBlank()) return
        guruRepository?.let {
            it.analyticsApi = createAnalyticsApi(context, baseUrl)
        }
    }

    private fun createAnalyticsApi(context: Context, baseUrl: String): AnalyticsApi {
        // createAsync makes calls run on OkHttp's dispatcher instead of blocking the subscribing
        // thread.
        val analyticsRetrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(createOkHttpClient(context))
            .addConverterFactory(createJsonConvertFactory())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
            .build()
        return AnalyticsApi.Creator.newInstance(analyticsRetrofit)
    }

    private fun createOkHttpClient(
        context: Context,
        readTimeOut: Long = 90,
        writeTimeOut: Long = 90,
    ): OkHttpClient {
        val currentDns: Dns = when (dnsMode) {
            1 -> {
                compositeDns
            }
            2 -> {
                StaticDns(uploadIpAddress)
            }
            else -> {
                CustomDns(context, uploadIpAddress)
            }
        }

        // The analytics interceptor is added before logging, so logged requests already carry its
        // headers.
        val builder = OkHttpClient.Builder()
            .dispatcher(Dispatcher().also {
                // At most 128 requests in flight overall and 5 per host.
                it.maxRequests = 128
                it.maxRequestsPerHost = 5
            })
            .dns(currentDns)
            .connectTimeout(90, TimeUnit.SECONDS)
            .readTimeout(readTimeOut, TimeUnit.SECONDS)
            .writeTimeout(writeTimeOut, TimeUnit.SECONDS)
            .addInterceptor(createAnalyticsApiInterceptor())
            .addInterceptor(createLoggingInterceptor())

        // Cronet runs last among the application interceptors, after headers and logging are
        // applied.
        if (isEnabledCronet) {
            builder.addInterceptor(createCronetInterceptor())
        }

        return builder.build()
    }


    /**
     * Separate client for GoogleDnsApi lookups without the analytics interceptor, so no gzip
     * headers or time calibration; a system property can override the base URL, otherwise the
     * default is used.
     */
    internal fun createGoogleDnsApi(context: Context): GoogleDnsApi {
        val retrofit = Retrofit.Builder()
            .baseUrl(SystemProperties.read("debug.guru.analytics.doh").ifEmpty { "https://dns.google.com/" })
            .client(createDnsOkHttpClient(context))
            .addConverterFactory(createJsonConvertFactory())
            .build()
        return GoogleDnsApi.Creator.newInstance(retrofit)
    }

    private fun createDnsOkHttpClient(context: Context): OkHttpClient {
        return OkHttpClient.Builder()
            .connectTimeout(90, TimeUnit.SECONDS)
            .readTimeout(90, TimeUnit.SECONDS)
            .writeTimeout(90, TimeUnit.SECONDS)
            .addInterceptor(createLoggingInterceptor())
            .build()
    }

    private fun createJsonConvertFactory(): Converter.Factory {
        return GsonConverterFactory.create(GsonUtil.getGson())
    }

    /**
     * Basic-level logging at INFO with distinct request and response tags, used by both clients.
     */
    private fun createLoggingInterceptor(): Interceptor {
        return LoggingInterceptor.Builder()
            .setLevel(Level.BASIC)
            .log(Platform.INFO)
            .request("AnalyticsRequest")
            .response("AnalyticsResponse")
            .build()
    }

    private fun createCronetInterceptor(): Interceptor {
        return CastboxCronetInterceptor()
    }
}
