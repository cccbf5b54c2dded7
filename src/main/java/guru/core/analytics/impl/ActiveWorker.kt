/*
 * Reports a "session_active" event to the upload server from a WorkManager job. createWork builds
 * parameters from the audit counters and stored ids, then derives the event through
 * EventInfoStore. It uploads that event with a repository configured from saved preferences. On
 * success it logs the event locally, notifies handlers and marks the session as activated. On
 * failure it notifies handlers and asks WorkManager to retry.
 */
package guru.core.analytics.impl

import android.content.Context
import android.net.Uri

import androidx.work.RxWorker
import androidx.work.WorkerParameters

import guru.core.analytics.data.api.GuruRepository
import guru.core.analytics.data.api.ServiceLocator
import guru.core.analytics.data.local.PreferencesManager
import guru.core.analytics.data.model.EventItem
import guru.core.analytics.data.model.GuruAnalyticsAudit
import guru.core.analytics.data.store.EventInfoStore
import guru.core.analytics.handler.AnalyticsCode
import guru.core.analytics.handler.EventHandler
import guru.core.analytics.log.PersistentTree
import guru.core.analytics.utils.ApiParamUtils

import io.reactivex.Single

import timber.log.Timber

internal class ActiveWorker(context: Context, workerParams: WorkerParameters) :
    RxWorker(context.applicationContext, workerParams) {

    val context: Context = context

    /**
     * The DNS mode is set before any repository is built, defaulting to 0 when unset. A saved base
     * URL wins whenever it qualifies; otherwise the saved IP list is applied and the default
     * repository is returned.
     */
    private fun buildGuruRepository(): GuruRepository {
        val prefs = PreferencesManager.getInstance(context)
        val mode = prefs.dnsMode ?: 0
        ServiceLocator.setDnsMode(mode)

        val uploadEventBaseUrl = prefs.uploadEventBaseUrl
        uploadEventBaseUrl?.let { baseUrl ->
            try {
                val uri = Uri.parse(baseUrl)
                if (uri.scheme?.startsWith("http") == true) {
                    return ServiceLocator.provideGuruRepository(context, uri)
                }
            } catch (e: Throwable) {
                // A parse failure is only logged, and the default repository is used instead.
                Timber.w("[Worker] Invalid base url: $baseUrl")
            }
        }

        val uploadIpAddress = prefs.uploadIpAddressList?.split("|")
        uploadIpAddress?.let {
            if (it.isNotEmpty()) {
                ServiceLocator.setUploadIpAddress(it)
            }
        }

        Timber.tag("ActiveWorker")
            .i("baseUrl: $uploadEventBaseUrl useCompositeDns: $mode uploadIpAddress:$uploadIpAddress")

        return ServiceLocator.provideGuruRepository(context)
    }

    override fun createWork(): Single<Result> {

        // The shared flag ensures the persistent log tree is planted once per process, even though
        // workers run repeatedly.
        if (GuruAnalyticsImpl.timberPlanted.compareAndSet(false, true)) {
            Timber.plant(PersistentTree(context, true))
        }

        Timber.d("Active OnWork...")

        val activeParams = mapOf(
            "uploaded" to GuruAnalyticsAudit.uploaded,
            "total" to GuruAnalyticsAudit.total,
            "uid" to (EventInfoStore.getId("uid") ?: ""),
            "fid" to (EventInfoStore.getId("firebaseId") ?: ""),
            "method" to "worker",
            "server" to GuruAnalyticsAudit.serverIp
        )

        val active = EventItem(
            "session_active",
            "success",
            null,
            null,
            activeParams
        )
        // The store must be initialized before deriveEvent reads from it.
        EventInfoStore.initialize(context)
        val event = EventInfoStore.deriveEvent(active, 5)

        val params = ApiParamUtils.generateApiParam(listOf(event))
        val source = buildGuruRepository().uploadEvents(params)
        // The upload response itself is discarded, and any successful emission becomes a success
        // result.
        return source.map {
            Result.success()
        }.doOnSuccess {
            Timber.i("active success! $it")
            EventEngine.logEvent(event)
            EventHandler.INSTANCE.notifyEventHandler(AnalyticsCode.EVENT_SESSION_ACTIVE)
            EventEngine.sessionActivated = true
        }.onErrorReturn {
            Timber.e("active error! $it")
            EventHandler.INSTANCE.notifyEventHandler(
                AnalyticsCode.ERROR_SESSION_START_ERROR,
                it.message
            )
            // Errors never fail the work; WorkManager reschedules it under its backoff policy.
            Result.retry()
        }
    }

    companion object {
        const val WORKER_TAG = "SessionActive"
        const val WORKER_NAME = "SessionActive"
    }
}
