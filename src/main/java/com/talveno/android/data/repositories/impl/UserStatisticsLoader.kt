/*
 * Returns the repository's shared user-statistics state flow, refreshing it when needed. A refresh
 * happens when it is forced, or when the current value is neither loading nor still fresh. A
 * refresh emits a loading state and launches the fetch in the caller's scope. The fetch's result
 * then replaces that loading value in the flow.
 */
package com.talveno.android.data.repositories.impl

import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.UserStatistics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

// Load user stats, refresh if necessary
internal class UserStatisticsLoader(
    private val shouldRefresh: Boolean,
    private val repository: UserRepositoryImpl
) {
    suspend operator fun invoke(
        scope: CoroutineScope
    ): MutableStateFlow<ApiResponse<UserStatistics>> {
        // An unforced call made while a fetch is loading, or while the cached response is fresh,
        // leaves the flow untouched.
        if (shouldRefresh || (!repository.flowUserStats.value.isLoading && !repository.flowUserStats.value.isStillFreshResponse)) {
            repository.flowUserStats.emit(ApiResponse.loadingResponse())
            scope.launch {
                repository.flowUserStats.emit(
                    repository.fetchUserStatisticsFromWebService(
                        null,
                        null,
                        null
                    )
                )
            }
        }
        // The flow is returned before the launched fetch finishes.
        return repository.flowUserStats
    }
}
