@file:JvmName("SocialFeedModelKt")

package com.talveno.android.data.models

import com.elvivik.socialcloud.sdk.social.community.AmityCommunity

/**
 * Copies the current values. A community without an avatar gets a null iconUrl.
 */
fun AmityCommunity.toDto(): AmityCommunityDto =
    AmityCommunityDto(
        communityId = communityId,
        displayName = displayName,
        isJoined = isJoined(),
        description = description,
        membersCount = memberCount,
        postsCount = postCount,
        iconUrl = avatar?.url,
    )
