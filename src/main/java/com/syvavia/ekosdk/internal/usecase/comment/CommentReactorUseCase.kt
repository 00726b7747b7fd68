/*
 * Gives the paging reactor of a comment stream the newest matching comment, as an RxJava 2
 * Flowable converted with toV2.
 */
package com.syvavia.ekosdk.internal.usecase.comment

import com.elvivik.socialcloud.sdk.social.comment.AmityComment
import com.elvivik.socialcloud.sdk.social.data.comment.CommentRepository
import com.syvavia.ekosdk.internal.keycreator.DynamicQueryStreamKeyCreator
import com.syvavia.core.utils.toV2
import io.reactivex.Flowable

/**
 * The newest comment of a comment stream, which the paging reactor watches for changes.
 */
internal class CommentReactorUseCase {

    /**
     * Callers pass the stream's own key creator and nonce, so the watched comment comes from that
     * query's rows. Null parentId and null isDeleted pass through unchanged.
     */
    fun execute(
        referenceId: String,
        referenceType: String,
        parentId: String?,
        isDeleted: Boolean?,
        dynamicQueryStreamKeyCreator: DynamicQueryStreamKeyCreator,
        nonce: Int
    ): Flowable<AmityComment> =
        CommentRepository().getLatestComment(referenceId, referenceType, parentId, isDeleted, dynamicQueryStreamKeyCreator, nonce).toV2()
}
