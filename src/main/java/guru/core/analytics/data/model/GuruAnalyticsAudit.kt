/*
 * Holds process-wide analytics status flags and counters as one mutable singleton that any caller
 * can read or set, and copies the current values into an immutable snapshot for reporting.
 */
package guru.core.analytics.data.model

object GuruAnalyticsAudit {
    var initialized = false
    var engineInitialized = false
    var useCronet = false
    var enabledCronet = false
    var eventDispatcherStarted = false
    var fgHelperInitialized = false
    var networkAvailable = false
    var total = 0
    var deleted = 0
    var uploaded = 0
    var sessionUploaded = 0
    var sessionDeleted = 0
    var sessionTotal = 0
    var uploadReady = false
    var dnsMode = 0
    var serverIp = ""

    /**
     * The arguments are positional, so their order must match the snapshot constructor exactly;
     * networkAvailable fills the connectionState slot.
     */
    fun snapshot() = GuruAnalyticsAuditSnapshot(
        initialized,
        engineInitialized,
        useCronet,
        eventDispatcherStarted,
        fgHelperInitialized,
        networkAvailable,
        total,
        deleted,
        uploaded,
        sessionUploaded,
        sessionDeleted,
        sessionTotal,
        uploadReady,
        dnsMode,
        serverIp
    )
}
