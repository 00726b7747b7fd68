/*
 * Serves paged comments from the local database. queryPagingData wraps a caller-built SQL query in
 * a LimitOffsetDataSource that watches the "comment" and "amity_paging_id" tables and exposes it
 * as a PagingSource. Each cursor row becomes a CommentEntity through __entityFromCursor. The other
 * overrides forward to AmityCommentPagingDao.DefaultImpls, passing this DAO as the receiver, and
 * those defaults build the SQL and choose the paging source. The converter fields are created once
 * per DAO and reused for every row to rebuild JSON, reaction maps, dates, mentionees and string
 * lists from their stored text.
 */
package com.syvavia.ekosdk.internal.data.dao;

import android.database.Cursor;

import androidx.paging.DataSource;
import androidx.paging.PagingSource;
import androidx.room.RoomDatabase;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteQuery;

import com.elvivik.socialcloud.sdk.social.comment.AmityCommentSortOption;
import com.elvivik.socialcloud.sdk.socket.util.DateTimeTypeConverter;
import com.syvavia.ekosdk.internal.api.dto.EkoMentioneesDto;
import com.syvavia.ekosdk.internal.data.converter.EkoReactionMapConverter;
import com.syvavia.ekosdk.internal.data.converter.JsonObjectTypeConverter;
import com.syvavia.ekosdk.internal.data.converter.MentioneesConverter;
import com.syvavia.ekosdk.internal.data.converter.StringListConverter;
import com.syvavia.ekosdk.internal.data.model.AmityReactionMap;
import com.syvavia.ekosdk.internal.entity.CommentEntity;
import com.syvavia.ekosdk.internal.keycreator.DynamicQueryStreamKeyCreator;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AmityCommentPagingDao_Impl implements AmityCommentPagingDao {
  // Database that runs every page query here and whose invalidation tracker the data source
  // registers with.
  private final RoomDatabase __db;

  // Each converter is created once and reused across all rows and pages; __entityFromCursor is the
  // only user of these fields.
  private final JsonObjectTypeConverter __jsonObjectTypeConverter = new JsonObjectTypeConverter();

  private final EkoReactionMapConverter __ekoReactionMapConverter = new EkoReactionMapConverter();

  private final DateTimeTypeConverter __dateTimeTypeConverter = new DateTimeTypeConverter();

  private final MentioneesConverter __mentioneesConverter = new MentioneesConverter();

  private final StringListConverter __stringListConverter = new StringListConverter();

  public AmityCommentPagingDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  @Override
  public PagingSource<Integer, CommentEntity> queryPagingData(final SimpleSQLiteQuery internalQuery) {
    // The DataSource.Factory is converted to a PagingSource factory and invoked once, so each call
    // returns a fresh PagingSource. Once that source is invalidated by a table change, it cannot
    // be reused and a new call is needed.
    return new DataSource.Factory<Integer, CommentEntity>() {
      @Override
      public LimitOffsetDataSource<CommentEntity> create() {
        // The first false keeps the count and page loads out of a single transaction, and the
        // second false delays registering the table observer until the first load. Writes to the
        // "comment" or "amity_paging_id" tables invalidate this source.
        return new LimitOffsetDataSource<CommentEntity>(__db, (SupportSQLiteQuery) internalQuery, false, false,
            "comment", "amity_paging_id") {
          @Override
          protected List<CommentEntity> convertRows(Cursor cursor) {
            // The cursor holds only the current page's rows after LIMIT/OFFSET, so getCount sizes
            // the list to that page.
            final List<CommentEntity> _res = new ArrayList<CommentEntity>(cursor.getCount());
            // moveToNext starts from before the first row and visits each row once; an empty page
            // yields an empty list.
            while(cursor.moveToNext()) {
              final CommentEntity _item = __entityFromCursor(cursor);
              _res.add(_item);
            }
            return _res;
          }
        };
      }
    }.asPagingSourceFactory().invoke();
  }

  // No SQL is built here; the default implementation builds it from the reference, parent filter,
  // deletion flag and sort option.
  @Override
  public PagingSource<Integer, CommentEntity> getCommentPagingSource(final String referenceId,
      final String referenceType, final boolean isFilterByParentId, final String parentId,
      final Boolean isDeleted, final AmityCommentSortOption sortOption) {
    return AmityCommentPagingDao.DefaultImpls.getCommentPagingSource(this, referenceId, referenceType,
        isFilterByParentId, parentId, isDeleted, sortOption);
  }

  @Override
  public SimpleSQLiteQuery generateQueryStreamSQL(final String tableName, final String primaryKeyColumnName,
      final Map<String, ?> additionalPrimaryKeys, final DynamicQueryStreamKeyCreator dynamicQueryStreamKeyCreator,
      final int nonce, final co.amity.rxremotemediator.AmityPagingDao.Order order, final String sortColumn) {
    return AmityCommentPagingDao.DefaultImpls.generateQueryStreamSQL(this, tableName, primaryKeyColumnName,
        additionalPrimaryKeys, dynamicQueryStreamKeyCreator, nonce, order, sortColumn);
  }

  @Override
  public SimpleSQLiteQuery generateSqlQuery(final String tableName, final String primaryKeyColumnName,
      final Map<String, ?> additionalPrimaryKeys, final Map<String, ?> queryParameters, final int nonce,
      final co.amity.rxremotemediator.AmityPagingDao.Order order, final String sortColumn,
      final String additionalFilter) {
    return AmityCommentPagingDao.DefaultImpls.generateSqlQuery(this, tableName, primaryKeyColumnName,
        additionalPrimaryKeys, queryParameters, nonce, order, sortColumn, additionalFilter);
  }

  // Returns an empty list because every converter this class uses is created in its own fields
  // rather than supplied from outside.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Columns are looked up by name rather than by fixed position because the query is caller-built
  // and may select any subset. A column missing from the result (index -1) gives null, 0 or false
  // instead of failing.
  private CommentEntity __entityFromCursor(Cursor _cursor) {
    final int _cursorIndexOfMyReactions = _cursor.getColumnIndex("myReactions");
    final int _cursorIndexOfCommentId = _cursor.getColumnIndex("commentId");
    final int _cursorIndexOfPath = _cursor.getColumnIndex("path");
    final int _cursorIndexOfReferenceType = _cursor.getColumnIndex("referenceType");
    final int _cursorIndexOfReferenceId = _cursor.getColumnIndex("referenceId");
    final int _cursorIndexOfUserId = _cursor.getColumnIndex("userId");
    final int _cursorIndexOfParentId = _cursor.getColumnIndex("parentId");
    final int _cursorIndexOfRootId = _cursor.getColumnIndex("rootId");
    final int _cursorIndexOfDataType = _cursor.getColumnIndex("dataType");
    final int _cursorIndexOfData = _cursor.getColumnIndex("data");
    final int _cursorIndexOfMetadata = _cursor.getColumnIndex("metadata");
    final int _cursorIndexOfChildrenNumber = _cursor.getColumnIndex("childrenNumber");
    final int _cursorIndexOfFlagCount = _cursor.getColumnIndex("flagCount");
    final int _cursorIndexOfReactions = _cursor.getColumnIndex("reactions");
    final int _cursorIndexOfReactionCount = _cursor.getColumnIndex("reactionCount");
    final int _cursorIndexOfIsDeleted = _cursor.getColumnIndex("isDeleted");
    final int _cursorIndexOfEditedAt = _cursor.getColumnIndex("editedAt");
    final int _cursorIndexOfSyncState = _cursor.getColumnIndex("syncState");
    final int _cursorIndexOfSegmentNumber = _cursor.getColumnIndex("segmentNumber");
    final int _cursorIndexOfMentionees = _cursor.getColumnIndex("mentionees");
    final int _cursorIndexOfCreatedAt = _cursor.getColumnIndex("createdAt");
    final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndex("updatedAt");
    final int _cursorIndexOfExpiresAt = _cursor.getColumnIndex("expiresAt");
    // For example, a query selecting only commentId and path fills those two fields, leaves every
    // other string and object null, and sets the int fields to 0 and isDeleted to false.
    final String _tmpCommentId;
    if (_cursorIndexOfCommentId == -1) {
      _tmpCommentId = null;
    } else {
      if (_cursor.isNull(_cursorIndexOfCommentId)) {
        _tmpCommentId = null;
      } else {
        _tmpCommentId = _cursor.getString(_cursorIndexOfCommentId);
      }
    }
    final String _tmpPath;
    if (_cursorIndexOfPath == -1) {
      _tmpPath = null;
    } else {
      if (_cursor.isNull(_cursorIndexOfPath)) {
        _tmpPath = null;
      } else {
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
      }
    }
    final String _tmpReferenceType;
    if (_cursorIndexOfReferenceType == -1) {
      _tmpReferenceType = null;
    } else {
      if (_cursor.isNull(_cursorIndexOfReferenceType)) {
        _tmpReferenceType = null;
      } else {
        _tmpReferenceType = _cursor.getString(_cursorIndexOfReferenceType);
      }
    }
    final String _tmpReferenceId;
    if (_cursorIndexOfReferenceId == -1) {
      _tmpReferenceId = null;
    } else {
      if (_cursor.isNull(_cursorIndexOfReferenceId)) {
        _tmpReferenceId = null;
      } else {
        _tmpReferenceId = _cursor.getString(_cursorIndexOfReferenceId);
      }
    }
    final String _tmpUserId;
    if (_cursorIndexOfUserId == -1) {
      _tmpUserId = null;
    } else {
      if (_cursor.isNull(_cursorIndexOfUserId)) {
        _tmpUserId = null;
      } else {
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
      }
    }
    final String _tmpParentId;
    if (_cursorIndexOfParentId == -1) {
      _tmpParentId = null;
    } else {
      if (_cursor.isNull(_cursorIndexOfParentId)) {
        _tmpParentId = null;
      } else {
        _tmpParentId = _cursor.getString(_cursorIndexOfParentId);
      }
    }
    final String _tmpRootId;
    if (_cursorIndexOfRootId == -1) {
      _tmpRootId = null;
    } else {
      if (_cursor.isNull(_cursorIndexOfRootId)) {
        _tmpRootId = null;
      } else {
        _tmpRootId = _cursor.getString(_cursorIndexOfRootId);
      }
    }
    final String _tmpDataType;
    if (_cursorIndexOfDataType == -1) {
      _tmpDataType = null;
    } else {
      if (_cursor.isNull(_cursorIndexOfDataType)) {
        _tmpDataType = null;
      } else {
        _tmpDataType = _cursor.getString(_cursorIndexOfDataType);
      }
    }
    // An absent column gives null without calling the converter. A present column whose value is
    // SQL NULL is still passed to stringToJsonObject as null, and the converter then decides the
    // result.
    final JsonObject _tmpData;
    if (_cursorIndexOfData == -1) {
      _tmpData = null;
    } else {
      final String _tmp;
      if (_cursor.isNull(_cursorIndexOfData)) {
        _tmp = null;
      } else {
        _tmp = _cursor.getString(_cursorIndexOfData);
      }
      _tmpData = __jsonObjectTypeConverter.stringToJsonObject(_tmp);
    }
    final JsonObject _tmpMetadata;
    if (_cursorIndexOfMetadata == -1) {
      _tmpMetadata = null;
    } else {
      final String _tmp_1;
      if (_cursor.isNull(_cursorIndexOfMetadata)) {
        _tmp_1 = null;
      } else {
        _tmp_1 = _cursor.getString(_cursorIndexOfMetadata);
      }
      _tmpMetadata = __jsonObjectTypeConverter.stringToJsonObject(_tmp_1);
    }
    // Integer columns skip the isNull check, so a stored NULL is not told apart from a number and
    // getInt's result for it is used as is.
    final int _tmpChildrenNumber;
    if (_cursorIndexOfChildrenNumber == -1) {
      _tmpChildrenNumber = 0;
    } else {
      _tmpChildrenNumber = _cursor.getInt(_cursorIndexOfChildrenNumber);
    }
    final int _tmpFlagCount;
    if (_cursorIndexOfFlagCount == -1) {
      _tmpFlagCount = 0;
    } else {
      _tmpFlagCount = _cursor.getInt(_cursorIndexOfFlagCount);
    }
    final AmityReactionMap _tmpReactions;
    if (_cursorIndexOfReactions == -1) {
      _tmpReactions = null;
    } else {
      final String _tmp_2;
      if (_cursor.isNull(_cursorIndexOfReactions)) {
        _tmp_2 = null;
      } else {
        _tmp_2 = _cursor.getString(_cursorIndexOfReactions);
      }
      _tmpReactions = __ekoReactionMapConverter.stringToStringIntMap(_tmp_2);
    }
    final int _tmpReactionCount;
    if (_cursorIndexOfReactionCount == -1) {
      _tmpReactionCount = 0;
    } else {
      _tmpReactionCount = _cursor.getInt(_cursorIndexOfReactionCount);
    }
    // Stored as an integer, and any nonzero value reads as true; for example, 1 gives true and 0
    // gives false.
    final boolean _tmpIsDeleted;
    if (_cursorIndexOfIsDeleted == -1) {
      _tmpIsDeleted = false;
    } else {
      final int _tmp_3;
      _tmp_3 = _cursor.getInt(_cursorIndexOfIsDeleted);
      _tmpIsDeleted = _tmp_3 != 0;
    }
    // Timestamps are stored as text and rebuilt as DateTime values by DateTimeTypeConverter; the
    // same path is used for createdAt, updatedAt and expiresAt below.
    final DateTime _tmpEditedAt;
    if (_cursorIndexOfEditedAt == -1) {
      _tmpEditedAt = null;
    } else {
      final String _tmp_4;
      if (_cursor.isNull(_cursorIndexOfEditedAt)) {
        _tmp_4 = null;
      } else {
        _tmp_4 = _cursor.getString(_cursorIndexOfEditedAt);
      }
      _tmpEditedAt = __dateTimeTypeConverter.stringToDateTime(_tmp_4);
    }
    final String _tmpSyncState;
    if (_cursorIndexOfSyncState == -1) {
      _tmpSyncState = null;
    } else {
      if (_cursor.isNull(_cursorIndexOfSyncState)) {
        _tmpSyncState = null;
      } else {
        _tmpSyncState = _cursor.getString(_cursorIndexOfSyncState);
      }
    }
    final int _tmpSegmentNumber;
    if (_cursorIndexOfSegmentNumber == -1) {
      _tmpSegmentNumber = 0;
    } else {
      _tmpSegmentNumber = _cursor.getInt(_cursorIndexOfSegmentNumber);
    }
    final List<EkoMentioneesDto> _tmpMentionees;
    if (_cursorIndexOfMentionees == -1) {
      _tmpMentionees = null;
    } else {
      final String _tmp_5;
      if (_cursor.isNull(_cursorIndexOfMentionees)) {
        _tmp_5 = null;
      } else {
        _tmp_5 = _cursor.getString(_cursorIndexOfMentionees);
      }
      _tmpMentionees = __mentioneesConverter.jsonToMentionees(_tmp_5);
    }
    // The arguments must follow the CommentEntity constructor's parameter order exactly. Swapping
    // two of the same type, such as parentId and rootId, would still compile but fill the wrong
    // fields.
    final CommentEntity _entity = new CommentEntity(_tmpCommentId,_tmpPath,_tmpReferenceType,_tmpReferenceId,_tmpUserId,_tmpParentId,_tmpRootId,_tmpDataType,_tmpData,_tmpMetadata,_tmpChildrenNumber,_tmpFlagCount,_tmpReactions,_tmpReactionCount,_tmpIsDeleted,_tmpEditedAt,_tmpSyncState,_tmpSegmentNumber,_tmpMentionees);
    // myReactions and the three timestamps are not constructor parameters, so they are set
    // afterwards. When their columns are absent, the setters are skipped and the entity keeps
    // whatever its constructor gave those fields.
    if (_cursorIndexOfMyReactions != -1) {
      final String _tmp_6;
      if (_cursor.isNull(_cursorIndexOfMyReactions)) {
        _tmp_6 = null;
      } else {
        _tmp_6 = _cursor.getString(_cursorIndexOfMyReactions);
      }
      _entity.setMyReactions(__stringListConverter.stringToStringList(_tmp_6));
    }
    if (_cursorIndexOfCreatedAt != -1) {
      final String _tmp_7;
      if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
        _tmp_7 = null;
      } else {
        _tmp_7 = _cursor.getString(_cursorIndexOfCreatedAt);
      }
      _entity.setCreatedAt(__dateTimeTypeConverter.stringToDateTime(_tmp_7));
    }
    if (_cursorIndexOfUpdatedAt != -1) {
      final String _tmp_8;
      if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
        _tmp_8 = null;
      } else {
        _tmp_8 = _cursor.getString(_cursorIndexOfUpdatedAt);
      }
      _entity.setUpdatedAt(__dateTimeTypeConverter.stringToDateTime(_tmp_8));
    }
    if (_cursorIndexOfExpiresAt != -1) {
      final String _tmp_9;
      if (_cursor.isNull(_cursorIndexOfExpiresAt)) {
        _tmp_9 = null;
      } else {
        _tmp_9 = _cursor.getString(_cursorIndexOfExpiresAt);
      }
      _entity.setExpiresAt(__dateTimeTypeConverter.stringToDateTime(_tmp_9));
    }
    return _entity;
  }
}
