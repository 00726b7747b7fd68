/*
 * Deletes one community by id through the community repository, completing when the repository's
 * call completes.
 */
package com.syvavia.ekosdk.internal.usecase.community

import com.elvivik.socialcloud.sdk.social.data.community.CommunityRepository
import io.reactivex.rxjava3.core.Completable

class DeleteCommunityUseCase {

    fun execute(communityId: String): Completable = CommunityRepository().deleteCommunity(communityId)
}
