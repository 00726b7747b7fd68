/*
 * Uploads an audio Uri to the files endpoint and turns the upload's stream of FileProperties into
 * AmityUploadResult items. Each item whose progress is not 100 becomes PROGRESS. At 100, the
 * server response is parsed into a file entity, saved to the user database and emitted as COMPLETE
 * wrapping an AmityAudio. Any error ends the stream with an ERROR item instead of an error signal.
 * Instances come only from Builder, which needs fileUri before build.
 */
package com.elvivik.socialcloud.sdk.core.file

import android.net.Uri

import co.amity.rxupload.FileProperties
import co.amity.rxupload.extension.upload

import com.syvavia.ekosdk.internal.EkoFileEntity
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.util.AppContext

import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class AmityAudioUploadService private constructor(val uri: Uri, val uploadId: String?) : AmityUploadService<AmityUploadResult<out AmityAudio>>() {
    override val uploadParams: Map<String, Any>
        get() = mapOf()
    override val uploadHeaders: Map<String, Any>
        get() = mapOf()

    override fun makeUploadServiceRequest(): Flowable<AmityUploadResult<out AmityAudio>> {
        // The upload runs on the io scheduler, and every result is delivered on the Android main
        // thread.
        return uri.upload(AppContext.get(), "api/v3/files", uploadHeaders, uploadParams, uploadId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap { fileProperties: FileProperties ->
                    if (fileProperties.progress == 100) {
                        Single.fromCallable {
                            val ekoFileEntity = fileProperties.responseBody.parseEkoFileEntity()
                            val fileDao = UserDatabase.get().fileDao()
                            // The uploaded Uri's local path is stored on the entity before the
                            // insert, so the COMPLETE AmityAudio reports it as filePath.
                            ekoFileEntity.filePath = fileProperties.uri.path
                            fileDao.insert(ekoFileEntity)
                            ekoFileEntity
                        }
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .flatMapPublisher { ekoFile: EkoFileEntity ->
                                    Flowable.just(
                                            AmityUploadResult.COMPLETE(
                                                    AmityAudio(
                                                            ekoFile.fileId,
                                                            ekoFile.filePath,
                                                            fileProperties)) as AmityUploadResult<AmityAudio>
                                    )
                                }
                    } else {
                        return@flatMap Flowable.just(AmityUploadResult.PROGRESS(AmityUploadInfo(fileProperties)) as AmityUploadResult<AmityAudio>)
                    }
                }
                .onErrorReturn {
                    // The throwable's message becomes the error response, so subscribers get a
                    // normal ERROR value and the Flowable then completes.
                    val errorResponse = parseErrorResponse(it.message)
                    AmityUploadResult.ERROR(errorResponse)
                }
    }

    class Builder {
        /**
         * Because this is lateinit, calling build() before fileUri() throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var uri: Uri
        private var uploadId: String? = null
        internal fun fileUri(uri: Uri): Builder {
            this.uri = uri
            return this
        }

        fun uploadId(uploadId: String): Builder {
            this.uploadId = uploadId
            return this
        }

        fun build(): AmityAudioUploadService {
            return AmityAudioUploadService(uri, uploadId)
        }
    }
}
