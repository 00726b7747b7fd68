package com.elvivik.socialcloud.sdk.chat.channel

import com.elvivik.socialcloud.sdk.core.AmityTags
import com.google.common.collect.Sets

/**
 * The type set is always COMMUNITY alone. Unlike AmityChannelQueryByTypes, this builder offers no
 * types().
 */
class AmityCommunityChannelQuery private constructor(
    isDeleted: Boolean?,
    filter: AmityChannelFilter,
    includingTags: AmityTags,
    excludingTags: AmityTags
) : AmityChannelQuery(
    isDeleted,
    Sets.newHashSet(AmityChannel.Type.COMMUNITY),
    filter,
    includingTags,
    excludingTags
) {

    class Builder {
        /**
         * Stays null until includeDeleted(false) is called.
         */
        private var isDeleted: Boolean? = null
        private var filter = AmityChannelFilter.ALL
        private var includingTags = AmityTags()
        private var excludingTags = AmityTags()

        fun includeDeleted(includeDeleted: Boolean) = apply {
            // Only false is recorded; includeDeleted(true) leaves the field unchanged.
            if (!includeDeleted) {
                this.isDeleted = false
            }
        }

        fun filter(filter: AmityChannelFilter) = apply { this.filter = filter }

        /**
         * Inclusive tags. A channel which has any of the tags in the list is returned.
         */
        fun includingTags(includingTags: AmityTags) = apply { this.includingTags = includingTags }

        /**
         * Exclusive tags. A channel which has any of the tags in the list is not returned.
         */
        fun excludingTags(excludingTags: AmityTags) = apply { this.excludingTags = excludingTags }

        fun build(): AmityCommunityChannelQuery {
            return AmityCommunityChannelQuery(isDeleted, filter, includingTags, excludingTags)
        }
    }
}
