package com.elvivik.socialcloud.sdk.core.file

import com.elvivik.socialcloud.sdk.core.error.AmityException

/**
 * One item of an upload: progress while it runs, then the uploaded file or the error.
 */
sealed class AmityUploadResult<out T : AmityFileInfo> {

    class PROGRESS(val uploadInfo: AmityUploadInfo) : AmityUploadResult<Nothing>()

    class COMPLETE<out T : AmityFileInfo>(private val uploadedFile: T) : AmityUploadResult<T>() {
        @get:JvmName("file")
        val file: T
            get() = uploadedFile

        fun getFile(): T = uploadedFile
    }

    class ERROR(val error: AmityException) : AmityUploadResult<Nothing>()

    object CANCELLED : AmityUploadResult<Nothing>()
}
