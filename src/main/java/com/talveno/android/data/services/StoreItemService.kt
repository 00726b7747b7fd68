/*
 * Lists a group's store items and posts a purchase, getting back the stored PurchaseStoreItem.
 */
package com.talveno.android.data.services

import com.talveno.android.data.models.ApiRequest
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.PurchaseStoreItem
import com.talveno.android.data.models.StoreItemModel
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface StoreItemService {
    /**
     * Here the group id is a path segment, unlike the groupId query parameter used by the group
     * prize and group medication calls.
     */
    @GET("/api/groups/{groupId}/store-items")
    suspend fun getStoreItems(
        @Path("groupId") groupId: String
    ): Response<ApiResponse<List<StoreItemModel>>>

    @POST("/api/purchases")
    suspend fun purchaseStoreItem(
        @Body request: ApiRequest<PurchaseStoreItem>
    ): Response<ApiResponse<PurchaseStoreItem>>
}
