/*
 * Uploads an image Uri to the images endpoint and turns the upload's progress into
 * AmityUploadResult items. Each FileProperties below 100% becomes a PROGRESS item. At 100%, the
 * response body is parsed into a file entity, given the local path and stored in the file table on
 * the io scheduler before COMPLETE is emitted. Any error in the chain becomes an ERROR item
 * instead of an error signal. Instances can be made only through Builder.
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
import io.reactivex.schedulers.Schedulers

/**
 * Uploads an image Uri: PROGRESS items, then one COMPLETE item at 100%, or an ERROR item.
 */
class AmityImageUploadService private constructor(
    val uri: Uri,
    val uploadId: String?,
    val isFullImage: Boolean
) : AmityUploadService<AmityUploadResult<AmityImage>>() {

    /**
     * Sent with the multipart upload as the fullImage field; it is false unless the builder sets
     * it.
     */
    override val uploadParams: Map<String, Any>
        get() = mapOf("fullImage" to isFullImage)

    override fun makeUploadServiceRequest(): Flowable<AmityUploadResult<AmityImage>> {
        return uri.upload(AppContext.get(), UPLOAD_IMAGE_PATH, uploadHeaders, uploadParams, uploadId)
            .flatMap<AmityUploadResult<AmityImage>> { fileProperties: FileProperties ->
                if (fileProperties.progress == 100) {
                    Single.fromCallable {
                        val ekoFileEntity = fileProperties.responseBody.parseEkoFileEntity()
                        ekoFileEntity.filePath = fileProperties.uri.path
                        // The insert finishes before COMPLETE is emitted, so the file row is
                        // already stored when subscribers receive it.
                        UserDatabase.get().fileDao().insert(ekoFileEntity)
                        ekoFileEntity
                    }
                        .subscribeOn(Schedulers.io())
                        .flatMapPublisher { ekoFile: EkoFileEntity ->
                            Flowable.just(AmityUploadResult.COMPLETE(AmityImage(ekoFile.fileId, ekoFile.filePath, fileProperties)))
                        }
                } else {
                    // Any progress other than exactly 100 counts as progress, including 0.
                    Flowable.just(AmityUploadResult.PROGRESS(AmityUploadInfo(fileProperties)))
                }
            }
            .onErrorReturn { AmityUploadResult.ERROR(parseErrorResponse(it.message)) }
    }

    class Builder {
        /**
         * build() throws if fileUri was never called, and fileUri is internal, so only SDK code
         * can set it.
         */
        private lateinit var uri: Uri
        private var uploadId: String? = null
        private var isFullImage = false

        internal fun fileUri(uri: Uri): Builder = apply { this.uri = uri }

        fun uploadId(uploadId: String): Builder = apply { this.uploadId = uploadId }

        /**
         * Keeps the original image as well as the resized ones.
         */
        fun isFullImage(isFullImage: Boolean): Builder = apply { this.isFullImage = isFullImage }

        fun build(): AmityImageUploadService = AmityImageUploadService(uri, uploadId, isFullImage)
    }
}

private const val UPLOAD_IMAGE_PATH = "api/v3/images"
