/*
 * Holds one community's identity, counts and icon; only the joined flag can change after
 * construction.
 */
package com.talveno.android.data.models

data class AmityCommunityDto(
    val communityId: String,
    val displayName: String,
    var isJoined: Boolean,
    val description: String,
    val membersCount: Int,
    val postsCount: Int,
    val iconUrl: String?
)
