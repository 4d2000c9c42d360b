package com.pelvemex.mba.tsoperator.pojo.profile_pic_update.Request

import android.os.Handler
import android.os.Looper
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okio.BufferedSink
import java.io.File
import java.io.FileInputStream

/**
 * Sends a file, typed as any subtype of contentType (e.g. "image"), in chunks and, after each
 * chunk, reports on the main thread the percentage written so far, so the callback may touch views.
 */
class UploadRequestBody(
    private val file: File,
    private val contentType: String,
    private val callback: UploadCallback
) : RequestBody() {

    interface UploadCallback {
        fun onProgressUpdate(percentage: Int)
    }

    override fun contentType(): MediaType? = "$contentType/*".toMediaTypeOrNull()

    override fun contentLength(): Long = file.length()

    override fun writeTo(sink: BufferedSink) {
        val length = file.length()
        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
        val handler = Handler(Looper.getMainLooper())
        var uploaded = 0L
        FileInputStream(file).use { input ->
            var read = input.read(buffer)
            while (read != -1) {
                sink.write(buffer, 0, read)
                uploaded += read
                val percentage = (100 * uploaded / length).toInt()
                handler.post { callback.onProgressUpdate(percentage) }
                read = input.read(buffer)
            }
        }
    }
}
