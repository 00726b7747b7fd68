// Stand-in for Fetch2 (com.tonyodev.fetch2, not served): downloads files over OkHttp, one at a
// time on a background thread, and tells the listeners on the main thread.
package com.tonyodev.fetch2

import android.os.Handler
import android.os.Looper
import com.tonyodev.fetch2.core.Func
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request as HttpRequest
import java.io.File
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class Fetch private constructor(private val configuration: FetchConfiguration) {

    private val listeners = CopyOnWriteArrayList<FetchListener>()
    private val main = Handler(Looper.getMainLooper())

    fun addListener(listener: FetchListener): Fetch {
        listeners.add(listener)
        return this
    }

    /**
     * Queues the download: func gets the request once it is queued, func2 an Error when it cannot
     * be (a url that is not http(s)). The download writes to request.file, creating its folder;
     * then each listener's onCompleted or onError is called.
     */
    fun enqueue(request: Request, func: Func<Request>, func2: Func<Error>): Fetch {
        val url = request.url.toHttpUrlOrNull()
        if (url == null) {
            main.post { func2.call(Error(Error.INVALID_URL)) }
            return this
        }
        // The download is kept only in this process's memory. Fetch2 itself records its downloads
        // in a database, so there they outlast the process.
        val download = Download(request)
        executor.execute { run(download, HttpRequest.Builder().url(url).build()) }
        main.post { func.call(request) }
        return this
    }

    private fun run(download: Download, httpRequest: HttpRequest) {
        val error: Error? = try {
            configuration.client.newCall(httpRequest).execute().use { response ->
                val body = response.body
                if (!response.isSuccessful || body == null) {
                    Error(Error.REQUEST_NOT_SUCCESSFUL, httpResponse = "${response.code} ${response.message}")
                } else {
                    download.total = body.contentLength()
                    val file = File(download.file)
                    file.parentFile?.mkdirs()
                    if (!file.exists() && !file.createNewFile()) {
                        Error(Error.FILE_NOT_CREATED)
                    } else {
                        body.byteStream().use { input ->
                            file.outputStream().use { output ->
                                val buffer = ByteArray(8192)
                                while (true) {
                                    val read = input.read(buffer)
                                    if (read < 0) break
                                    output.write(buffer, 0, read)
                                    // The byte count grows as data arrives, but no listener hears
                                    // of it until the download ends. This stub has no progress
                                    // callback, while Fetch2 reports progress through its
                                    // listener's onProgress.
                                    download.downloaded += read
                                }
                            }
                        }
                        null
                    }
                }
            }
        } catch (e: IOException) {
            Error(Error.CONNECTION_FAILED, throwable = e)
        } catch (e: Exception) {
            Error(Error.UNKNOWN, throwable = e)
        }
        main.post {
            if (error == null) {
                listeners.forEach { it.onCompleted(download) }
            } else {
                listeners.forEach { it.onError(download, error, error.throwable) }
            }
        }
    }

    companion object {
        private val executor: ExecutorService = Executors.newSingleThreadExecutor { runnable ->
            Thread(runnable, "Fetch").apply { isDaemon = true }
        }

        @JvmStatic
        fun getInstance(fetchConfiguration: FetchConfiguration): Fetch = Fetch(fetchConfiguration)
    }
}
