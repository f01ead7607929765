/*
 * Builds the Retrofit ApiService lazily and caches it, rebuilding it when none exists or when the
 * configured server URL has changed since the last call. @Synchronized keeps the URL check and
 * both fields consistent across threads.
 */
package ru.jalnezo.simedpatientcommon.core.api

import android.content.Context
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import ru.jalnezo.simedpatientcommon.DataPathDefault

/** Retrofit-клиент сервера клиники; один на адрес сервера. */
object ApiClient {
    private var baseUrl: String? = null
    private var service: ApiService? = null

    @JvmStatic
    @Synchronized
    fun getService(context: Context): ApiService {
        val url = DataPathDefault.getServerUrl(context)
        if (service == null || url != baseUrl) {
            // Retrofit rejects a base URL whose path lacks a trailing slash, so the stored server
            // URL must end with one.
            service = Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService::class.java)
            baseUrl = url
        }
        return service!!
    }
}
