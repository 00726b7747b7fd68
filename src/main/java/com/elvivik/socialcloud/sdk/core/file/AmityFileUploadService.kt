/*
 * Uploads a generic file Uri to the files endpoint and maps each FileProperties update to an
 * AmityUploadResult. Updates whose progress is not 100 become PROGRESS. At 100, the parsed
 * response is saved to the user database, and then a COMPLETE holding an AmityFile is emitted.
 * Errors become a final ERROR item. Unlike the audio service, no scheduler is set on the upload
 * itself, so PROGRESS items arrive on whatever thread the upload emits on, while COMPLETE arrives
 * on the main thread.
 */
package com.elvivik.socialcloud.sdk.core.file

import android.net.Uri

import co.amity.rxupload.FileProperties
import co.amity.rxupload.extension.upload

import com.elvivik.socialcloud.sdk.core.AmityFile
import com.syvavia.ekosdk.internal.EkoFileEntity
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.util.AppContext

import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class AmityFileUploadService private constructor(
        val uri: Uri,
        val uploadId: String?)
    : AmityUploadService<AmityUploadResult<out AmityFile>>() {


    override val uploadParams: Map<String, Any>
        get() = mapOf()

    override val uploadHeaders: Map<String, Any>
        get() = mapOf()

    override fun makeUploadServiceRequest(): Flowable<AmityUploadResult<out AmityFile>> {
        return uri.upload(AppContext.get(), "api/v3/files", uploadHeaders, uploadParams, uploadId)
                .flatMap<AmityUploadResult<out AmityFile>> { fileProperties: FileProperties ->
                    if (fileProperties.progress == 100) {
                        return@flatMap Single.fromCallable {
                            val ekoFileEntity = fileProperties.responseBody.parseEkoFileEntity()
                            val fileDao = UserDatabase.get().fileDao()
                            // The upload's local path is saved on the entity, so
                            // AmityFile.filePath points to the uploaded Uri's path.
                            ekoFileEntity.filePath = fileProperties.uri.path
                            fileDao.insert(ekoFileEntity)
                            ekoFileEntity
                        }
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .flatMapPublisher { ekoFile: EkoFileEntity ->
                                    Flowable.just(
                                            AmityUploadResult.COMPLETE(
                                                    AmityFile(
                                                            ekoFile.fileId,
                                                            ekoFile.filePath,
                                                            fileProperties)) as AmityUploadResult<AmityFile>
                                    )
                                }
                    } else {
                        return@flatMap Flowable.just(AmityUploadResult.PROGRESS(AmityUploadInfo(fileProperties)) as AmityUploadResult<AmityFile>)
                    }
                }
                .onErrorReturn {
                    // The failure's message is parsed into the error response and emitted as a
                    // value, after which the stream completes.
                    val errorResponse = parseErrorResponse(it.message)
                    AmityUploadResult.ERROR(errorResponse)
                }
    }

    class Builder {
        /**
         * This must be set through the module-internal fileUri before build, or build throws.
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

        fun build(): AmityFileUploadService = AmityFileUploadService(uri, uploadId)
    }
}
