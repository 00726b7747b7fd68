/*
 * Wraps the address repository's calls in LiveData so that the UI observes each call's
 * ApiResponse.
 */
package com.talveno.android.feature.rewards.myrewards.claim

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import com.talveno.android.data.models.AddressModel
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.repositories.AddressRepository
import javax.inject.Inject

class AddressViewModel @Inject constructor(
    private val addressRepository: AddressRepository
) : ViewModel() {

    /**
     * The fetch starts when this LiveData first gets an active observer.
     */
    val addresses: LiveData<ApiResponse<List<AddressModel>>> = liveData {
        emit(addressRepository.getAddresses())
    }

    /**
     * Each call returns a new LiveData, so each call makes its own submission once that LiveData
     * is observed.
     */
    fun submitAddress(address: AddressModel): LiveData<ApiResponse<AddressModel>> = liveData {
        emit(addressRepository.submitAddress(address))
    }
}
