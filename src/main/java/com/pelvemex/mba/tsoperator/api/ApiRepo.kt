package com.pelvemex.mba.tsoperator.api

import android.content.Context
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.JsonParser
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.visible
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object ApiRepo {

    /**
     * Sends [call] and shows [progressBar] until it is answered. A successful answer with a body goes
     * to [ApiListener.success] with [url], any other answer to [ApiListener.error] with the server's
     * message, and a request that fails to [ApiListener.failure].
     */
    @Suppress("UNUSED_PARAMETER")
    fun <T> callRetrofit(
        call: Call<T>,
        listener: ApiListener,
        url: String,
        context: Context,
        progressBar: ProgressBar,
        activity: AppCompatActivity
    ) {
        progressBar.visible()
        call.enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                progressBar.gone()
                val body = response.body()
                if (response.isSuccessful && body != null) listener.success(url, body)
                else listener.error(errorMessage(response))
            }

            override fun onFailure(call: Call<T>, t: Throwable) {
                progressBar.gone()
                listener.failure(t.message ?: context.getString(R.string.server_error), url)
            }
        })
    }

    /** The "message" of a JSON error body, else the HTTP code and reason, e.g. "404 Not Found". */
    private fun errorMessage(response: Response<*>): String {
        val message = runCatching {
            JsonParser.parseString(response.errorBody()?.string().orEmpty()).asJsonObject.get("message").asString
        }.getOrNull()
        return message ?: "${response.code()} ${response.message()}"
    }
}
