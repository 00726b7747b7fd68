/*
 * Reads and writes channel rows, joining them with the current membership (`channel_membership`)
 * and local state (`channel_extra`) to serve live lists, paged lists and single lookups. Writes go
 * through overridden insert and update methods. These first keep the stored message count from
 * going down, then write the row, sync its tags and make sure a `channel_extra` row exists.
 * Deletion removes the channel together with its messages, memberships and extras through sibling
 * DAOs, which the constructor takes from `UserDatabase`. Public wrappers turn collection arguments
 * into the boolean flags and arrays that the SQL's CASE filters expect.
 */
package com.syvavia.ekosdk.internal.data.dao;

import co.amity.rxremotemediator.AmityPagingDao;
import androidx.paging.DataSource;
import androidx.room.Dao;
import androidx.room.Query;

import com.elvivik.socialcloud.sdk.AmityCoreClient;
import com.elvivik.socialcloud.sdk.core.AmityTags;
import com.elvivik.socialcloud.sdk.core.user.AmityMembershipType;
import com.syvavia.ekosdk.EkoChannelReadStatus;
import com.syvavia.ekosdk.EkoChannelWithMembershipAndExtra;
import com.syvavia.ekosdk.internal.EkoChannelEntity;
import com.syvavia.ekosdk.internal.data.UserDatabase;
import com.syvavia.ekosdk.internal.data.model.EkoChannelTag;
import com.google.common.collect.FluentIterable;

import io.reactivex.rxjava3.core.Flowable;

import java.util.List;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;
import org.joda.time.DateTime;

/**
 * Its queries return rows that carry the channel columns plus membership and extra columns; these
 * rows are handed out as plain channel entities where the entity type is asked for.
 */
@Dao
public abstract class EkoChannelDao extends EkoObjectDao<EkoChannelEntity> implements AmityPagingDao<EkoChannelWithMembershipAndExtra> {

    /**
     * Sibling DAOs used by delete and write paths; they are taken once from the `UserDatabase`
     * instance at construction.
     */
    private final EkoChannelMembershipDao channelMembershipDao;
    private final EkoMessageDao messageDao;
    private final EkoChannelTagDao channelTagDao;
    private final EkoChannelExtraDao channelExtraDao;

    /**
     * `UserDatabase.get()` must already return a usable database when this DAO is built, or these
     * fields cannot be filled.
     */
    EkoChannelDao() {
        UserDatabase userDatabase = UserDatabase.get();
        this.channelMembershipDao = userDatabase.channelMembershipDao();
        this.messageDao = userDatabase.messageDao();
        this.channelTagDao = userDatabase.channelTagDao();
        this.channelExtraDao = userDatabase.channelExtraDao();
    }

    /**
     * Passes the API key of the MEMBER membership type, so only channels the user has joined as a
     * member are returned.
     */
    public Flowable<List<EkoChannelWithMembershipAndExtra>> getAllJoinedChannels(String userId) {
        return getAllJoinedChannelsImpl(userId, AmityMembershipType.MEMBER.getApiKey());
    }

    /**
     * All three collection arguments must be non-null, since `isEmpty` and `toArray` are called on
     * them directly.
     */
    public DataSource.Factory<Integer, EkoChannelEntity> getDataSource(String userId,
                                                              String[] channelTypes,
                                                              AmityTags includingTags,
                                                              AmityTags excludingTags,
                                                              List<String> membershipFilter,
                                                              Boolean includeDeleted) {
        // An empty including-tags set becomes `false`, so the tag clause is skipped; `map` only
        // widens each row to the entity type.
        return getDataSourceImpl(userId,
                channelTypes, !includingTags.isEmpty(),
                includingTags.toArray(new String[0]),
                excludingTags.toArray(new String[0]),
                !membershipFilter.isEmpty(),
                membershipFilter.toArray(new String[0]),
                includeDeleted).map(channelExtra -> channelExtra);
    }

    /**
     * Unlike `getDataSource`, this takes ready-made arrays and derives each flag from array
     * length.
     */
    public Flowable<EkoChannelEntity> getLatestChannel(String[] channelTypes,
                                                       String userId,
                                                       String[] membershipFilter,
                                                       String[] includingTags,
                                                       String[] excludingTags,
                                                       Boolean includeDeleted,
                                                       int hash,
                                                       int nonce,
                                                       DateTime now) {
        // For example, an empty `membershipFilter` gives `hasMembership = false`, so the
        // membership clause always passes.
        return getLatestChannelImpl(channelTypes,
                membershipFilter.length > 0,
                userId,
                membershipFilter,
                includingTags.length > 0, includingTags,
                excludingTags.length > 0, excludingTags,
                includeDeleted, hash, nonce, now);
    }

    /**
     * Removes only the `channel` row; `deleteById` also clears the related tables.
     */
    @Query("DELETE from channel where channelId = :channelId")
    abstract void deleteByIdImpl(String channelId);

    @Query("UPDATE channel set lastActivity = :newActivity where channelId = :channelId")
    public abstract void updateLastActivity(String channelId, DateTime newActivity);

    /**
     * The subquery picks the channels where this user has the given membership. The outer
     * `channel_membership.userId` condition makes the read and mention segments that user's own.
     * Inner joins drop any channel lacking a `channel_extra` row.
     */
    @Query("SELECT channel.*, channel_membership.readToSegment as membership_readToSegment, channel_extra.localReadToSegment as extra_localReadToSegment, channel_membership.lastMentionedSegment as membership_lastMentionedSegment, channel_extra.localLastMentionedSegment as extra_localLastMentionedSegment from channel, channel_membership, channel_extra where channel.channelId = channel_membership.channelId and channel.channelId = channel_extra.channelId and channel.channelId in (SELECT channelId from channel_membership where membership = :membership and userId = :userId) and channel_membership.userId = :userId")
    abstract Flowable<List<EkoChannelWithMembershipAndExtra>> getAllJoinedChannelsImpl(String userId, String membership);

    /**
     * There is no userId condition, so with several membership rows for the channel, LIMIT 1 takes
     * whichever joined row comes first.
     */
    @Query("SELECT channel.*, channel_membership.readToSegment as membership_readToSegment, channel_extra.localReadToSegment as extra_localReadToSegment, channel_membership.lastMentionedSegment as membership_lastMentionedSegment, channel_extra.localLastMentionedSegment as extra_localLastMentionedSegment from channel, channel_membership, channel_extra where channel.channelId = channel_membership.channelId and channel.channelId = channel_extra.channelId and channel.channelId = :channelId LIMIT 1")
    abstract EkoChannelWithMembershipAndExtra getByIdNowImpl(String channelId);

    @Query("SELECT channel.*, channel_membership.readToSegment as membership_readToSegment, channel_extra.localReadToSegment as extra_localReadToSegment, channel_membership.lastMentionedSegment as membership_lastMentionedSegment, channel_extra.localLastMentionedSegment as extra_localLastMentionedSegment from channel, channel_membership, channel_extra where channel.channelId = channel_membership.channelId and channel.channelId = channel_extra.channelId and channel.channelId  IN (:channelIds)")
    abstract List<EkoChannelWithMembershipAndExtra> getByIdsNowImpl(List<String> channelIds);

    /**
     * Same join as `getByIdNowImpl`, but observed, so it re-emits when the joined tables change.
     */
    @Query("SELECT channel.*, channel_membership.readToSegment as membership_readToSegment, channel_extra.localReadToSegment as extra_localReadToSegment, channel_membership.lastMentionedSegment as membership_lastMentionedSegment, channel_extra.localLastMentionedSegment as extra_localLastMentionedSegment from channel, channel_membership, channel_extra where channel.channelId = channel_membership.channelId and channel.channelId = channel_extra.channelId and channel.channelId = :channelId LIMIT 1")
    abstract Flowable<EkoChannelWithMembershipAndExtra> getChannelImpl(String channelId);

    /**
     * Each CASE falls back to `channelId is not null`, which is true for every row, so a false
     * flag disables that filter. A null `includeDeleted` keeps deleted and live channels; true or
     * false keeps only rows whose `isDeleted` matches. Excluded tags are always applied; results
     * are newest `lastActivity` first.
     */
    @Query("SELECT channel.*, channel_membership.readToSegment as membership_readToSegment, channel_extra.localReadToSegment as extra_localReadToSegment, channel_membership.lastMentionedSegment as membership_lastMentionedSegment, channel_extra.localLastMentionedSegment as extra_localLastMentionedSegment from channel, channel_membership, channel_extra where channel.channelId = channel_membership.channelId and channel.channelId = channel_extra.channelId and channel_membership.userId = :userId and channel.channelType in (:channelTypes)"
        + " and case when :includingTags then channel.channelId in (SELECT channelId from channel_tag where tagName in (:includingTagsArr)) else channel.channelId is not null end"
        + " and case when :isFiltered then channel.channelId in (SELECT channelId from channel_membership where membership in (:channelFilters) and userId = :userId) else channel.channelId is not null end"
        + " and channel.channelId not in (SELECT channelId from channel_tag where tagName in (:excludingTags))"
        + " and case when :includeDeleted is not null then channel.isDeleted = :includeDeleted else channel.channelId is not null end order by channel.lastActivity DESC")
    abstract DataSource.Factory<Integer, EkoChannelWithMembershipAndExtra> getDataSourceImpl(String userId,
                                                                                             String[] channelTypes,
                                                                                             boolean includingTags, String[] includingTagsArr,
                                                                                             String[] excludingTags,
                                                                                             boolean isFiltered, String[] channelFilters,
                                                                                             Boolean includeDeleted);
    /**
     * Matches the literal membership value `'member'`, not the `AmityMembershipType` key used in
     * `getAllJoinedChannels`.
     */
    @Query("SELECT channelId from channel where channelId in (SELECT channelId from channel_membership where membership = 'member' and userId = :userId)")
    public abstract Flowable<List<String>> getActiveIds(String userId);

    @Override
    @Query("DELETE from channel")
    public abstract void deleteAll();

    /**
     * Channels where the user's membership is `'none'` or `'banned'`; these are the ones removed
     * by the cleanup method below.
     */
    @Query("SELECT channelId from channel where channelId in (SELECT channelId from channel_membership where (membership = 'none' or membership = 'banned') and userId = :userId)")
    abstract List<String> getInactiveIds(String userId);

    /**
     * Only raises the count: stored 5 with an update to 3 leaves 5, while an update to 8 stores 8.
     */
    @Query("UPDATE channel set messageCount = :messageCount where channelId = :channelId and messageCount < :messageCount")
    public abstract void updateMessageCount(String channelId, int messageCount);

    /**
     * Writes each matching row's `channelId` back to itself, so no stored value changes, though
     * the statement still updates the `channel` table.
     */
    @Query("UPDATE channel set channelId = :channelId where channelId = :channelId")
    public abstract void updateUnreadCount(String channelId);

    /**
     * Finds the single most recently updated channel that passes the same kinds of filters, has
     * `updatedAt` later than `now`, and is not already listed in `amity_paging_id` under this
     * `hash` and `nonce`.
     */
    @Query("SELECT * from channel where channel.channelType in (:channelTypes)"
        + " and case when :hasMembership then channel.channelId in (SELECT channelId from channel_membership where membership in (:membershipFilter) and userId = :userId) else channel.channelId is not null end"
        + " and case when :hasIncludingTags then channel.channelId in (SELECT channelId from channel_tag where tagName in (:includingTags)) else channel.channelId is not null end"
        + " and case when :hasExcludingTags then channel.channelId not in (SELECT channelId from channel_tag where tagName in (:excludingTags)) else channel.channelId is not null end"
        + " and case when :includeDeleted is not null then channel.isDeleted = :includeDeleted else channel.channelId is not null end"
        + " and channel.updatedAt > :now and channel.channelId not in (SELECT amity_paging_id.id from amity_paging_id where amity_paging_id.hash = (:hash) and amity_paging_id.nonce = (:nonce) ) order by channel.updatedAt  desc limit 1")
    abstract Flowable<EkoChannelEntity> getLatestChannelImpl(String[] channelTypes,
                                                      boolean hasMembership, String userId, String[] membershipFilter,
                                                      boolean hasIncludingTags, String[] includingTags,
                                                      boolean hasExcludingTags, String[] excludingTags,
                                                      Boolean includeDeleted,
                                                      int hash,
                                                      int nonce,
                                                      DateTime now);


    /**
     * The channel row goes first, then its messages, memberships and extras, each removed by
     * channel id.
     */
    public void deleteById(String channelId) {
        deleteByIdImpl(channelId);
        messageDao.deleteAllFromChannel(channelId);
        channelMembershipDao.deleteAllFromChannel(channelId);
        channelExtraDao.deleteAllFromChannel(channelId);
    }

    /**
     * Uses the signed-in user's id from the core client to choose which channels to drop.
     */
    public void deleteAllLocallyInactiveChannelsAndUpdateAllActiveChannelsToNotReading() {
        final String currentUserId = AmityCoreClient.INSTANCE.getUserId();
        List<String> inactiveChannels = getInactiveIds(currentUserId);
        for (String channelId : inactiveChannels) {
            deleteById(channelId);
        }
        // After the deletions, `updateAllReadStatuses` is called with NOT_READING, so read status
        // is reset through the extra DAO.
        channelExtraDao.updateAllReadStatuses(EkoChannelReadStatus.NOT_READING);
    }

    @Override
    public EkoChannelEntity getByIdNow(String channelId) {
        return getByIdNowImpl(channelId);
    }

    /**
     * Guava's `toList` returns an immutable list, so callers cannot add to or remove from the
     * result.
     */
    @Override
    public List<EkoChannelEntity> getByIdsNow(List<String> ids) {
        return FluentIterable.from(getByIdsNowImpl(ids))
                .<EkoChannelEntity>transform(new com.google.common.base.Function<EkoChannelWithMembershipAndExtra, EkoChannelEntity>() {

                    @Override
                    public @NullableDecl
                    EkoChannelEntity apply(@NullableDecl EkoChannelWithMembershipAndExtra input) {
                        // Identity mapping; it only changes the element type from the joined row
                        // to the entity.
                        return input;
                    }
                })
                .toList();
    }

    public Flowable<EkoChannelEntity> getChannel(String channelId) {
        return getChannelImpl(channelId).map(channelExtra -> channelExtra);
    }

    /**
     * The lookup uses the joined query, so a stored channel with no membership or extra row counts
     * as absent, and the incoming count is kept as is.
     */
    private void beforeInsertOrUpdate(EkoChannelEntity channel) {
        EkoChannelEntity oldChannel = getByIdNow(channel.getChannelId());
        if(oldChannel != null) {
            // Stored 12 messages and incoming 9 keeps 12; incoming 15 becomes 15.
            channel.setMessageCount(Math.max(oldChannel.getMessageCount(), channel.getMessageCount()));
        }
    }

    private void beforeInsertOrUpdate(List<? extends EkoChannelEntity> channels) {
        for (EkoChannelEntity channel : channels) {
            beforeInsertOrUpdate(channel);
        }
    }

    /**
     * `beforeInsertOrUpdate` must run before `super.insert`, because it reads the row that the
     * insert is about to replace.
     */
    @Override
    public void insert(EkoChannelEntity channel) {
        beforeInsertOrUpdate(channel);
        super.insert(channel);
        // Syncs the channel's rows in `channel_tag` through the shared tag helper, building each
        // row with `EkoChannelTag::create`.
        EkoTagDao.update(channel, channelTagDao, EkoChannelTag::create);
        // Makes sure a `channel_extra` row exists, which the joined queries above need in order to
        // return this channel.
        channelExtraDao.insertOrUpdate(channel.getChannelId());
    }

    @Override
    public void insert(List<? extends EkoChannelEntity> channels) {
        beforeInsertOrUpdate(channels);
        super.insert(channels);
        EkoTagDao.update(channels, channelTagDao, EkoChannelTag::create);
        // Collects the id of every inserted channel so their extras are handled in one call.
        channelExtraDao.insertOrUpdate(FluentIterable.from(channels)
                .transform(new com.google.common.base.Function<EkoChannelEntity, String>() {
                               @Override
                               public String apply(@NullableDecl EkoChannelEntity input) {
                                   return input.getChannelId();
                               }
                           }
                )
                .toList());
    }

    @Override
    public void update(EkoChannelEntity channel) {
        beforeInsertOrUpdate(channel);
        super.update(channel);
        EkoTagDao.update(channel, channelTagDao, EkoChannelTag::create);
        channelExtraDao.insertOrUpdate(channel.getChannelId());
    }
}
