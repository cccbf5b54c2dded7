/*
 * Resolves host names by trying DNS over HTTPS first and the candidate list second, and returns
 * the first result that does not throw UnknownHostException. Each resolver is built lazily on
 * first use. A successful lookup stores the addresses in the audit object and reports them as an
 * event.
 */
package guru.core.analytics.data.api.dns

import guru.core.analytics.data.model.GuruAnalyticsAudit
import guru.core.analytics.handler.AnalyticsCode
import guru.core.analytics.handler.EventHandler
import guru.core.analytics.utils.SystemProperties
import java.io.File
import java.net.InetAddress
import java.net.UnknownHostException
import okhttp3.Cache
import okhttp3.Dns
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.dnsoverhttps.DnsOverHttps
import timber.log.Timber

class CompositeDns(
    val ipAddress: List<String>? = null,
): Dns {
    private val candidateDns: CandidateDns by lazy {
        CandidateDns(ipAddress)
    }

    private val googleDns: GoogleDns by lazy {
        GoogleDns()
    }

    private val dnsOverHttps: Dns by lazy {
        // 10 * 1024 * 1024 = 10,485,760 bytes for cached DoH responses.
        val dohCacheSize = (10 * 1024 * 1024).toLong()
        val dohCache = Cache(File("cacheDir", "dnscache"), dohCacheSize)
        val bootStrapClient = OkHttpClient.Builder()
            .cache(dohCache)
            .build()
        // debug.guru.analytics.doh (a base URL) points DNS over HTTPS at another server.
        val doh = SystemProperties.read("debug.guru.analytics.doh").ifEmpty { null }?.toHttpUrl()
        DnsOverHttps.Builder().client(bootStrapClient)
            .url(doh?.resolve("dns-query") ?: "https://dns.google/dns-query".toHttpUrl())
            .bootstrapDnsHosts(
                InetAddress.getByName(doh?.host ?: "8.8.4.4"),
                InetAddress.getByName(doh?.host ?: "8.8.8.8")
            )
            .build()
    }

    /**
     * 1. DNS over HTTPS
     * 2. Candidate DNS
     */
    private val lookupService: List<((hostname: String) -> List<InetAddress>)> by lazy {
        // The candidate step runs only after DoH fails, and it falls back to system DNS itself.
        listOf(
            { hostname -> dnsOverHttps.lookup(hostname) },
            { hostname -> candidateDns.lookup(hostname)}
        )
    }

    fun setCandidateIpAddress(list: List<String>? = null) {
        candidateDns.setIpAddress(list)
    }

    @Throws(UnknownHostException::class)
    override fun lookup(hostname: String): List<InetAddress> {
        var exception: UnknownHostException? = null
        // Only UnknownHostException moves on to the next resolver; any other exception escapes at
        // once.
        for (index in lookupService.indices) {
            try {
                val ipList = lookupService[index](hostname)
                Timber.tag(tag).i("lookup: $hostname, depth: $index, ipList: $ipList")
                GuruAnalyticsAudit.serverIp = ipList.toString()
                EventHandler.INSTANCE.notifyEventHandler(AnalyticsCode.EVENT_LOOKUP, "[Composite($index)]:$ipList")
                return ipList
            } catch (e: UnknownHostException) {
                if (exception == null) {
                    exception = e
                }
            }
        }
        // The first failure, from DoH, is the one rethrown.
        throw exception ?: UnknownHostException("Broken dns lookup of $hostname")
    }

    companion object {
        @JvmStatic
        val tag: String = "CompositeDns"
    }
}
