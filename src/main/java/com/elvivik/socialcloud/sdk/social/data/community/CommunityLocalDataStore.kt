/*
 * Reads and writes community rows through the DAOs of the shared UserDatabase singleton. Reads
 * come in three forms: blocking one-off lookups, Rx Flowable streams that re-emit when rows
 * change, and a PagingSource for paged lists. Writes come back as Completables, which do nothing
 * until subscribed.
 */
package com.elvivik.socialcloud.sdk.social.data.community

import androidx.paging.PagingSource
import com.elvivik.socialcloud.sdk.social.community.AmityCommunityFilter
import com.elvivik.socialcloud.sdk.social.community.AmityCommunitySortOption
import com.elvivik.socialcloud.sdk.social.feed.AmityFeedType
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.entity.CommunityEntity
import com.syvavia.ekosdk.internal.entity.FeedEntity
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers

class CommunityLocalDataStore {

    fun getCommunityById(communityId: String): CommunityEntity? {
        var community: CommunityEntity? = null
        // The DAO lookup runs on the io scheduler while blockingAwait holds the calling thread
        // until it finishes; null is returned when no row matches.
        Completable.fromCallable {
            UserDatabase.get().communityDao().getByIdNow(communityId)?.let { community = it }
        }
            .subscribeOn(Schedulers.io())
            .blockingAwait()
        return community
    }

    //needs to sort
    fun getCommunities(ids: List<String>): Flowable<List<CommunityEntity>> {
        return UserDatabase.get()
            .communityDao()
            .observeByCommunityIds(ids)
            .map { items ->
                val orderById = ids.withIndex()
                    .associate { it.value to it.index } // map of id->position
                // Example: for ids [b, a] and rows [a, b], the keys are a=1 and b=0, giving [b,
                // a]; a row whose id is absent from ids gets a null key and sorts first.
                items.sortedBy { orderById[it.communityId] }
            }
    }

    fun observeCommunity(communityId: String): Flowable<CommunityEntity> {
        return UserDatabase.get().communityDao().getByCommunityId(communityId)
    }

    fun saveCommunities(communities: List<CommunityEntity>): Completable {
        return Completable.fromAction {
            UserDatabase.get().communityDao().save(communities)
        }
    }

    fun deleteCommunity(communityId: String): Completable {
        return UserDatabase.get().communityDao().deleteByCommunityId(communityId)
    }

    fun getPostCount(targetId: String, feedType: AmityFeedType): Flowable<Int> {
        // The post count comes from the feed row keyed by the target id and the feed type's
        // apiKey.
        return UserDatabase.get().feedDao().getCommunityFeed(targetId, feedType.apiKey).map(FeedEntity::postCount)
    }

    /**
     * Unlike getCommunityById, this query runs on whatever thread calls it.
     */
    fun hasInLocal(communityId: String): Boolean {
        return UserDatabase.get().communityDao().getByIdNow(communityId) != null
    }

    fun getCommunityPagingSource(
            keyword: String,
            categoryId: String,
            filter: AmityCommunityFilter,
            sortBy: AmityCommunitySortOption,
            isDeleted: Boolean?
    ): PagingSource<Int, CommunityEntity> {
        // The filter arguments go unchanged to the paging DAO, which builds the query and
        // invalidates pages when the table changes.
        return UserDatabase.get().communityPagingDao().queryCommunities(keyword, categoryId, filter, sortBy, isDeleted)
    }

}
