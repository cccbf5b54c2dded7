/*
 * Declares a Retrofit POST to the relative path event that takes a prebuilt request body, plus a
 * helper that creates the API from a Retrofit instance.
 */
package guru.core.analytics.data.api

import io.reactivex.Single
import okhttp3.RequestBody
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.POST

interface AnalyticsApi {

    @POST("event")
    fun uploadEvent(
        @Body requestBody: RequestBody
    ): Single<Unit>

    object Creator {
        fun newInstance(retrofit: Retrofit): AnalyticsApi {
            return retrofit.create(AnalyticsApi::class.java)
        }
    }
}
