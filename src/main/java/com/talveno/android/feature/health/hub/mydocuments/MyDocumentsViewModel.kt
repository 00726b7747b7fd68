/*
 * Loads the user's group membership details and the documents for one chosen membership detail,
 * exposing each as LiveData for a screen. Posting an id through setSelectedMembershipDetail drives
 * documentsList through switchMap, which serves documents from an in-memory cache keyed by that id
 * or fetches and caches them. refreshDocumentList empties that cache and re-posts the current id
 * so the list is fetched again. isLoading is shared by the membership and document fetches.
 */
package com.talveno.android.feature.health.hub.mydocuments

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope

import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.DocumentModel
import com.talveno.android.data.models.GroupMemberDetailSupplement
import com.talveno.android.data.models.GroupMembershipDetail
import com.talveno.android.data.repositories.GroupMembershipRepository

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

import timber.log.Timber

@HiltViewModel
class MyDocumentsViewModel @Inject constructor(
  private val groupMembershipRepository: GroupMembershipRepository
) : ViewModel() {
  private val _isLoading: MutableLiveData<Boolean> = MutableLiveData(false)
  val isLoading: LiveData<Boolean> = _isLoading

  /**
   * The fetch runs only once this LiveData is first observed, and the loading flag stays true
   * until its single response is emitted.
   */
  val userMembershipDetails: LiveData<ApiResponse<List<GroupMembershipDetail>>> = liveData {
    _isLoading.postValue(true)
    emit(groupMembershipRepository.getGroupMembershipDetails())
    _isLoading.postValue(false)
  }

  private val _selectedMembershipDetail: MutableLiveData<String> = MutableLiveData()
  val selectedMembershipDetail: LiveData<String> = _selectedMembershipDetail

  // Documents already loaded, keyed by group membership detail id
  private val mapList = HashMap<String, List<DocumentModel>>()

  /**
   * Each posted id, even one equal to the last, builds a fresh liveData block, so observers get
   * the result for the latest selection.
   */
  val documentsList: LiveData<ApiResponse<List<DocumentModel>>> = selectedMembershipDetail.switchMap { gmdId ->
    Timber.w("Calling this with gmdId: $gmdId")
    liveData {
      // A cache hit emits at once and leaves isLoading untouched.
      if(mapList.containsKey(gmdId)){
        emit(ApiResponse.successResponse(mapList[gmdId]!!))
        return@liveData
      }
      _isLoading.postValue(true)
      val response = groupMembershipRepository.getGroupMembershipDetailSupplements(gmdId)
      if(response.isSuccess) {
        val list = response.data!!.map {
          DocumentModel(
            groupMemberDetailSupplementId = it.groupMemberDetailSupplementId.orEmpty(),
            dateSubmitted = it.createdAtLocalDate,
            documentType = it.supplement?.name
          )
        }

        // Only successful lists are cached; a failed fetch emits null data with the response's
        // message and status, so selecting that id again retries the fetch.
        mapList[gmdId] = list

        emit(ApiResponse.successResponse(list))
      } else{
        emit(ApiResponse(null, response.message, response.responseStatus))
      }
      _isLoading.postValue(false)
    }
  }

  private val _supplements = MutableLiveData<List<GroupMemberDetailSupplement>>()
  val supplements: LiveData<List<GroupMemberDetailSupplement>> = _supplements

  init {
    viewModelScope.launch {
      val response =
        groupMembershipRepository.getGroupsMembership("me", false).first {
          !it.isLoading
        }

      val list = response.data?.map { it.memberDetails ?: emptyList() }?.flatten()
        ?.map { it.supplements }?.flatten() ?: emptyList()
      _supplements.postValue(list)
    }
  }

  fun setSelectedMembershipDetail(groupMembershipDetailId: String) {
    _selectedMembershipDetail.postValue(groupMembershipDetailId)
  }

  fun refreshDocumentList(){
    mapList.clear()
    // Re-posting the current id makes switchMap run again, and with the cache empty the documents
    // are fetched anew; nothing happens if no id was ever set.
    _selectedMembershipDetail.value?.let { _selectedMembershipDetail.postValue(it) }
  }
}
