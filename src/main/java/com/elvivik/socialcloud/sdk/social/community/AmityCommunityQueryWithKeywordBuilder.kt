/*
 * Collects the criteria for a community search and produces an AmityCommunityQuery. The outer
 * class only hosts Builder. The defaults are the ALL filter, DISPLAY_NAME sort and a null
 * isDeleted, while keyword and categoryId start unset.
 */
package com.elvivik.socialcloud.sdk.social.community

import com.syvavia.core.utils.requiredNonNull

class AmityCommunityQueryWithKeywordBuilder {

    class Builder() {
        private var categoryId: String? = null
        private var filter: AmityCommunityFilter = AmityCommunityFilter.ALL
        private var sortBy: AmityCommunitySortOption = AmityCommunitySortOption.DISPLAY_NAME
        private var keyword: String? = null
        private var isDeleted: Boolean? = null

        fun withKeyword(keyword: String) = apply {
            this.keyword = keyword
        }

        fun categoryId(categoryId: String) = apply {
            this.categoryId = categoryId
        }

        fun filter(filter: AmityCommunityFilter) = apply { 
            this.filter = filter
        }

        fun sortBy(sortBy: AmityCommunitySortOption) = apply {
            this.sortBy = sortBy
        }

        /**
         * Only false has an effect: includeDeleted(false) sets isDeleted to false, while true
         * keeps the current value, which is null by default.
         */
        fun includeDeleted(includeDeleted: Boolean) = apply {
            if (!includeDeleted) {
                this.isDeleted = false
            }
        }
        
        /**
         * keyword and categoryId go through requiredNonNull, so both setters need to be called
         * before build.
         */
        fun build() : AmityCommunityQuery {
            return AmityCommunityQuery(
                requiredNonNull(keyword),
                requiredNonNull(categoryId),
                filter,
                sortBy,
                isDeleted
            )
        }
    }
}
