package com.talveno.android.data.repositories.impl

import com.talveno.android.data.models.ApiRequest
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.User
import com.talveno.android.data.models.UserDto
import retrofit2.Response

/**
 * Prepares an [ApiRequest] and then makes a call to the [userService] to update an existing
 * user's details
 */
private suspend fun UserRepositoryImpl.updateUserInWebService(userDto: UserDto): Response<ApiResponse<User>> {
    // The DTO is wrapped in ApiRequest, and the Retrofit response is returned without its status
    // being checked.
    ApiRequest(userDto).let {
        return userService.updateMyUser(it)
    }
}
