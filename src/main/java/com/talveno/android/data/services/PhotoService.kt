/*
 * Uploads photos as multipart requests, optionally asking the server for asynchronous handling,
 * and downloads a photo's raw content. Each call attaches static CONNECT_TIMEOUT and READ_TIMEOUT
 * headers, and the uploads also attach WRITE_TIMEOUT.
 */
package com.talveno.android.data.services

import com.google.gson.JsonElement
import com.talveno.android.data.models.ApiResponse
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

interface PhotoService {

    @Multipart
    @Headers("CONNECT_TIMEOUT:45", "READ_TIMEOUT:45", "WRITE_TIMEOUT:45")
    @POST("/api/users/me/photos")
    suspend fun postPhoto(
        @Part photoFile: MultipartBody.Part
    ): Response<ApiResponse<JsonElement>>

    /**
     * preferMode has a default but comes before photoFile, so a Kotlin caller that omits it must
     * pass photoFile by name. The default Prefer value respond-async asks the server to handle the
     * upload asynchronously.
     */
    @Multipart
    @Headers("CONNECT_TIMEOUT:45", "READ_TIMEOUT:45", "WRITE_TIMEOUT:45")
    @POST("/api/users/me/photos")
    suspend fun postPhotoAsync(
        @Header("Prefer") preferMode : String = "respond-async",
        @Part photoFile: MultipartBody.Part
    ): Response<ApiResponse<JsonElement>>

    // get photo
    @GET("/api/users/me/photos/{photoId}/content")
    @Headers("CONNECT_TIMEOUT:45", "READ_TIMEOUT:45")
    suspend fun getPhoto(
        @Path("photoId") photoId: String
    ): Response<ResponseBody>                             // getPhoto will return a photo file
}
