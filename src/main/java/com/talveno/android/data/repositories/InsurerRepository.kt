/*
 * Declares suspending insurer calls that list insurer categories, read the user's insurers, and
 * add or delete insurers by lists of ids.
 */
package com.talveno.android.data.repositories

import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.InsurerCategory
import com.talveno.android.data.models.UserInsurerModel

interface InsurerRepository {
    /**
     * Unlike the getters, add and delete return nothing, so callers get no ApiResponse to check.
     */
    suspend fun addUserInsurers(
        newInsurersId: List<String>,
        userId: String,
    )

    suspend fun getUserInsurers(): ApiResponse<List<UserInsurerModel>>

    suspend fun deleteUserInsurer(userInsurersIdList: List<String>)

    suspend fun getInsurerList(): ApiResponse<List<InsurerCategory>>
}
