// Stand-in for the social SDK's companion library co.amity.rxupload (not served): multipart upload
// of a content/file Uri over OkHttp, with progress.
@file:JvmName("UriUpload")

package co.amity.rxupload.extension

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import co.amity.rxupload.FileProperties
import co.amity.rxupload.RxUploadService
import com.google.gson.JsonNull
import com.google.gson.JsonParser
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okio.BufferedSink
import java.io.File
import java.io.IOException

/**
 * Uploads this file as the multipart part [key] to [path] (relative to RxUploadService's base
 * url), with [params] as form fields and [headers] as request headers. Emits the file's properties
 * as the bytes go out (progress 0 to 99), then once more with progress 100 and the server's answer
 * (JSON) in responseBody. A non-2xx answer ends it with an IOException whose message is the answer
 * body. With a [tag], the upload can be watched with RxUploadService.properties(tag) and cancelled
 * with RxUploadService.cancel(tag).
 */
fun Uri.upload(
    context: Context,
    path: String,
    headers: Map<String, Any>,
    params: Map<String, Any>,
    tag: String? = null,
    key: String = "file"
): Flowable<FileProperties> {
    val uri = this
    return Flowable.create({ emitter: FlowableEmitter<FileProperties> ->
        var error: Throwable? = null
        try {
            val start = describe(context, uri)
            fun publish(properties: FileProperties) {
                if (tag != null) RxUploadService.progressed(tag, properties)
                emitter.onNext(properties)
            }
            val fileBody = ProgressBody(context, uri, start.mimeType.toMediaTypeOrNull(), start.fileSize) { percent ->
                publish(start.withProgress(percent))
            }
            val body = MultipartBody.Builder().setType(MultipartBody.FORM).apply {
                params.forEach { (name, value) -> addFormDataPart(name, value.toString()) }
                addFormDataPart(key, start.fileName, fileBody)
            }.build()
            val request = Request.Builder().url(RxUploadService.resolve(path)).apply {
                headers.forEach { (name, value) -> header(name, value.toString()) }
            }.post(body).build()

            val call = RxUploadService.client.newCall(request)
            if (tag != null) RxUploadService.started(tag, call)
            emitter.setCancellable { call.cancel() }
            publish(start)
            call.execute().use { response ->
                val text = response.body?.string().orEmpty()
                if (!response.isSuccessful) throw IOException(text.ifEmpty { "HTTP ${response.code} ${response.message}" })
                val answer = if (text.isBlank()) JsonNull.INSTANCE else JsonParser.parseString(text)
                publish(FileProperties(uri, start.fileSize, start.fileName, start.mimeType, answer).also { it.progress = 100 })
            }
        } catch (e: Throwable) {
            error = e
        }
        if (tag != null) RxUploadService.finished(tag, error)
        val failure = error
        if (failure == null) emitter.onComplete() else emitter.tryOnError(failure)
    }, BackpressureStrategy.LATEST).subscribeOn(Schedulers.io())
}

/** Name, size and type of the file as the content resolver (or the file system) knows them. */
private fun describe(context: Context, uri: Uri): FileProperties {
    var name: String? = null
    var size = -1L
    if (uri.scheme == "file") {
        val file = File(uri.path ?: "")
        name = file.name
        size = file.length()
    } else {
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
                if (nameIndex >= 0 && !cursor.isNull(nameIndex)) name = cursor.getString(nameIndex)
                if (sizeIndex >= 0 && !cursor.isNull(sizeIndex)) size = cursor.getLong(sizeIndex)
            }
        }
    }
    val fileName = name ?: uri.lastPathSegment ?: "file"
    val extension = MimeTypeMap.getFileExtensionFromUrl(fileName).lowercase()
    val mimeType = context.contentResolver.getType(uri)
        ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
        ?: "application/octet-stream"
    return FileProperties(uri, size, fileName, mimeType)
}

/** The file's bytes, read as they are sent, telling each whole percent sent (at most 99). */
private class ProgressBody(
    private val context: Context,
    private val uri: Uri,
    private val type: MediaType?,
    private val length: Long,
    private val onProgress: (Int) -> Unit
) : RequestBody() {

    override fun contentType(): MediaType? = type

    override fun contentLength(): Long = length

    override fun writeTo(sink: BufferedSink) {
        val input = context.contentResolver.openInputStream(uri) ?: throw IOException("Cannot open $uri")
        input.use {
            val buffer = ByteArray(8192)
            var sent = 0L
            var lastPercent = 0
            while (true) {
                val read = it.read(buffer)
                if (read < 0) break
                sink.write(buffer, 0, read)
                sent += read
                if (length > 0) {
                    val percent = ((sent * 100) / length).toInt().coerceAtMost(99)
                    if (percent > lastPercent) {
                        lastPercent = percent
                        onProgress(percent)
                    }
                }
            }
        }
    }
}
