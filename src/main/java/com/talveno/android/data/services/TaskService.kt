/*
 * Lists, completes and creates the current user's tasks.
 */
package com.talveno.android.data.services

import com.google.gson.JsonObject
import com.talveno.android.data.models.ApiRequest
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.CreateTaskRequest
import com.talveno.android.data.models.TaskModel
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface TaskService {
    /**
     * Each entry of types becomes its own parameter, so a list of a and b yields type=a&type=b
     * next to the options map. An empty list adds no type parameter.
     */
    @GET("/api/users/me/tasks")
    suspend fun getTasks(
        @QueryMap options: Map<String, String>,
        @Query("type") types: List<String>,
    ): Response<ApiResponse<List<TaskModel>>>

    /**
     * Completion is a PUT with a free-form JsonObject. MedicationService.medicationTaken uses the
     * same endpoint with a typed body.
     */
    @PUT("/api/users/me/tasks/{taskId}")
    suspend fun completeTask(
        @Path("taskId") taskId: String,
        @Body request: ApiRequest<JsonObject>
    ): Response<ApiResponse<TaskModel>>

    @POST("/api/users/me/tasks")
    suspend fun createTask(
        @Body request: ApiRequest<CreateTaskRequest>
    ): Response<ApiResponse<TaskModel>>
}
