/*
 * Mutable analytics configuration in which null fields mean unset. By default, events expire after
 * 7 days, logs persist, the upload start delay is 0 and periodic work is initialised.
 */
package guru.core.analytics.data.model

data class AnalyticsInfo(
    var debug: Boolean = false,
    var batchLimit: Int? = null,
    var eventExpiredInDays: Int? = 7,
    var persistableLog: Boolean = true,
    var uploadPeriodInSeconds: Long? = null,
    var startUploadDelayInSecond: Long? = 0,
    var eventHandlerCallback: ((Int, String) -> Unit)? = null,
    var isInitPeriodicWork: Boolean = true,
    var uploadEventBaseUrl: String? = null,
    var fgEventPeriodInSeconds: Long? = null,
    var xAppId: String? = null,
    var xDeviceInfo: String? = null,
    var mainProcess: String? = null,
    var isEnableCronet: Boolean? = null,
    var uploadIpAddress: List<String>? = null,
    var dnsMode: Int? = null
)
