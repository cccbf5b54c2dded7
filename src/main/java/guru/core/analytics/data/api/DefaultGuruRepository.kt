/*
 * Gzips a JSON string and posts it through the current AnalyticsApi as an application/json body;
 * if compression yields null, the caller gets a failed Single instead.
 */
package guru.core.analytics.data.api

import guru.core.analytics.utils.GZipUtils
import io.reactivex.Single
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

class DefaultGuruRepository(override var analyticsApi: AnalyticsApi) :
    GuruRepository {


    override fun uploadEvents(json: String): Single<Unit> {

        val requestBody = GZipUtils.compress(json)
            ?.toRequestBody("application/json".toMediaTypeOrNull())
        requestBody ?: return Single.error(IllegalArgumentException("param json is null or gzip fail"))
        return analyticsApi.uploadEvent(requestBody)
    }
}
