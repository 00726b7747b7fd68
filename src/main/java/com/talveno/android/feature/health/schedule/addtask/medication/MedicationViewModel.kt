/*
 * Keeps the state for searching medications. Each query passed to searchMedication becomes the
 * value of latestSearchQuery, and switchMap turns it into a new liveData block that emits a
 * loading response and then the repository's search result. Observers read searchResults and
 * searchTerm, and setSearchResults lets a caller push a ready-made list into the same result
 * stream. Medication icons and a group's suggested medications come from one-shot liveData
 * builders that call the repository.
 */
package com.talveno.android.feature.health.schedule.addtask.medication

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.GroupMedicationModel
import com.talveno.android.data.models.MedicationIcon
import com.talveno.android.data.models.MedicationModel
import com.talveno.android.data.models.ResponseStatus
import com.talveno.android.data.repositories.MedicationRepository
import javax.inject.Inject

class MedicationViewModel @Inject constructor(
    internal val medicationRepository: MedicationRepository
) :
    ViewModel() {

    private var latestSearchQuery = MutableLiveData<String>()

    /**
     * Only the LiveData for the latest query stays connected through switchMap, so an older term's
     * block stops feeding searchResults once a new term is set.
     */
    private var liveSearchResult: LiveData<ApiResponse<List<MedicationModel>>> =
        latestSearchQuery.switchMap {
            liveData {
                emit(ApiResponse.loadingResponse<List<MedicationModel>>())
                emit(medicationRepository.searchMedication(it))
            }
        }

    val searchResults: LiveData<ApiResponse<List<MedicationModel>>>
        get() = liveSearchResult

    /**
     * Posts a SUCCESS response into the switchMap result without calling the repository. postValue
     * lets this run off the main thread. If the cast fails, nothing is posted. The next
     * searchMedication call replaces this value.
     */
    fun setSearchResults(medList: List<MedicationModel>) {
        (liveSearchResult as? MutableLiveData<ApiResponse<List<MedicationModel>>>)?.postValue(
            ApiResponse<List<MedicationModel>>(
                medList,
                null,
                ResponseStatus.SUCCESS
            )
        )
    }

    /**
     * The repository call starts when this LiveData first gets an active observer.
     */
    val medIcons: LiveData<ApiResponse<List<MedicationIcon>>> =
        liveData { emit(medicationRepository.getMedicationIcons()) }

    val searchTerm: LiveData<String>
        get() {
            return latestSearchQuery
        }

    /**
     * Every call builds a new LiveData, so each call makes its own repository request.
     */
    fun getSuggestedGroupMedications(groupId: String): LiveData<ApiResponse<List<GroupMedicationModel>>> {
        return liveData {
            emit(medicationRepository.getGroupMedications(groupId))
        }
    }

    /**
     * Setting the same term again still runs a new search, because switchMap builds a new liveData
     * block for every value.
     */
    fun searchMedication(medName: String) {
        latestSearchQuery.value = medName
    }
}
