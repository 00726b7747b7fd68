package com.elvivik.socialcloud.sdk.core.file

import android.net.Uri

import co.amity.rxupload.RxUploadService

import com.syvavia.ekosdk.AmityContentFeedType

import io.reactivex.Flowable

/**
 * Builder setters for the Uri are internal, so these methods are how callers obtain a builder with
 * its Uri already set.
 */
class AmityFileRepository {

    /**
     * Obtain an [AmityFileUploadService.Builder]. A new upload service builder instance is returned every time method is called.
     * If you need to cancel or query the progress of a upload service, be sure to store the builder object.
     * @param [uri] - Uri of the file to be uploaded.
     * @return [AmityFileUploadService.Builder]
     */
    fun uploadFile(uri: Uri): AmityFileUploadService.Builder = AmityFileUploadService.Builder().fileUri(uri)

    /**
     * Obtain an [AmityImageUploadService.Builder]. A new upload service builder instance is returned every time method is called.
     * If you need to cancel or query the progress of a upload service, be sure to store the builder object.
     * @param [uri] - Uri of the image to be uploaded.
     * @return [AmityImageUploadService.Builder]
     */
    fun uploadImage(uri: Uri): AmityImageUploadService.Builder = AmityImageUploadService.Builder().fileUri(uri)

    /**
     * Obtain an [AmityAudioUploadService.Builder]. A new upload service builder instance is returned every time method is called.
     * If you need to cancel or query the progress of a upload service, be sure to store the builder object.
     * @param [uri] - Uri of the audio to be uploaded.
     * @return [AmityAudioUploadService.Builder]
     */
    fun uploadAudio(uri: Uri): AmityAudioUploadService.Builder = AmityAudioUploadService.Builder().fileUri(uri)

    /**
     * Deprecated in favor of uploadVideo(uri: Uri, feedType: AmityContentFeedType)
     */
    @Deprecated("Please use uploadVideo(uri: Uri, feedType: AmityContentFeedType instead")
    fun uploadVideo(uri: Uri): AmityVideoUploadService.Builder = AmityVideoUploadService.Builder().fileUri(uri)

    /**
     * Obtain an [AmityVideoUploadService.Builder]. A new upload service builder instance is returned every time method is called.
     * If you need to cancel or query the progress of a upload service, be sure to store the builder object.
     * @param [uri] - Uri of the video to be uploaded.
     * @param [feedType] - feed type the video will be uploaded to
     * @return [AmityVideoUploadService.Builder]
     */
    fun uploadVideo(uri: Uri, feedType: AmityContentFeedType): AmityVideoUploadService.Builder = AmityVideoUploadService.Builder().fileUri(uri).apply {
       // feedType is called for its effect inside apply, so the builder itself is still returned.
       feedType(feedType)
    }

    /**
     * Stop a existing upload.
     * @param uploadId - uploadId of existing upload service
     */
    fun cancelUpload(uploadId: String) = RxUploadService.cancel(uploadId)

    /**
     * Get information about the existing upload.
     * @param [uploadId] - uploadId of existing upload service
     * @return [AmityUploadInfo]
     */
    fun getUploadInfo(uploadId: String): Flowable<AmityUploadInfo> = RxUploadService.properties(uploadId).map { properties -> AmityUploadInfo(properties) }
}
