/*
 * Retrofit service that issues GET resolve?name=<host>, with a helper that creates it from a
 * configured Retrofit.
 */
package guru.core.analytics.data.api.dns

import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Query

internal interface GoogleDnsApi {

    @GET("resolve")
    suspend fun ip(@Query("name") ip: String): IpResponse

    object Creator {
        fun newInstance(retrofit: Retrofit) = retrofit.create<GoogleDnsApi>(GoogleDnsApi::class.java)
    }
}
