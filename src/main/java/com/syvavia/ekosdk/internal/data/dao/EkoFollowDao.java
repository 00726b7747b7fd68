package com.syvavia.ekosdk.internal.data.dao;

import androidx.paging.DataSource;

import com.elvivik.socialcloud.sdk.core.user.AmityFollowStatusFilter;
import com.syvavia.ekosdk.internal.data.model.EkoUserFollowStatusEntity;

import io.reactivex.rxjava3.core.Flowable;

import java.util.List;

import org.joda.time.DateTime;

/**
 * DAO for follow status rows. Public methods forward to package-private abstract Impl queries,
 * which keeps those query signatures inside this package.
 */
public abstract class EkoFollowDao
        extends EkoObjectDao<EkoUserFollowStatusEntity>
        implements AmityPagingDao<EkoUserFollowStatusEntity> {

    @Override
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
        // The filter is unpacked into its status list and API key, so the query only receives
        // plain values. statusFilter must not be null.
        return getFollowersDataSourceImpl(userId, statusFilter.getStatuses(), statusFilter.getApiKey());
    }

    @SuppressWarnings("AmbiguousMethodReference")
    public DataSource.Factory<Integer, EkoUserFollowStatusEntity> getFollowingsDataSource(
            String userId,
            AmityFollowStatusFilter statusFilter) {
        return getFollowingsDataSourceImpl(userId, statusFilter.getStatuses(), statusFilter.getApiKey());
    }

    public Flowable<EkoUserFollowStatusEntity> getLatestFollowing(String fromUserId, List<String> status) {
        // The current time is read once, when this method is called, and passed to the query as a
        // fixed value.
        return getLatestFollowingImpl(fromUserId, status, DateTime.now());
    }

    public Flowable<EkoUserFollowStatusEntity> getLatestFollower(String targetId, List<String> status) {
        // Same as getLatestFollowing, seen from the target user's side.
        return getLatestFollowerImpl(targetId, status, DateTime.now());
    }

    abstract Flowable<EkoUserFollowStatusEntity> getLatestFollowingImpl(String userId, List<String> statuses, DateTime date);

    abstract Flowable<EkoUserFollowStatusEntity> getLatestFollowerImpl(String userId, List<String> statuses, DateTime date);

    abstract DataSource.Factory<Integer, EkoUserFollowStatusEntity> getFollowersDataSourceImpl(String userId, List<String> statuses, String apiKey);

    abstract DataSource.Factory<Integer, EkoUserFollowStatusEntity> getFollowingsDataSourceImpl(String userId, List<String> statuses, String apiKey);

    abstract Flowable<EkoUserFollowStatusEntity> getAllByIdImpl(String followerId, String followingId);

    abstract EkoUserFollowStatusEntity getByIdNowImpl(String id);

    abstract List<EkoUserFollowStatusEntity> getByIdsNowImpl(List<String> ids);

    public abstract void updateFollower(String userId, String targetId);

    public abstract void updateFollowing(String userId, String targetId);
}
