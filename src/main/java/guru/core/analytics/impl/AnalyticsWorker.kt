/*
 * Runs a WorkManager RxWorker that uploads stored analytics events in the background. createWork
 * plants the persistent log tree at most once per process. When GuruAnalytics reports forceUpload
 * as true, it finishes at once. Otherwise it initializes the database and event store, builds a
 * repository from saved preferences and gives it to an EventEngine, which validates stored events
 * before uploading them.
 */
package guru.core.analytics.impl

import android.content.Context
import android.net.Uri
import androidx.work.ListenableWorker
import androidx.work.RxWorker
import androidx.work.WorkerParameters
import guru.core.analytics.GuruAnalytics
import guru.core.analytics.data.api.GuruRepository
import guru.core.analytics.data.api.ServiceLocator
import guru.core.analytics.data.db.GuruAnalyticsDatabase
import guru.core.analytics.data.local.PreferencesManager
import guru.core.analytics.data.store.EventInfoStore
import guru.core.analytics.log.PersistentTree
import io.reactivex.Single
import timber.log.Timber

class AnalyticsWorker(val context: Context, workerParams: WorkerParameters) : RxWorker(
    context.applicationContext, workerParams
) {
    companion object {
        public const val WORKER_TAG = "AnalyticsUploader"
        public const val WORKER_NAME = "AnalyticsUploader"
    }

    /**
     * Chooses the endpoint from preferences. A saved base URL is used only when its scheme starts
     * with "http". Otherwise the default repository is built, after the saved IP list is installed
     * if there is one. The DNS mode defaults to 0 and is set on ServiceLocator before either
     * repository is made.
     */
    private fun buildGuruRepository(context: Context): GuruRepository {
        val prefsHelper = PreferencesManager.getInstance(context)
        val dnsMode = prefsHelper.dnsMode ?: 0
        ServiceLocator.setDnsMode(dnsMode)
        val baseUrl = prefsHelper.uploadEventBaseUrl
        Timber.tag("AnalyticsWorker").i("baseUrl: $baseUrl useCompositeDns: $dnsMode")
        if (baseUrl != null) {
            try {
                val uri = Uri.parse(baseUrl)
                if (uri.scheme?.startsWith("http") == true) {
                    return ServiceLocator.provideGuruRepository(context, uri)
                }
            } catch (t: Throwable) {
                Timber.w("[Worker] Invalid base url: $baseUrl")
            }
        }
        // Fall back to the configured upload IP addresses ("|"-separated)
        val ipList = prefsHelper.uploadIpAddressList?.split("|")
        if (!ipList.isNullOrEmpty()) {
            ServiceLocator.setUploadIpAddress(ipList)
        }
        return ServiceLocator.provideGuruRepository(context)
    }

    override fun createWork(): Single<ListenableWorker.Result> {
        // The flag is shared with GuruAnalyticsImpl, so only the first caller in the process
        // plants the tree.
        if (GuruAnalyticsImpl.timberPlanted.compareAndSet(false, true)) {
            Timber.plant(PersistentTree(context, true))
        }
        val forceUpload = GuruAnalytics.INSTANCE.forceUpload("AnalyticsWorker")
        Timber.d("OnWork..forceUpload:$forceUpload")

        return if (forceUpload) {
            Single.just(ListenableWorker.Result.success())
        } else {
            GuruAnalyticsDatabase.initialize(context)
            EventInfoStore.initialize(context)
            Timber.d("OnWork..initialized")
            val engine = EventEngine(context, guruRepository = buildGuruRepository(context))
            engine.validateEvents().doOnSuccess {
                Timber.d("validateEvents deleted:${it.first} reset:${it.second}")
            }.toFlowable().flatMap {
                engine.uploadEvents(500)
            }.map {
                // Errors also map to Result.success, so WorkManager never retries a failed run.
                return@map true
            }.toList().map { ListenableWorker.Result.success() }.onErrorReturn { ListenableWorker.Result.success() }
        }
    }
}
