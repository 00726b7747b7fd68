// Stand-in for the social SDK's companion library co.amity.rxupload (not served): keeps the
// running uploads by upload id, so they can be watched and cancelled.
package co.amity.rxupload

import io.reactivex.Flowable
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.processors.FlowableProcessor
import okhttp3.Call
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import java.util.concurrent.ConcurrentHashMap

object RxUploadService {

    @Volatile
    private var baseUrl: HttpUrl? = null

    @Volatile
    internal var client: OkHttpClient = OkHttpClient()
        private set

    private val calls = ConcurrentHashMap<String, Call>()
    private val progress = ConcurrentHashMap<String, FlowableProcessor<FileProperties>>()

    /**
     * Where relative upload paths point and which client sends them (its interceptors add the
     * session's auth headers). Set by the SDK's start-up.
     */
    fun init(baseUrl: String, client: OkHttpClient) {
        this.baseUrl = baseUrl.toHttpUrl()
        this.client = client
    }

    /** Stops the upload with this id; its Flowable then ends with an error. */
    fun cancel(uploadId: String) {
        calls.remove(uploadId)?.cancel()
    }

    /**
     * The progress of the upload with this id: the latest state first, then each change, ending
     * when the upload ends. Asked before the upload starts, it waits for it.
     */
    fun properties(uploadId: String): Flowable<FileProperties> = processor(uploadId)

    internal fun resolve(path: String): HttpUrl {
        val absolute = path.startsWith("http://") || path.startsWith("https://")
        if (absolute) return path.toHttpUrl()
        val base = baseUrl ?: throw IllegalStateException("RxUploadService.init was not called; cannot upload to $path")
        return base.resolve(path) ?: throw IllegalArgumentException("Bad upload path: $path")
    }

    /** A new upload under an id whose earlier upload has ended gets fresh progress. */
    internal fun started(uploadId: String, call: Call) {
        calls[uploadId] = call
        progress.computeIfPresent(uploadId) { _, old -> if (old.hasComplete() || old.hasThrowable()) null else old }
    }

    internal fun progressed(uploadId: String, properties: FileProperties) {
        processor(uploadId).onNext(properties)
    }

    /** Watchers asking after the end get the end at once. */
    internal fun finished(uploadId: String, error: Throwable?) {
        calls.remove(uploadId)
        processor(uploadId).let { if (error == null) it.onComplete() else it.onError(error) }
    }

    private fun processor(uploadId: String): FlowableProcessor<FileProperties> =
        progress.getOrPut(uploadId) { BehaviorProcessor.create<FileProperties>().toSerialized() }
}
