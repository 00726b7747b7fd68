/*
 * Emits trending communities as whole lists, with no paging, straight from the community
 * repository's RxJava 3 stream.
 */
package com.syvavia.ekosdk.internal.usecase.community

import com.elvivik.socialcloud.sdk.social.community.AmityCommunity
import com.elvivik.socialcloud.sdk.social.data.community.CommunityRepository
import io.reactivex.rxjava3.core.Flowable

class TrendingCommunityQueryUseCase {

    fun execute(): Flowable<List<AmityCommunity>> = CommunityRepository().getTrendingCommunities()
}
