/*
 * Plugs posts into the generic live-object use case: the post repository supplies the data, POST
 * is the tombstone type, and composeModel fills in related objects on the model in place.
 */
package com.syvavia.ekosdk.internal.usecase.post

import com.elvivik.socialcloud.sdk.core.data.file.FileRepository
import com.elvivik.socialcloud.sdk.core.data.user.UserRepository
import com.elvivik.socialcloud.sdk.social.data.post.PostRepository
import com.elvivik.socialcloud.sdk.social.feed.AmityPost
import com.syvavia.ekosdk.AmityObjectRepository
import com.syvavia.ekosdk.internal.PostEntity
import com.syvavia.ekosdk.internal.TombstoneModelType
import com.syvavia.ekosdk.internal.usecase.LiveObjectUseCase

class PostLiveObjectUseCase : LiveObjectUseCase<PostEntity, AmityPost>() {

    override fun createRepository(): AmityObjectRepository<PostEntity, AmityPost> = PostRepository()

    /**
     * Attaches the cached author, sharer and children, and the image of each image child.
     */
    override fun composeModel(model: AmityPost): AmityPost {
        model.postedUser = UserRepository().getUser(model.postedUserId)
        // The sharer lookup is skipped when sharedUserId is null, which leaves sharedUser null.
        model.sharedUser = model.sharedUserId?.let { UserRepository().getUser(it) }
        model.children = PostRepository().getPosts(model.childPostIds)
        // The safe cast skips non-image children; the image is set on each child's own data
        // object.
        model.children.forEach { child -> (child.data as? AmityPost.Data.IMAGE)?.let { it.image = FileRepository().getImage(it.fileId) } }
        return model
    }

    override fun tombstoneModelType(): TombstoneModelType = TombstoneModelType.POST
}
