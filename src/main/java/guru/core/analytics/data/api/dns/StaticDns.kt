/*
 * Turns each dotted string into bytes and builds an address that carries the requested host name.
 */
package guru.core.analytics.data.api.dns

import guru.core.analytics.data.model.GuruAnalyticsAudit
import java.net.InetAddress
import java.net.UnknownHostException
import okhttp3.Dns

/**
 * Resolves every host to the configured IPv4 addresses only.
 */
internal class StaticDns(private val ipAddress: List<String>?) : Dns {
    override fun lookup(hostname: String): List<InetAddress> {
        val addresses = ipAddress.orEmpty().mapNotNull { ip ->
            runCatching { InetAddress.getByAddress(hostname, ip.split(".").map { it.toInt().toByte() }.toByteArray()) }.getOrNull()
        }
        // A null list, or one where no entry parses, ends here.
        if (addresses.isEmpty()) throw UnknownHostException("No static address for $hostname")
        // The audit records the resolved list for the last lookup.
        GuruAnalyticsAudit.serverIp = "$addresses"
        return addresses
    }
}
