package com.talveno.android.feature.account.insurers

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope

import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.InsurerCategory
import com.talveno.android.data.models.InsurerModel
import com.talveno.android.data.models.UserInsurerModel
import com.talveno.android.data.repositories.InsurerRepository

import javax.inject.Inject

import kotlinx.coroutines.launch

import timber.log.Timber

class InsurerViewModel @Inject constructor(
        private val insurerRepository: InsurerRepository
) : ViewModel() {

    val insurerCategories: LiveData<ApiResponse<List<InsurerCategory>>> = liveData {
        emit(insurerRepository.getInsurerList())
    }

    val userInsurers: LiveData<ApiResponse<List<UserInsurerModel>>> = liveData {
        emit(insurerRepository.getUserInsurers())
    }

    fun updateUserInsurers(newInsurers: List<InsurerModel>) = viewModelScope.launch {
        // Stays null until userInsurers has emitted, in which case nothing is added or deleted.
        val oldInsurers = userInsurers.value?.data?.map { it.insurer }

        // old insurers missing from the new selection
        val toDelete = oldInsurers?.filter { old ->
            newInsurers.find { it.insurerId == old.insurerId } == null
        }

        // new insurers not yet in the old list; nothing is added while the old list is unknown
        val toAdd = oldInsurers?.let {
            // For example, old {1,2} and new {2,3} gives add {3} and delete {1}.
            newInsurers.filter { new ->
                it.find { it.insurerId == new.insurerId } == null
            }
        } ?: emptyList()

        Timber.d("OLD LIST: $oldInsurers")
        Timber.d("TO DELETE: $toDelete")
        Timber.d("TO ADD: $toAdd")

        toAdd.map { it.insurerId }.let {
            // Adding and deleting run as separate child coroutines with no ordering between them;
            // the returned job completes when both are done.
            launch {
                insurerRepository.addUserInsurers(it, "me")
            }
        }

        // Deletion uses userInsurerId, not insurerId, so removed insurers are mapped back to their
        // user rows, and rows with no userInsurerId are skipped.
        userInsurers.value?.data?.filter { old -> toDelete?.any { it.insurerId == old.insurerId } == true }?.filter { it.userInsurerId != null }?.map { it.userInsurerId }?.let { list ->
            launch {
                insurerRepository.deleteUserInsurer(list)
            }
        }
    }
}
