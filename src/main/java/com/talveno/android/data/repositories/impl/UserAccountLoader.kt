/*
 * Returns the repository's shared user-account state flow. When a refresh is forced, or when the
 * cached value is neither loading nor still fresh, it first emits a loading state and starts a
 * background fetch in the caller's scope. The fetched response then replaces that loading state.
 */
package com.talveno.android.data.repositories.impl

import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.UserAccount
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

// Load user account, refresh if necessary
internal class UserAccountLoader(
    private val shouldRefresh: Boolean,
    private val repository: UserRepositoryImpl
) {
    suspend operator fun invoke(
        scope: CoroutineScope
    ): MutableStateFlow<ApiResponse<UserAccount>> {
        // Without forcing, a fetch already in flight or a fresh cached response skips the fetch,
        // so repeated calls don't stack requests.
        if (shouldRefresh || (!repository.flowUserAccount.value.isLoading && !repository.flowUserAccount.value.isStillFreshResponse)) {
            repository.flowUserAccount.emit(ApiResponse.loadingResponse())
            scope.launch {
                repository.flowUserAccount.emit(
                    repository.fetchUserAccountFromWebService()
                )
            }
        }
        // Returns at once, usually before the launched fetch completes.
        return repository.flowUserAccount
    }
}
