package com.eb.signage.core.data.network

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Cliente HTTP dedicado para la app Signage.
 *
 * Solo conoce [ApiServiceSignage].
 */
object SignageApiClient {

    /**
     * The signage server of the REST API and the SignalR hub; the JVM property signage.server
     * points both at another server.
     */
    internal val SERVER_URL: String = System.getProperty("signage.server", "https://api.signage-host.example")

    /**
     * The trailing slash is required so Retrofit resolves relative paths like public/signage/...
     * under /api/.
     */
    private val BASE_URL = "$SERVER_URL/api/"

    private val loggingInterceptor = HttpLoggingInterceptor().apply {
        level = HttpLoggingInterceptor.Level.BODY
    }

    private val okHttpClient: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(loggingInterceptor)
        .build()

    /**
     * Built on first access; every caller then shares this instance and its OkHttp client.
     */
    val api: ApiServiceSignage by lazy {
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiServiceSignage::class.java)
    }
}
