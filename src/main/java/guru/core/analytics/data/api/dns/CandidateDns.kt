/*
 * Resolves every host name to a fixed list of IP strings when any of them parse, and otherwise to
 * the system resolver.
 */
package guru.core.analytics.data.api.dns

import okhttp3.Dns
import java.net.InetAddress

class CandidateDns (
    private var ipAddress: List<String>? = null
): Dns {
    private fun convert(ip: String): InetAddress? {
        return kotlin.runCatching {
            val ipParts = ip.split(".").map { part -> part.toInt().toByte() }.toByteArray()
            InetAddress.getByAddress(ipParts)
        }.getOrNull()
    }

    fun setIpAddress(ipAddress: List<String>? = null) {
        this.ipAddress = ipAddress
    }

    override fun lookup(hostname: String): List<InetAddress> {
        val addressList = ipAddress?.mapNotNull { convert(it) }
        // Falls back to system DNS when the list is unset or none of its entries parsed.
        if (addressList.isNullOrEmpty()) {
            return Dns.SYSTEM.lookup(hostname)
        } else {
            return addressList
        }
    }
}
