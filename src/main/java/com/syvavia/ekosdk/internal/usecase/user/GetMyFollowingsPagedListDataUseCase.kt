/*
 * Lists the users the current user follows, filtered by status, as a Paging 2 PagedList; the user
 * id is read from AmityCoreClient on every call.
 */
package com.syvavia.ekosdk.internal.usecase.user

import androidx.paging.PagedList
import com.elvivik.socialcloud.sdk.AmityCoreClient
import com.elvivik.socialcloud.sdk.core.data.follow.FollowRepository
import com.elvivik.socialcloud.sdk.core.user.AmityFollowRelationship
import com.elvivik.socialcloud.sdk.core.user.AmityFollowStatusFilter
import io.reactivex.rxjava3.core.Flowable

internal class GetMyFollowingsPagedListDataUseCase {

    fun execute(status: AmityFollowStatusFilter): Flowable<PagedList<AmityFollowRelationship>> =
        FollowRepository().getFollowingsPagedList(AmityCoreClient.getUserId(), status)
}
