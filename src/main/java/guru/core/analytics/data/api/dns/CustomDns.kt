/*
 * Resolves hostnames for OkHttp through a chain of fallbacks: the system resolver, then Google's
 * DNS-over-HTTPS API, then IPv4 strings from the constructor list plus addresses cached earlier.
 * System and Google results go into an in-memory map that is mirrored as JSON in preferences, so
 * later runs can fall back to them. A successful lookup is recorded in GuruAnalyticsAudit and
 * reported as an event; if every step fails, an error event is sent and an UnknownHostException
 * reaches the caller.
 */
package guru.core.analytics.data.api.dns

import android.content.Context
import com.google.gson.reflect.TypeToken
import guru.core.analytics.data.api.ServiceLocator
import guru.core.analytics.data.local.PreferencesManager
import guru.core.analytics.data.model.GuruAnalyticsAudit
import guru.core.analytics.handler.AnalyticsCode
import guru.core.analytics.handler.EventHandler
import guru.core.analytics.utils.GsonUtil
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.runBlocking
import okhttp3.Dns

internal class CustomDns(
    private val context: Context,
    private val uploadIpAddress: List<String>? = null
) : Dns {

    @Volatile
    private var googleDnsApi: GoogleDnsApi? = null

    // Load cached host address from preferences
    private val cachedHostAddress by lazy {
        val hostAddressJson = PreferencesManager.getInstance(context).hostAddressJson
        // Stored JSON that is blank, cannot be parsed, or is not a map yields an empty map instead
        // of an error; preferences are read only when the map is first used.
        hostAddressJson.takeIf { !it.isNullOrBlank() }?.runCatching {
            val mapType = object : TypeToken<MutableMap<String, List<String>>>() {}.type
            // A concurrent map: lookups on several client threads read, write and serialize it.
            (GsonUtil.gson.fromJson<Any>(this, mapType) as? MutableMap<String, List<String>>)?.let { ConcurrentHashMap(it) }
        }?.getOrNull() ?: ConcurrentHashMap()
    }

    // Cache host address if it's new or updated
    private fun cacheHostAddress(host: String, ipList: List<String>) {
        // Copies the list so the caller cannot later change the cached entry; an empty result
        // never replaces a cached one.
        val ipAddresses = ipList.toList()
        if (ipAddresses.isEmpty()) return

        try {
            val cachedIpAddresses = cachedHostAddress[host]?.toList()
            // Writing only on change avoids rewriting preferences on every lookup; each write
            // serializes the whole map, every host included.
            if (ipAddresses != cachedIpAddresses) {
                cachedHostAddress[host] = ipAddresses // Update in-memory cache
                PreferencesManager.getInstance(context).hostAddressJson =
                    GsonUtil.gson.toJson(cachedHostAddress) // Persist to preferences
            }
        } catch (e: Exception) {
            // A failure here is reported but not rethrown, so caching cannot break a lookup that
            // has already succeeded.
            EventHandler.INSTANCE.notifyEventHandler(AnalyticsCode.ERROR_DNS_CACHE, e.message)
        }
    }

    // Convert an IP address string to InetAddress
    private fun convert(ip: String) = runCatching {
        InetAddress.getByAddress(ip.split(".").map(String::toInt).map(Int::toByte).toByteArray())
    }.getOrNull()

    // Lookup IPs from cache and remote upload list
    private fun lookupByCacheAndRemote(host: String): List<InetAddress> {
        val uploadAddresses = uploadIpAddress?.toMutableList() ?: mutableListOf()
        val cachedAddresses = cachedHostAddress[host]
        if (!cachedAddresses.isNullOrEmpty()) {
            uploadAddresses.addAll(cachedAddresses)
        }

        return if (uploadAddresses.isNotEmpty()) {
            uploadAddresses.mapNotNull { convert(it) }
                .takeIf(List<InetAddress>::isNotEmpty)
                ?: throw UnknownHostException("Broken cache dns lookup of $host")
        } else {
            throw UnknownHostException("Broken cache dns lookup of $host")
        }
    }

    // Fallback lookup using Google DNS
    private fun lookupByGoogleDns(host: String): List<InetAddress> {
        val dnsApi = provideGoogleDnsApi(context)
        val ipList = runBlocking {
            // Keeps only type 1 (A record) answers, so only IPv4 data is used; runBlocking holds
            // the OkHttp calling thread until the HTTP call returns.
            dnsApi.ip(host).answer?.filter { it.type == 1 }?.mapNotNull { it.data }
        }

        if (!ipList.isNullOrEmpty()) {
            cacheHostAddress(host, ipList)  // Cache the new IP addresses
            val addresses = ipList.mapNotNull { convert(it) }
            if (addresses.isNotEmpty()) return addresses
        }
        throw UnknownHostException("Broken Google dns lookup of $host")
    }

    // Remote config lookup is not available and always fails
    private fun lookupByRemoteConfig(host: String): List<InetAddress> {
        throw UnknownHostException("Broken remote config lookup of $host")
    }

    // Resolve via system DNS, then Google DNS, then cached and uploaded addresses, then remote config
    override fun lookup(hostname: String): List<InetAddress> {
        val result = try {
            Dns.SYSTEM.lookup(hostname).also { cacheHostAddress(hostname, it.map(InetAddress::getHostAddress)) }
        } catch (e: UnknownHostException) {
            try {
                lookupByGoogleDns(hostname)
            } catch (e: UnknownHostException) {
                try {
                    lookupByCacheAndRemote(hostname)
                } catch (e: UnknownHostException) {
                    EventHandler.INSTANCE.notifyEventHandler(AnalyticsCode.ERROR_DNS, e.message)
                    lookupByRemoteConfig(hostname)
                }
            }
        }

        GuruAnalyticsAudit.serverIp = "$result"
        EventHandler.INSTANCE.notifyEventHandler(AnalyticsCode.EVENT_LOOKUP, "[Custom]:$result")
        return result
    }

    fun provideGoogleDnsApi(context: Context): GoogleDnsApi {
        // Locking on this instance together with the volatile field means concurrent lookups
        // create at most one GoogleDnsApi per CustomDns.
        return synchronized(this) {
            googleDnsApi ?: ServiceLocator.createGoogleDnsApi(context).also { googleDnsApi = it }
        }
    }
}
