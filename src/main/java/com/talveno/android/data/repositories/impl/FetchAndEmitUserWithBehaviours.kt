package com.talveno.android.data.repositories.impl

/**
 * Fetches the user with their behaviors from the web service and emits it to the flow
 */
internal suspend fun UserRepositoryImpl.fetchAndEmitUserWithBehaviours() {
    // Emission waits for the web service call to finish, so no loading state is emitted here.
    flowUserWithBehavior.emit(
        // Makes the call to fetch the user with behaviours
        fetchUserWithBehaviorsFromWebService()
    )
}
