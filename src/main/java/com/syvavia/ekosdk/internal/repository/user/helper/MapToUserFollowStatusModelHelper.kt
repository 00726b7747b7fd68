/*
 * Maps cached follow-status rows to public follow relations for PagedList, handing all the work to
 * UserRepositoryHelper.
 */
package com.syvavia.ekosdk.internal.repository.user.helper

import androidx.arch.core.util.Function
import com.elvivik.socialcloud.sdk.core.user.AmityFollowRelationship
import com.syvavia.ekosdk.internal.data.model.EkoUserFollowStatusEntity

/**
 * Adapter for PagedList mapping of follow relations.
 */
@Deprecated("To be removed with PagedList")
internal class MapToUserFollowStatusModelHelper : Function<EkoUserFollowStatusEntity, AmityFollowRelationship> {
    /**
     * Builds a fresh UserRepositoryHelper for each item, which attaches the related data and then
     * maps the row.
     */
    override fun apply(input: EkoUserFollowStatusEntity): AmityFollowRelationship {
        return UserRepositoryHelper().attachDataAndMapToExternal(input)
    }
}
