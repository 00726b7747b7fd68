package com.syvavia.ekosdk.internal.repository.post.helper

import androidx.arch.core.util.Function
import com.elvivik.socialcloud.sdk.social.data.post.PostModelMapper
import com.elvivik.socialcloud.sdk.social.feed.AmityPost
import com.syvavia.ekosdk.internal.PostEntity

/**
 * Adapter for PagedList mapping: maps each cached post to its public model.
 */
@Deprecated("To be removed with PagedList")
internal class PostComposerFunction : Function<PostEntity, AmityPost> {
    override fun apply(input: PostEntity): AmityPost {
        return PostModelMapper().map(input)
    }
}
