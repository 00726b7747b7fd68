/*
 * Declares suspending address operations: listing and submitting return ApiResponse results, while
 * the public IP lookup returns Unit.
 */
package com.talveno.android.data.repositories

import com.talveno.android.data.models.AddressModel
import com.talveno.android.data.models.ApiResponse

interface AddressRepository{
    suspend fun getAddresses():ApiResponse<List<AddressModel>>
    suspend fun submitAddress(address: AddressModel):ApiResponse<AddressModel>
    suspend fun getPublicIPAddress()
}
