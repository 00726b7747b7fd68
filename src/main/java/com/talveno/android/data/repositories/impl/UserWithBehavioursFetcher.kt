/*
 * Fetches the user with behaviours and publishes the result to the repository's flow, suspending
 * until done.
 */
package com.talveno.android.data.repositories.impl

internal class UserWithBehavioursFetcher(private val repository: UserRepositoryImpl) {
    suspend operator fun invoke() {
        repository.flowUserWithBehavior.emit(repository.fetchUserWithBehaviorsFromWebService())
    }
}
