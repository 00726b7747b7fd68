/*
 * Loads the child menu entries of one group menu item once and exposes them as LiveData. The first
 * call creates the LiveData and starts a coroutine that posts a loading state, fetches through the
 * repository, maps each child to a WEB MenuModel and posts the list with the response's message
 * and status.
 */
package com.talveno.android.feature.health.hub.folder

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.GroupMenuItem
import com.talveno.android.data.models.MenuItemType
import com.talveno.android.data.models.MenuModel
import com.talveno.android.data.repositories.GroupAppMenuItemsRepository

import javax.inject.Inject

import kotlinx.coroutines.launch

class FolderViewModel @Inject constructor(
    private val groupAppMenuItemsRepository: GroupAppMenuItemsRepository
) : ViewModel() {

    private var folderMenuItems: MutableLiveData<ApiResponse<List<MenuModel>>>? = null

    fun getFolderMenuItems(groupMenuItemId: String): LiveData<ApiResponse<List<MenuModel>>> {

        // Only the first call fetches. Later calls return the same LiveData even with a different
        // groupMenuItemId, so one instance serves one folder.
        if (folderMenuItems == null) {
            folderMenuItems = MutableLiveData()

            viewModelScope.launch {

                folderMenuItems?.postValue(ApiResponse.loadingResponse())

                val response = groupAppMenuItemsRepository.groupGroupAppMenuItem(groupMenuItemId)

                val groupAppMenuItemResponse = response.data

                // A missing body or child list becomes an empty list, so a failed fetch still
                // posts a result with the repository's message and status.
                val data = groupAppMenuItemResponse?.childGroupAppMenuItems?.map {
                    mapGroupItemsToMenuModel(it)
                } ?: emptyList()

                folderMenuItems?.postValue(ApiResponse(data, response.message, response.responseStatus))
            }
        }

        return folderMenuItems!!
    }

    private fun mapGroupItemsToMenuModel(groupMenuItem: GroupMenuItem): MenuModel {
        return MenuModel(MenuItemType.WEB, groupMenuItem)
    }
}
