/*
 * Reads stored file records and starts or controls uploads for images, generic files, audio and
 * video. Each getter runs a DAO lookup on the IO scheduler and blocks the calling thread until it
 * finishes. It then wraps the row and its mapped properties in the matching type, or returns null.
 * Each upload method builds a type-specific upload service keyed by an upload id, and toV3 turns
 * its transfer into the RxJava 3 Flowable that is returned. The same id is what cancelUpload and
 * getUploadInfo later use to reach that transfer.
 */
package com.elvivik.socialcloud.sdk.core.data.file

import android.net.Uri

import co.amity.rxupload.RxUploadService

import com.elvivik.socialcloud.sdk.core.AmityFile
import com.elvivik.socialcloud.sdk.core.AmityVideo
import com.elvivik.socialcloud.sdk.core.file.AmityAudio
import com.elvivik.socialcloud.sdk.core.file.AmityAudioUploadService
import com.elvivik.socialcloud.sdk.core.file.AmityFileUploadService
import com.elvivik.socialcloud.sdk.core.file.AmityImage
import com.elvivik.socialcloud.sdk.core.file.AmityImageUploadService
import com.elvivik.socialcloud.sdk.core.file.AmityUploadInfo
import com.elvivik.socialcloud.sdk.core.file.AmityUploadResult
import com.elvivik.socialcloud.sdk.core.file.AmityVideoUploadService
import com.syvavia.core.utils.toV3
import com.syvavia.ekosdk.AmityContentFeedType
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.mapper.AmityFilePropertiesMapper

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers

internal class FileRepository {

    fun getImage(fileId: String): AmityImage? {

        // This is assigned inside the callable and read only after blockingAwait returns, so the
        // value set on the IO thread is seen here.
        var file: AmityImage? = null

        // This blocks the caller until the IO-thread lookup completes, and blockingAwait rethrows
        // any DAO or mapping error.
        Completable
            .fromCallable {
                val fileDao = UserDatabase.get().fileDao()
                val eko = fileDao.getByIdNow(fileId)
                val properties = AmityFilePropertiesMapper().map(eko)
                // If the mapper yields null properties, file stays null and the method returns
                // null.
                if (properties != null) {
                    // The row is asserted non-null, which assumes non-null properties only come
                    // from an existing row.
                    file = AmityImage(fileId, eko!!.filePath, properties)
                }
            }
            .subscribeOn(Schedulers.io())
            .blockingAwait()

        return file
    }

    /**
     * Follows the same blocking lookup as getImage but builds an AmityFile.
     */
    fun getFile(fileId: String): AmityFile? {

        var file: AmityFile? = null

        Completable
            .fromCallable {
                val fileDao = UserDatabase.get().fileDao()
                val eko = fileDao.getByIdNow(fileId)
                val properties = AmityFilePropertiesMapper().map(eko)
                if (properties != null) {
                    file = AmityFile(fileId, eko!!.filePath, properties)
                }
            }
            .subscribeOn(Schedulers.io())
            .blockingAwait()

        return file
    }

    /**
     * Follows the same blocking lookup as getImage but builds an AmityAudio.
     */
    fun getAudio(fileId: String): AmityAudio? {

        var file: AmityAudio? = null

        Completable
            .fromCallable {
                val fileDao = UserDatabase.get().fileDao()
                val eko = fileDao.getByIdNow(fileId)
                val properties = AmityFilePropertiesMapper().map(eko)
                if (properties != null) {
                    file = AmityAudio(fileId, eko!!.filePath, properties)
                }
            }
            .subscribeOn(Schedulers.io())
            .blockingAwait()

        return file
    }

    /**
     * Follows the same blocking lookup as getImage but builds an AmityVideo.
     */
    fun getVideo(fileId: String): AmityVideo? {

        var file: AmityVideo? = null

        Completable
            .fromCallable {
                val fileDao = UserDatabase.get().fileDao()
                val eko = fileDao.getByIdNow(fileId)
                val properties = AmityFilePropertiesMapper().map(eko)
                if (properties != null) {
                    file = AmityVideo(fileId, eko!!.filePath, properties)
                }
            }
            .subscribeOn(Schedulers.io())
            .blockingAwait()

        return file
    }

    fun uploadImage(uploadId: String, uri: Uri): Flowable<AmityUploadResult<AmityImage>> {
        // Image uploads are the only ones that set isFullImage(true).
        return AmityImageUploadService.Builder()
            .fileUri(uri)
            .isFullImage(true)
            .uploadId(uploadId)
            .build()
            .transfer()
            .toV3()
    }

    fun uploadFile(uploadId: String, uri: Uri): Flowable<AmityUploadResult<AmityFile>> {
        return AmityFileUploadService.Builder()
            .fileUri(uri)
            .uploadId(uploadId)
            .build()
            .transfer()
            .toV3()
    }

    fun uploadAudio(uploadId: String, uri: Uri): Flowable<AmityUploadResult<AmityAudio>> {
        return AmityAudioUploadService.Builder()
            .fileUri(uri)
            .uploadId(uploadId)
            .build()
            .transfer()
            .toV3()
    }

    /**
     * Video uploads are the only ones that take a feed type, which is passed to the builder along
     * with the uri and id.
     */
    fun uploadVideo(uploadId: String, uri: Uri, feedType: AmityContentFeedType): Flowable<AmityUploadResult<AmityVideo>> {
        return AmityVideoUploadService.Builder()
            .fileUri(uri)
            .feedType(feedType)
            .uploadId(uploadId)
            .build()
            .transfer()
            .toV3()
    }

    fun cancelUpload(uploadId: String) {
        // The id must match the one given to an upload method for the right transfer to be
        // cancelled.
        RxUploadService.cancel(uploadId)
    }

    fun getUploadInfo(uploadId: String): Flowable<AmityUploadInfo> {
        // Each properties emission for this upload id is converted to RxJava 3 and wrapped in
        // AmityUploadInfo.
        return RxUploadService.properties(uploadId)
            .toV3()
            .map { AmityUploadInfo(it) }
    }
}
