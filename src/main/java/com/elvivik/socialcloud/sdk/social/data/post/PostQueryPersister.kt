/*
 * Stores one post query response in the local database. It first fills in the feed type of each
 * post and child post from the feeds in the same payload. It then maps every entity list and saves
 * each through its local data store in a fixed chain. Related rows are saved before the posts, and
 * the posts before their feeds, streams and polls.
 */
package com.elvivik.socialcloud.sdk.social.data.post

import com.elvivik.socialcloud.sdk.common.QueryPersister
import com.elvivik.socialcloud.sdk.core.data.file.FileEntityMapper
import com.elvivik.socialcloud.sdk.core.data.file.FileLocalDataStore
import com.elvivik.socialcloud.sdk.core.data.user.UserEntityMapper
import com.elvivik.socialcloud.sdk.core.data.user.UserLocalDataStore
import com.elvivik.socialcloud.sdk.core.data.user.flag.UserFlagEntityMapper
import com.elvivik.socialcloud.sdk.core.data.user.flag.UserFlagLocalDataStore
import com.elvivik.socialcloud.sdk.social.data.category.CategoryEntityMapper
import com.elvivik.socialcloud.sdk.social.data.category.CategoryLocalDataStore
import com.elvivik.socialcloud.sdk.social.data.comment.CommentEntityMapper
import com.elvivik.socialcloud.sdk.social.data.comment.CommentLocalDataStore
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

/**
 * Writes a post query response (fetch, create, edit, feeds) to the local stores. Same order as
 * PostEventPersister, without the realtime reactor step.
 */
internal class PostQueryPersister : QueryPersister<EkoPostQueryDto>() {

    /**
     * The DTOs are changed in place, so the caller's dto carries the filled-in feed types
     * afterwards.
     */
    override fun persist(dto: EkoPostQueryDto): Completable {
        // Posts take the feed type of their feed in this payload, published when it is absent.
        val feedIdToFeedTypeMap = mutableMapOf<String, String>()
        dto.feeds.forEach { feed ->
            val feedId = feed.feedId
            val feedType = feed.feedType
            // Feeds missing an id or a type are skipped; if two feeds share an id, the later one's
            // type wins.
            if (feedId != null && feedType != null) {
                feedIdToFeedTypeMap[feedId] = feedType
            }
        }
        // Example: given a feed f1 of type T, a child or post in f1 gets T, while one in feed f2,
        // absent from the payload, gets the published key.
        dto.children.forEach { child ->
            child.feedType = feedIdToFeedTypeMap[child.feedId] ?: AmityFeedType.PUBLISHED.apiKey
        }
        dto.posts.forEach { post ->
            post.feedType = feedIdToFeedTypeMap[post.feedId] ?: AmityFeedType.PUBLISHED.apiKey
        }

        // All mappers run now, while the chain is built and after the feed types are set. andThen
        // starts each save only when the previous one completes, and a failure stops the chain.
        return FileLocalDataStore().saveFiles(FileEntityMapper().map(dto.files))
            .andThen(UserLocalDataStore().saveUsers(UserEntityMapper().map(dto.users)))
            .andThen(UserFlagLocalDataStore().saveFlags(UserFlagEntityMapper().map(dto.users)))
            .andThen(CategoryLocalDataStore().saveCategories(CategoryEntityMapper().map(dto.categories)))
            .andThen(
                CommunityMembershipLocalDataStore().saveMemberships(
                    CommunityMembershipEntityMapper().map(dto.communityUsers)
                )
            )
            .andThen(CommunityLocalDataStore().saveCommunities(CommunityEntityMapper().map(dto.communities)))
            .andThen(CommentLocalDataStore().saveComments(CommentEntityMapper().map(dto.comments)))
            .andThen(PostLocalDataStore().savePosts(PostEntityMapper().map(dto.children)))
            .andThen(PostFlagLocalDataStore().saveFlags(PostFlagEntityMapper().map(dto.children)))
            .andThen(PostLocalDataStore().savePosts(PostEntityMapper().map(dto.posts)))
            .andThen(PostFlagLocalDataStore().saveFlags(PostFlagEntityMapper().map(dto.posts)))
            .andThen(FeedLocalDataStore().saveFeeds(FeedEntityMapper().map(dto.feeds)))
            .andThen(StreamLocalDataStore().saveStream(StreamEntityMapper().map(dto.streams)))
            .andThen(PollLocalDataStore().savePolls(PollEntityMapper().map(dto.polls)))
    }
}
