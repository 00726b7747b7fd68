/*
 * Picks which type-specific channel creator to use, and each call returns a fresh creator
 * instance. The standard and private selectors are internal and deprecated, and their replacements
 * point to communityType and liveType respectively.
 */
package com.elvivik.socialcloud.sdk.chat.channel

import kotlin.DeprecationLevel
import kotlin.ReplaceWith

/**
 *   AmityChannelCreatorTypeSelection
 **        Selects the creator for the type of Amity channel to create.
 */

class AmityChannelCreatorTypeSelection {
    fun communityType(): AmityCommunityChannelCreator = AmityCommunityChannelCreator()

    /**
     * The WARNING level still lets internal callers compile; it only flags each use and suggests
     * communityType.
     */
    @Deprecated("This method is deprecated", level = DeprecationLevel.WARNING, replaceWith = ReplaceWith("AmityChannelCreatorTypeSelection().communityType()", "com.elvivik.socialcloud.sdk.chat.channel.AmityChannelCreatorTypeSelection"))
    internal fun standardType(): AmityStandardChannelCreator = AmityStandardChannelCreator()

    fun liveType(): AmityLiveChannelCreator = AmityLiveChannelCreator()

    /**
     * As with standardType, this is only a warning, and the suggested replacement is liveType.
     */
    @Deprecated("This method is deprecated", level = DeprecationLevel.WARNING, replaceWith = ReplaceWith("AmityChannelCreatorTypeSelection().liveType()", "com.elvivik.socialcloud.sdk.chat.channel.AmityChannelCreatorTypeSelection"))
    internal fun privateType(): AmityPrivateChannelCreator = AmityPrivateChannelCreator()

    fun conversationType(): AmityConversationChannelCreator = AmityConversationChannelCreator()

}
