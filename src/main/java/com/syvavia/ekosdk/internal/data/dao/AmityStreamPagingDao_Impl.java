/*
 * Pages stream rows for a caller-built SQL query. queryPagingData wraps a ready SimpleSQLiteQuery
 * in a limit/offset data source over the stream table and exposes it as a PagingSource. The
 * private cursor converter turns each returned row into an EkoStreamEntity, decoding JSON-object,
 * JSON-array, boolean and timestamp columns along the way. The other three interface methods only
 * hand this instance to the interface's shared implementations, whose query builders return the
 * SimpleSQLiteQuery type that queryPagingData takes. Columns are matched by name, so a query may
 * select any subset of the stream columns.
 */
package com.syvavia.ekosdk.internal.data.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.paging.DataSource;
import androidx.paging.PagingSource;
import androidx.room.RoomDatabase;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteQuery;

import com.elvivik.socialcloud.sdk.socket.util.DateTimeTypeConverter;
import com.syvavia.ekosdk.internal.data.converter.JsonArrayTypeConverter;
import com.syvavia.ekosdk.internal.data.converter.JsonObjectTypeConverter;
import com.syvavia.ekosdk.internal.entity.EkoStreamEntity;
import com.syvavia.ekosdk.internal.keycreator.DynamicQueryStreamKeyCreator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public final class AmityStreamPagingDao_Impl implements AmityStreamPagingDao {
  /**
   * Database that every data source created here queries, and whose table changes invalidate those
   * sources.
   */
  private final RoomDatabase __db;

  /**
   * Shared by all rows; parses the metadata, watcherData and broadcasterData strings into JSON
   * objects.
   */
  private final JsonObjectTypeConverter __jsonObjectTypeConverter = new JsonObjectTypeConverter();

  /**
   * Used only for the recordings column, which holds a JSON array rather than an object.
   */
  private final JsonArrayTypeConverter __jsonArrayTypeConverter = new JsonArrayTypeConverter();

  /**
   * Shared by all rows; turns the createdAt, updatedAt and expiresAt strings into date-time
   * values.
   */
  private final DateTimeTypeConverter __dateTimeTypeConverter = new DateTimeTypeConverter();

  public AmityStreamPagingDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  /**
   * Builds a legacy DataSource.Factory, adapts it with asPagingSourceFactory and invokes it once,
   * so each call yields exactly one new PagingSource. After a write to a watched table, that
   * source is invalidated and the pager must call this method again for a replacement. The query
   * runs as given inside the limit/offset paging wrapper, so its ORDER BY fixes the page order and
   * must be stable for offsets to line up between pages.
   */
  @Override
  public PagingSource<Integer, EkoStreamEntity> queryPagingData(SimpleSQLiteQuery sqlQuery) {
    final SupportSQLiteQuery _internalQuery = sqlQuery;
    return (PagingSource)new DataSource.Factory<Integer, EkoStreamEntity>() {

      @Override
      @NonNull
      public LimitOffsetDataSource<EkoStreamEntity> create() {
        // Only the stream and amity_paging_id tables are watched; a query that also reads another
        // table will not refresh when only that table changes.
        return new LimitOffsetDataSource<EkoStreamEntity>(__db, _internalQuery, false, false, "stream", "amity_paging_id") {
          @Override
          @NonNull
          protected List<EkoStreamEntity> convertRows(@NonNull Cursor cursor) {
            // Presizes the list to the page's row count. The cursor starts before its first row,
            // so the loop converts each row once, and an empty page returns an empty list.
            final List<EkoStreamEntity> _result = new ArrayList<EkoStreamEntity>(cursor.getCount());
            while(cursor.moveToNext()) {
              EkoStreamEntity _item;
              _item = __entityCursorConverter_comSyvaviaEkosdkInternalEntityEkoStreamEntity(cursor);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    }.asPagingSourceFactory().invoke();
  }

  /**
   * Delegates with this instance as receiver; the statuses list is passed through unchanged, and
   * no status filtering happens here.
   */
  @Override
  public PagingSource<Integer, EkoStreamEntity> queryStreamList(
      @NonNull final List<String> statuses) {
    return AmityStreamPagingDao.DefaultImpls.queryStreamList(AmityStreamPagingDao_Impl.this, statuses);
  }

  @Override
  public SimpleSQLiteQuery generateQueryStreamSQL(String tableName, String primaryKeyColumnName,
      Map<String, ?> additionalPrimaryKeys, DynamicQueryStreamKeyCreator dynamicQueryStreamKeyCreator,
      int nonce, Order order, String sortColumn) {
    return AmityStreamPagingDao.DefaultImpls.generateQueryStreamSQL(AmityStreamPagingDao_Impl.this, tableName, primaryKeyColumnName, additionalPrimaryKeys, dynamicQueryStreamKeyCreator, nonce, order, sortColumn);
  }

  @Override
  public SimpleSQLiteQuery generateSqlQuery(String tableName, String primaryKeyColumnName,
      Map<String, ?> additionalPrimaryKeys, Map<String, ?> queryParameters, int nonce, Order order,
      String sortColumn, String additionalFilter) {
    return AmityStreamPagingDao.DefaultImpls.generateSqlQuery(AmityStreamPagingDao_Impl.this, tableName, primaryKeyColumnName, additionalPrimaryKeys, queryParameters, nonce, order, sortColumn, additionalFilter);
  }

  /**
   * Empty because all three converters are constructed in the fields above rather than supplied by
   * the database.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Maps the cursor's current row to a new entity. Indices are resolved by name, and -1 means the
   * column was not selected; its setter is then skipped and the field keeps the constructor's
   * value. For selected text columns, a SQL NULL reaches the setter as null, or reaches the
   * converter as null for the JSON and date columns.
   */
  private EkoStreamEntity __entityCursorConverter_comSyvaviaEkosdkInternalEntityEkoStreamEntity(
      @NonNull final Cursor cursor) {
    final int _cursorIndexOfStreamId = cursor.getColumnIndex("streamId");
    final int _cursorIndexOfTitle = cursor.getColumnIndex("title");
    final int _cursorIndexOfDescription = cursor.getColumnIndex("description");
    final int _cursorIndexOfMetadata = cursor.getColumnIndex("metadata");
    final int _cursorIndexOfDeleted = cursor.getColumnIndex("isDeleted");
    final int _cursorIndexOfThumbnailFileId = cursor.getColumnIndex("thumbnailFileId");
    final int _cursorIndexOfUserId = cursor.getColumnIndex("userId");
    final int _cursorIndexOfWatcherData = cursor.getColumnIndex("watcherData");
    final int _cursorIndexOfBroadcasterData = cursor.getColumnIndex("broadcasterData");
    final int _cursorIndexOfRecordings = cursor.getColumnIndex("recordings");
    final int _cursorIndexOfStatus = cursor.getColumnIndex("status");
    final int _cursorIndexOfIsReconnecting = cursor.getColumnIndex("isReconnecting");
    final int _cursorIndexOfResolution = cursor.getColumnIndex("resolution");
    final int _cursorIndexOfCreatedAt = cursor.getColumnIndex("createdAt");
    final int _cursorIndexOfUpdatedAt = cursor.getColumnIndex("updatedAt");
    final int _cursorIndexOfExpiresAt = cursor.getColumnIndex("expiresAt");
    final EkoStreamEntity _entity = new EkoStreamEntity();
    final String _tmpStreamId;
    if (_cursorIndexOfStreamId != -1) {
      if (cursor.isNull(_cursorIndexOfStreamId)) {
        _tmpStreamId = null;
      } else {
        _tmpStreamId = cursor.getString(_cursorIndexOfStreamId);
      }
      _entity.setStreamId(_tmpStreamId);
    }
    final String _tmpTitle;
    if (_cursorIndexOfTitle != -1) {
      if (cursor.isNull(_cursorIndexOfTitle)) {
        _tmpTitle = null;
      } else {
        _tmpTitle = cursor.getString(_cursorIndexOfTitle);
      }
      _entity.setTitle(_tmpTitle);
    }
    final String _tmpDescription;
    if (_cursorIndexOfDescription != -1) {
      if (cursor.isNull(_cursorIndexOfDescription)) {
        _tmpDescription = null;
      } else {
        _tmpDescription = cursor.getString(_cursorIndexOfDescription);
      }
      _entity.setDescription(_tmpDescription);
    }
    final String _tmp;
    if (_cursorIndexOfMetadata != -1) {
      if (cursor.isNull(_cursorIndexOfMetadata)) {
        _tmp = null;
      } else {
        _tmp = cursor.getString(_cursorIndexOfMetadata);
      }
      // The stored JSON text is parsed here on every read, so a row whose metadata is not valid
      // JSON will fail or degrade according to the converter, not this method.
      _entity.setMetadata(__jsonObjectTypeConverter.stringToJsonObject(_tmp));
    }
    final boolean _tmpDeleted;
    if (_cursorIndexOfDeleted != -1) {
      final int _tmp_1;
      // Read as an integer without a null check; any non-zero value means true, so 1 or 2 give
      // true and 0 gives false.
      _tmp_1 = cursor.getInt(_cursorIndexOfDeleted);
      _tmpDeleted = _tmp_1 != 0;
      _entity.setDeleted(_tmpDeleted);
    }
    final String _tmpThumbnailFileId;
    if (_cursorIndexOfThumbnailFileId != -1) {
      if (cursor.isNull(_cursorIndexOfThumbnailFileId)) {
        _tmpThumbnailFileId = null;
      } else {
        _tmpThumbnailFileId = cursor.getString(_cursorIndexOfThumbnailFileId);
      }
      _entity.setThumbnailFileId(_tmpThumbnailFileId);
    }
    final String _tmpUserId;
    if (_cursorIndexOfUserId != -1) {
      if (cursor.isNull(_cursorIndexOfUserId)) {
        _tmpUserId = null;
      } else {
        _tmpUserId = cursor.getString(_cursorIndexOfUserId);
      }
      _entity.setUserId(_tmpUserId);
    }
    final String _tmp_2;
    if (_cursorIndexOfWatcherData != -1) {
      if (cursor.isNull(_cursorIndexOfWatcherData)) {
        _tmp_2 = null;
      } else {
        _tmp_2 = cursor.getString(_cursorIndexOfWatcherData);
      }
      _entity.setWatcherData(__jsonObjectTypeConverter.stringToJsonObject(_tmp_2));
    }
    final String _tmp_3;
    if (_cursorIndexOfBroadcasterData != -1) {
      if (cursor.isNull(_cursorIndexOfBroadcasterData)) {
        _tmp_3 = null;
      } else {
        _tmp_3 = cursor.getString(_cursorIndexOfBroadcasterData);
      }
      _entity.setBroadcasterData(__jsonObjectTypeConverter.stringToJsonObject(_tmp_3));
    }
    final String _tmp_4;
    if (_cursorIndexOfRecordings != -1) {
      if (cursor.isNull(_cursorIndexOfRecordings)) {
        _tmp_4 = null;
      } else {
        _tmp_4 = cursor.getString(_cursorIndexOfRecordings);
      }
      // Recordings go through the array converter, unlike the three object-valued columns above.
      _entity.setRecordings(__jsonArrayTypeConverter.stringToJsonObject(_tmp_4));
    }
    final String _tmpStatus;
    if (_cursorIndexOfStatus != -1) {
      if (cursor.isNull(_cursorIndexOfStatus)) {
        _tmpStatus = null;
      } else {
        _tmpStatus = cursor.getString(_cursorIndexOfStatus);
      }
      _entity.setStatus(_tmpStatus);
    }
    final boolean _tmpIsReconnecting;
    if (_cursorIndexOfIsReconnecting != -1) {
      final int _tmp_5;
      // Same integer-to-boolean rule as isDeleted: non-zero gives true, zero gives false.
      _tmp_5 = cursor.getInt(_cursorIndexOfIsReconnecting);
      _tmpIsReconnecting = _tmp_5 != 0;
      _entity.setReconnecting(_tmpIsReconnecting);
    }
    final String _tmpResolution;
    if (_cursorIndexOfResolution != -1) {
      if (cursor.isNull(_cursorIndexOfResolution)) {
        _tmpResolution = null;
      } else {
        _tmpResolution = cursor.getString(_cursorIndexOfResolution);
      }
      _entity.setResolution(_tmpResolution);
    }
    final String _tmp_6;
    if (_cursorIndexOfCreatedAt != -1) {
      if (cursor.isNull(_cursorIndexOfCreatedAt)) {
        _tmp_6 = null;
      } else {
        _tmp_6 = cursor.getString(_cursorIndexOfCreatedAt);
      }
      // Timestamps are stored as text; a NULL column hands the converter null, so the converter's
      // own null handling decides the resulting value for createdAt, updatedAt and expiresAt
      // alike.
      _entity.setCreatedAt(__dateTimeTypeConverter.stringToDateTime(_tmp_6));
    }
    final String _tmp_7;
    if (_cursorIndexOfUpdatedAt != -1) {
      if (cursor.isNull(_cursorIndexOfUpdatedAt)) {
        _tmp_7 = null;
      } else {
        _tmp_7 = cursor.getString(_cursorIndexOfUpdatedAt);
      }
      _entity.setUpdatedAt(__dateTimeTypeConverter.stringToDateTime(_tmp_7));
    }
    final String _tmp_8;
    if (_cursorIndexOfExpiresAt != -1) {
      if (cursor.isNull(_cursorIndexOfExpiresAt)) {
        _tmp_8 = null;
      } else {
        _tmp_8 = cursor.getString(_cursorIndexOfExpiresAt);
      }
      _entity.setExpiresAt(__dateTimeTypeConverter.stringToDateTime(_tmp_8));
    }
    return _entity;
  }
}
