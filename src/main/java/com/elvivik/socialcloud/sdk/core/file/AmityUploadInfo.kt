package com.elvivik.socialcloud.sdk.core.file

import co.amity.rxupload.FileProperties

/**
 * Progress of an upload, read from the upload's current file properties.
 */
class AmityUploadInfo(private val properties: FileProperties) {

    val progressPercentage: Int
        get() = properties.progress
}
