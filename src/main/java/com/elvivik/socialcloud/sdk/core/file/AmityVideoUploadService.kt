/*
 * Checks a video at a content URI against duration and size limits, then uploads it as multipart
 * data and turns the upload stream into PROGRESS, COMPLETE or ERROR results. At 100% progress, the
 * response body is parsed into a file entity. That entity is stored in the user database on the io
 * scheduler before COMPLETE is emitted with the resulting AmityVideo. The Builder must receive
 * fileUri before build, since its uri is lateinit.
 */
package com.elvivik.socialcloud.sdk.core.file

import android.media.MediaPlayer
import android.net.Uri

import co.amity.rxupload.extension.upload

import com.elvivik.socialcloud.sdk.core.AmityVideo
import com.elvivik.socialcloud.sdk.core.error.AmityError
import com.elvivik.socialcloud.sdk.core.error.AmityException
import com.syvavia.ekosdk.AmityContentFeedType
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.util.AppContext

import io.reactivex.Flowable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

import org.joda.time.Duration

class AmityVideoUploadService private constructor(val uri: Uri, val uploadId: String?, val feedType : AmityContentFeedType? = null) : AmityUploadService<AmityUploadResult<AmityVideo>>() {

    /**
     * When a feed type is set, exactly one parameter is sent, keyed by the feed type's apiKey
     * constant; otherwise the map is empty.
     */
    override val uploadParams: Map<String, Any>
        get() = feedType?.let {
            mapOf(AmityContentFeedType.apiKey to it.apiKey)
        } ?: mapOf()

    override val uploadHeaders: Map<String, Any>
        get() = mapOf()

    protected override fun makeUploadServiceRequest(): Flowable<AmityUploadResult<AmityVideo>> {
        val contentResolver = AppContext.get().contentResolver
        // Both checks always run; the file size is read even when the duration is too long
        val isValidFile = try {
            val mp = MediaPlayer.create(AppContext.get(), uri);
            // MediaPlayer reports the duration in milliseconds, the same unit as MAX_DURATION.
            val duration = mp.duration
            mp.reset()
            mp.release()
            // For example, a 90-minute video gives 5,400,000 ms, within the 7,200,000 ms limit.
            duration <= MAX_DURATION
        } catch (ex: Exception) {
            // Unable to create the media player. e.g. unsupported format
            true
        } and contentResolver.openAssetFileDescriptor(uri, "r")?.use { it.length }.let { it != null && it <= MAX_SIZE }
        return if (isValidFile) {
            // The multipart part is named by MULTIPART_DATA_KEY, and uploadId is passed as the
            // upload's tag.
            return uri.upload(AppContext.get(), UPLOAD_VIDEO_PATH, uploadHeaders, uploadParams,
                    tag = uploadId, key = MULTIPART_DATA_KEY)
                    .flatMap<AmityUploadResult<AmityVideo>> {
                        // Only a progress of exactly 100 leads to parsing and storing; every other
                        // value emits PROGRESS.
                        if (it.progress == 100) {
                            Single.fromCallable {
                                it.responseBody.parseEkoFileEntity().also { fileEntity ->
                                    val fileDao = UserDatabase.get().fileDao()
                                    // The local path of the uploaded URI is saved with the entity,
                                    // so the AmityVideo carries it.
                                    fileEntity.filePath = it.uri.path
                                    fileDao.insert(fileEntity)
                                }
                            }
                                    .subscribeOn(Schedulers.io())
                                    .flatMapPublisher { fileEntity ->
                                        Flowable.just(AmityUploadResult.COMPLETE(AmityVideo(fileEntity.fileId, fileEntity.filePath, it)))
                                    }
                        } else {
                            Flowable.just(AmityUploadResult.PROGRESS(AmityUploadInfo(it)))
                        }
                    }
                    .onErrorReturn {
                        // Upload, parse or insert errors become an ERROR item, so subscribers get
                        // a result instead of an error signal.
                        AmityUploadResult.ERROR(parseErrorResponse(it.message))
                    }
        } else {
            // A failure on either limit, duration or size, gives this same result.
            Flowable.just(AmityUploadResult.ERROR(AmityException.create("File size exceeded!", null,
                    AmityError.FILE_SIZE_EXCEEDED)))
        }
    }

    class Builder {
        private lateinit var uri: Uri
        private var uploadId: String? = null
        private var feedType : AmityContentFeedType? = null

        internal fun fileUri(uri: Uri) = apply { this.uri = uri }
        fun uploadId(uploadId: String) = apply { this.uploadId = uploadId }
        fun feedType(feedType: AmityContentFeedType) = apply { this.feedType = feedType}
        fun build() = AmityVideoUploadService(uri, uploadId, feedType)
    }
}

/**
 * Two hours is 7,200,000 milliseconds.
 */
private val MAX_DURATION = Duration.standardHours(2).millis
private const val UPLOAD_VIDEO_PATH = "api/v4/videos"
private const val MULTIPART_DATA_KEY = "files"

/**
 * This is a Double compared with the descriptor's byte length, so files above one billion bytes
 * are rejected.
 */
private const val MAX_SIZE = 1e9
