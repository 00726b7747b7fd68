package com.talveno.android.data.repositories.impl

import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.User
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Returns the shared flow at once; any fetch runs in coroutineScope, and its result arrives later
 * through that same flow.
 */
suspend fun UserRepositoryImpl.getUserWithBehavioursFlow(
    coroutineScope: CoroutineScope, forceFetchFromWebService: Boolean
): MutableStateFlow<ApiResponse<User>> {
    // If the current flow is not loading and is still fresh then simply return the current
    // cached value stored in the flow
    if (!forceFetchFromWebService && !flowUserWithBehavior.value.isLoading && flowUserWithBehavior.value.isStillFreshResponse) {
        return flowUserWithBehavior
    }

    // A forced fetch skips the stored user and always goes to the web service.
    if (!forceFetchFromWebService && localDataManager.containsObject("dbUser")) {
        /**
         * Attempts to get the user from local storage and checks whether the user has any
         * associated behaviours
         */
        Timber.d("Getting Local User with Behaviors")

        localDataManager.getObject("dbUser", User::class.java)?.let {
            // If the local user that is returned does not have any behaviours then fetch
            // a new user with behaviours
            if ((it.behaviors?.size ?: 0) > 0) {
                flowUserWithBehavior.emit(
                    // Status is successful so a successful response will be emitted
                    ApiResponse.successResponse(it).apply {

                        cacheTime = 60L * 1
                    })

                // Terminates further execution
                return flowUserWithBehavior
            }
        }

        // Reached when no local user with behaviours was found
        coroutineScope.launch {
            // This is also reached when the stored object cannot be read as a User.
            UserWithBehavioursFetcher(this@getUserWithBehavioursFlow)()
        }
    } else {

        // Fetches the user with associated behaviors from the web service
        coroutineScope.launch {
            fetchAndEmitUserWithBehaviours()
        }
    }

    return flowUserWithBehavior
}
