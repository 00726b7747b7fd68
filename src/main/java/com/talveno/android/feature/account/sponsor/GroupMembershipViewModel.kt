/*
 * Exposes a user's group memberships and membership details to the UI as LiveData, backed by
 * GroupMembershipRepository. The groups and details LiveData are cached in fields, so repeated
 * calls return the same instance, while the other calls build a fresh one-shot LiveData each time.
 * getGroupAffiliate and setGroupMembershipDetails read the cached LiveData's current value, so
 * they only see data once the matching getter's LiveData has been observed and has emitted.
 */
package com.talveno.android.feature.account.sponsor

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.CodeEntryType
import com.talveno.android.data.models.Group
import com.talveno.android.data.models.GroupMembershipDetail
import com.talveno.android.data.models.GroupMembershipDetailSupplement
import com.talveno.android.data.models.GroupType
import com.talveno.android.data.models.UserGroup
import com.talveno.android.data.repositories.GroupMembershipRepository
import javax.inject.Inject
import kotlinx.coroutines.launch

class GroupMembershipViewModel @Inject constructor(
    private val groupMembershipRepository: GroupMembershipRepository
) : ViewModel() {
    private var liveGroupMembershipDetails: LiveData<ApiResponse<List<GroupMembershipDetail>>>? = null
    private var liveGroups: LiveData<ApiResponse<List<Group>>>? = null

    fun getGroupsMembership(userId: String?, shouldRefresh: Boolean = false): LiveData<ApiResponse<List<Group>>> {
        // A refresh replaces the cached instance, so observers of the old LiveData stop receiving
        // updates and callers must observe the returned one.
        if (liveGroups == null || shouldRefresh) {
            liveGroups = liveData {
                groupMembershipRepository.getGroupsMembership(userId, shouldRefresh).also {
                    // emitSource forwards every emission of the repository's Flow rather than a
                    // single result.
                    emitSource(it.asLiveData())
                }
            }
        }

        return liveGroups!!
    }

    fun updateGroupMembership(groupMembership: UserGroup): LiveData<ApiResponse<UserGroup>> {
        return liveData {
            emit(groupMembershipRepository.updateGroupMembership(groupMembership))
        }
    }

    fun joinGroup(userId: String, code: String?, codeEntryType: CodeEntryType): LiveData<ApiResponse<List<UserGroup>>> {
        return liveData {
            emit(groupMembershipRepository.joinGroupMembership(userId, code, codeEntryType))
        }
    }

    fun getGroupAffiliate(): Group? {
        // This yields the first group of type AFFILIATE, or null when groups haven't loaded, the
        // response carries no data, or no group matches.
        return liveGroups?.value?.data?.firstOrNull { it.type == GroupType.AFFILIATE }
    }

    fun getGroupMembershipDetails(): LiveData<ApiResponse<List<GroupMembershipDetail>>> {
        // There is no refresh path here, so details are fetched at most once per ViewModel.
        if (liveGroupMembershipDetails == null) {
            liveGroupMembershipDetails = liveData {
                emit(groupMembershipRepository.getGroupMembershipDetails())
            }
        }

        return liveGroupMembershipDetails!!
    }

    fun setGroupMembershipDetails(groupMemberDetailId: String, value: String) {
        viewModelScope.launch {
            // If the details aren't loaded or no entry matches, this id is null and is passed to
            // the repository as null.
            val groupMembershipDetailId = liveGroupMembershipDetails?.value?.data?.firstOrNull { it.groupMemberDetailId == groupMemberDetailId }?.groupMembershipDetailId
            // An empty value removes the detail instead of storing it
            if (value.isEmpty()) {
                groupMembershipRepository.deleteGroupMembershipDetail(groupMembershipDetailId)
            } else {
                groupMembershipRepository.setGroupMembershipDetail(groupMembershipDetailId, groupMemberDetailId, value)
            }
        }
    }

    fun setGroupMembershipDetailSupplement(
        photoId: String,
        groupMembershipDetailId: String,
        groupMemberDetailSupplementId: String
    ): LiveData<ApiResponse<GroupMembershipDetailSupplement>> {
        return liveData {
            // The single photo id is wrapped in a one-element list for the repository call.
            emit(groupMembershipRepository.setGroupMembershipDetailSupplement(listOf(photoId), groupMembershipDetailId, groupMemberDetailSupplementId))
        }
    }
}
