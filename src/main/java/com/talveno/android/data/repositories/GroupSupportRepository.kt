/*
 * Declares suspending calls to fetch a group's support option by slug and to submit a request
 * against an option with string values.
 */
package com.talveno.android.data.repositories

import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.GroupSupportOption

interface GroupSupportRepository {
    suspend fun getGroupSupportOption(
        groupId: String,
        slug: String,
    ): ApiResponse<GroupSupportOption>

    /**
     * The result carries no payload, so callers learn only whether the submission succeeded.
     */
    suspend fun submitGroupSupportRequest(
        groupId: String,
        groupSupportOptionId: String,
        values: Map<String, String>,
    ): ApiResponse<Unit>
}
