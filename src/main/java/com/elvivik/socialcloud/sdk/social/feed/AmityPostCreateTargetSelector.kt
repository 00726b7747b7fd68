package com.elvivik.socialcloud.sdk.social.feed

/**
 * First step of creating a post: where it is posted.
 */
class AmityPostCreateTargetSelector internal constructor() {

    fun targetCommunity(communityId: String): AmityPostCreateDataTypeSelector =
        AmityPostCreateDataTypeSelector(AmityPost.TargetType.COMMUNITY.apiKey, communityId)
}

/**
 * Second step: what the post holds.
 */
class AmityPostCreateDataTypeSelector internal constructor(
    private val targetType: String,
    private val targetId: String
) {
    fun text(text: String): AmityTextPostCreator.Builder =
        AmityTextPostCreator.Builder(targetType, targetId).text(text)

    fun image(image: com.elvivik.socialcloud.sdk.core.file.AmityImage): AmityImagePostCreator.Builder =
        AmityImagePostCreator.Builder(targetType, targetId, listOf(image))
}
