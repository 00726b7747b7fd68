/*
 * Holds claim state that fragments of one activity share: the chosen option as an (id, amount)
 * pair, an address and a postcode. Each is exposed only as read-only LiveData, and setters use
 * postValue, so they can be called off the main thread, while observers get values later on the
 * main thread, possibly only the last of several quick posts.
 */
package com.talveno.android.feature.rewards.myrewards.claim

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.talveno.android.data.models.AddressModel
import com.talveno.android.data.models.PostCode

import javax.inject.Inject

class PrizeClaimViewModel @Inject constructor(
    ) : ViewModel() {

    private val liveOptionSelected = MutableLiveData<Pair<String, Int>>()
    val optionSelected: LiveData<Pair<String, Int>>
        get() = liveOptionSelected

    private val liveAddress = MutableLiveData<AddressModel>()
    val address: LiveData<AddressModel>
        get() = liveAddress

    fun setAddress(address: AddressModel) {
        liveAddress.postValue(address)
    }

    fun setOptionSelected(optionId: String, amount: Int) {
        liveOptionSelected.postValue(Pair(optionId, amount))
    }

    private val selectedPostcode = MutableLiveData<PostCode>()
    val selectedPostCode: LiveData<PostCode>
        get() = selectedPostcode

    /**
     * A null postcode is posted as-is, so observers must handle receiving null.
     */
    fun setSelectedPostCode(postCode: PostCode?) {
        selectedPostcode.postValue(postCode)
    }

}
