/*
 * Loads one group app menu item by id. Retrofit URL-encodes the id into the path, and the caller
 * unwraps the ApiResponse.
 */
package com.talveno.android.data.services

import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.GroupMenuItem
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

interface GroupAppMenuItemService {
    @GET("/api/group-app-menu-items/{groupAppMenuItemId}")
    suspend fun getGroupAppMenuItem(
        @Path("groupAppMenuItemId") groupAppMenuItemId: String,
    ): Response<ApiResponse<GroupMenuItem>>
}
