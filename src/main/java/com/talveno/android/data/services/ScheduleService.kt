/*
 * Lists, creates, updates, deletes and fetches the current user's schedules. Every call sends a
 * perx-api-version header that defaults to 1.0.1.
 */
package com.talveno.android.data.services

import com.google.gson.JsonElement
import com.talveno.android.data.models.ApiRequest
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.ScheduleModel
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface ScheduleService {

    @GET("/api/users/me/schedules")
    suspend fun getMySchedule(
        @Header("perx-api-version") header: String = "1.0.1"
    ): Response<ApiResponse<List<ScheduleModel>>>

    /**
     * Creates several schedules in one request and gets the stored list back. Because the header
     * parameter comes first, a Kotlin caller keeping its default must name scheduleList.
     */
    @POST("/api/users/me/schedules")
    suspend fun createSchedules(
        @Header("perx-api-version") header: String = "1.0.1",
        @Body scheduleList: ApiRequest<List<ScheduleModel>>
    ): Response<ApiResponse<List<ScheduleModel>>>

    /**
     * Takes a loose JsonElement body instead of ScheduleModel, so the caller chooses which fields
     * are sent.
     */
    @PUT("/api/users/me/schedules/{scheduleId}")
    suspend fun updateSchedule(
        @Header("perx-api-version") header: String = "1.0.1",
        @Path("scheduleId") scheduleId: String,
        @Body scheduleRequest: ApiRequest<JsonElement>
    ): Response<ApiResponse<ScheduleModel>>

    @HTTP(method = "DELETE", path = "/api/users/me/schedules/{scheduleId}", hasBody = true)
    suspend fun deleteSchedule(
        @Header("perx-api-version") header: String = "1.0.1",
        @Path("scheduleId") scheduleId: String,
        @Query("updateDate") updateDate: String
    ): Response<Void>

    @GET("/api/users/me/schedules/{scheduleId}")
    suspend fun getSingleSchedule(
        @Header("perx-api-version") header: String = "1.0.1",
        @Path("scheduleId") scheduleId: String
    ): Response<ApiResponse<ScheduleModel>>
}
