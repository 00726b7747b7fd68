/*
 * Turns rows of a caller-built SQL query on the message table into a paged list of
 * EkoMessageEntity objects. queryPagingData wraps the query in a LimitOffsetDataSource, which
 * loads pages with LIMIT/OFFSET and gives each page's cursor to convertRows. convertRows maps
 * every row through __entityFromCursor, which uses the five converter fields to rebuild
 * date-times, tags, reaction counts, JSON payloads and mentionees from stored text.
 * getMessagePagingSource and the two SQL-building methods forward to MessagePagingDao.DefaultImpls
 * with this instance as the receiver.
 */
package com.elvivik.socialcloud.sdk.chat.data.message.paging;

import android.database.Cursor;

import androidx.paging.DataSource;
import androidx.paging.PagingSource;
import androidx.room.RoomDatabase;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteQuery;

import co.amity.rxremotemediator.AmityPagingDao;

import com.elvivik.socialcloud.sdk.core.AmityTags;
import com.elvivik.socialcloud.sdk.socket.util.DateTimeTypeConverter;
import com.syvavia.ekosdk.internal.EkoMessageEntity;
import com.syvavia.ekosdk.internal.data.converter.EkoReactionMapConverter;
import com.syvavia.ekosdk.internal.data.converter.EkoTagsTypeConverter;
import com.syvavia.ekosdk.internal.data.converter.JsonObjectTypeConverter;
import com.syvavia.ekosdk.internal.data.converter.MentioneesConverter;
import com.syvavia.ekosdk.internal.keycreator.DynamicQueryStreamKeyCreator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MessagePagingDao_Impl implements MessagePagingDao {
  // Database handle given to every data source this DAO creates, used both to run page queries and
  // to watch the listed tables for changes.
  private final RoomDatabase __db;

  // Each converter is created once per DAO and reused for every row, rather than once per column
  // read.
  private final DateTimeTypeConverter __dateTimeTypeConverter = new DateTimeTypeConverter();

  private final EkoTagsTypeConverter __ekoTagsTypeConverter = new EkoTagsTypeConverter();

  private final EkoReactionMapConverter __ekoReactionMapConverter = new EkoReactionMapConverter();

  private final JsonObjectTypeConverter __jsonObjectTypeConverter = new JsonObjectTypeConverter();

  private final MentioneesConverter __mentioneesConverter = new MentioneesConverter();

  public MessagePagingDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  // Each call makes a new DataSource factory and invokes its PagingSource factory once, so every
  // call returns its own PagingSource over the given query.
  @Override
  public PagingSource<Integer, EkoMessageEntity> queryPagingData(final SimpleSQLiteQuery sqlQuery) {
    final SupportSQLiteQuery _internalQuery = sqlQuery;
    return new DataSource.Factory<Integer, EkoMessageEntity>() {
      @Override
      public LimitOffsetDataSource<EkoMessageEntity> create() {
        // The two false flags leave the queries outside a transaction and delay registering the
        // table observer. Writes to "message" or "amity_paging_id" invalidate the source, and the
        // paging consumer then needs a new one.
        return new LimitOffsetDataSource<EkoMessageEntity>(__db, _internalQuery, false, false, "message", "amity_paging_id") {
          @Override
          protected List<EkoMessageEntity> convertRows(Cursor cursor) {
            // Presizing to the page's row count avoids regrowing the list. The loop begins before
            // the first row, so a page with no rows returns an empty list.
            final List<EkoMessageEntity> _result = new ArrayList<EkoMessageEntity>(cursor.getCount());
            while(cursor.moveToNext()) {
              final EkoMessageEntity _item;
              _item = __entityFromCursor(cursor);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    }.asPagingSourceFactory().invoke();
  }

  // All filtering arguments, including the thread parent, tag sets, deletion state, ordering flag
  // and message type, go unchanged to the interface's default logic, with this DAO as receiver.
  @Override
  public PagingSource<Integer, EkoMessageEntity> getMessagePagingSource(final String channelId,
      final boolean isFilterByParentId, final String parentId, final AmityTags includingTags,
      final AmityTags excludingTags, final Boolean isDeleted, final boolean stackFromEnd,
      final String type) {
    return MessagePagingDao.DefaultImpls.getMessagePagingSource(MessagePagingDao_Impl.this,
        channelId, isFilterByParentId, parentId, includingTags, excludingTags, isDeleted, stackFromEnd, type);
  }

  // Forwards query-stream SQL building to the interface default; this class adds no SQL of its
  // own.
  @Override
  public SimpleSQLiteQuery generateQueryStreamSQL(final String tableName,
      final String primaryKeyColumnName, final Map<String, ?> additionalPrimaryKeys,
      final DynamicQueryStreamKeyCreator dynamicQueryStreamKeyCreator, final int nonce,
      final AmityPagingDao.Order order, final String sortColumn) {
    return MessagePagingDao.DefaultImpls.generateQueryStreamSQL(MessagePagingDao_Impl.this, tableName, primaryKeyColumnName, additionalPrimaryKeys, dynamicQueryStreamKeyCreator, nonce, order, sortColumn);
  }

  // Forwards general SQL building, including the sort column and extra filter text, to the
  // interface default.
  @Override
  public SimpleSQLiteQuery generateSqlQuery(final String tableName,
      final String primaryKeyColumnName, final Map<String, ?> additionalPrimaryKeys,
      final Map<String, ?> queryParameters, final int nonce, final AmityPagingDao.Order order,
      final String sortColumn, final String additionalFilter) {
    return MessagePagingDao.DefaultImpls.generateSqlQuery(MessagePagingDao_Impl.this, tableName, primaryKeyColumnName, additionalPrimaryKeys, queryParameters, nonce, order, sortColumn, additionalFilter);
  }

  // Returns an empty list because every converter this class uses is created in its own fields.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Columns are found by name for each row, so the method copes with any projection: a column the
  // query omits gives index -1, and that field keeps EkoMessageEntity's default. For example,
  // selecting only messageId, type and data fills only those three fields.
  private EkoMessageEntity __entityFromCursor(Cursor _cursor) {
    final int _cursorIndexOfMessageId = _cursor.getColumnIndex("messageId");
    final int _cursorIndexOfChannelId = _cursor.getColumnIndex("channelId");
    final int _cursorIndexOfUserId = _cursor.getColumnIndex("userId");
    final int _cursorIndexOfParentId = _cursor.getColumnIndex("parentId");
    final int _cursorIndexOfChannelSegment = _cursor.getColumnIndex("channelSegment");
    final int _cursorIndexOfChildrenNumber = _cursor.getColumnIndex("childrenNumber");
    final int _cursorIndexOfEditedAt = _cursor.getColumnIndex("editedAt");
    final int _cursorIndexOfIsDeleted = _cursor.getColumnIndex("isDeleted");
    final int _cursorIndexOfReadByCount = _cursor.getColumnIndex("readByCount");
    final int _cursorIndexOfFlagCount = _cursor.getColumnIndex("flagCount");
    final int _cursorIndexOfTags = _cursor.getColumnIndex("tags");
    final int _cursorIndexOfReactions = _cursor.getColumnIndex("reactions");
    final int _cursorIndexOfReactionCount = _cursor.getColumnIndex("reactionCount");
    final int _cursorIndexOfType = _cursor.getColumnIndex("type");
    final int _cursorIndexOfData = _cursor.getColumnIndex("data");
    final int _cursorIndexOfFileId = _cursor.getColumnIndex("fileId");
    final int _cursorIndexOfMetadata = _cursor.getColumnIndex("metadata");
    final int _cursorIndexOfMentionees = _cursor.getColumnIndex("mentionees");
    final int _cursorIndexOfSyncState = _cursor.getColumnIndex("syncState");
    final int _cursorIndexOfCreatedAt = _cursor.getColumnIndex("createdAt");
    final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndex("updatedAt");
    final int _cursorIndexOfExpiresAt = _cursor.getColumnIndex("expiresAt");
    final EkoMessageEntity _entity;
    _entity = new EkoMessageEntity();
    if (_cursorIndexOfMessageId != -1) {
      final String _tmpMessageId;
      // A SQL NULL text value becomes a Java null instead of being passed through getString.
      _tmpMessageId = _cursor.isNull(_cursorIndexOfMessageId) ? null : _cursor.getString(_cursorIndexOfMessageId);
      _entity.setMessageId(_tmpMessageId);
    }
    if (_cursorIndexOfChannelId != -1) {
      final String _tmpChannelId;
      _tmpChannelId = _cursor.isNull(_cursorIndexOfChannelId) ? null : _cursor.getString(_cursorIndexOfChannelId);
      _entity.setChannelId(_tmpChannelId);
    }
    if (_cursorIndexOfUserId != -1) {
      final String _tmpUserId;
      _tmpUserId = _cursor.isNull(_cursorIndexOfUserId) ? null : _cursor.getString(_cursorIndexOfUserId);
      _entity.setUserId(_tmpUserId);
    }
    if (_cursorIndexOfParentId != -1) {
      final String _tmpParentId;
      _tmpParentId = _cursor.isNull(_cursorIndexOfParentId) ? null : _cursor.getString(_cursorIndexOfParentId);
      _entity.setParentId(_tmpParentId);
    }
    if (_cursorIndexOfChannelSegment != -1) {
      final int _tmpChannelSegment;
      // Integer columns are read with getInt and no isNull check, unlike the text columns, so a
      // NULL is read as whatever getInt returns for NULL.
      _tmpChannelSegment = _cursor.getInt(_cursorIndexOfChannelSegment);
      _entity.setChannelSegment(_tmpChannelSegment);
    }
    if (_cursorIndexOfChildrenNumber != -1) {
      final int _tmpChildrenNumber;
      _tmpChildrenNumber = _cursor.getInt(_cursorIndexOfChildrenNumber);
      _entity.setChildrenNumber(_tmpChildrenNumber);
    }
    if (_cursorIndexOfEditedAt != -1) {
      final String _tmp;
      _tmp = _cursor.isNull(_cursorIndexOfEditedAt) ? null : _cursor.getString(_cursorIndexOfEditedAt);
      // editedAt is read as text and parsed by the date-time converter; NULL passes null to the
      // converter.
      _entity.setEditedAt(__dateTimeTypeConverter.stringToDateTime(_tmp));
    }
    if (_cursorIndexOfIsDeleted != -1) {
      final boolean _tmpIsDeleted;
      final int _tmp_1;
      _tmp_1 = _cursor.getInt(_cursorIndexOfIsDeleted);
      // The deleted flag is stored as an integer: any nonzero value is true, and only 0 is false.
      _tmpIsDeleted = _tmp_1 != 0;
      _entity.setDeleted(_tmpIsDeleted);
    }
    if (_cursorIndexOfReadByCount != -1) {
      final int _tmpReadByCount;
      _tmpReadByCount = _cursor.getInt(_cursorIndexOfReadByCount);
      _entity.setReadByCount(_tmpReadByCount);
    }
    if (_cursorIndexOfFlagCount != -1) {
      final int _tmpFlagCount;
      _tmpFlagCount = _cursor.getInt(_cursorIndexOfFlagCount);
      _entity.setFlagCount(_tmpFlagCount);
    }
    if (_cursorIndexOfTags != -1) {
      final String _tmp_2;
      _tmp_2 = _cursor.isNull(_cursorIndexOfTags) ? null : _cursor.getString(_cursorIndexOfTags);
      _entity.setTags(__ekoTagsTypeConverter.stringToEkoTags(_tmp_2));
    }
    if (_cursorIndexOfReactions != -1) {
      final String _tmp_3;
      _tmp_3 = _cursor.isNull(_cursorIndexOfReactions) ? null : _cursor.getString(_cursorIndexOfReactions);
      // Reactions are stored as one text value and rebuilt by the reaction-map converter into a
      // map from reaction name to count; reactionCount is a separate column.
      _entity.setReactions(__ekoReactionMapConverter.stringToStringIntMap(_tmp_3));
    }
    if (_cursorIndexOfReactionCount != -1) {
      final int _tmpReactionCount;
      _tmpReactionCount = _cursor.getInt(_cursorIndexOfReactionCount);
      _entity.setReactionCount(_tmpReactionCount);
    }
    if (_cursorIndexOfType != -1) {
      final String _tmpType;
      _tmpType = _cursor.isNull(_cursorIndexOfType) ? null : _cursor.getString(_cursorIndexOfType);
      _entity.setType(_tmpType);
    }
    if (_cursorIndexOfData != -1) {
      final String _tmp_4;
      _tmp_4 = _cursor.isNull(_cursorIndexOfData) ? null : _cursor.getString(_cursorIndexOfData);
      // The message body is stored as text and rebuilt into a JSON object by the same converter
      // that handles metadata below.
      _entity.setData(__jsonObjectTypeConverter.stringToJsonObject(_tmp_4));
    }
    if (_cursorIndexOfFileId != -1) {
      final String _tmpFileId;
      _tmpFileId = _cursor.isNull(_cursorIndexOfFileId) ? null : _cursor.getString(_cursorIndexOfFileId);
      _entity.setFileId(_tmpFileId);
    }
    if (_cursorIndexOfMetadata != -1) {
      final String _tmp_5;
      _tmp_5 = _cursor.isNull(_cursorIndexOfMetadata) ? null : _cursor.getString(_cursorIndexOfMetadata);
      _entity.setMetadata(__jsonObjectTypeConverter.stringToJsonObject(_tmp_5));
    }
    if (_cursorIndexOfMentionees != -1) {
      final String _tmp_6;
      _tmp_6 = _cursor.isNull(_cursorIndexOfMentionees) ? null : _cursor.getString(_cursorIndexOfMentionees);
      // Mentionees are stored as JSON text and turned back into mentionee objects by their own
      // converter.
      _entity.setMentionees(__mentioneesConverter.jsonToMentionees(_tmp_6));
    }
    if (_cursorIndexOfSyncState != -1) {
      final String _tmpSyncState;
      _tmpSyncState = _cursor.isNull(_cursorIndexOfSyncState) ? null : _cursor.getString(_cursorIndexOfSyncState);
      // syncState is copied as a plain string with no conversion or validation here.
      _entity.setSyncState(_tmpSyncState);
    }
    if (_cursorIndexOfCreatedAt != -1) {
      final String _tmp_7;
      _tmp_7 = _cursor.isNull(_cursorIndexOfCreatedAt) ? null : _cursor.getString(_cursorIndexOfCreatedAt);
      // The three remaining timestamps use the shared date-time converter, the same way editedAt
      // does.
      _entity.setCreatedAt(__dateTimeTypeConverter.stringToDateTime(_tmp_7));
    }
    if (_cursorIndexOfUpdatedAt != -1) {
      final String _tmp_8;
      _tmp_8 = _cursor.isNull(_cursorIndexOfUpdatedAt) ? null : _cursor.getString(_cursorIndexOfUpdatedAt);
      _entity.setUpdatedAt(__dateTimeTypeConverter.stringToDateTime(_tmp_8));
    }
    if (_cursorIndexOfExpiresAt != -1) {
      final String _tmp_9;
      _tmp_9 = _cursor.isNull(_cursorIndexOfExpiresAt) ? null : _cursor.getString(_cursorIndexOfExpiresAt);
      _entity.setExpiresAt(__dateTimeTypeConverter.stringToDateTime(_tmp_9));
    }
    return _entity;
  }
}
