// Stand-in for the social SDK's companion library co.amity.rxupload (not served): what is known of
// one file being uploaded (or uploaded before): its uri, name, type, size, upload progress in
// percent and the server's answer.
package co.amity.rxupload

import android.net.Uri
import com.google.gson.JsonElement
import com.google.gson.JsonNull

/**
 * progress is 100 once the upload is done, with the server's answer in responseBody; a file built
 * from a stored answer is therefore at 100.
 */
class FileProperties(
    val uri: Uri,
    size: Long,
    name: String,
    val mimeType: String,
    fileResponse: JsonElement = JsonNull.INSTANCE
) {
    val fileName: String = name
    val fileSize: Long = size
    val responseBody: JsonElement = fileResponse
    var progress: Int = if (fileResponse.isJsonNull) 0 else 100

    internal fun withProgress(percent: Int): FileProperties =
        FileProperties(uri, fileSize, fileName, mimeType, responseBody).also { it.progress = percent }

    override fun toString(): String =
        "FileProperties(uri=$uri, fileName=$fileName, mimeType=$mimeType, fileSize=$fileSize, progress=$progress)"
}
