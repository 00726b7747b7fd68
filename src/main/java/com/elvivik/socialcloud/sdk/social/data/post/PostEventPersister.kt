/*
 * Writes one EkoPostQueryDto response into the local stores. It first prepares an optional
 * reaction change from dto.reactor, then stamps a feed type onto every post and child post using
 * the feeds in the same payload, and finally chains the saves for all related entities, with the
 * reaction change as the last step. Each step is a Completable joined by andThen, so the steps run
 * one after another.
 */
package com.elvivik.socialcloud.sdk.social.data.post

import com.elvivik.socialcloud.sdk.common.QueryPersister
import com.elvivik.socialcloud.sdk.core.data.file.FileEntityMapper
import com.elvivik.socialcloud.sdk.core.data.file.FileLocalDataStore
import com.elvivik.socialcloud.sdk.core.data.reaction.ReactionLocalDataStore
import com.elvivik.socialcloud.sdk.core.data.user.UserEntityMapper
import com.elvivik.socialcloud.sdk.core.data.user.UserLocalDataStore
import com.elvivik.socialcloud.sdk.core.data.user.flag.UserFlagEntityMapper
import com.elvivik.socialcloud.sdk.core.data.user.flag.UserFlagLocalDataStore
import com.elvivik.socialcloud.sdk.core.reaction.ReactionReferenceType
import com.elvivik.socialcloud.sdk.social.data.category.CategoryEntityMapper
import com.elvivik.socialcloud.sdk.social.data.category.CategoryLocalDataStore
import com.elvivik.socialcloud.sdk.social.data.comment.CommentEntityMapper
import com.elvivik.socialcloud.sdk.social.data.comment.CommentLocalDataStore
import com.elvivik.socialcloud.sdk.social.data.comment.flag.CommentFlagEntityMapper
import com.elvivik.socialcloud.sdk.social.data.comment.flag.CommentFlagLocalDataStore
import com.elvivik.socialcloud.sdk.social.data.community.CommunityEntityMapper
import com.elvivik.socialcloud.sdk.social.data.community.CommunityLocalDataStore
import com.elvivik.socialcloud.sdk.social.data.community.membership.CommunityMembershipEntityMapper
import com.elvivik.socialcloud.sdk.social.data.community.membership.CommunityMembershipLocalDataStore
import com.elvivik.socialcloud.sdk.social.data.feed.FeedEntityMapper
import com.elvivik.socialcloud.sdk.social.data.feed.FeedLocalDataStore
import com.elvivik.socialcloud.sdk.social.data.poll.PollEntityMapper
import com.elvivik.socialcloud.sdk.social.data.poll.PollLocalDataStore
import com.elvivik.socialcloud.sdk.social.data.post.flag.PostFlagEntityMapper
import com.elvivik.socialcloud.sdk.social.data.post.flag.PostFlagLocalDataStore
import com.elvivik.socialcloud.sdk.social.feed.AmityFeedType
import com.elvivik.socialcloud.sdk.video.data.stream.StreamEntityMapper
import com.elvivik.socialcloud.sdk.video.data.stream.StreamLocalDataStore
import com.syvavia.ekosdk.internal.api.dto.EkoPostQueryDto
import io.reactivex.rxjava3.core.Completable

internal class PostEventPersister : QueryPersister<EkoPostQueryDto>() {

    override fun persist(dto: EkoPostQueryDto): Completable {
        // Only the first post's id serves as the reaction target. A missing list or id becomes
        // empty, and the check below then skips the reaction.
        var postId = dto.posts?.firstOrNull()?.postId
        if (postId == null) {
            postId = ""
        }
        // Finds the reacting user's display name in the same payload. If that user is absent,
        // addReaction receives a null name.
        val user = dto.users.firstOrNull {
            it.userId == dto.reactor?.userId
        }
        // Starts as a no-op, so the final andThen step does nothing when there is no usable
        // reaction event.
        var reactionCompletable: Completable = Completable.complete()
        if (postId.isNotEmpty()) {
            dto.reactor?.let {
                // Only "add" and "remove" change reactions. Any other eventName keeps the no-op.
                // An add stores the reaction id, name, user, display name and timestamps. A remove
                // identifies the reaction by post, reaction name and user.
                when (it.eventName) {
                    "add" -> {
                        reactionCompletable = ReactionLocalDataStore().addReaction(it.reactionId,
                            ReactionReferenceType.POST,
                            postId,
                            it.reactionName,
                            it.userId,
                            user?.displayName,
                            it.createdAt,
                            it.updatedAt

                        )
                    }
                    "remove" -> {
                        reactionCompletable = ReactionLocalDataStore()
                            .removeReaction(
                                ReactionReferenceType.POST,
                                postId,
                                it.reactionName,
                                it.userId

                            )
                    }
                }
            }
        }

        // Maps feedId to feedType, using only feeds where both values are present. If a feedId
        // appears twice, the later entry wins.
        val feedIdToFeedTypeMap = mutableMapOf<String, String>()
        dto.feeds.forEach { feed ->
            val feedId = feed.feedId
            val feedType = feed.feedType
            if (feedId != null && feedType != null) {
                feedIdToFeedTypeMap[feedId] = feedType
            }
        }
        // Feed types are written onto the DTOs here because PostEntityMapper maps these same
        // objects below. A child or post whose feedId has no entry gets the published key; for
        // example, a post whose feed is not listed in dto.feeds is stored as published.
        dto.children.forEach { child ->
            val feedId = child.feedId
            child.feedType = feedIdToFeedTypeMap[feedId] ?: AmityFeedType.PUBLISHED.apiKey
        }
        dto.posts.forEach { post ->
            val feedId = post.feedId
            post.feedType = feedIdToFeedTypeMap[feedId] ?: AmityFeedType.PUBLISHED.apiKey
        }

        // Saves run strictly in this order: files, users, categories, memberships, communities,
        // comments, child posts, top-level posts, feeds, streams, polls and then the reaction. The
        // user, comment and post DTO lists are each mapped twice, once into entities and once into
        // flag records. An error from any store ends the chain, so none of the later saves or the
        // reaction change run.
        return FileLocalDataStore()
            .saveFiles(FileEntityMapper().map(dto.files))
            .andThen(
                UserLocalDataStore().saveUsers(UserEntityMapper().map(dto.users))
            )
            .andThen(
                UserFlagLocalDataStore().saveFlags(UserFlagEntityMapper().map(dto.users))
            )
            .andThen(
                CategoryLocalDataStore().saveCategories(CategoryEntityMapper().map(dto.categories))
            )
            .andThen(
                CommunityMembershipLocalDataStore().saveMemberships(
                    CommunityMembershipEntityMapper().map(dto.communityUsers)
                )
            )
            .andThen(
                CommunityLocalDataStore().saveCommunities(CommunityEntityMapper().map(dto.communities))
            )
            .andThen(
                CommentLocalDataStore().saveComments(CommentEntityMapper().map(dto.comments))
            )
            .andThen(
                CommentFlagLocalDataStore().saveFlags(CommentFlagEntityMapper().map(dto.comments))
            )
            .andThen(
                PostLocalDataStore().savePosts(PostEntityMapper().map(dto.children))
            )
            .andThen(
                PostFlagLocalDataStore().saveFlags(PostFlagEntityMapper().map(dto.children))
            )
            .andThen(
                PostLocalDataStore().savePosts(PostEntityMapper().map(dto.posts))
            )
            .andThen(
                PostFlagLocalDataStore().saveFlags(PostFlagEntityMapper().map(dto.posts))
            )
            .andThen(
                FeedLocalDataStore().saveFeeds(FeedEntityMapper().map(dto.feeds))
            )
            .andThen(
                StreamLocalDataStore().saveStream(StreamEntityMapper().map(dto.streams))
            )
            .andThen(
                PollLocalDataStore().savePolls(PollEntityMapper().map(dto.polls))
            )
            .andThen(reactionCompletable)
    }
}
