/*
 * Loads the catalogue of medical conditions and the user's own condition list from the repository,
 * and turns a new selection into deletions and additions against the user list last loaded. The
 * catalogue is fetched once through a liveData builder, while the user list is fetched in init and
 * republished through the private MutableLiveData after each save. Both the save and the
 * unsaved-changes check compare by medicalConditionId against the current value of
 * liveUserMedicalConditions. Until the initial load has posted data, that value is null, so
 * neither method finds anything to add or delete.
 */
package com.talveno.android.feature.account.medicalconditions

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope

import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.MedicalConditionModel
import com.talveno.android.data.models.MedicalCondtionCategory
import com.talveno.android.data.models.UserMedicalConditionModel
import com.talveno.android.data.repositories.MedicalConditionsRepository

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import timber.log.Timber

class MedicalConditionsViewModel @Inject constructor(
    private val medicalConditionsRepository: MedicalConditionsRepository
) : ViewModel() {

    /**
     * The builder runs the repository call when the LiveData first gets an active observer and
     * emits its single response.
     */
    val medicalConditions: LiveData<ApiResponse<List<MedicalCondtionCategory>>> = liveData {
        emit(medicalConditionsRepository.getMedicalConditionsList())
    }

    private val liveUserMedicalConditions = MutableLiveData<ApiResponse<List<UserMedicalConditionModel>>>()
    val userMedicalConditionList: LiveData<ApiResponse<List<UserMedicalConditionModel>>> get() = liveUserMedicalConditions

    /**
     * The load is posted asynchronously, so callers that diff against the value before it arrives
     * see an empty change set.
     */
    init {
        viewModelScope.launch {
            val response = medicalConditionsRepository.getUserMedicalConditionList()
            liveUserMedicalConditions.postValue(response)
        }
    }

    fun updateUserMedicalConditionList(medicalConditions: List<MedicalConditionModel>) {
        // For example, saved ids {1, 2} and new ids {2, 3} give conditionToDelete [1] and
        // conditionToAdd [3].
        val originalList = liveUserMedicalConditions.value?.data?.map { it.medicalCondition }
        val conditionToDelete = originalList?.filter { condition -> //Get all data that is in the original list but not in the new list
            medicalConditions.none { it.medicalConditionId == condition?.medicalConditionId }
        }
        val conditionToAdd = medicalConditions.filter { condition ->
            originalList?.none { it?.medicalConditionId == condition.medicalConditionId } == true
        }

        Timber.d("Original List: $originalList")
        Timber.d("To Delete: $conditionToDelete")
        Timber.d("To Add: $conditionToAdd")

        // Maps the conditions back to the user entries that own them, since deletion needs
        // userMedicalConditionId rather than the catalogue id.
        val dataToDelete = liveUserMedicalConditions.value?.data?.filter {
            conditionToDelete?.contains(it.medicalCondition) == true //Keep the user entries whose condition is being removed
        }

        viewModelScope.launch(Dispatchers.Default) {
            // This is null when nothing was loaded. Only an explicit false result stops the
            // deleted entries from being filtered out later.
            val allDeleted = dataToDelete?.mapNotNull { it.userMedicalConditionId }?.let {
                medicalConditionsRepository.deleteUserMedicalCondition(
                    it
                )
            }
            val addConditionIds = conditionToAdd.map { it.medicalConditionId }
            // Observers get a refreshing state while the add call and reload run.
            liveUserMedicalConditions.postValue(ApiResponse.refreshingResponse())
            // The list is always reloaded, also after adding
            val response = if (addConditionIds.isNotEmpty()) {
                medicalConditionsRepository.addUserMedicalCondition(
                    addConditionIds
                )
                medicalConditionsRepository.getUserMedicalConditionList()
            } else medicalConditionsRepository.getUserMedicalConditionList()
            // On success the reloaded list is cleaned of entries that were just deleted. On
            // failure the failed response is posted unchanged.
            if (response.isSuccess)
                updateRecentChanges(
                    response.data!!,
                    if (allDeleted == false) listOf() else dataToDelete ?: listOf()
                )
            else
                liveUserMedicalConditions.postValue(response)
        }
    }

    fun hasUnsavedChanges(medicalConditions: List<MedicalConditionModel>): Boolean {
        val originalList = liveUserMedicalConditions.value?.data?.map { it.medicalCondition }
        val conditionToDelete = originalList?.filter { condition ->
            medicalConditions.none { it.medicalConditionId == condition?.medicalConditionId }
        }
        val conditionToAdd = medicalConditions.filter { condition ->
            originalList?.none { it?.medicalConditionId == condition.medicalConditionId } == true
        }

        Timber.d("Original List: $originalList")
        Timber.d("To Delete: $conditionToDelete")
        Timber.d("To Add: $conditionToAdd")

        // This is true when at least one condition would be removed or added.
        return (conditionToDelete?.size?:0) > 0 || conditionToAdd.size > 0
    }

    private fun updateRecentChanges(
        newUpdatedList: List<UserMedicalConditionModel>,
        recentlyDeleted: List<UserMedicalConditionModel>
    ) {
        // Entries are dropped by userMedicalConditionId, so a reloaded list still holding a
        // deleted entry is shown without it.
        val fixedList = newUpdatedList.filter { updatedList ->
            recentlyDeleted.none { it.userMedicalConditionId == updatedList.userMedicalConditionId }
        }
        liveUserMedicalConditions.postValue(ApiResponse.successResponse(fixedList))
    }
}
