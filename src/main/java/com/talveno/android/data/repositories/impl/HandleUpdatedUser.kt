package com.talveno.android.data.repositories.impl

import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.User
import com.talveno.android.data.models.UserDto

/**
 * Handles the response of a user update
 */
private fun UserRepositoryImpl.handleUpdatedUser(it : ApiResponse<User>, userDto: UserDto) {
        // The response object itself is changed in place. The user is merged with old behaviours
        // only when data is present.
        it.apply {
            // Saves the latest user data until the next refresh from the web service
            cacheTime = 60L * 1L
        }.let { apiResponse ->

            apiResponse.data?.let {
                // Keeps the old behaviors of the user if they exist
                updateUserWithOldUserBehaviors(it)
            }

        }

    // The region flag is set only for the "setRegion" action and is never cleared here.
    if (userDto.action == "setRegion") localDataManager.saveObject("keyHasSetRegion", true)

}
