/*
 * Defines the Room database that caches the signed-in user's social and chat data, covering users,
 * files, communities, posts, polls, comments, reactions, flags, follows, channels, messages,
 * streams, tombstones, and paging and query-token records. The converters listed below store
 * complex column types as text. init builds the database through BaseRoomDatabase.init, passing
 * the name "user" and the current instance, and keeps the result in a static field that get
 * returns. So init has to run before any DAO is reached through get. After building the database,
 * init schedules a reset of leftover message and comment sync states on the io scheduler and
 * returns without waiting for that reset to finish.
 */
package com.syvavia.ekosdk.internal.data;

import android.content.Context;

import androidx.room.Database;
import androidx.room.TypeConverters;

import co.amity.rxremotemediator.AmityPagingIdEntity;
import co.amity.rxremotemediator.AmityQueryTokenDao;
import co.amity.rxremotemediator.AmityQueryTokenEntity;

import com.elvivik.socialcloud.sdk.chat.data.channel.membership.paging.ChannelMemberSearchPagingDao;
import com.elvivik.socialcloud.sdk.chat.data.channel.membership.paging.ChannelMembershipPagingDao;
import com.elvivik.socialcloud.sdk.chat.data.channel.paging.ChannelPagingDao;
import com.elvivik.socialcloud.sdk.chat.data.message.paging.MessagePagingDao;
import com.elvivik.socialcloud.sdk.core.data.user.paging.UserPagingDao;
import com.elvivik.socialcloud.sdk.socket.util.DateTimeTypeConverter;
import com.syvavia.ekosdk.EkoChannelExtra;
import com.syvavia.ekosdk.UserEntity;
import com.syvavia.ekosdk.community.category.CommunityCategoryEntity;
import com.syvavia.ekosdk.internal.EkoChannelEntity;
import com.syvavia.ekosdk.internal.EkoFileEntity;
import com.syvavia.ekosdk.internal.EkoMessageEntity;
import com.syvavia.ekosdk.internal.PostEntity;
import com.syvavia.ekosdk.internal.data.converter.EkoCategoriesTypeConverter;
import com.syvavia.ekosdk.internal.data.converter.EkoPermissionsTypeConverter;
import com.syvavia.ekosdk.internal.data.converter.EkoReactionMapConverter;
import com.syvavia.ekosdk.internal.data.converter.EkoRolesTypeConverter;
import com.syvavia.ekosdk.internal.data.converter.EkoTagsTypeConverter;
import com.syvavia.ekosdk.internal.data.converter.JsonArrayTypeConverter;
import com.syvavia.ekosdk.internal.data.converter.JsonObjectTypeConverter;
import com.syvavia.ekosdk.internal.data.converter.MentioneesConverter;
import com.syvavia.ekosdk.internal.data.converter.PollAnswerListConverter;
import com.syvavia.ekosdk.internal.data.converter.StringListConverter;
import com.syvavia.ekosdk.internal.data.dao.AmityCommentPagingDao;
import com.syvavia.ekosdk.internal.data.dao.AmityCommunityCategoryQueryTokenDao;
import com.syvavia.ekosdk.internal.data.dao.AmityCommunityPagingDao;
import com.syvavia.ekosdk.internal.data.dao.AmityCommunityPostPagingDao;
import com.syvavia.ekosdk.internal.data.dao.AmityFollowPagingDao;
import com.syvavia.ekosdk.internal.data.dao.AmityGlobalFeedPagingDao;
import com.syvavia.ekosdk.internal.data.dao.AmityGlobalFeedV5PagingDao;
import com.syvavia.ekosdk.internal.data.dao.AmityReactionPagingDao;
import com.syvavia.ekosdk.internal.data.dao.AmityStreamPagingDao;
import com.syvavia.ekosdk.internal.data.dao.AmityUserPostPagingDao;
import com.syvavia.ekosdk.internal.data.dao.ChatSettingsDao;
import com.syvavia.ekosdk.internal.data.dao.CommunityFeedQueryTokenDao;
import com.syvavia.ekosdk.internal.data.dao.CommunityMemberQueryTokenDao;
import com.syvavia.ekosdk.internal.data.dao.EkoChannelDao;
import com.syvavia.ekosdk.internal.data.dao.EkoChannelExtraDao;
import com.syvavia.ekosdk.internal.data.dao.EkoChannelMembershipDao;
import com.syvavia.ekosdk.internal.data.dao.EkoChannelMembershipQueryTokenDao;
import com.syvavia.ekosdk.internal.data.dao.EkoChannelPermissionDao;
import com.syvavia.ekosdk.internal.data.dao.EkoChannelRoleDao;
import com.syvavia.ekosdk.internal.data.dao.EkoChannelTagDao;
import com.syvavia.ekosdk.internal.data.dao.EkoCommentDao;
import com.syvavia.ekosdk.internal.data.dao.EkoCommentFlagDao;
import com.syvavia.ekosdk.internal.data.dao.EkoCommunityCategoryDao;
import com.syvavia.ekosdk.internal.data.dao.EkoCommunityDao;
import com.syvavia.ekosdk.internal.data.dao.EkoCommunityMembershipDao;
import com.syvavia.ekosdk.internal.data.dao.EkoCommunityMembershipPagingDao;
import com.syvavia.ekosdk.internal.data.dao.EkoCommunityPermissionDao;
import com.syvavia.ekosdk.internal.data.dao.EkoCommunityRoleDao;
import com.syvavia.ekosdk.internal.data.dao.EkoCommunityWithCategoryDao;
import com.syvavia.ekosdk.internal.data.dao.EkoFeedDao;
import com.syvavia.ekosdk.internal.data.dao.EkoFileDao;
import com.syvavia.ekosdk.internal.data.dao.EkoFollowCountDao;
import com.syvavia.ekosdk.internal.data.dao.EkoFollowDao;
import com.syvavia.ekosdk.internal.data.dao.EkoMessageDao;
import com.syvavia.ekosdk.internal.data.dao.EkoMessageFlagDao;
import com.syvavia.ekosdk.internal.data.dao.EkoMessageTagDao;
import com.syvavia.ekosdk.internal.data.dao.EkoPostFlagDao;
import com.syvavia.ekosdk.internal.data.dao.EkoReactionDao;
import com.syvavia.ekosdk.internal.data.dao.EkoStreamDao;
import com.syvavia.ekosdk.internal.data.dao.EkoStreamSessionDao;
import com.syvavia.ekosdk.internal.data.dao.EkoUserFlagDao;
import com.syvavia.ekosdk.internal.data.dao.FollowerQueryTokenDao;
import com.syvavia.ekosdk.internal.data.dao.FollowingQueryTokenDao;
import com.syvavia.ekosdk.internal.data.dao.GlobalFeedQueryTokenDao;
import com.syvavia.ekosdk.internal.data.dao.GlobalPostDao;
import com.syvavia.ekosdk.internal.data.dao.PollDao;
import com.syvavia.ekosdk.internal.data.dao.PostDao;
import com.syvavia.ekosdk.internal.data.dao.TombstoneDao;
import com.syvavia.ekosdk.internal.data.dao.UserDao;
import com.syvavia.ekosdk.internal.data.dao.UserFeedQueryTokenDao;
import com.syvavia.ekosdk.internal.data.dao.UserQueryTokenDao;

import com.syvavia.ekosdk.internal.data.model.EkoChannelTag;
import com.syvavia.ekosdk.internal.data.model.EkoCommentFlagEntity;
import com.syvavia.ekosdk.internal.data.model.EkoCommunityCategoryQueryToken;
import com.syvavia.ekosdk.internal.data.model.EkoFollowCountEntity;
import com.syvavia.ekosdk.internal.data.model.EkoMessageFlag;
import com.syvavia.ekosdk.internal.data.model.EkoMessageTag;
import com.syvavia.ekosdk.internal.data.model.EkoPostFlag;
import com.syvavia.ekosdk.internal.data.model.EkoReactionEntity;
import com.syvavia.ekosdk.internal.data.model.EkoUserFlag;
import com.syvavia.ekosdk.internal.data.model.EkoUserFollowStatusEntity;
import com.syvavia.ekosdk.internal.data.model.UserFeedQueryTokenEntity;
import com.syvavia.ekosdk.internal.entity.ChannelMembershipEntity;
import com.syvavia.ekosdk.internal.entity.CommentEntity;
import com.syvavia.ekosdk.internal.entity.CommunityEntity;
import com.syvavia.ekosdk.internal.entity.CommunityMembershipEntity;
import com.syvavia.ekosdk.internal.entity.EkoStreamEntity;
import com.syvavia.ekosdk.internal.entity.FeedEntity;
import com.syvavia.ekosdk.internal.entity.GlobalPostEntity;
import com.syvavia.ekosdk.internal.entity.PollEntity;
import com.syvavia.ekosdk.internal.entity.TombstoneEntity;
import com.syvavia.ekosdk.stream.entity.EkoStreamSessionEntity;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

/**
 * Each class in entities becomes a table of this database, so every table a DAO below queries has
 * to be listed here or Room rejects that query at build time. exportSchema = false stops Room from
 * writing a schema file for version 1.
 */
@Database(
    entities = {
        UserEntity.class, EkoFileEntity.class, CommunityEntity.class, CommunityCategoryEntity.class,
        CommunityMembershipEntity.class, PostEntity.class, GlobalPostEntity.class, FeedEntity.class,
        PollEntity.class, CommentEntity.class, EkoReactionEntity.class, EkoUserFlag.class,
        EkoPostFlag.class, EkoCommentFlagEntity.class, EkoMessageFlag.class,
        EkoUserFollowStatusEntity.class, EkoFollowCountEntity.class, EkoChannelEntity.class,
        EkoChannelExtra.class, EkoChannelTag.class, ChannelMembershipEntity.class,
        EkoMessageEntity.class, EkoMessageTag.class, EkoStreamEntity.class,
        EkoStreamSessionEntity.class, TombstoneEntity.class, EkoCommunityCategoryQueryToken.class,
        UserFeedQueryTokenEntity.class, AmityQueryTokenEntity.class, AmityPagingIdEntity.class
    },
    version = 1,
    exportSchema = false)
@TypeConverters({
    // These converters apply to every entity and DAO in this database, so any column of type
    // DateTime, JsonObject, JsonArray, string list, reaction map, mentionee list, poll answer
    // list, or tag, category, role or permission collection is stored through one of them.
    // Dropping one leaves Room unable to build any entity or query that uses that type.
    DateTimeTypeConverter.class, JsonObjectTypeConverter.class, JsonArrayTypeConverter.class,
    EkoTagsTypeConverter.class, EkoCategoriesTypeConverter.class, EkoRolesTypeConverter.class,
    EkoPermissionsTypeConverter.class, EkoReactionMapConverter.class, MentioneesConverter.class,
    StringListConverter.class, PollAnswerListConverter.class
})
public abstract class UserDatabase extends BaseRoomDatabase {

  // Single shared instance, written only by init and read by get and cleanUpSyncState; it stays
  // null until init has run.
  private static UserDatabase userDatabase;

  // synchronized makes concurrent init calls assign the field one at a time; the previous instance
  // is handed to BaseRoomDatabase.init, which decides what to do with it.
  public static synchronized void init(Context context) {
    userDatabase = BaseRoomDatabase.init(context, UserDatabase.class, "user", userDatabase, false);
    // The cleanup runs on an io thread and init returns at once, so queries issued right after
    // init may still see states left from the previous run.
    cleanUpSyncState().subscribeOn(Schedulers.io()).subscribe();
  }

  // Resets message and comment sync/upload states left over from a previous run.
  private static Completable cleanUpSyncState() {
    // The three actions run in sequence, each starting only after the one before completes, and an
    // error stops the rest. The receiver of each method reference (userDatabase.messageDao() or
    // commentDao()) is evaluated when the chain is assembled, so this must be called only after
    // userDatabase is assigned, as init does.
    return Completable.fromAction(userDatabase.messageDao()::cleanUpSyncingStateOnStartup)
        .andThen(Completable.fromAction(userDatabase.messageDao()::cleanUpUploadingStateOnStartup))
        .andThen(Completable.fromAction(userDatabase.commentDao()::initSyncStateOnStartup));
  }

  // Returns null if init has not been called yet; there is no lazy creation here.
  public static UserDatabase get() {
    return userDatabase;
  }

  // Room supplies an implementation for each abstract accessor below, bound to this database; each
  // DAO can reach only the tables in the entities list above.
  public abstract ChannelMemberSearchPagingDao channelMemberSearchPagingDao();

  public abstract ChannelMembershipPagingDao channelMembershipPagingDao();

  public abstract PostDao postDao();

  public abstract AmityCommunityPagingDao communityPagingDao();

  public abstract AmityCommunityPostPagingDao communityPostPagingDao();

  public abstract PollDao pollDao();

  public abstract EkoUserFlagDao userFlagDao();

  public abstract EkoPostFlagDao postFlagDao();

  public abstract EkoFileDao fileDao();

  public abstract EkoReactionDao reactionDao();

  public abstract EkoCommentFlagDao commentFlagDao();

  public abstract EkoFeedDao feedDao();

  public abstract EkoStreamDao streamDao();

  public abstract EkoStreamSessionDao streamSessionDao();

  public abstract AmityStreamPagingDao streamPagingDao();

  public abstract UserFeedQueryTokenDao userFeedQueryTokenDao();

  public abstract UserDao userDao();

  public abstract UserQueryTokenDao userQueryTokenDao();

  public abstract ChatSettingsDao chatSettingsDao();

  public abstract FollowerQueryTokenDao followerQueryTokenDao();

  public abstract FollowingQueryTokenDao followingQueryTokenDao();

  public abstract EkoChannelDao channelDao();

  public abstract EkoFollowDao followDao();

  public abstract AmityFollowPagingDao followingPagingDao();

  public abstract EkoFollowCountDao followCountDao();

  public abstract EkoChannelMembershipDao channelMembershipDao();

  public abstract EkoChannelMembershipQueryTokenDao channelMembershipQueryTokenDao();

  public abstract EkoChannelRoleDao channelRoleDao();

  public abstract EkoChannelPermissionDao channelPermissionDao();

  public abstract EkoCommunityMembershipDao communityMembershipDao();

  public abstract EkoCommunityMembershipPagingDao communityMembersPagingDao();

  public abstract CommunityMemberQueryTokenDao communityMemberQueryTokenDao();

  // Besides general use, cleanUpSyncState calls initSyncStateOnStartup on this DAO each time init
  // runs.
  public abstract EkoCommentDao commentDao();

  public abstract EkoMessageFlagDao messageFlagDao();

  public abstract EkoChannelTagDao channelTagDao();

  public abstract EkoMessageTagDao messageTagDao();

  public abstract EkoChannelExtraDao channelExtraDao();

  public abstract AmityReactionPagingDao reactionPagingDao();

  // cleanUpSyncState calls this DAO twice on startup, first to reset syncing messages and then to
  // reset uploading messages.
  public abstract EkoMessageDao messageDao();

  public abstract MessagePagingDao messagePagingDao();

  public abstract ChannelPagingDao channelPagingDao();

  // AmityCommentPagingDao_Impl implements this interface and pages rows of the comment table.
  public abstract AmityCommentPagingDao commentPagingDao();

  public abstract UserPagingDao userPagingDao();

  public abstract EkoCommunityRoleDao communityRoleDao();

  public abstract EkoCommunityPermissionDao communityPermissionDao();

  public abstract CommunityFeedQueryTokenDao communityFeedQueryTokenDao();

  public abstract AmityUserPostPagingDao userPostPagingDao();

  public abstract EkoCommunityDao communityDao();

  public abstract EkoCommunityCategoryDao communityCategoryDao();

  public abstract AmityCommunityCategoryQueryTokenDao communityCategoryQueryTokenDao();

  public abstract EkoCommunityWithCategoryDao communityWithCategoryDao();

  public abstract GlobalPostDao globalPostDao();

  // Uses the rxremotemediator library's DAO, backed by the AmityQueryTokenEntity table listed in
  // entities.
  public abstract AmityQueryTokenDao queryTokenDao();

  public abstract GlobalFeedQueryTokenDao globalFeedQueryTokenDao();

  public abstract AmityGlobalFeedPagingDao globalFeedPagingDao();

  public abstract AmityGlobalFeedV5PagingDao globalFeedV5PagingDao();

  // Backed by the TombstoneEntity table listed in entities.
  public abstract TombstoneDao tombstoneDao();
}
