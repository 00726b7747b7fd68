/*
 * Base for uploaded-file types. It exposes the file id and local path, and reads url and extension
 * from the server response JSON kept in FileProperties. Name, mime type, size and progress come
 * straight from those properties.
 */
package com.elvivik.socialcloud.sdk.core.file

import android.os.Parcelable

import co.amity.rxupload.FileProperties

import com.google.gson.JsonArray
import com.google.gson.JsonObject

abstract class AmityFileInfo(val fileId: String,
                             val filePath: String?,
                             private val properties: FileProperties) : Parcelable {
    val url: String?
        get() = getResponseBody()?.get("fileUrl")?.asString

    val fileExtension: String?
        get() = getAttributes()?.get("extension")?.asString

    val fileName: String?
        get() = properties.fileName

    val mimeType: String?
        get() = properties.mimeType

    val fileSize: Int
        get() = properties.fileSize.toInt()

    val progressPercentage: Int
        get() = properties.progress

    internal fun getResponseBody(): JsonObject? {
        // The response body may be an array, in which case its first element is used, or an
        // object. Any other JSON kind gives null, which makes url, fileExtension and the metadata
        // null too.
        return (if (properties.responseBody.isJsonArray) {
            (properties.responseBody as? JsonArray)?.first() as? JsonObject
        } else if (properties.responseBody.isJsonObject) {
            properties.responseBody as? JsonObject
        } else {
            null
        })
    }

    internal fun getAttributes(): JsonObject? {
        return getResponseBody()?.get("attributes") as? JsonObject
    }

    internal fun getMetaData(): JsonObject? {
        return getAttributes()?.get("metadata") as? JsonObject
    }

}
