/*
 * Builds channel queries limited to broadcast channels. The channel-type set is fixed to a single
 * BROADCAST entry, and only deleted state, filter and tags can be set. The Builder gathers these
 * with chained setters, and build hands them to the AmityChannelQuery constructor.
 */
package com.elvivik.socialcloud.sdk.chat.channel

import com.elvivik.socialcloud.sdk.core.AmityTags
import com.google.common.collect.Sets

class AmityBroadcastChannelQuery private constructor(
    isDeleted: Boolean?,
    filter: AmityChannelFilter,
    includingTags: AmityTags,
    excludingTags: AmityTags,
    sortBy: AmityChannelSortOption
) : AmityChannelQuery(
    isDeleted, Sets.newHashSet(AmityChannel.Type.BROADCAST),
    filter,
    includingTags,
    excludingTags
) {
    class Builder {
        /**
         * Null leaves deleted state unrestricted.
         */
        private var isDeleted: Boolean? = null
        private var filter = AmityChannelFilter.ALL
        private var includingTags = AmityTags()
        private var excludingTags = AmityTags()
        /**
         * Fixed and without a setter, so every query from this builder gets LAST_ACTIVITY.
         */
        private val sortBy = AmityChannelSortOption.LAST_ACTIVITY

        /**
         * Filter out deleted channels
         */
        fun includeDeleted(includeDeleted: Boolean): Builder {
            // Only false is stored; includeDeleted(true) leaves isDeleted as it was, null on a new
            // builder.
            if (!includeDeleted) {
                isDeleted = includeDeleted
            }
            return this
        }

        /**
         * Filter channels by the given channel filter
         */
        fun filter(filter: AmityChannelFilter): Builder {
            this.filter = filter
            return this
        }

        /**
         * Filter channels to match including all of a given list of tags.
         */
        fun includingTags(includingTags: AmityTags): Builder {
            this.includingTags = includingTags
            return this
        }

        /**
         * Filter channels to match excluding all of a given list of tags.
         */
        fun excludingTags(excludingTags: AmityTags): Builder {
            this.excludingTags = excludingTags
            return this
        }

        /**
         * Each call makes a new query from the current values, so one builder can yield several
         * queries.
         */
        fun build(): AmityBroadcastChannelQuery {
            return AmityBroadcastChannelQuery(
                isDeleted,
                filter,
                includingTags,
                excludingTags,
                sortBy
            )
        }
    }
}
