package com.syvavia.ekosdk.internal.usecase.post

import com.elvivik.socialcloud.sdk.social.data.post.PostRepository
import com.syvavia.ekosdk.internal.report.AmityFlagType
import io.reactivex.rxjava3.core.Completable

/**
 * The server records the flag against the current user; the flag types are not sent.
 */
class UnFlagPostUseCase {

    @Suppress("UNUSED_PARAMETER")
    fun execute(postId: String, vararg flagTypes: AmityFlagType): Completable = PostRepository().unFlagPost(postId)
}
