package com.pelvemex.mba.tsoperator.api

import android.os.Handler
import android.os.Looper
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the Retrofit client for the booking server. The JSON bodies are read with Gson, and the
 * callbacks run on the main thread.
 */
object APIClient {

    /**
     * The booking server's address, ending with "/". Runs and tests point it at their server; the
     * client is built again after it changes.
     */
    var baseUrl = "http://localhost:8080/"
        set(value) {
            if (value != field) retrofit = null
            field = value
        }

    private var retrofit: Retrofit? = null

    fun getClient(): Retrofit? {
        if (retrofit == null) {
            retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
                .build()
        }
        return retrofit
    }
}
