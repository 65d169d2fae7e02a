// A small replacement of the Rx2AndroidNetworking download call: it fetches the file with OkHttp,
// writes it into the given folder and reports through an RxJava Observable.
package com.rx2androidnetworking

import android.os.Handler
import android.os.Looper
import io.reactivex.Observable
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException

object Rx2AndroidNetworking {

    private val client by lazy { OkHttpClient() }

    @JvmStatic
    fun download(url: String, dirPath: String, fileName: String) = DownloadBuilder(url, dirPath, fileName)

    class DownloadBuilder internal constructor(
        private val url: String,
        private val dirPath: String,
        private val fileName: String
    ) {
        fun build() = DownloadRequest(url, File(dirPath, fileName))
    }

    class DownloadRequest internal constructor(private val url: String, private val file: File) {

        private var progressListener: ((bytesDownloaded: Long, totalBytes: Long) -> Unit)? = null

        /** The listener is called on the main thread; totalBytes is -1 when the server gives no length. */
        fun setDownloadProgressListener(
            listener: (bytesDownloaded: Long, totalBytes: Long) -> Unit
        ): DownloadRequest {
            progressListener = listener
            return this
        }

        /** Downloads when subscribed; emits the written file's path, then completes. */
        fun getDownloadObservable(): Observable<String> = Observable.fromCallable {
            client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                val body = response.body()
                if (!response.isSuccessful || body == null) {
                    throw IOException("Download of $url failed: HTTP ${response.code()}")
                }
                val totalBytes = body.contentLength()
                var bytesDownloaded = 0L
                val buffer = ByteArray(8192)
                body.byteStream().use { input ->
                    file.outputStream().use { output ->
                        while (true) {
                            val count = input.read(buffer)
                            if (count == -1) break
                            output.write(buffer, 0, count)
                            bytesDownloaded += count
                            reportProgress(bytesDownloaded, totalBytes)
                        }
                    }
                }
                file.absolutePath
            }
        }

        private fun reportProgress(bytesDownloaded: Long, totalBytes: Long) {
            val listener = progressListener ?: return
            Handler(Looper.getMainLooper()).post { listener(bytesDownloaded, totalBytes) }
        }
    }
}
