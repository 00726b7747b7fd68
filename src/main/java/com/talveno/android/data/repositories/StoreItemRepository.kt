/*
 * Fetches a store item catalogue for a group and submits store item purchases through
 * StoreItemService, returning each outcome as an ApiResponse. Each public suspend function
 * switches to the injected dispatcher and delegates to a private helper. That helper calls the
 * service, passes the reply to processDefaultResponse with a request label, and sends any thrown
 * Exception to handleRequestException from BaseRepository. The repository keeps no state beyond
 * its two constructor dependencies, so calls may run in any order.
 */
package com.talveno.android.data.repositories

import com.talveno.android.data.models.ApiRequest
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.PurchaseStoreItem
import com.talveno.android.data.models.StoreItemModel
import com.talveno.android.data.services.StoreItemService
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Singleton
class StoreItemRepository @Inject constructor(
    private val storeItemService: StoreItemService,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : BaseRepository() {
    /**
     * Retrieve store items from a store items provider
     */
    suspend fun getStoreItemCatalogue(groupId: String): ApiResponse<List<StoreItemModel>> =
        withContext(dispatcher) {
            // withContext runs the whole request, error handling included, on the dispatcher.
            fetchStoreItemsFromWebService(groupId)
        }

    /**
     * Buy store item from a store items provider
     */
    suspend fun buyStoreItemCatalogue(userId: String, storeItemId: String): ApiResponse<PurchaseStoreItem> =
        withContext(dispatcher) {
            purchaseStoreItemFromWebService(userId, storeItemId)
        }

    /**
     * Get store items from the web service
     */
    private suspend fun fetchStoreItemsFromWebService(groupId: String): ApiResponse<List<StoreItemModel>> {
        return try {
            val response = storeItemService.getStoreItems(groupId)
            processDefaultResponse(response, "StoreCatalogueRequest")
        } catch (e: Exception) {
            // Any Exception from the service call or from response processing is caught here and
            // handed on with this label.
            handleRequestException(e, "Request: Get Store Items")
        }
    }

    /**
     * Purchase store item from the web service
     */
    private suspend fun purchaseStoreItemFromWebService(userId: String, storeItemId: String): ApiResponse<PurchaseStoreItem> {
        return try {
            // Only the user and store item ids come from the caller; the remaining fields are sent
            // as null.
            val attributes = PurchaseStoreItem(
                purchaseId = null,
                resultId = null,
                userId = userId,
                accountActivityId = null,
                storeItemId = storeItemId
            )
            val request = ApiRequest(attributes)
            val response = storeItemService.purchaseStoreItem(request)
            processDefaultResponse(response, "PurchaseStoreItemRequest")
        } catch (e: Exception) {
            // The label differs from the catalogue request, so both failure paths can be told
            // apart.
            handleRequestException(e, "Request: Purchase Store Item")
        }
    }
}
