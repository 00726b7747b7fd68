/*
 * Uploads a photo file as multipart form data and fetches photos by id, keeping downloaded photos
 * as files in the app cache directory. Both public entry points switch to the injected dispatcher,
 * which defaults to Dispatchers.IO, before doing any network or disk work. An upload that fails
 * runs once more with the retry flag set, and only that second failure becomes an error response.
 * getPhoto returns the cached file's path when one exists; otherwise it downloads the photo,
 * streams it to that same path and returns the path.
 */
package com.talveno.android.data.repositories

import com.google.gson.Gson
import com.talveno.android.TalveNoApplication
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.PhotoModel
import com.talveno.android.data.models.ResponseStatus
import com.talveno.android.data.services.PhotoService
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.Constants
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import timber.log.Timber

@Singleton
class PhotoRepository @Inject constructor(
    private val photoService: PhotoService,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : BaseRepository() {

    /**
     * asyncRequest selects photoService.postPhotoAsync when true and postPhoto when false.
     */
    suspend fun uploadPhoto(photoFile: File, asyncRequest: Boolean, mimeType: String): ApiResponse<PhotoModel> =
        withContext(dispatcher) {
            uploadPhotoToServer(photoFile, asyncRequest = asyncRequest, mimeType = mimeType)
        }

    // A failed first attempt is retried once with isRetrying = true before the error is reported
    private suspend fun uploadPhotoToServer(
        photoFile: File,
        isRetrying: Boolean = false,
        asyncRequest: Boolean = false,
        mimeType: String
    ): ApiResponse<PhotoModel> {
        // Only the second attempt logs the retry analytics event.
        if (isRetrying) AnalyticsHelper.trackEvent(AnalyticsEvents.PHOTO_UPLOAD_RETRY)

        return try {
            // toMediaTypeOrNull yields null for a mimeType string it cannot parse, so the body is
            // then created without a media type.
            val reqFile = RequestBody.create(mimeType.toMediaTypeOrNull(), photoFile)
            // The multipart field is named "file" and carries the file's own name.
            val body = MultipartBody.Part.createFormData(
                "file", photoFile.name,
                reqFile
            )

            val result = if (asyncRequest) photoService.postPhotoAsync(
                photoFile = body,
            )
            else photoService.postPhoto(
                photoFile = body
            )

            if (result.isSuccessful) {
                // The response's data value is parsed into a PhotoModel with Gson.
                val photoModel = Gson().fromJson(result.body()!!.data, PhotoModel::class.java)
                ApiResponse.successResponse(photoModel)
            } else {
                if (isRetrying) {
                    checkErrors(result, "CreatePhotoRequest")
                } else {
                    // The nested call has isRetrying set to true, so it ends in checkErrors rather
                    // than recursing again: at most two attempts in all.
                    uploadPhotoToServer(photoFile, true, asyncRequest, mimeType)
                }
            }
        } catch (e: Exception) {
            if (isRetrying) {
                // On the retry, a failure to resolve the host becomes CONNECTION_ERROR, with both
                // other ApiResponse fields null.
                if (e.message?.contains("resolve host") == true) {
                    ApiResponse(null, null, ResponseStatus.CONNECTION_ERROR)
                } else {
                    handleRequestException(e, "Request: Upload Photo")
                }
            } else {
                uploadPhotoToServer(photoFile, true, asyncRequest, mimeType)
            }
        }
    }

    suspend fun getPhoto(photoId: String): String =
        withContext(dispatcher) {
            val photoFile = getPhotoFile(photoId)
            // A cache hit returns the existing path without contacting the server.
            if (photoFile.exists()) {
                photoFile.path
            } else {
                getPhotoFromServer(photoId)
            }
        }

    private suspend fun getPhotoFromServer(photoId: String): String {
        return try {
            val result = photoService.getPhoto(photoId)

            if (result.isSuccessful) {
                val file = writeFileToDisk(result.body()!!, photoId)
                file.path
            } else {
                // On failure, the returned string is the error body's text rather than a file
                // path.
                checkErrors<ResponseBody, Unit>(result, "GetPhotoRequest")
                val errorByteArray = result.errorBody()!!.bytes()
                String(errorByteArray)
            }
        } catch (e: Exception) {
            handleRequestException<Unit>(e, "Request: Get Photo")
            // The returned string is the exception message, or an empty string if the message is
            // null.
            e.message ?: ""
        }
    }

    @Throws(IOException::class)
    private fun writeFileToDisk(body: ResponseBody, photoId: String): File {
        val photoFile = getPhotoFile(photoId)
        var inputStream: InputStream? = null
        var outputStream: OutputStream? = null
        try {
            // read returns -1 at end of stream; a 10000-byte body is read as 4096, 4096, 1808,
            // then -1.
            val fileReader = ByteArray(4096)
            inputStream = body.byteStream()
            outputStream = FileOutputStream(photoFile)

            while (true) {
                val read = inputStream.read(fileReader)
                if (read == -1) {
                    break
                }
                outputStream.write(fileReader, 0, read)
            }
            outputStream.flush()
        } catch (e: Exception) {
            e.printStackTrace()
            Timber.e(e, "Error in writing the file")
            outputStream?.close()
            // The partial file is deleted so a later getPhoto does not take a truncated file as a
            // cache hit. The exception is then rethrown to getPhotoFromServer.
            photoFile.delete()
            throw e
        } finally {
            inputStream?.close()
            outputStream?.close()
        }
        return photoFile
    }

    /**
     * Reads and writes build the same path from the id, which is what makes the existence check in
     * getPhoto find earlier downloads.
     */
    private fun getPhotoFile(photoId: String) =
        File(
            TalveNoApplication.getInstance().cacheDir,
            getPhotoFileName(photoId)
        )

    /**
     * The file name is the id followed by Constants.JPEG_SUFFIX.
     */
    private fun getPhotoFileName(photoId: String) = photoId + Constants.JPEG_SUFFIX
}
