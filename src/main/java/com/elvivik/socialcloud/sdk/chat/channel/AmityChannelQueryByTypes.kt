/*
 * Adds a builder that collects the channel types, filter, deleted flag and tags, then passes them
 * unchanged to the shared AmityChannelQuery constructor. Because the constructor is private,
 * build() is the only way to create one.
 */
package com.elvivik.socialcloud.sdk.chat.channel

import com.elvivik.socialcloud.sdk.core.AmityTags
import com.google.common.collect.FluentIterable
import com.google.common.collect.Sets

class AmityChannelQueryByTypes private constructor(
    isDeleted: Boolean?,
    types: Set<AmityChannel.Type>,
    filter: AmityChannelFilter,
    includingTags: AmityTags,
    excludingTags: AmityTags
) : AmityChannelQuery(isDeleted, types, filter, includingTags, excludingTags) {

    class Builder {
        /**
         * Null means no deleted restriction is passed, and only includeDeleted(false) changes it,
         * to false.
         */
        private var isDeleted: Boolean? = null
        private var types: Set<AmityChannel.Type> = Sets.newHashSet()
        private var filter = AmityChannelFilter.ALL
        private var includingTags = AmityTags()
        private var excludingTags = AmityTags()

        fun includeDeleted(includeDeleted: Boolean): Builder {
            // includeDeleted(true) leaves the flag as it was, so calling it after
            // includeDeleted(false) does not restore null.
            if (!includeDeleted) {
                isDeleted = false
            }
            return this
        }

        fun types(types: List<AmityChannel.Type>): Builder {
            // Copies the list into a set, so duplicate types collapse to one entry and later
            // changes to the caller's list do not reach the builder.
            this.types = FluentIterable.from(types).toSet()
            return this
        }

        fun filter(filter: AmityChannelFilter): Builder {
            this.filter = filter
            return this
        }

        /**
         * Inclusive tags. A channel which has any of the tags in the list is returned.
         */
        fun includingTags(includingTags: AmityTags): Builder {
            this.includingTags = includingTags
            return this
        }

        /**
         * Exclusive tags. A channel which has any of the tags in the list is not returned.
         */
        fun excludingTags(excludingTags: AmityTags): Builder {
            this.excludingTags = excludingTags
            return this
        }

        fun build(): AmityChannelQueryByTypes {
            return AmityChannelQueryByTypes(isDeleted, types, filter, includingTags, excludingTags)
        }

    }
}
