/*
 * Wraps medication search, group medication lists, icon lookup and marking a medication task as
 * taken as suspend Retrofit calls. Each call answers with the shared ApiResponse wrapper inside a
 * Response.
 */
package com.talveno.android.data.services

import com.talveno.android.data.models.ApiRequest
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.GroupMedicationModel
import com.talveno.android.data.models.MedicationIcon
import com.talveno.android.data.models.MedicationModel
import com.talveno.android.data.models.TakeMedicationRequest
import com.talveno.android.data.models.TaskModel
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface MedicationService {
    /**
     * With maxResults left at its default, a search for aspirin sends
     * ?tpmptermsearch=aspirin&limit=50. Retrofit URL-encodes the search text before sending it.
     */
    @GET("/api/medications")
    suspend fun searchMedication(
        @Query("tpmptermsearch") searchName: String,
        @Query("limit") maxResults: Int = 50
    ): Response<ApiResponse<List<MedicationModel>>>

    // Get grouped medications
    @GET("/api/group-medications")
    suspend fun getGroupMedications(
        @Query("groupId") groupId: String
    ): Response<ApiResponse<List<GroupMedicationModel>>>

    // get icons
    @GET("/api/medication-icons")
    suspend fun getMedicationIcons(
        @Header("perx-api-version") header: String = "1.0.1"
    ): Response<ApiResponse<List<MedicationIcon>>>


    /**
     * Hits the same task endpoint as TaskService.completeTask, but with a typed
     * TakeMedicationRequest body instead of a loose JsonObject. It returns the updated TaskModel.
     */
    @PUT("/api/users/me/tasks/{taskId}")
    suspend fun medicationTaken(
        @Path("taskId") taskId: String,
        @Body request: ApiRequest<TakeMedicationRequest>
    ) : Response<ApiResponse<TaskModel>>
}
