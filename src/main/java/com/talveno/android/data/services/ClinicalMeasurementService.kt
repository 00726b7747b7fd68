/*
 * Declares the Retrofit calls for clinical measurement definitions and categories, the
 * measurements a user tracks, and the clinical results recorded against them. Every call returns a
 * Response wrapper, so the caller checks the status. The three user-measurement writes carry the
 * OMIT_AUTHENTICATACTION header and take the Authorization value as an argument, so the caller
 * must pass the complete header value, including any scheme prefix. The result calls send a
 * perx-api-version header that defaults to 1.0.1.
 */
package com.talveno.android.data.services

import com.google.gson.JsonElement
import com.talveno.android.data.models.ApiRequest
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.ClinicalCategoryModel
import com.talveno.android.data.models.ClinicalMeasurementModel
import com.talveno.android.data.models.ClinicalResultModel
import com.talveno.android.data.models.NullableFields
import com.talveno.android.data.models.UserClinicalMeasurementModel
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface ClinicalMeasurementService {
    @GET("/api/clinical-results/{clinicalResultId}")
    suspend fun getClinicalResult(
        @Header("perx-api-version") version: String = "1.0.1",
        @Path("clinicalResultId") clinicalResultId: String,
    ): Response<ApiResponse<ClinicalResultModel>>

    /**
     * The fixed query parts are sent as written, including the literal text null for the parent
     * id. Retrofit appends clinicalMeasurementId, limitClinicalResults and offset after them, and
     * offset is the paging position handed to the server.
     */
    @GET("/api/user-clinical-measurements?userId=me&sort=desc&parentUserClinicalMeasurementId=null")
    suspend fun getUserClinicalMeasurementRequest(
        @Query("clinicalMeasurementId") clinicalMeasurementId: String,
        @Query("limitClinicalResults") limitClinicalResults: Int,
        @Query("offset") offset: Int,
    ): Response<ApiResponse<List<UserClinicalMeasurementModel>>>

    /**
     * Uses the same endpoint and fixed filters as the call above but sends no measurement id or
     * offset. Only the limit on results per measurement is added.
     */
    @GET("/api/user-clinical-measurements?userId=me&sort=desc&parentUserClinicalMeasurementId=null")
    suspend fun getUserClinicalMeasurementsRequest(
        @Query("limitClinicalResults") limitClinicalResults: Int,
    ): Response<ApiResponse<List<UserClinicalMeasurementModel>>>

    /**
     * Shares its endpoint and headers with addClinicalResult below. This variant parses the
     * response data as a list, and the other parses it as a single result, so the caller picks the
     * one that matches the shape the server returns for the JSON it sends.
     */
    @POST("/api/clinical-results")
    suspend fun addClinicalResults(
        @Header("perx-api-version") perxApiVersion: String = "1.0.1",
        @Body request: ApiRequest<JsonElement>,
    ): Response<ApiResponse<List<ClinicalResultModel>>>

    @POST("/api/clinical-results")
    suspend fun addClinicalResult(
        @Header("perx-api-version") perxApiVersion: String = "1.0.1",
        @Body request: ApiRequest<JsonElement>,
    ): Response<ApiResponse<ClinicalResultModel>>

    /**
     * With a Void body type nothing is parsed and the body is always null, so success comes from
     * the status code alone.
     */
    @DELETE("/api/clinical-results/{clinicalResultId}")
    suspend fun deleteClinicalResult(
        @Header("perx-api-version") perxApiVersion: String = "1.0.1",
        @Path("clinicalResultId") clinicalResultId: String,
    ): Response<Void?>

    @POST("/api/user-clinical-measurements")
    @Headers("OMIT_AUTHENTICATACTION:true")
    suspend fun addUserClinicalMeasurement(
        @Header("Authorization") bearerToken: String,
        @Body request: ApiRequest<UserClinicalMeasurementModel>,
    ): Response<ApiResponse<UserClinicalMeasurementModel>>

    @PUT("/api/user-clinical-measurements/{userClinicalMeasurementId}")
    @Headers("OMIT_AUTHENTICATACTION:true")
    @NullableFields
    suspend fun updateUserClinicalMeasurement(
        @Header("Authorization") bearerToken: String,
        @Path("userClinicalMeasurementId") userClinicalMeasurementId: String,
        @Body request: ApiRequest<UserClinicalMeasurementModel>,
    ): Response<ApiResponse<UserClinicalMeasurementModel>>

    @DELETE("/api/user-clinical-measurements/{userClinicalMeasurementId}")
    @Headers("OMIT_AUTHENTICATACTION:true")
    suspend fun removeUserClinicalMeasurement(
        @Header("Authorization") bearerToken: String,
        @Path("userClinicalMeasurementId") userClinicalMeasurementId: String,
    ): Response<Void>

    @GET("/api/clinical-measurements/{clinicalMeasurementId}")
    suspend fun getClinicalMeasurement(
        @Path("clinicalMeasurementId") clinicalMeasurementId: String,
    ): Response<ApiResponse<ClinicalMeasurementModel>>

    /**
     * A null clinicalCategoryId makes Retrofit drop that query parameter, which leaves only the
     * fixed parentClinicalMeasurementId filter.
     */
    @GET("/api/clinical-measurements?parentClinicalMeasurementId=null")
    suspend fun getClinicalMeasurements(
        @Query("clinicalCategoryId") clinicalCategoryId: String?,
    ): Response<ApiResponse<List<ClinicalMeasurementModel>>>

    @GET("/api/clinical-categories")
    suspend fun getClinicalMeasurementsCategories(): Response<ApiResponse<List<ClinicalCategoryModel>>>
}
