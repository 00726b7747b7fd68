package com.talveno.android.data.services

/**
 * Body of POST communities/{communityId}/memberships.
 */
data class JoinCommunityRequest(
    val userId: String
)
