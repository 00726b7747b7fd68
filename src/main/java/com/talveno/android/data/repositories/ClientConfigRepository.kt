/*
 * Declares one suspending client config fetch; callers pass shouldRefresh, which defaults to
 * false.
 */
package com.talveno.android.data.repositories

import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.ClientConfig

interface ClientConfigRepository {
    suspend fun getClientConfig(shouldRefresh: Boolean = false): ApiResponse<ClientConfig>
}
