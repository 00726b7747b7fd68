/*
 * Room access to the user_follow table, where each row links a source user to a target user with a
 * status and an updatedAt time. Two kinds of read are offered: paged lists of followers or
 * followings for the paging mediator, and single-row Flowables that emit again when the table
 * changes. Public wrappers turn an AmityFollowStatusFilter into its status list and API key, or
 * add the current time, and then delegate to package-private queries. Bulk status updates and a
 * full wipe handle writes, while inserts come from EkoObjectDao.
 */
package com.syvavia.ekosdk.internal.data.dao;

import co.amity.rxremotemediator.AmityPagingDao;
import androidx.paging.DataSource;
import androidx.room.Dao;
import androidx.room.Query;

import com.elvivik.socialcloud.sdk.core.user.AmityFollowStatusFilter;
import com.syvavia.ekosdk.internal.data.model.EkoUserFollowStatusEntity;

import io.reactivex.rxjava3.core.Flowable;

import java.util.List;

import org.joda.time.DateTime;

@Dao
public abstract class EkoFollowDao
        extends EkoObjectDao<EkoUserFollowStatusEntity>
        implements AmityPagingDao<EkoUserFollowStatusEntity> {

    @Override
    @Query("DELETE FROM user_follow")
    public abstract void deleteAll();

    @Override
    public EkoUserFollowStatusEntity getByIdNow(String userId) {
        return getByIdNowImpl(userId);
    }

    @Override
    public List<EkoUserFollowStatusEntity> getByIdsNow(List<String> userIds) {
        return getByIdsNowImpl(userIds);
    }

    @SuppressWarnings("AmbiguousMethodReference")
    public Flowable<EkoUserFollowStatusEntity> getUserFollowById(String followerId, String followingId) {
        return getAllByIdImpl(followerId, followingId);
    }

    @SuppressWarnings("AmbiguousMethodReference")
    public DataSource.Factory<Integer, EkoUserFollowStatusEntity> getFollowersDataSource(
            String userId,
            AmityFollowStatusFilter statusFilter) {
        // Followers are rows where userId is the targetUserId; the filter's statuses feed the IN
        // clause and its API key feeds the null check in the query.
        return getFollowersDataSourceImpl(userId, statusFilter.getStatuses(), statusFilter.getApiKey());
    }

    @SuppressWarnings("AmbiguousMethodReference")
    public DataSource.Factory<Integer, EkoUserFollowStatusEntity> getFollowingsDataSource(
            String userId,
            AmityFollowStatusFilter statusFilter) {
        // Followings mirror the followers method and match userId against sourceUserId instead.
        return getFollowingsDataSourceImpl(userId, statusFilter.getStatuses(), statusFilter.getApiKey());
    }

    public Flowable<EkoUserFollowStatusEntity> getLatestFollowing(String fromUserId, List<String> status) {
        // The cutoff is taken once, when the method is called, so the stream only ever yields rows
        // whose updatedAt is later than that moment, that is, follows changed after the call; rows
        // that already existed stay hidden until they are updated again.
        return getLatestFollowingImpl(fromUserId, status, DateTime.now());
    }

    public Flowable<EkoUserFollowStatusEntity> getLatestFollower(String targetId, List<String> status) {
        return getLatestFollowerImpl(targetId, status, DateTime.now());
    }

    /**
     * Returns at most one row, the newest change made by userId after date; an empty statuses list
     * makes IN () match nothing.
     */
    @Query("SELECT * FROM user_follow WHERE sourceUserId = :userId AND status IN (:statuses) AND updatedAt > :date ORDER BY updatedAt DESC LIMIT 1")
    abstract Flowable<EkoUserFollowStatusEntity> getLatestFollowingImpl(String userId, List<String> statuses, DateTime date);

    @Query("SELECT * FROM user_follow WHERE targetUserId = :userId AND status IN (:statuses) AND updatedAt > :date ORDER BY updatedAt DESC LIMIT 1")
    abstract Flowable<EkoUserFollowStatusEntity> getLatestFollowerImpl(String userId, List<String> statuses, DateTime date);

    /**
     * The ":apiKey IS NOT NULL" term checks no column: when the filter's key is null the whole
     * query matches nothing, and otherwise it has no effect. Newest updatedAt comes first.
     */
    @Query("SELECT * FROM user_follow WHERE targetUserId = :userId AND status IN (:statuses) AND :apiKey IS NOT NULL ORDER BY updatedAt DESC")
    abstract DataSource.Factory<Integer, EkoUserFollowStatusEntity> getFollowersDataSourceImpl(String userId, List<String> statuses, String apiKey);

    @Query("SELECT * FROM user_follow WHERE sourceUserId = :userId AND status IN (:statuses) AND :apiKey IS NOT NULL ORDER BY updatedAt DESC")
    abstract DataSource.Factory<Integer, EkoUserFollowStatusEntity> getFollowingsDataSourceImpl(String userId, List<String> statuses, String apiKey);

    @Query("SELECT * FROM user_follow WHERE sourceUserId = :followerId AND targetUserId = :followingId LIMIT 1")
    abstract Flowable<EkoUserFollowStatusEntity> getAllByIdImpl(String followerId, String followingId);

    @Query("SELECT * FROM user_follow WHERE id = :id LIMIT 1")
    abstract EkoUserFollowStatusEntity getByIdNowImpl(String id);

    @Query("SELECT * FROM user_follow WHERE id IN (:ids)")
    abstract List<EkoUserFollowStatusEntity> getByIdsNowImpl(List<String> ids);

    /**
     * Writes the second argument into the status column of every row whose sourceUserId equals
     * userId, whatever their targets.
     */
    @Query("UPDATE user_follow SET status = :targetId WHERE sourceUserId = :userId")
    public abstract void updateFollower(String userId, String targetId);

    /**
     * Same as updateFollower, but selects rows by targetUserId.
     */
    @Query("UPDATE user_follow SET status = :targetId WHERE targetUserId = :userId")
    public abstract void updateFollowing(String userId, String targetId);
}
