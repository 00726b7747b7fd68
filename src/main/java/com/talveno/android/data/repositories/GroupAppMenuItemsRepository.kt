/*
 * Declares one suspending lookup of a group menu item by its id, wrapped in an ApiResponse.
 */
package com.talveno.android.data.repositories

import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.GroupMenuItem

interface GroupAppMenuItemsRepository {
    suspend fun groupGroupAppMenuItem(
        groupAppMenuItemId: String,
    ): ApiResponse<GroupMenuItem>
}
