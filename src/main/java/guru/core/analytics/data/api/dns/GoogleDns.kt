/*
 * Resolves hostnames for OkHttp only through Google's DNS-over-HTTPS JSON API, with no system
 * lookup, cache or fallback. A lazily built Retrofit service, backed by its own OkHttp client with
 * logging and 90-second timeouts, answers each lookup synchronously. IPv4 answers are converted to
 * InetAddress values, and an empty result raises UnknownHostException.
 */
package guru.core.analytics.data.api.dns

import guru.core.analytics.data.api.logging.Level
import guru.core.analytics.data.api.logging.LoggingInterceptor
import guru.core.analytics.utils.GsonUtil
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.Dns
import okhttp3.OkHttpClient
import okhttp3.internal.platform.Platform
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal class GoogleDns : Dns {

    // Logging interceptor for OkHttpClient
    private val loggingInterceptor by lazy {
        LoggingInterceptor.Builder()
            .setLevel(Level.BASIC)
            .log(Platform.INFO)
            .request("DnsRequest")
            .response("DnsResponse")
            .build()
    }

    // OkHttpClient for Google DNS
    private val googleDnsOkHttpClient: OkHttpClient by lazy {
        // The same 90-second limit is applied to connect, read and write, and lookup blocks its
        // thread for as long as these allow.
        val timeOut = 90L
        OkHttpClient.Builder().apply {
            connectTimeout(timeOut, TimeUnit.SECONDS)
            readTimeout(timeOut, TimeUnit.SECONDS)
            writeTimeout(timeOut, TimeUnit.SECONDS)
            addInterceptor(loggingInterceptor)
        }.build()
    }

    // Google DNS API service
    private val googleDnsApi: GoogleDnsApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        // Built once on the first lookup; requests go to dns.google.com/resolve, as defined in
        // GoogleDnsApi.
        GoogleDnsApi.Creator.newInstance(
            Retrofit.Builder()
                .baseUrl("https://dns.google.com/")
                .client(googleDnsOkHttpClient)
                .addConverterFactory(GsonConverterFactory.create(GsonUtil.gson))
                .build()
        )
    }

    // Convert string IP address to InetAddress
    private fun convert(ip: String): InetAddress? {
        return runCatching { InetAddress.getByAddress(ip.split(".").map(String::toInt).map(Int::toByte).toByteArray()) }.getOrNull()
    }

    // DNS lookup method
    override fun lookup(hostname: String): List<InetAddress> {
        val ipList = runBlocking {
            // Only answers with type 1 (A records) are kept, and answers whose data is null are
            // dropped.
            googleDnsApi.ip(hostname).answer?.filter { it.type == 1 }?.mapNotNull { it.data }
        }
        if (!ipList.isNullOrEmpty()) {
            val addresses = ipList.mapNotNull { convert(it) }
            if (addresses.isNotEmpty()) return addresses
        }
        throw UnknownHostException("Broken Google dns lookup of $hostname")
    }

}
