/*
 * Fetches one group app menu item by id from the remote menu item service and returns it as an
 * ApiResponse<GroupMenuItem>. The class is marked as a singleton with an injectable constructor.
 * The overridden method moves the work onto the dispatcher, which defaults to IO, and then
 * delegates to a private helper. That helper hands executeDefaultRequest the label
 * "GetGroupAppMenuItem" and a lambda that calls the service.
 */
package com.talveno.android.data.repositories.impl

import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.GroupMenuItem
import com.talveno.android.data.repositories.BaseRepository
import com.talveno.android.data.repositories.GroupAppMenuItemsRepository
import com.talveno.android.data.services.GroupAppMenuItemService
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Singleton
class GroupAppMenuItemsRepositoryImpl @Inject constructor(
    private val groupAppMenuItemService: GroupAppMenuItemService,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : BaseRepository(), GroupAppMenuItemsRepository {

    override suspend fun groupGroupAppMenuItem(
        groupAppMenuItemId: String
    ): ApiResponse<GroupMenuItem> {
        return withContext(dispatcher) {
            fetchGroupAppMenuItemFromWebService(groupAppMenuItemId)
        }
    }

    private suspend fun fetchGroupAppMenuItemFromWebService(
        groupAppMenuItemId: String
    ): ApiResponse<GroupMenuItem> {
        // The lambda is passed without being called, so the service request runs only when
        // executeDefaultRequest invokes it.
        return executeDefaultRequest("GetGroupAppMenuItem", {
            groupAppMenuItemService.getGroupAppMenuItem(
                groupAppMenuItemId = groupAppMenuItemId,
            )
        })
    }
}
