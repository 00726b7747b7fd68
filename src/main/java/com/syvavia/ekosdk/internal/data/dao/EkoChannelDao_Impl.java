/*
 * Stores and reads chat channel rows in the SQLite table channel through Room, implementing the
 * abstract operations of EkoChannelDao. Writes go through three entity adapters
 * (insert-or-replace, delete by channelId, update-or-abort by channelId) and five reusable
 * prepared statements, each run inside a transaction that rolls back unless it is marked
 * successful. Reads join channel with channel_membership and channel_extra and map each row into
 * EkoChannelWithMembershipAndExtra. A read either runs at once on the calling thread, or as a
 * Flowable that re-runs whenever an observed table changes, or as a paged DataSource. Metadata,
 * tags and DateTime values pass through the same three converter instances on the way in and out.
 * The public insert, update and delete wrappers open a transaction and call the superclass
 * version, so whatever that version does commits or rolls back as one unit.
 */
package com.syvavia.ekosdk.internal.data.dao;

import android.database.Cursor;

import androidx.paging.DataSource;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.rxjava3.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.elvivik.socialcloud.sdk.socket.util.DateTimeTypeConverter;
import com.syvavia.ekosdk.EkoChannelExtra;
import com.syvavia.ekosdk.EkoChannelWithMembershipAndExtra;
import com.syvavia.ekosdk.internal.EkoChannelEntity;
import com.syvavia.ekosdk.internal.data.converter.EkoTagsTypeConverter;
import com.syvavia.ekosdk.internal.data.converter.JsonObjectTypeConverter;
import com.syvavia.ekosdk.internal.entity.ChannelMembershipEntity;

import io.reactivex.rxjava3.core.Flowable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.joda.time.DateTime;

@SuppressWarnings({"unchecked", "deprecation"})
public final class EkoChannelDao_Impl extends EkoChannelDao {
  // The single database that every adapter, shared statement and query in this class is bound to.
  // All transactions begin and end on it, and Flowables and paged sources register their table
  // observers with it.
  private final RoomDatabase __db;

  // Writes a full channel row with INSERT OR REPLACE. Inserting an entity whose channelId is
  // already stored therefore replaces the old row instead of failing with a constraint error.
  private final EntityInsertionAdapter<EkoChannelEntity> __insertionAdapterOfEkoChannelEntity;

  // Deletes by channelId alone. Every other field of the entity passed in is ignored, so an entity
  // that carries only the right id is enough.
  private final EntityDeletionOrUpdateAdapter<EkoChannelEntity> __deletionAdapterOfEkoChannelEntity;

  // Rewrites all sixteen columns of the row whose channelId matches the entity's own id, under
  // UPDATE OR ABORT. When no row has that id, nothing changes and no row is added.
  private final EntityDeletionOrUpdateAdapter<EkoChannelEntity> __updateAdapterOfEkoChannelEntity;

  // Turns the metadata object into its string column and back. The same instance serves both the
  // bind and the read paths, so a stored value is read back through the inverse of the conversion
  // that wrote it.
  private final JsonObjectTypeConverter __jsonObjectTypeConverter = new JsonObjectTypeConverter();

  // Turns the tags value into its string column and back, for writes and reads alike.
  private final EkoTagsTypeConverter __ekoTagsTypeConverter = new EkoTagsTypeConverter();

  // Turns every DateTime column (lastActivity, createdAt, updatedAt, expiresAt) and the
  // lastModifiedAt filter into strings. Any ORDER BY or comparison on these columns in SQL
  // therefore compares those strings, not instants.
  private final DateTimeTypeConverter __dateTimeTypeConverter = new DateTimeTypeConverter();

  // Reusable statement that sets lastActivity for one channel. Each acquire must be paired with a
  // release so the compiled statement can serve the next caller.
  private final SharedSQLiteStatement __preparedStmtOfUpdateLastActivity;

  private final SharedSQLiteStatement __preparedStmtOfUpdateUnreadCount;

  // Reusable statement that raises messageCount only when the new value is larger than the stored
  // one.
  private final SharedSQLiteStatement __preparedStmtOfUpdateMessageCount;

  // Reusable statement that empties the channel table.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Reusable statement that deletes one channel row by id; deleteByIdImpl uses it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByIdImpl;

  // Only supplies SQL text and binding logic to each adapter and shared statement. Nothing touches
  // the database until one of the write methods below runs them.
  public EkoChannelDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEkoChannelEntity = new EntityInsertionAdapter<EkoChannelEntity>(__db) {
      @Override
      public String createQuery() {
        // The column list fixes placeholder positions 1 to 16, and bind below must fill them in
        // exactly this order. Adding a column means changing both this list and every bind index
        // after it.
        return "INSERT OR REPLACE INTO `channel` (`channelId`,`channelType`,`displayName`,`avatarFileId`,`metadata`,`tags`,`memberCount`,`moderatorMemberCount`,`messageCount`,`isRateLimited`,`isMuted`,`isDeleted`,`lastActivity`,`createdAt`,`updatedAt`,`expiresAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EkoChannelEntity value) {
        // A null string is bound with bindNull because the platform's bindString rejects a null
        // argument with an exception. Every nullable column below follows this pattern.
        if (value.getChannelId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getChannelId());
        }
        if (value.getChannelType() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getChannelType());
        }
        if (value.getDisplayName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDisplayName());
        }
        if (value.getAvatarFileId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAvatarFileId());
        }
        final String _tmp;
        // The metadata object is converted to a string first. If the converter returns null, the
        // column is stored as SQL NULL.
        _tmp = __jsonObjectTypeConverter.jsonObjectToString(value.getMetadata());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp);
        }
        final String _tmp_1;
        // Tags are serialized the same way, and a null serialized form becomes NULL.
        _tmp_1 = __ekoTagsTypeConverter.ekoTagsToString(value.getTags());
        if (_tmp_1 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_1);
        }
        // The three counts are primitive ints, so they are always bound and never NULL.
        stmt.bindLong(7, value.getMemberCount());
        stmt.bindLong(8, value.getModeratorMemberCount());
        stmt.bindLong(9, value.getMessageCount());
        final int _tmp_2;
        // SQLite has no boolean type, so each flag is stored as 1 or 0. The readers below treat
        // any nonzero value as true.
        _tmp_2 = value.isRateLimited() ? 1 : 0;
        stmt.bindLong(10, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isMuted() ? 1 : 0;
        stmt.bindLong(11, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.isDeleted() ? 1 : 0;
        stmt.bindLong(12, _tmp_4);
        final String _tmp_5;
        // Dates are stored as converter strings. Later ORDER BY lastActivity and updatedAt
        // comparisons follow the text order of that string form.
        _tmp_5 = __dateTimeTypeConverter.dateTimeToString(value.getLastActivity());
        if (_tmp_5 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmp_5);
        }
        final String _tmp_6;
        _tmp_6 = __dateTimeTypeConverter.dateTimeToString(value.getCreatedAt());
        if (_tmp_6 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, _tmp_6);
        }
        final String _tmp_7;
        _tmp_7 = __dateTimeTypeConverter.dateTimeToString(value.getUpdatedAt());
        if (_tmp_7 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, _tmp_7);
        }
        final String _tmp_8;
        _tmp_8 = __dateTimeTypeConverter.dateTimeToString(value.getExpiresAt());
        if (_tmp_8 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, _tmp_8);
        }
      }
    };
    this.__deletionAdapterOfEkoChannelEntity = new EntityDeletionOrUpdateAdapter<EkoChannelEntity>(__db) {
      @Override
      public String createQuery() {
        // Only the primary key takes part. A null channelId binds NULL, and because = NULL is
        // never true in SQL, that deletes nothing.
        return "DELETE FROM `channel` WHERE `channelId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EkoChannelEntity value) {
        if (value.getChannelId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getChannelId());
        }
      }
    };
    this.__updateAdapterOfEkoChannelEntity = new EntityDeletionOrUpdateAdapter<EkoChannelEntity>(__db) {
      @Override
      public String createQuery() {
        // Seventeen placeholders: the first sixteen set every column in the same order as the
        // insert, and the seventeenth is the WHERE key.
        return "UPDATE OR ABORT `channel` SET `channelId` = ?,`channelType` = ?,`displayName` = ?,`avatarFileId` = ?,`metadata` = ?,`tags` = ?,`memberCount` = ?,`moderatorMemberCount` = ?,`messageCount` = ?,`isRateLimited` = ?,`isMuted` = ?,`isDeleted` = ?,`lastActivity` = ?,`createdAt` = ?,`updatedAt` = ?,`expiresAt` = ? WHERE `channelId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EkoChannelEntity value) {
        if (value.getChannelId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getChannelId());
        }
        if (value.getChannelType() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getChannelType());
        }
        if (value.getDisplayName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDisplayName());
        }
        if (value.getAvatarFileId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAvatarFileId());
        }
        final String _tmp;
        _tmp = __jsonObjectTypeConverter.jsonObjectToString(value.getMetadata());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = __ekoTagsTypeConverter.ekoTagsToString(value.getTags());
        if (_tmp_1 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_1);
        }
        stmt.bindLong(7, value.getMemberCount());
        stmt.bindLong(8, value.getModeratorMemberCount());
        stmt.bindLong(9, value.getMessageCount());
        final int _tmp_2;
        _tmp_2 = value.isRateLimited() ? 1 : 0;
        stmt.bindLong(10, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isMuted() ? 1 : 0;
        stmt.bindLong(11, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.isDeleted() ? 1 : 0;
        stmt.bindLong(12, _tmp_4);
        final String _tmp_5;
        _tmp_5 = __dateTimeTypeConverter.dateTimeToString(value.getLastActivity());
        if (_tmp_5 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmp_5);
        }
        final String _tmp_6;
        _tmp_6 = __dateTimeTypeConverter.dateTimeToString(value.getCreatedAt());
        if (_tmp_6 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, _tmp_6);
        }
        final String _tmp_7;
        _tmp_7 = __dateTimeTypeConverter.dateTimeToString(value.getUpdatedAt());
        if (_tmp_7 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, _tmp_7);
        }
        final String _tmp_8;
        _tmp_8 = __dateTimeTypeConverter.dateTimeToString(value.getExpiresAt());
        if (_tmp_8 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, _tmp_8);
        }
        // The WHERE key is the same channelId bound at position 1, so the row matched is the one
        // already holding this entity's id. This adapter cannot move a row to a different id.
        if (value.getChannelId() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getChannelId());
        }
      }
    };
    this.__preparedStmtOfUpdateLastActivity = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Position 1 takes the converted time and position 2 the channelId, matching
        // updateLastActivity's bindings.
        final String _query = "UPDATE channel set lastActivity = ? where channelId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateUnreadCount = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE channel set channelId = ? where channelId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateMessageCount = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The messageCount < ? guard lets the count only grow. With 10 stored, a call with 8
        // matches no row and leaves 10; a call with 12 writes 12.
        final String _query = "UPDATE channel set messageCount = ? where channelId = ? and messageCount < ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every channel row. Rows in channel_membership, channel_extra or channel_tag are
        // not touched by this statement.
        final String _query = "DELETE from channel";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByIdImpl = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // A null id bound here matches no row, since channelId = NULL is never true.
        final String _query = "DELETE from channel where channelId = ?";
        return _query;
      }
    };
  }

  // Inserts one entity through the insert-or-replace adapter inside its own transaction. If the
  // adapter throws, setTransactionSuccessful is skipped and endTransaction rolls the write back.
  @Override
  public void insertImpl(final EkoChannelEntity object) {
    // Room's guard against a blocking call made while a suspending transaction is active on this
    // database. Each blocking write and read below starts with the same check.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfEkoChannelEntity.insert(object);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // All entities go in under one transaction, so a failure on any one of them rolls back the whole
  // list and none of its rows remain.
  @Override
  public void insertImpl(final List<? extends EkoChannelEntity> objects) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfEkoChannelEntity.insert(objects);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes the row matching the entity's channelId. Deleting an id that is not stored still
  // commits, with no row changed.
  @Override
  public void delete(final EkoChannelEntity object) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfEkoChannelEntity.handle(object);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // handleMultiple runs the delete for each entity within the one transaction, so either all
  // listed ids are removed or, on failure, none are.
  @Override
  public void delete(final List<? extends EkoChannelEntity> objects) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfEkoChannelEntity.handleMultiple(objects);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Overwrites the stored row for the entity's channelId with every field of the entity. Fields
  // left null on the entity become NULL in the row.
  @Override
  public void updateImpl(final EkoChannelEntity object) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfEkoChannelEntity.handle(object);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Runs the superclass deleteById inside a transaction. Android SQLite transactions nest, so any
  // inner transaction opened by the superclass's calls joins this one. If any level ends without
  // marking success, the whole call rolls back. No suspending-transaction assertion is made at
  // this level.
  @Override
  public void deleteById(final String channelId) {
    __db.beginTransaction();
    try {
      super.deleteById(channelId);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Wraps a superclass method of several steps in one transaction, so all of them commit together
  // or none of them do.
  @Override
  public void deleteAllLocallyInactiveChannelsAndUpdateAllActiveChannelsToNotReading() {
    __db.beginTransaction();
    try {
      super.deleteAllLocallyInactiveChannelsAndUpdateAllActiveChannelsToNotReading();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Wraps the superclass insert of one channel in a transaction. This is separate from insertImpl,
  // which writes the row through the adapter.
  @Override
  public void insert(final EkoChannelEntity channel) {
    __db.beginTransaction();
    try {
      super.insert(channel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Wraps the superclass list insert so all of its steps share one transaction.
  @Override
  public void insert(final List<? extends EkoChannelEntity> channels) {
    __db.beginTransaction();
    try {
      super.insert(channels);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Wraps the superclass update in a transaction, in the same way as the insert wrappers.
  @Override
  public void update(final EkoChannelEntity channel) {
    __db.beginTransaction();
    try {
      super.update(channel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Sets lastActivity for one channel through the shared statement. The statement is released in
  // the finally block even when execution throws, so the next caller can reuse it.
  @Override
  public void updateLastActivity(final String channelId, final DateTime time) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLastActivity.acquire();
    int _argIndex = 1;
    final String _tmp;
    // The time is converted to its stored string. If the converter yields null, the column is set
    // to NULL.
    _tmp = __dateTimeTypeConverter.dateTimeToString(time);
    if (_tmp == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, _tmp);
    }
    _argIndex = 2;
    // A null channelId binds NULL, which matches no row, so the call changes nothing.
    if (channelId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, channelId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateLastActivity.release(_stmt);
    }
  }

  @Override
  public void updateUnreadCount(final String channelId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUnreadCount.acquire();
    int _argIndex = 1;
    if (channelId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, channelId);
    }
    _argIndex = 2;
    if (channelId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, channelId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateUnreadCount.release(_stmt);
    }
  }

  // Raises the stored messageCount of one channel to the given value, but only when that value is
  // larger than the stored one.
  @Override
  public void updateMessageCount(final String channelId, final int messageCount) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMessageCount.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, messageCount);
    _argIndex = 2;
    if (channelId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, channelId);
    }
    _argIndex = 3;
    // The same number fills both the SET placeholder and the guard placeholder, so the guard
    // compares against the value being written.
    _stmt.bindLong(_argIndex, messageCount);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateMessageCount.release(_stmt);
    }
  }

  // Empties the channel table in a transaction and then releases the shared statement.
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  // Package-private delete of one row by id through the shared statement, with its own
  // transaction. A null id binds NULL and deletes nothing.
  @Override
  void deleteByIdImpl(final String id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByIdImpl.acquire();
    int _argIndex = 1;
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByIdImpl.release(_stmt);
    }
  }

  // Emits the channels in which the given user holds the given membership state. Each channel
  // carries that user's membership segments and the local extra segments. The list is emitted
  // again whenever channel, channel_membership or channel_extra changes.
  @Override
  Flowable<List<EkoChannelWithMembershipAndExtra>> getAllJoinedChannelsImpl(final String userId,
      final String membership) {
    // The inner joins mean a channel appears only when it has both a membership row for this user
    // and a channel_extra row. The subquery picks the channel ids where the user has the requested
    // membership. The outer userId condition keeps other users' membership rows from adding
    // duplicate rows.
    final String _sql = "SELECT channel.*, channel_membership.readToSegment as membership_readToSegment, channel_extra.localReadToSegment as extra_localReadToSegment, channel_membership.lastMentionedSegment as membership_lastMentionedSegment, channel_extra.localLastMentionedSegment as extra_localLastMentionedSegment from channel, channel_membership, channel_extra where channel.channelId = channel_membership.channelId and channel.channelId = channel_extra.channelId and channel.channelId in (SELECT channelId from channel_membership where membership = ? and userId = ?) and channel_membership.userId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    // The placeholder order in the SQL is membership, userId, userId, the reverse of the parameter
    // order. The bindings below follow the SQL, not the method signature.
    int _argIndex = 1;
    if (membership == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, membership);
    }
    _argIndex = 2;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 3;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    // The query is bound once here and re-run on each change to the three tables. The false flag
    // means each run is not wrapped in a transaction.
    return RxRoom.createFlowable(__db, false, new String[]{"channel","channel_membership","channel_extra"}, new Callable<List<EkoChannelWithMembershipAndExtra>>() {
      @Override
      public List<EkoChannelWithMembershipAndExtra> call() throws Exception {
        // Each run opens a fresh cursor and closes it in finally, even when mapping throws.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per run. getColumnIndexOrThrow throws if a
          // projected column is missing, for example after a column is renamed.
          final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channelId");
          final int _cursorIndexOfChannelType = CursorUtil.getColumnIndexOrThrow(_cursor, "channelType");
          final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
          final int _cursorIndexOfAvatarFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarFileId");
          final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
          final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
          final int _cursorIndexOfMemberCount = CursorUtil.getColumnIndexOrThrow(_cursor, "memberCount");
          final int _cursorIndexOfModeratorMemberCount = CursorUtil.getColumnIndexOrThrow(_cursor, "moderatorMemberCount");
          final int _cursorIndexOfMessageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "messageCount");
          final int _cursorIndexOfIsRateLimited = CursorUtil.getColumnIndexOrThrow(_cursor, "isRateLimited");
          final int _cursorIndexOfIsMuted = CursorUtil.getColumnIndexOrThrow(_cursor, "isMuted");
          final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
          final int _cursorIndexOfLastActivity = CursorUtil.getColumnIndexOrThrow(_cursor, "lastActivity");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfExpiresAt = CursorUtil.getColumnIndexOrThrow(_cursor, "expiresAt");
          // The aliased names keep the membership and extra values apart from the channel.*
          // columns.
          final int _cursorIndexOfMembershipReadToSegment = CursorUtil.getColumnIndexOrThrow(_cursor, "membership_readToSegment");
          final int _cursorIndexOfExtraLocalReadToSegment = CursorUtil.getColumnIndexOrThrow(_cursor, "extra_localReadToSegment");
          final int _cursorIndexOfMembershipLastMentionedSegment = CursorUtil.getColumnIndexOrThrow(_cursor, "membership_lastMentionedSegment");
          final int _cursorIndexOfExtraLocalLastMentionedSegment = CursorUtil.getColumnIndexOrThrow(_cursor, "extra_localLastMentionedSegment");
          // The list is presized with the row count. An empty result yields an empty list, never
          // null.
          final List<EkoChannelWithMembershipAndExtra> _result = new ArrayList<EkoChannelWithMembershipAndExtra>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ChannelMembershipEntity _tmpChannelMembership;
            // A membership object is built only if at least one of its two segment columns is
            // non-null. When both are null, the item's membership stays null.
            if (_cursor.isNull(_cursorIndexOfMembershipReadToSegment) && _cursor.isNull(_cursorIndexOfMembershipLastMentionedSegment)) {
              _tmpChannelMembership = null;
            } else {
              _tmpChannelMembership = new ChannelMembershipEntity();
              // When only one of the two columns holds a value, the other is still read through
              // getInt rather than reported as null.
              _tmpChannelMembership.setReadToSegment(_cursor.getInt(_cursorIndexOfMembershipReadToSegment));
              _tmpChannelMembership.setLastMentionedSegment(_cursor.getInt(_cursorIndexOfMembershipLastMentionedSegment));
            }
            final EkoChannelExtra _tmpChannelExtra;
            if (_cursor.isNull(_cursorIndexOfExtraLocalReadToSegment) && _cursor.isNull(_cursorIndexOfExtraLocalLastMentionedSegment)) {
              _tmpChannelExtra = null;
            } else {
              // The extra is created with a null constructor argument, and only its two local
              // segment values are filled.
              _tmpChannelExtra = new EkoChannelExtra(null);
              _tmpChannelExtra.setLocalReadToSegment(_cursor.getInt(_cursorIndexOfExtraLocalReadToSegment));
              _tmpChannelExtra.setLocalLastMentionedSegment(_cursor.getInt(_cursorIndexOfExtraLocalLastMentionedSegment));
            }
            final EkoChannelWithMembershipAndExtra _item = new EkoChannelWithMembershipAndExtra();
            final String _tmpChannelId;
            if (_cursor.isNull(_cursorIndexOfChannelId)) {
              _tmpChannelId = null;
            } else {
              _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
            }
            _item.setChannelId(_tmpChannelId);
            final String _tmpChannelType;
            if (_cursor.isNull(_cursorIndexOfChannelType)) {
              _tmpChannelType = null;
            } else {
              _tmpChannelType = _cursor.getString(_cursorIndexOfChannelType);
            }
            _item.setChannelType(_tmpChannelType);
            final String _tmpDisplayName;
            if (_cursor.isNull(_cursorIndexOfDisplayName)) {
              _tmpDisplayName = null;
            } else {
              _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
            }
            _item.setDisplayName(_tmpDisplayName);
            final String _tmpAvatarFileId;
            if (_cursor.isNull(_cursorIndexOfAvatarFileId)) {
              _tmpAvatarFileId = null;
            } else {
              _tmpAvatarFileId = _cursor.getString(_cursorIndexOfAvatarFileId);
            }
            _item.setAvatarFileId(_tmpAvatarFileId);
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfMetadata)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfMetadata);
            }
            // The metadata text goes back through the same converter that was used when binding. A
            // NULL column is passed to the converter as null.
            _item.setMetadata(__jsonObjectTypeConverter.stringToJsonObject(_tmp));
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfTags)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfTags);
            }
            _item.setTags(__ekoTagsTypeConverter.stringToEkoTags(_tmp_1));
            final int _tmpMemberCount;
            _tmpMemberCount = _cursor.getInt(_cursorIndexOfMemberCount);
            _item.setMemberCount(_tmpMemberCount);
            final int _tmpModeratorMemberCount;
            _tmpModeratorMemberCount = _cursor.getInt(_cursorIndexOfModeratorMemberCount);
            _item.setModeratorMemberCount(_tmpModeratorMemberCount);
            final int _tmpMessageCount;
            _tmpMessageCount = _cursor.getInt(_cursorIndexOfMessageCount);
            _item.setMessageCount(_tmpMessageCount);
            final boolean _tmpIsRateLimited;
            final int _tmp_2;
            // Flags are read as ints, and any nonzero value counts as true, matching the 1 or 0
            // stored by the adapters.
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsRateLimited);
            _tmpIsRateLimited = _tmp_2 != 0;
            _item.setRateLimited(_tmpIsRateLimited);
            final boolean _tmpIsMuted;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsMuted);
            _tmpIsMuted = _tmp_3 != 0;
            _item.setMuted(_tmpIsMuted);
            final boolean _tmpIsDeleted;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsDeleted);
            _tmpIsDeleted = _tmp_4 != 0;
            _item.setDeleted(_tmpIsDeleted);
            final DateTime _tmpLastActivity;
            final String _tmp_5;
            if (_cursor.isNull(_cursorIndexOfLastActivity)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getString(_cursorIndexOfLastActivity);
            }
            // Each date column is parsed from its stored string. A NULL column is passed to the
            // converter as null.
            _tmpLastActivity = __dateTimeTypeConverter.stringToDateTime(_tmp_5);
            _item.setLastActivity(_tmpLastActivity);
            final DateTime _tmpCreatedAt;
            final String _tmp_6;
            if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getString(_cursorIndexOfCreatedAt);
            }
            _tmpCreatedAt = __dateTimeTypeConverter.stringToDateTime(_tmp_6);
            _item.setCreatedAt(_tmpCreatedAt);
            final DateTime _tmpUpdatedAt;
            final String _tmp_7;
            if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getString(_cursorIndexOfUpdatedAt);
            }
            _tmpUpdatedAt = __dateTimeTypeConverter.stringToDateTime(_tmp_7);
            _item.setUpdatedAt(_tmpUpdatedAt);
            final DateTime _tmpExpiresAt;
            final String _tmp_8;
            if (_cursor.isNull(_cursorIndexOfExpiresAt)) {
              _tmp_8 = null;
            } else {
              _tmp_8 = _cursor.getString(_cursorIndexOfExpiresAt);
            }
            _tmpExpiresAt = __dateTimeTypeConverter.stringToDateTime(_tmp_8);
            _item.setExpiresAt(_tmpExpiresAt);
            // Membership and extra are attached after the channel fields and may be null, as
            // decided above.
            _item.setChannelMembership(_tmpChannelMembership);
            _item.setChannelExtra(_tmpChannelExtra);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled query is shared by every re-run of this Flowable. It is therefore released only
      // when the callable itself is finalized, not after each run.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Returns a paging factory over channels joined with this user's membership and the
  // channel_extra row. The rows are filtered by channel type, optional included tags, optional
  // membership states, always-excluded tags and an optional isDeleted value, newest lastActivity
  // first. Every array must be non-null, because its length is read to build the SQL.
  @Override
  DataSource.Factory<Integer, EkoChannelWithMembershipAndExtra> getDataSourceImpl(
      final String userId, final String[] channelTypes, final boolean filterByTags,
      final String[] includeTags, final String[] excludeTags, final boolean filterByMemberships,
      final String[] memberships, final Boolean filterByActive) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The inner joins drop channels that lack a membership row for this user or a channel_extra
    // row, whatever the filters say.
    _stringBuilder.append("SELECT channel.*, channel_membership.readToSegment as membership_readToSegment, channel_extra.localReadToSegment as extra_localReadToSegment, channel_membership.lastMentionedSegment as membership_lastMentionedSegment, channel_extra.localLastMentionedSegment as extra_localLastMentionedSegment from channel, channel_membership, channel_extra where channel.channelId = channel_membership.channelId and channel.channelId = channel_extra.channelId and channel_membership.userId = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and channel.channelType in (");
    // One placeholder is appended per channel type. An empty array yields "in ()", which SQLite
    // accepts and which matches nothing, so the whole result is empty.
    final int _inputSize = channelTypes.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    // Each "case when ? then condition else channelId is not null end" switches a filter on or
    // off. Binding 0 takes the else branch, which is true for every row with an id; binding 1
    // applies the condition.
    _stringBuilder.append(") and case when ");
    _stringBuilder.append("?");
    _stringBuilder.append(" then channel.channelId in (SELECT channelId from channel_tag where tagName in (");
    final int _inputSize_1 = includeTags.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize_1);
    _stringBuilder.append(")) else channel.channelId is not null end and case when ");
    _stringBuilder.append("?");
    _stringBuilder.append(" then channel.channelId in (SELECT channelId from channel_membership where membership in (");
    final int _inputSize_2 = memberships.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize_2);
    _stringBuilder.append(") and userId = ");
    _stringBuilder.append("?");
    // The excluded-tag test has no on/off flag. An empty excludeTags array gives "not in ()",
    // which excludes nothing.
    _stringBuilder.append(") else channel.channelId is not null end and channel.channelId not in (SELECT channelId from channel_tag where tagName in (");
    final int _inputSize_3 = excludeTags.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize_3);
    _stringBuilder.append(")) and case when ");
    // filterByActive is bound twice: the first copy tests for null, and the second is compared
    // with isDeleted. Null leaves rows unfiltered, true binds 1 and keeps rows with isDeleted = 1,
    // and false binds 0 and keeps rows with isDeleted = 0.
    _stringBuilder.append("?");
    _stringBuilder.append(" is not null then channel.isDeleted = ");
    _stringBuilder.append("?");
    // Ordering compares lastActivity as stored text, so recency order depends on how the
    // converter's strings sort. SQLite treats NULL as the smallest value, so rows with no
    // lastActivity come last in DESC order.
    _stringBuilder.append(" else channel.channelId is not null end order by channel.lastActivity DESC");
    final String _sql = _stringBuilder.toString();
    // There are six fixed placeholders: userId twice, filterByTags, filterByMemberships and
    // filterByActive twice. One more is added per array element. For example, 2 types, 1 included
    // tag, 1 membership and 0 excluded tags give 1+5+2+1+1+0 = 10.
    final int _argCount = 1 + 5 + _inputSize + _inputSize_1 + _inputSize_2 + _inputSize_3;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    // Indexes are recomputed from the array sizes so they match the SQL order. With the example
    // above: userId 1, types 2 and 3, filterByTags 4, included tag 5, filterByMemberships 6,
    // membership 7, userId 8, no excluded tags, filterByActive 9 and 10.
    _argIndex = 2;
    for (String _item : channelTypes) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    _argIndex = 2 + _inputSize;
    final int _tmp;
    _tmp = filterByTags ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 2 + _inputSize + 1;
    for (String _item_1 : includeTags) {
      if (_item_1 == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item_1);
      }
      _argIndex++;
    }
    _argIndex = 2 + _inputSize + 1 + _inputSize_1;
    final int _tmp_1;
    _tmp_1 = filterByMemberships ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp_1);
    _argIndex = 2 + _inputSize + 1 + _inputSize_1 + 1;
    for (String _item_2 : memberships) {
      if (_item_2 == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item_2);
      }
      _argIndex++;
    }
    // The second userId copy sits inside the membership subquery, so only this user's rows are
    // checked against the membership states.
    _argIndex = 2 + _inputSize + 1 + _inputSize_1 + 1 + _inputSize_2;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2 + _inputSize + 1 + _inputSize_1 + 1 + _inputSize_2 + 1;
    for (String _item_3 : excludeTags) {
      if (_item_3 == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item_3);
      }
      _argIndex++;
    }
    _argIndex = 2 + _inputSize + 1 + _inputSize_1 + 1 + _inputSize_2 + 1 + _inputSize_3;
    final Integer _tmp_2;
    if (filterByActive == null) {
      _tmp_2 = null;
    } else {
      // The same mapping is computed twice so the null test and the isDeleted comparison see the
      // same value.
      _tmp_2 = filterByActive ? 1 : 0;
    }
    if (_tmp_2 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp_2);
    }
    _argIndex = 2 + _inputSize + 1 + _inputSize_1 + 1 + _inputSize_2 + 1 + _inputSize_3 + 1;
    final Integer _tmp_3;
    if (filterByActive == null) {
      _tmp_3 = null;
    } else {
      _tmp_3 = filterByActive ? 1 : 0;
    }
    if (_tmp_3 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp_3);
    }
    // Each create() builds a new LimitOffsetDataSource over the same bound query, which reads
    // pages by adding limit and offset to it. Each source is invalidated when channel,
    // channel_membership, channel_extra or channel_tag changes.
    return new DataSource.Factory<Integer, EkoChannelWithMembershipAndExtra>() {
      @Override
      public LimitOffsetDataSource<EkoChannelWithMembershipAndExtra> create() {
        return new LimitOffsetDataSource<EkoChannelWithMembershipAndExtra>(__db, _statement, false, true, "channel","channel_membership","channel_extra","channel_tag") {
          @Override
          protected List<EkoChannelWithMembershipAndExtra> convertRows(Cursor cursor) {
            final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(cursor, "channelId");
            final int _cursorIndexOfChannelType = CursorUtil.getColumnIndexOrThrow(cursor, "channelType");
            final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(cursor, "displayName");
            final int _cursorIndexOfAvatarFileId = CursorUtil.getColumnIndexOrThrow(cursor, "avatarFileId");
            final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(cursor, "metadata");
            final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(cursor, "tags");
            final int _cursorIndexOfMemberCount = CursorUtil.getColumnIndexOrThrow(cursor, "memberCount");
            final int _cursorIndexOfModeratorMemberCount = CursorUtil.getColumnIndexOrThrow(cursor, "moderatorMemberCount");
            final int _cursorIndexOfMessageCount = CursorUtil.getColumnIndexOrThrow(cursor, "messageCount");
            final int _cursorIndexOfIsRateLimited = CursorUtil.getColumnIndexOrThrow(cursor, "isRateLimited");
            final int _cursorIndexOfIsMuted = CursorUtil.getColumnIndexOrThrow(cursor, "isMuted");
            final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(cursor, "isDeleted");
            final int _cursorIndexOfLastActivity = CursorUtil.getColumnIndexOrThrow(cursor, "lastActivity");
            final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(cursor, "createdAt");
            final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(cursor, "updatedAt");
            final int _cursorIndexOfExpiresAt = CursorUtil.getColumnIndexOrThrow(cursor, "expiresAt");
            final int _cursorIndexOfMembershipReadToSegment = CursorUtil.getColumnIndexOrThrow(cursor, "membership_readToSegment");
            final int _cursorIndexOfExtraLocalReadToSegment = CursorUtil.getColumnIndexOrThrow(cursor, "extra_localReadToSegment");
            final int _cursorIndexOfMembershipLastMentionedSegment = CursorUtil.getColumnIndexOrThrow(cursor, "membership_lastMentionedSegment");
            final int _cursorIndexOfExtraLocalLastMentionedSegment = CursorUtil.getColumnIndexOrThrow(cursor, "extra_localLastMentionedSegment");
            final List<EkoChannelWithMembershipAndExtra> _result = new ArrayList<EkoChannelWithMembershipAndExtra>(cursor.getCount());
            while(cursor.moveToNext()) {
              final ChannelMembershipEntity _tmpChannelMembership;
              if (cursor.isNull(_cursorIndexOfMembershipReadToSegment) && cursor.isNull(_cursorIndexOfMembershipLastMentionedSegment)) {
                _tmpChannelMembership = null;
              } else {
                _tmpChannelMembership = new ChannelMembershipEntity();
                _tmpChannelMembership.setReadToSegment(cursor.getInt(_cursorIndexOfMembershipReadToSegment));
                _tmpChannelMembership.setLastMentionedSegment(cursor.getInt(_cursorIndexOfMembershipLastMentionedSegment));
              }
              final EkoChannelExtra _tmpChannelExtra;
              if (cursor.isNull(_cursorIndexOfExtraLocalReadToSegment) && cursor.isNull(_cursorIndexOfExtraLocalLastMentionedSegment)) {
                _tmpChannelExtra = null;
              } else {
                _tmpChannelExtra = new EkoChannelExtra(null);
                _tmpChannelExtra.setLocalReadToSegment(cursor.getInt(_cursorIndexOfExtraLocalReadToSegment));
                _tmpChannelExtra.setLocalLastMentionedSegment(cursor.getInt(_cursorIndexOfExtraLocalLastMentionedSegment));
              }
              final EkoChannelWithMembershipAndExtra _item = new EkoChannelWithMembershipAndExtra();
              final String _tmpChannelId;
              if (cursor.isNull(_cursorIndexOfChannelId)) {
                _tmpChannelId = null;
              } else {
                _tmpChannelId = cursor.getString(_cursorIndexOfChannelId);
              }
              _item.setChannelId(_tmpChannelId);
              final String _tmpChannelType;
              if (cursor.isNull(_cursorIndexOfChannelType)) {
                _tmpChannelType = null;
              } else {
                _tmpChannelType = cursor.getString(_cursorIndexOfChannelType);
              }
              _item.setChannelType(_tmpChannelType);
              final String _tmpDisplayName;
              if (cursor.isNull(_cursorIndexOfDisplayName)) {
                _tmpDisplayName = null;
              } else {
                _tmpDisplayName = cursor.getString(_cursorIndexOfDisplayName);
              }
              _item.setDisplayName(_tmpDisplayName);
              final String _tmpAvatarFileId;
              if (cursor.isNull(_cursorIndexOfAvatarFileId)) {
                _tmpAvatarFileId = null;
              } else {
                _tmpAvatarFileId = cursor.getString(_cursorIndexOfAvatarFileId);
              }
              _item.setAvatarFileId(_tmpAvatarFileId);
              final String _tmp;
              if (cursor.isNull(_cursorIndexOfMetadata)) {
                _tmp = null;
              } else {
                _tmp = cursor.getString(_cursorIndexOfMetadata);
              }
              _item.setMetadata(__jsonObjectTypeConverter.stringToJsonObject(_tmp));
              final String _tmp_1;
              if (cursor.isNull(_cursorIndexOfTags)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = cursor.getString(_cursorIndexOfTags);
              }
              _item.setTags(__ekoTagsTypeConverter.stringToEkoTags(_tmp_1));
              final int _tmpMemberCount;
              _tmpMemberCount = cursor.getInt(_cursorIndexOfMemberCount);
              _item.setMemberCount(_tmpMemberCount);
              final int _tmpModeratorMemberCount;
              _tmpModeratorMemberCount = cursor.getInt(_cursorIndexOfModeratorMemberCount);
              _item.setModeratorMemberCount(_tmpModeratorMemberCount);
              final int _tmpMessageCount;
              _tmpMessageCount = cursor.getInt(_cursorIndexOfMessageCount);
              _item.setMessageCount(_tmpMessageCount);
              final boolean _tmpIsRateLimited;
              final int _tmp_2;
              _tmp_2 = cursor.getInt(_cursorIndexOfIsRateLimited);
              _tmpIsRateLimited = _tmp_2 != 0;
              _item.setRateLimited(_tmpIsRateLimited);
              final boolean _tmpIsMuted;
              final int _tmp_3;
              _tmp_3 = cursor.getInt(_cursorIndexOfIsMuted);
              _tmpIsMuted = _tmp_3 != 0;
              _item.setMuted(_tmpIsMuted);
              final boolean _tmpIsDeleted;
              final int _tmp_4;
              _tmp_4 = cursor.getInt(_cursorIndexOfIsDeleted);
              _tmpIsDeleted = _tmp_4 != 0;
              _item.setDeleted(_tmpIsDeleted);
              final DateTime _tmpLastActivity;
              final String _tmp_5;
              if (cursor.isNull(_cursorIndexOfLastActivity)) {
                _tmp_5 = null;
              } else {
                _tmp_5 = cursor.getString(_cursorIndexOfLastActivity);
              }
              _tmpLastActivity = __dateTimeTypeConverter.stringToDateTime(_tmp_5);
              _item.setLastActivity(_tmpLastActivity);
              final DateTime _tmpCreatedAt;
              final String _tmp_6;
              if (cursor.isNull(_cursorIndexOfCreatedAt)) {
                _tmp_6 = null;
              } else {
                _tmp_6 = cursor.getString(_cursorIndexOfCreatedAt);
              }
              _tmpCreatedAt = __dateTimeTypeConverter.stringToDateTime(_tmp_6);
              _item.setCreatedAt(_tmpCreatedAt);
              final DateTime _tmpUpdatedAt;
              final String _tmp_7;
              if (cursor.isNull(_cursorIndexOfUpdatedAt)) {
                _tmp_7 = null;
              } else {
                _tmp_7 = cursor.getString(_cursorIndexOfUpdatedAt);
              }
              _tmpUpdatedAt = __dateTimeTypeConverter.stringToDateTime(_tmp_7);
              _item.setUpdatedAt(_tmpUpdatedAt);
              final DateTime _tmpExpiresAt;
              final String _tmp_8;
              if (cursor.isNull(_cursorIndexOfExpiresAt)) {
                _tmp_8 = null;
              } else {
                _tmp_8 = cursor.getString(_cursorIndexOfExpiresAt);
              }
              _tmpExpiresAt = __dateTimeTypeConverter.stringToDateTime(_tmp_8);
              _item.setExpiresAt(_tmpExpiresAt);
              _item.setChannelMembership(_tmpChannelMembership);
              _item.setChannelExtra(_tmpChannelExtra);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  // Emits the one channel with the latest updatedAt among those that pass the type, membership,
  // tag and isDeleted filters. The channel must also be updated after lastModifiedAt and must not
  // already be recorded in amity_paging_id under the given hash and nonce. Only channel columns
  // are read, so the result carries no membership or extra data.
  @Override
  Flowable<EkoChannelEntity> getLatestChannelImpl(final String[] channelTypes,
      final boolean filterByMemberships, final String userId, final String[] memberships,
      final boolean filterByTag, final String[] includingTags, final boolean filterByTagExclusion,
      final String[] excludingTags, final Boolean filterByActiveChannel, final int hash,
      final int nonce, final DateTime lastModifiedAt) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Unlike the joined queries, this selects from channel alone. When the membership filter is
    // off, channels without membership or extra rows can still be returned.
    _stringBuilder.append("SELECT * from channel where channel.channelType in (");
    final int _inputSize = channelTypes.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") and case when ");
    _stringBuilder.append("?");
    // With the flag on, membership in the given states is checked against userId's rows only.
    _stringBuilder.append(" then channel.channelId in (SELECT channelId from channel_membership where membership in (");
    final int _inputSize_1 = memberships.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize_1);
    _stringBuilder.append(") and userId = ");
    _stringBuilder.append("?");
    _stringBuilder.append(") else channel.channelId is not null end and case when ");
    _stringBuilder.append("?");
    _stringBuilder.append(" then channel.channelId in (SELECT channelId from channel_tag where tagName in (");
    final int _inputSize_2 = includingTags.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize_2);
    _stringBuilder.append(")) else channel.channelId is not null end and case when ");
    _stringBuilder.append("?");
    // Tag exclusion has its own flag here, unlike in getDataSourceImpl. With the flag at 0, the
    // excluded tags are ignored.
    _stringBuilder.append(" then channel.channelId not in (SELECT channelId from channel_tag where tagName in (");
    final int _inputSize_3 = excludingTags.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize_3);
    _stringBuilder.append(")) else channel.channelId is not null end and case when ");
    _stringBuilder.append("?");
    _stringBuilder.append(" is not null then channel.isDeleted = ");
    _stringBuilder.append("?");
    // updatedAt is compared as stored text. A null lastModifiedAt binds NULL, and a comparison
    // with NULL is never true, so no row is returned.
    _stringBuilder.append(" else channel.channelId is not null end and channel.updatedAt > ");
    _stringBuilder.append("?");
    // hash and nonce select which set of ids in amity_paging_id counts as already seen. Those
    // channel ids are left out of the result.
    _stringBuilder.append(" and channel.channelId not in (SELECT amity_paging_id.id from amity_paging_id where amity_paging_id.hash = (");
    _stringBuilder.append("?");
    _stringBuilder.append(") and amity_paging_id.nonce = (");
    _stringBuilder.append("?");
    _stringBuilder.append(") ) order by channel.updatedAt  desc limit 1");
    final String _sql = _stringBuilder.toString();
    // There are nine fixed placeholders: filterByMemberships, userId, filterByTag,
    // filterByTagExclusion, filterByActiveChannel twice, lastModifiedAt, hash and nonce. One more
    // is added per array element. With 1 type and all other arrays empty, this is 1+8+1 = 10.
    final int _argCount = 1 + 8 + _inputSize + _inputSize_1 + _inputSize_2 + _inputSize_3;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    // Channel types start at index 1 here, because this SQL has no leading userId.
    int _argIndex = 1;
    for (String _item : channelTypes) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // With 1 type and empty arrays the indexes are: type 1, filterByMemberships 2, userId 3,
    // filterByTag 4, filterByTagExclusion 5, filterByActiveChannel 6 and 7, lastModifiedAt 8, hash
    // 9, nonce 10.
    _argIndex = 1 + _inputSize;
    final int _tmp;
    _tmp = filterByMemberships ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 1 + _inputSize + 1;
    for (String _item_1 : memberships) {
      if (_item_1 == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item_1);
      }
      _argIndex++;
    }
    _argIndex = 1 + _inputSize + 1 + _inputSize_1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 1 + _inputSize + 1 + _inputSize_1 + 1;
    final int _tmp_1;
    _tmp_1 = filterByTag ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp_1);
    _argIndex = 1 + _inputSize + 1 + _inputSize_1 + 1 + 1;
    for (String _item_2 : includingTags) {
      if (_item_2 == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item_2);
      }
      _argIndex++;
    }
    _argIndex = 1 + _inputSize + 1 + _inputSize_1 + 1 + 1 + _inputSize_2;
    final int _tmp_2;
    _tmp_2 = filterByTagExclusion ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp_2);
    _argIndex = 1 + _inputSize + 1 + _inputSize_1 + 1 + 1 + _inputSize_2 + 1;
    for (String _item_3 : excludingTags) {
      if (_item_3 == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item_3);
      }
      _argIndex++;
    }
    _argIndex = 1 + _inputSize + 1 + _inputSize_1 + 1 + 1 + _inputSize_2 + 1 + _inputSize_3;
    final Integer _tmp_3;
    if (filterByActiveChannel == null) {
      _tmp_3 = null;
    } else {
      _tmp_3 = filterByActiveChannel ? 1 : 0;
    }
    if (_tmp_3 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp_3);
    }
    _argIndex = 1 + _inputSize + 1 + _inputSize_1 + 1 + 1 + _inputSize_2 + 1 + _inputSize_3 + 1;
    final Integer _tmp_4;
    if (filterByActiveChannel == null) {
      _tmp_4 = null;
    } else {
      _tmp_4 = filterByActiveChannel ? 1 : 0;
    }
    if (_tmp_4 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp_4);
    }
    _argIndex = 1 + _inputSize + 1 + _inputSize_1 + 1 + 1 + _inputSize_2 + 1 + _inputSize_3 + 1 + 1;
    final String _tmp_5;
    // lastModifiedAt goes through the same DateTime converter as the stored updatedAt, so both
    // sides of the comparison are in one string form.
    _tmp_5 = __dateTimeTypeConverter.dateTimeToString(lastModifiedAt);
    if (_tmp_5 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp_5);
    }
    _argIndex = 1 + _inputSize + 1 + _inputSize_1 + 1 + 1 + _inputSize_2 + 1 + _inputSize_3 + 1 + 1 + 1;
    // hash and nonce are bound as integers and matched exactly against the amity_paging_id
    // columns.
    _statement.bindLong(_argIndex, hash);
    _argIndex = 1 + _inputSize + 1 + _inputSize_1 + 1 + 1 + _inputSize_2 + 1 + _inputSize_3 + 1 + 1 + 1 + 1;
    _statement.bindLong(_argIndex, nonce);
    // The query re-runs when any of its four tables changes, including amity_paging_id. Recording
    // a new paging id can therefore change the emitted channel.
    return RxRoom.createFlowable(__db, false, new String[]{"channel","channel_membership","channel_tag","amity_paging_id"}, new Callable<EkoChannelEntity>() {
      @Override
      public EkoChannelEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channelId");
          final int _cursorIndexOfChannelType = CursorUtil.getColumnIndexOrThrow(_cursor, "channelType");
          final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
          final int _cursorIndexOfAvatarFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarFileId");
          final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
          final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
          final int _cursorIndexOfMemberCount = CursorUtil.getColumnIndexOrThrow(_cursor, "memberCount");
          final int _cursorIndexOfModeratorMemberCount = CursorUtil.getColumnIndexOrThrow(_cursor, "moderatorMemberCount");
          final int _cursorIndexOfMessageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "messageCount");
          final int _cursorIndexOfIsRateLimited = CursorUtil.getColumnIndexOrThrow(_cursor, "isRateLimited");
          final int _cursorIndexOfIsMuted = CursorUtil.getColumnIndexOrThrow(_cursor, "isMuted");
          final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
          final int _cursorIndexOfLastActivity = CursorUtil.getColumnIndexOrThrow(_cursor, "lastActivity");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfExpiresAt = CursorUtil.getColumnIndexOrThrow(_cursor, "expiresAt");
          final EkoChannelEntity _result;
          // LIMIT 1 allows at most one row. An empty cursor gives a null result.
          if(_cursor.moveToFirst()) {
            _result = new EkoChannelEntity();
            final String _tmpChannelId;
            if (_cursor.isNull(_cursorIndexOfChannelId)) {
              _tmpChannelId = null;
            } else {
              _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
            }
            _result.setChannelId(_tmpChannelId);
            final String _tmpChannelType;
            if (_cursor.isNull(_cursorIndexOfChannelType)) {
              _tmpChannelType = null;
            } else {
              _tmpChannelType = _cursor.getString(_cursorIndexOfChannelType);
            }
            _result.setChannelType(_tmpChannelType);
            final String _tmpDisplayName;
            if (_cursor.isNull(_cursorIndexOfDisplayName)) {
              _tmpDisplayName = null;
            } else {
              _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
            }
            _result.setDisplayName(_tmpDisplayName);
            final String _tmpAvatarFileId;
            if (_cursor.isNull(_cursorIndexOfAvatarFileId)) {
              _tmpAvatarFileId = null;
            } else {
              _tmpAvatarFileId = _cursor.getString(_cursorIndexOfAvatarFileId);
            }
            _result.setAvatarFileId(_tmpAvatarFileId);
            final String _tmp_6;
            if (_cursor.isNull(_cursorIndexOfMetadata)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getString(_cursorIndexOfMetadata);
            }
            // Uses the same conversions as the joined readers, but builds no membership or extra
            // object.
            _result.setMetadata(__jsonObjectTypeConverter.stringToJsonObject(_tmp_6));
            final String _tmp_7;
            if (_cursor.isNull(_cursorIndexOfTags)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getString(_cursorIndexOfTags);
            }
            _result.setTags(__ekoTagsTypeConverter.stringToEkoTags(_tmp_7));
            final int _tmpMemberCount;
            _tmpMemberCount = _cursor.getInt(_cursorIndexOfMemberCount);
            _result.setMemberCount(_tmpMemberCount);
            final int _tmpModeratorMemberCount;
            _tmpModeratorMemberCount = _cursor.getInt(_cursorIndexOfModeratorMemberCount);
            _result.setModeratorMemberCount(_tmpModeratorMemberCount);
            final int _tmpMessageCount;
            _tmpMessageCount = _cursor.getInt(_cursorIndexOfMessageCount);
            _result.setMessageCount(_tmpMessageCount);
            final boolean _tmpIsRateLimited;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfIsRateLimited);
            _tmpIsRateLimited = _tmp_8 != 0;
            _result.setRateLimited(_tmpIsRateLimited);
            final boolean _tmpIsMuted;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfIsMuted);
            _tmpIsMuted = _tmp_9 != 0;
            _result.setMuted(_tmpIsMuted);
            final boolean _tmpIsDeleted;
            final int _tmp_10;
            _tmp_10 = _cursor.getInt(_cursorIndexOfIsDeleted);
            _tmpIsDeleted = _tmp_10 != 0;
            _result.setDeleted(_tmpIsDeleted);
            final DateTime _tmpLastActivity;
            final String _tmp_11;
            if (_cursor.isNull(_cursorIndexOfLastActivity)) {
              _tmp_11 = null;
            } else {
              _tmp_11 = _cursor.getString(_cursorIndexOfLastActivity);
            }
            _tmpLastActivity = __dateTimeTypeConverter.stringToDateTime(_tmp_11);
            _result.setLastActivity(_tmpLastActivity);
            final DateTime _tmpCreatedAt;
            final String _tmp_12;
            if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
              _tmp_12 = null;
            } else {
              _tmp_12 = _cursor.getString(_cursorIndexOfCreatedAt);
            }
            _tmpCreatedAt = __dateTimeTypeConverter.stringToDateTime(_tmp_12);
            _result.setCreatedAt(_tmpCreatedAt);
            final DateTime _tmpUpdatedAt;
            final String _tmp_13;
            if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
              _tmp_13 = null;
            } else {
              _tmp_13 = _cursor.getString(_cursorIndexOfUpdatedAt);
            }
            _tmpUpdatedAt = __dateTimeTypeConverter.stringToDateTime(_tmp_13);
            _result.setUpdatedAt(_tmpUpdatedAt);
            final DateTime _tmpExpiresAt;
            final String _tmp_14;
            if (_cursor.isNull(_cursorIndexOfExpiresAt)) {
              _tmp_14 = null;
            } else {
              _tmp_14 = _cursor.getString(_cursorIndexOfExpiresAt);
            }
            _tmpExpiresAt = __dateTimeTypeConverter.stringToDateTime(_tmp_14);
            _result.setExpiresAt(_tmpExpiresAt);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled query is shared across re-runs and is released only when the callable is
      // finalized.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Emits the joined channel for one id and emits again on changes to channel, channel_membership
  // or channel_extra. A channel that lacks either joined row is not found.
  @Override
  Flowable<EkoChannelWithMembershipAndExtra> getChannelImpl(final String channelId) {
    final String _sql = "SELECT channel.*, channel_membership.readToSegment as membership_readToSegment, channel_extra.localReadToSegment as extra_localReadToSegment, channel_membership.lastMentionedSegment as membership_lastMentionedSegment, channel_extra.localLastMentionedSegment as extra_localLastMentionedSegment from channel, channel_membership, channel_extra where channel.channelId = channel_membership.channelId and channel.channelId = channel_extra.channelId and channel.channelId = ? LIMIT 1";
    // The single placeholder is the channelId. A null id binds NULL and matches no row.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (channelId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, channelId);
    }
    return RxRoom.createFlowable(__db, false, new String[]{"channel","channel_membership","channel_extra"}, new Callable<EkoChannelWithMembershipAndExtra>() {
      @Override
      public EkoChannelWithMembershipAndExtra call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channelId");
          final int _cursorIndexOfChannelType = CursorUtil.getColumnIndexOrThrow(_cursor, "channelType");
          final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
          final int _cursorIndexOfAvatarFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarFileId");
          final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
          final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
          final int _cursorIndexOfMemberCount = CursorUtil.getColumnIndexOrThrow(_cursor, "memberCount");
          final int _cursorIndexOfModeratorMemberCount = CursorUtil.getColumnIndexOrThrow(_cursor, "moderatorMemberCount");
          final int _cursorIndexOfMessageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "messageCount");
          final int _cursorIndexOfIsRateLimited = CursorUtil.getColumnIndexOrThrow(_cursor, "isRateLimited");
          final int _cursorIndexOfIsMuted = CursorUtil.getColumnIndexOrThrow(_cursor, "isMuted");
          final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
          final int _cursorIndexOfLastActivity = CursorUtil.getColumnIndexOrThrow(_cursor, "lastActivity");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfExpiresAt = CursorUtil.getColumnIndexOrThrow(_cursor, "expiresAt");
          final int _cursorIndexOfMembershipReadToSegment = CursorUtil.getColumnIndexOrThrow(_cursor, "membership_readToSegment");
          final int _cursorIndexOfExtraLocalReadToSegment = CursorUtil.getColumnIndexOrThrow(_cursor, "extra_localReadToSegment");
          final int _cursorIndexOfMembershipLastMentionedSegment = CursorUtil.getColumnIndexOrThrow(_cursor, "membership_lastMentionedSegment");
          final int _cursorIndexOfExtraLocalLastMentionedSegment = CursorUtil.getColumnIndexOrThrow(_cursor, "extra_localLastMentionedSegment");
          final EkoChannelWithMembershipAndExtra _result;
          // When the cursor has no row, the result is null rather than an empty object.
          if(_cursor.moveToFirst()) {
            final ChannelMembershipEntity _tmpChannelMembership;
            if (_cursor.isNull(_cursorIndexOfMembershipReadToSegment) && _cursor.isNull(_cursorIndexOfMembershipLastMentionedSegment)) {
              _tmpChannelMembership = null;
            } else {
              _tmpChannelMembership = new ChannelMembershipEntity();
              _tmpChannelMembership.setReadToSegment(_cursor.getInt(_cursorIndexOfMembershipReadToSegment));
              _tmpChannelMembership.setLastMentionedSegment(_cursor.getInt(_cursorIndexOfMembershipLastMentionedSegment));
            }
            final EkoChannelExtra _tmpChannelExtra;
            if (_cursor.isNull(_cursorIndexOfExtraLocalReadToSegment) && _cursor.isNull(_cursorIndexOfExtraLocalLastMentionedSegment)) {
              _tmpChannelExtra = null;
            } else {
              _tmpChannelExtra = new EkoChannelExtra(null);
              _tmpChannelExtra.setLocalReadToSegment(_cursor.getInt(_cursorIndexOfExtraLocalReadToSegment));
              _tmpChannelExtra.setLocalLastMentionedSegment(_cursor.getInt(_cursorIndexOfExtraLocalLastMentionedSegment));
            }
            _result = new EkoChannelWithMembershipAndExtra();
            final String _tmpChannelId;
            if (_cursor.isNull(_cursorIndexOfChannelId)) {
              _tmpChannelId = null;
            } else {
              _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
            }
            _result.setChannelId(_tmpChannelId);
            final String _tmpChannelType;
            if (_cursor.isNull(_cursorIndexOfChannelType)) {
              _tmpChannelType = null;
            } else {
              _tmpChannelType = _cursor.getString(_cursorIndexOfChannelType);
            }
            _result.setChannelType(_tmpChannelType);
            final String _tmpDisplayName;
            if (_cursor.isNull(_cursorIndexOfDisplayName)) {
              _tmpDisplayName = null;
            } else {
              _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
            }
            _result.setDisplayName(_tmpDisplayName);
            final String _tmpAvatarFileId;
            if (_cursor.isNull(_cursorIndexOfAvatarFileId)) {
              _tmpAvatarFileId = null;
            } else {
              _tmpAvatarFileId = _cursor.getString(_cursorIndexOfAvatarFileId);
            }
            _result.setAvatarFileId(_tmpAvatarFileId);
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfMetadata)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfMetadata);
            }
            _result.setMetadata(__jsonObjectTypeConverter.stringToJsonObject(_tmp));
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfTags)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfTags);
            }
            _result.setTags(__ekoTagsTypeConverter.stringToEkoTags(_tmp_1));
            final int _tmpMemberCount;
            _tmpMemberCount = _cursor.getInt(_cursorIndexOfMemberCount);
            _result.setMemberCount(_tmpMemberCount);
            final int _tmpModeratorMemberCount;
            _tmpModeratorMemberCount = _cursor.getInt(_cursorIndexOfModeratorMemberCount);
            _result.setModeratorMemberCount(_tmpModeratorMemberCount);
            final int _tmpMessageCount;
            _tmpMessageCount = _cursor.getInt(_cursorIndexOfMessageCount);
            _result.setMessageCount(_tmpMessageCount);
            final boolean _tmpIsRateLimited;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsRateLimited);
            _tmpIsRateLimited = _tmp_2 != 0;
            _result.setRateLimited(_tmpIsRateLimited);
            final boolean _tmpIsMuted;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsMuted);
            _tmpIsMuted = _tmp_3 != 0;
            _result.setMuted(_tmpIsMuted);
            final boolean _tmpIsDeleted;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsDeleted);
            _tmpIsDeleted = _tmp_4 != 0;
            _result.setDeleted(_tmpIsDeleted);
            final DateTime _tmpLastActivity;
            final String _tmp_5;
            if (_cursor.isNull(_cursorIndexOfLastActivity)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getString(_cursorIndexOfLastActivity);
            }
            _tmpLastActivity = __dateTimeTypeConverter.stringToDateTime(_tmp_5);
            _result.setLastActivity(_tmpLastActivity);
            final DateTime _tmpCreatedAt;
            final String _tmp_6;
            if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getString(_cursorIndexOfCreatedAt);
            }
            _tmpCreatedAt = __dateTimeTypeConverter.stringToDateTime(_tmp_6);
            _result.setCreatedAt(_tmpCreatedAt);
            final DateTime _tmpUpdatedAt;
            final String _tmp_7;
            if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getString(_cursorIndexOfUpdatedAt);
            }
            _tmpUpdatedAt = __dateTimeTypeConverter.stringToDateTime(_tmp_7);
            _result.setUpdatedAt(_tmpUpdatedAt);
            final DateTime _tmpExpiresAt;
            final String _tmp_8;
            if (_cursor.isNull(_cursorIndexOfExpiresAt)) {
              _tmp_8 = null;
            } else {
              _tmp_8 = _cursor.getString(_cursorIndexOfExpiresAt);
            }
            _tmpExpiresAt = __dateTimeTypeConverter.stringToDateTime(_tmp_8);
            _result.setExpiresAt(_tmpExpiresAt);
            _result.setChannelMembership(_tmpChannelMembership);
            _result.setChannelExtra(_tmpChannelExtra);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled query outlives each run and is released only when this callable is finalized.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Blocking single lookup on the calling thread, using the same joined query as getChannelImpl.
  // It returns null when the id is missing or the channel lacks a membership or extra row.
  @Override
  EkoChannelWithMembershipAndExtra getByIdNowImpl(final String channelId) {
    final String _sql = "SELECT channel.*, channel_membership.readToSegment as membership_readToSegment, channel_extra.localReadToSegment as extra_localReadToSegment, channel_membership.lastMentionedSegment as membership_lastMentionedSegment, channel_extra.localLastMentionedSegment as extra_localLastMentionedSegment from channel, channel_membership, channel_extra where channel.channelId = channel_membership.channelId and channel.channelId = channel_extra.channelId and channel.channelId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (channelId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, channelId);
    }
    // The guard is checked after binding but before any cursor is opened.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channelId");
      final int _cursorIndexOfChannelType = CursorUtil.getColumnIndexOrThrow(_cursor, "channelType");
      final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
      final int _cursorIndexOfAvatarFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarFileId");
      final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
      final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
      final int _cursorIndexOfMemberCount = CursorUtil.getColumnIndexOrThrow(_cursor, "memberCount");
      final int _cursorIndexOfModeratorMemberCount = CursorUtil.getColumnIndexOrThrow(_cursor, "moderatorMemberCount");
      final int _cursorIndexOfMessageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "messageCount");
      final int _cursorIndexOfIsRateLimited = CursorUtil.getColumnIndexOrThrow(_cursor, "isRateLimited");
      final int _cursorIndexOfIsMuted = CursorUtil.getColumnIndexOrThrow(_cursor, "isMuted");
      final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
      final int _cursorIndexOfLastActivity = CursorUtil.getColumnIndexOrThrow(_cursor, "lastActivity");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
      final int _cursorIndexOfExpiresAt = CursorUtil.getColumnIndexOrThrow(_cursor, "expiresAt");
      final int _cursorIndexOfMembershipReadToSegment = CursorUtil.getColumnIndexOrThrow(_cursor, "membership_readToSegment");
      final int _cursorIndexOfExtraLocalReadToSegment = CursorUtil.getColumnIndexOrThrow(_cursor, "extra_localReadToSegment");
      final int _cursorIndexOfMembershipLastMentionedSegment = CursorUtil.getColumnIndexOrThrow(_cursor, "membership_lastMentionedSegment");
      final int _cursorIndexOfExtraLocalLastMentionedSegment = CursorUtil.getColumnIndexOrThrow(_cursor, "extra_localLastMentionedSegment");
      final EkoChannelWithMembershipAndExtra _result;
      if(_cursor.moveToFirst()) {
        final ChannelMembershipEntity _tmpChannelMembership;
        if (_cursor.isNull(_cursorIndexOfMembershipReadToSegment) && _cursor.isNull(_cursorIndexOfMembershipLastMentionedSegment)) {
          _tmpChannelMembership = null;
        } else {
          _tmpChannelMembership = new ChannelMembershipEntity();
          _tmpChannelMembership.setReadToSegment(_cursor.getInt(_cursorIndexOfMembershipReadToSegment));
          _tmpChannelMembership.setLastMentionedSegment(_cursor.getInt(_cursorIndexOfMembershipLastMentionedSegment));
        }
        final EkoChannelExtra _tmpChannelExtra;
        if (_cursor.isNull(_cursorIndexOfExtraLocalReadToSegment) && _cursor.isNull(_cursorIndexOfExtraLocalLastMentionedSegment)) {
          _tmpChannelExtra = null;
        } else {
          _tmpChannelExtra = new EkoChannelExtra(null);
          _tmpChannelExtra.setLocalReadToSegment(_cursor.getInt(_cursorIndexOfExtraLocalReadToSegment));
          _tmpChannelExtra.setLocalLastMentionedSegment(_cursor.getInt(_cursorIndexOfExtraLocalLastMentionedSegment));
        }
        _result = new EkoChannelWithMembershipAndExtra();
        final String _tmpChannelId;
        if (_cursor.isNull(_cursorIndexOfChannelId)) {
          _tmpChannelId = null;
        } else {
          _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
        }
        _result.setChannelId(_tmpChannelId);
        final String _tmpChannelType;
        if (_cursor.isNull(_cursorIndexOfChannelType)) {
          _tmpChannelType = null;
        } else {
          _tmpChannelType = _cursor.getString(_cursorIndexOfChannelType);
        }
        _result.setChannelType(_tmpChannelType);
        final String _tmpDisplayName;
        if (_cursor.isNull(_cursorIndexOfDisplayName)) {
          _tmpDisplayName = null;
        } else {
          _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
        }
        _result.setDisplayName(_tmpDisplayName);
        final String _tmpAvatarFileId;
        if (_cursor.isNull(_cursorIndexOfAvatarFileId)) {
          _tmpAvatarFileId = null;
        } else {
          _tmpAvatarFileId = _cursor.getString(_cursorIndexOfAvatarFileId);
        }
        _result.setAvatarFileId(_tmpAvatarFileId);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfMetadata)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfMetadata);
        }
        _result.setMetadata(__jsonObjectTypeConverter.stringToJsonObject(_tmp));
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfTags)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfTags);
        }
        _result.setTags(__ekoTagsTypeConverter.stringToEkoTags(_tmp_1));
        final int _tmpMemberCount;
        _tmpMemberCount = _cursor.getInt(_cursorIndexOfMemberCount);
        _result.setMemberCount(_tmpMemberCount);
        final int _tmpModeratorMemberCount;
        _tmpModeratorMemberCount = _cursor.getInt(_cursorIndexOfModeratorMemberCount);
        _result.setModeratorMemberCount(_tmpModeratorMemberCount);
        final int _tmpMessageCount;
        _tmpMessageCount = _cursor.getInt(_cursorIndexOfMessageCount);
        _result.setMessageCount(_tmpMessageCount);
        final boolean _tmpIsRateLimited;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsRateLimited);
        _tmpIsRateLimited = _tmp_2 != 0;
        _result.setRateLimited(_tmpIsRateLimited);
        final boolean _tmpIsMuted;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsMuted);
        _tmpIsMuted = _tmp_3 != 0;
        _result.setMuted(_tmpIsMuted);
        final boolean _tmpIsDeleted;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsDeleted);
        _tmpIsDeleted = _tmp_4 != 0;
        _result.setDeleted(_tmpIsDeleted);
        final DateTime _tmpLastActivity;
        final String _tmp_5;
        if (_cursor.isNull(_cursorIndexOfLastActivity)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getString(_cursorIndexOfLastActivity);
        }
        _tmpLastActivity = __dateTimeTypeConverter.stringToDateTime(_tmp_5);
        _result.setLastActivity(_tmpLastActivity);
        final DateTime _tmpCreatedAt;
        final String _tmp_6;
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getString(_cursorIndexOfCreatedAt);
        }
        _tmpCreatedAt = __dateTimeTypeConverter.stringToDateTime(_tmp_6);
        _result.setCreatedAt(_tmpCreatedAt);
        final DateTime _tmpUpdatedAt;
        final String _tmp_7;
        if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getString(_cursorIndexOfUpdatedAt);
        }
        _tmpUpdatedAt = __dateTimeTypeConverter.stringToDateTime(_tmp_7);
        _result.setUpdatedAt(_tmpUpdatedAt);
        final DateTime _tmpExpiresAt;
        final String _tmp_8;
        if (_cursor.isNull(_cursorIndexOfExpiresAt)) {
          _tmp_8 = null;
        } else {
          _tmp_8 = _cursor.getString(_cursorIndexOfExpiresAt);
        }
        _tmpExpiresAt = __dateTimeTypeConverter.stringToDateTime(_tmp_8);
        _result.setExpiresAt(_tmpExpiresAt);
        _result.setChannelMembership(_tmpChannelMembership);
        _result.setChannelExtra(_tmpChannelExtra);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // The query is used once, so it goes back to Room's pool as soon as the cursor closes. Doing
      // this in finally releases it even when mapping fails.
      _statement.release();
    }
  }

  // Blocking lookup of several ids in one query. Result order follows SQLite's scan, not the order
  // of channelIds. Duplicate ids do not duplicate rows, missing ids produce no row, and an empty
  // list gives "IN ()" and an empty result. The list must be non-null.
  @Override
  List<EkoChannelWithMembershipAndExtra> getByIdsNowImpl(final List<String> channelIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT channel.*, channel_membership.readToSegment as membership_readToSegment, channel_extra.localReadToSegment as extra_localReadToSegment, channel_membership.lastMentionedSegment as membership_lastMentionedSegment, channel_extra.localLastMentionedSegment as extra_localLastMentionedSegment from channel, channel_membership, channel_extra where channel.channelId = channel_membership.channelId and channel.channelId = channel_extra.channelId and channel.channelId  IN (");
    final int _inputSize = channelIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // There are no fixed placeholders, so three ids give exactly three.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : channelIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channelId");
      final int _cursorIndexOfChannelType = CursorUtil.getColumnIndexOrThrow(_cursor, "channelType");
      final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
      final int _cursorIndexOfAvatarFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarFileId");
      final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
      final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
      final int _cursorIndexOfMemberCount = CursorUtil.getColumnIndexOrThrow(_cursor, "memberCount");
      final int _cursorIndexOfModeratorMemberCount = CursorUtil.getColumnIndexOrThrow(_cursor, "moderatorMemberCount");
      final int _cursorIndexOfMessageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "messageCount");
      final int _cursorIndexOfIsRateLimited = CursorUtil.getColumnIndexOrThrow(_cursor, "isRateLimited");
      final int _cursorIndexOfIsMuted = CursorUtil.getColumnIndexOrThrow(_cursor, "isMuted");
      final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
      final int _cursorIndexOfLastActivity = CursorUtil.getColumnIndexOrThrow(_cursor, "lastActivity");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
      final int _cursorIndexOfExpiresAt = CursorUtil.getColumnIndexOrThrow(_cursor, "expiresAt");
      final int _cursorIndexOfMembershipReadToSegment = CursorUtil.getColumnIndexOrThrow(_cursor, "membership_readToSegment");
      final int _cursorIndexOfExtraLocalReadToSegment = CursorUtil.getColumnIndexOrThrow(_cursor, "extra_localReadToSegment");
      final int _cursorIndexOfMembershipLastMentionedSegment = CursorUtil.getColumnIndexOrThrow(_cursor, "membership_lastMentionedSegment");
      final int _cursorIndexOfExtraLocalLastMentionedSegment = CursorUtil.getColumnIndexOrThrow(_cursor, "extra_localLastMentionedSegment");
      // Rows are mapped with the same rules as the other joined readers and added in cursor order.
      final List<EkoChannelWithMembershipAndExtra> _result = new ArrayList<EkoChannelWithMembershipAndExtra>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChannelMembershipEntity _tmpChannelMembership;
        if (_cursor.isNull(_cursorIndexOfMembershipReadToSegment) && _cursor.isNull(_cursorIndexOfMembershipLastMentionedSegment)) {
          _tmpChannelMembership = null;
        } else {
          _tmpChannelMembership = new ChannelMembershipEntity();
          _tmpChannelMembership.setReadToSegment(_cursor.getInt(_cursorIndexOfMembershipReadToSegment));
          _tmpChannelMembership.setLastMentionedSegment(_cursor.getInt(_cursorIndexOfMembershipLastMentionedSegment));
        }
        final EkoChannelExtra _tmpChannelExtra;
        if (_cursor.isNull(_cursorIndexOfExtraLocalReadToSegment) && _cursor.isNull(_cursorIndexOfExtraLocalLastMentionedSegment)) {
          _tmpChannelExtra = null;
        } else {
          _tmpChannelExtra = new EkoChannelExtra(null);
          _tmpChannelExtra.setLocalReadToSegment(_cursor.getInt(_cursorIndexOfExtraLocalReadToSegment));
          _tmpChannelExtra.setLocalLastMentionedSegment(_cursor.getInt(_cursorIndexOfExtraLocalLastMentionedSegment));
        }
        final EkoChannelWithMembershipAndExtra _item_1 = new EkoChannelWithMembershipAndExtra();
        final String _tmpChannelId;
        if (_cursor.isNull(_cursorIndexOfChannelId)) {
          _tmpChannelId = null;
        } else {
          _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
        }
        _item_1.setChannelId(_tmpChannelId);
        final String _tmpChannelType;
        if (_cursor.isNull(_cursorIndexOfChannelType)) {
          _tmpChannelType = null;
        } else {
          _tmpChannelType = _cursor.getString(_cursorIndexOfChannelType);
        }
        _item_1.setChannelType(_tmpChannelType);
        final String _tmpDisplayName;
        if (_cursor.isNull(_cursorIndexOfDisplayName)) {
          _tmpDisplayName = null;
        } else {
          _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
        }
        _item_1.setDisplayName(_tmpDisplayName);
        final String _tmpAvatarFileId;
        if (_cursor.isNull(_cursorIndexOfAvatarFileId)) {
          _tmpAvatarFileId = null;
        } else {
          _tmpAvatarFileId = _cursor.getString(_cursorIndexOfAvatarFileId);
        }
        _item_1.setAvatarFileId(_tmpAvatarFileId);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfMetadata)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfMetadata);
        }
        _item_1.setMetadata(__jsonObjectTypeConverter.stringToJsonObject(_tmp));
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfTags)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfTags);
        }
        _item_1.setTags(__ekoTagsTypeConverter.stringToEkoTags(_tmp_1));
        final int _tmpMemberCount;
        _tmpMemberCount = _cursor.getInt(_cursorIndexOfMemberCount);
        _item_1.setMemberCount(_tmpMemberCount);
        final int _tmpModeratorMemberCount;
        _tmpModeratorMemberCount = _cursor.getInt(_cursorIndexOfModeratorMemberCount);
        _item_1.setModeratorMemberCount(_tmpModeratorMemberCount);
        final int _tmpMessageCount;
        _tmpMessageCount = _cursor.getInt(_cursorIndexOfMessageCount);
        _item_1.setMessageCount(_tmpMessageCount);
        final boolean _tmpIsRateLimited;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsRateLimited);
        _tmpIsRateLimited = _tmp_2 != 0;
        _item_1.setRateLimited(_tmpIsRateLimited);
        final boolean _tmpIsMuted;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsMuted);
        _tmpIsMuted = _tmp_3 != 0;
        _item_1.setMuted(_tmpIsMuted);
        final boolean _tmpIsDeleted;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsDeleted);
        _tmpIsDeleted = _tmp_4 != 0;
        _item_1.setDeleted(_tmpIsDeleted);
        final DateTime _tmpLastActivity;
        final String _tmp_5;
        if (_cursor.isNull(_cursorIndexOfLastActivity)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getString(_cursorIndexOfLastActivity);
        }
        _tmpLastActivity = __dateTimeTypeConverter.stringToDateTime(_tmp_5);
        _item_1.setLastActivity(_tmpLastActivity);
        final DateTime _tmpCreatedAt;
        final String _tmp_6;
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getString(_cursorIndexOfCreatedAt);
        }
        _tmpCreatedAt = __dateTimeTypeConverter.stringToDateTime(_tmp_6);
        _item_1.setCreatedAt(_tmpCreatedAt);
        final DateTime _tmpUpdatedAt;
        final String _tmp_7;
        if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getString(_cursorIndexOfUpdatedAt);
        }
        _tmpUpdatedAt = __dateTimeTypeConverter.stringToDateTime(_tmp_7);
        _item_1.setUpdatedAt(_tmpUpdatedAt);
        final DateTime _tmpExpiresAt;
        final String _tmp_8;
        if (_cursor.isNull(_cursorIndexOfExpiresAt)) {
          _tmp_8 = null;
        } else {
          _tmp_8 = _cursor.getString(_cursorIndexOfExpiresAt);
        }
        _tmpExpiresAt = __dateTimeTypeConverter.stringToDateTime(_tmp_8);
        _item_1.setExpiresAt(_tmpExpiresAt);
        _item_1.setChannelMembership(_tmpChannelMembership);
        _item_1.setChannelExtra(_tmpChannelExtra);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Emits the ids of channels in which the user's membership is the literal 'member', and emits
  // again when channel or channel_membership changes. channel_extra plays no part, so these ids
  // can include channels that getAllJoinedChannelsImpl leaves out.
  @Override
  public Flowable<List<String>> getActiveIds(final String userId) {
    final String _sql = "SELECT channelId from channel where channelId in (SELECT channelId from channel_membership where membership = 'member' and userId = ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    return RxRoom.createFlowable(__db, false, new String[]{"channel","channel_membership"}, new Callable<List<String>>() {
      @Override
      public List<String> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final String _item;
            // The query selects one column, so index 0 is read directly without a lookup by name.
            if (_cursor.isNull(0)) {
              _item = null;
            } else {
              _item = _cursor.getString(0);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Blocking counterpart of getActiveIds for membership 'none' or 'banned'. Only ids present in
  // the channel table are returned.
  @Override
  List<String> getInactiveIds(final String userId) {
    final String _sql = "SELECT channelId from channel where channelId in (SELECT channelId from channel_membership where (membership = 'none' or membership = 'banned') and userId = ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The list is presized from the cursor count. No match gives an empty list rather than null.
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getString(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Reports that no converter has to be supplied from outside. The three converters used here are
  // created as fields of this class.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
