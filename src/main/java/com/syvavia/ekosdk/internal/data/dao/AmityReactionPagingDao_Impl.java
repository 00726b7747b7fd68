/*
 * Pages reaction rows for a caller-built SQL query. queryPagingData wraps a ready
 * SimpleSQLiteQuery in a limit/offset data source over the reaction table and exposes it as a
 * PagingSource. The private cursor converter at the bottom turns each returned row into an
 * EkoReactionEntity. The other three interface methods hold no logic of their own: they pass this
 * instance to the interface's shared implementations, whose query builders return the
 * SimpleSQLiteQuery type that queryPagingData takes. Columns are matched by name, so a query may
 * select any subset of the reaction columns.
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

import com.elvivik.socialcloud.sdk.core.reaction.ReactionReferenceType;
import com.elvivik.socialcloud.sdk.socket.util.DateTimeTypeConverter;
import com.syvavia.ekosdk.internal.data.model.EkoReactionEntity;
import com.syvavia.ekosdk.internal.keycreator.DynamicQueryStreamKeyCreator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public final class AmityReactionPagingDao_Impl implements AmityReactionPagingDao {
  /**
   * Database that every data source created here queries, and whose table changes invalidate those
   * sources.
   */
  private final RoomDatabase __db;

  /**
   * One converter shared by all rows this DAO reads; it turns the three stored timestamp strings
   * into date-time values.
   */
  private final DateTimeTypeConverter __dateTimeTypeConverter = new DateTimeTypeConverter();

  public AmityReactionPagingDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  /**
   * Builds a legacy DataSource.Factory, adapts it with asPagingSourceFactory and invokes it once,
   * so each call yields exactly one new PagingSource for the given query. Once a watched table
   * changes, that source is invalidated and the pager must call this method again for a fresh one.
   * The query runs as given inside the limit/offset paging wrapper, so its ORDER BY fixes the page
   * order.
   */
  @Override
  public PagingSource<Integer, EkoReactionEntity> queryPagingData(SimpleSQLiteQuery sqlQuery) {
    final SupportSQLiteQuery _internalQuery = sqlQuery;
    return (PagingSource)new DataSource.Factory<Integer, EkoReactionEntity>() {

      @Override
      @NonNull
      public LimitOffsetDataSource<EkoReactionEntity> create() {
        // The listed tables are the ones whose writes invalidate this source; if the query reads
        // from another table, changes there will not refresh the pages.
        return new LimitOffsetDataSource<EkoReactionEntity>(__db, _internalQuery, false, false, "reaction", "amity_paging_id") {
          @Override
          @NonNull
          protected List<EkoReactionEntity> convertRows(@NonNull Cursor cursor) {
            // Presizes the list to the page's row count. The cursor starts before its first row,
            // so moveToNext visits each row once, and an empty page gives an empty list.
            final List<EkoReactionEntity> _result = new ArrayList<EkoReactionEntity>(cursor.getCount());
            while(cursor.moveToNext()) {
              EkoReactionEntity _item;
              _item = __entityCursorConverter_comSyvaviaEkosdkInternalDataModelEkoReactionEntity(cursor);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    }.asPagingSourceFactory().invoke();
  }

  /**
   * Delegates with this instance as receiver; no filtering by reference type, id or reaction name
   * happens in this class.
   */
  @Override
  public PagingSource<Integer, EkoReactionEntity> getReactionPagingSource(
      @NonNull final ReactionReferenceType referenceType, final String referenceId,
      final String reactionName) {
    return AmityReactionPagingDao.DefaultImpls.getReactionPagingSource(AmityReactionPagingDao_Impl.this, referenceType, referenceId, reactionName);
  }

  @Override
  public SimpleSQLiteQuery generateQueryStreamSQL(String tableName, String primaryKeyColumnName,
      Map<String, ?> additionalPrimaryKeys, DynamicQueryStreamKeyCreator dynamicQueryStreamKeyCreator,
      int nonce, Order order, String sortColumn) {
    return AmityReactionPagingDao.DefaultImpls.generateQueryStreamSQL(AmityReactionPagingDao_Impl.this, tableName, primaryKeyColumnName, additionalPrimaryKeys, dynamicQueryStreamKeyCreator, nonce, order, sortColumn);
  }

  @Override
  public SimpleSQLiteQuery generateSqlQuery(String tableName, String primaryKeyColumnName,
      Map<String, ?> additionalPrimaryKeys, Map<String, ?> queryParameters, int nonce, Order order,
      String sortColumn, String additionalFilter) {
    return AmityReactionPagingDao.DefaultImpls.generateSqlQuery(AmityReactionPagingDao_Impl.this, tableName, primaryKeyColumnName, additionalPrimaryKeys, queryParameters, nonce, order, sortColumn, additionalFilter);
  }

  /**
   * Empty because the date converter is built directly in the field above rather than supplied by
   * the database.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Maps the cursor's current row to a new entity. Each column index is looked up by name, and -1
   * means the query did not select that column; the setter is then skipped and the field keeps
   * whatever the entity's constructor set. A SQL NULL in a selected column reaches the setter as
   * null.
   */
  private EkoReactionEntity __entityCursorConverter_comSyvaviaEkosdkInternalDataModelEkoReactionEntity(
      @NonNull final Cursor cursor) {
    final int _cursorIndexOfReactionId = cursor.getColumnIndex("reactionId");
    final int _cursorIndexOfReactionName = cursor.getColumnIndex("reactionName");
    final int _cursorIndexOfUserId = cursor.getColumnIndex("userId");
    final int _cursorIndexOfUserDisplayName = cursor.getColumnIndex("userDisplayName");
    final int _cursorIndexOfReferenceId = cursor.getColumnIndex("referenceId");
    final int _cursorIndexOfReferenceType = cursor.getColumnIndex("referenceType");
    final int _cursorIndexOfCreatedAt = cursor.getColumnIndex("createdAt");
    final int _cursorIndexOfUpdatedAt = cursor.getColumnIndex("updatedAt");
    final int _cursorIndexOfExpiresAt = cursor.getColumnIndex("expiresAt");
    final EkoReactionEntity _entity = new EkoReactionEntity();
    final String _tmpReactionId;
    if (_cursorIndexOfReactionId != -1) {
      if (cursor.isNull(_cursorIndexOfReactionId)) {
        _tmpReactionId = null;
      } else {
        _tmpReactionId = cursor.getString(_cursorIndexOfReactionId);
      }
      _entity.setReactionId(_tmpReactionId);
    }
    final String _tmpReactionName;
    if (_cursorIndexOfReactionName != -1) {
      if (cursor.isNull(_cursorIndexOfReactionName)) {
        _tmpReactionName = null;
      } else {
        _tmpReactionName = cursor.getString(_cursorIndexOfReactionName);
      }
      _entity.setReactionName(_tmpReactionName);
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
    final String _tmpUserDisplayName;
    if (_cursorIndexOfUserDisplayName != -1) {
      if (cursor.isNull(_cursorIndexOfUserDisplayName)) {
        _tmpUserDisplayName = null;
      } else {
        _tmpUserDisplayName = cursor.getString(_cursorIndexOfUserDisplayName);
      }
      _entity.setUserDisplayName(_tmpUserDisplayName);
    }
    final String _tmpReferenceId;
    if (_cursorIndexOfReferenceId != -1) {
      if (cursor.isNull(_cursorIndexOfReferenceId)) {
        _tmpReferenceId = null;
      } else {
        _tmpReferenceId = cursor.getString(_cursorIndexOfReferenceId);
      }
      _entity.setReferenceId(_tmpReferenceId);
    }
    final String _tmpReferenceType;
    if (_cursorIndexOfReferenceType != -1) {
      if (cursor.isNull(_cursorIndexOfReferenceType)) {
        _tmpReferenceType = null;
      } else {
        _tmpReferenceType = cursor.getString(_cursorIndexOfReferenceType);
      }
      _entity.setReferenceType(_tmpReferenceType);
    }
    final String _tmp;
    if (_cursorIndexOfCreatedAt != -1) {
      if (cursor.isNull(_cursorIndexOfCreatedAt)) {
        _tmp = null;
      } else {
        _tmp = cursor.getString(_cursorIndexOfCreatedAt);
      }
      // The converter also receives null when the column holds NULL, so its handling of null
      // decides what createdAt becomes; updatedAt and expiresAt below follow the same path.
      _entity.setCreatedAt(__dateTimeTypeConverter.stringToDateTime(_tmp));
    }
    final String _tmp_1;
    if (_cursorIndexOfUpdatedAt != -1) {
      if (cursor.isNull(_cursorIndexOfUpdatedAt)) {
        _tmp_1 = null;
      } else {
        _tmp_1 = cursor.getString(_cursorIndexOfUpdatedAt);
      }
      _entity.setUpdatedAt(__dateTimeTypeConverter.stringToDateTime(_tmp_1));
    }
    final String _tmp_2;
    if (_cursorIndexOfExpiresAt != -1) {
      if (cursor.isNull(_cursorIndexOfExpiresAt)) {
        _tmp_2 = null;
      } else {
        _tmp_2 = cursor.getString(_cursorIndexOfExpiresAt);
      }
      _entity.setExpiresAt(__dateTimeTypeConverter.stringToDateTime(_tmp_2));
    }
    return _entity;
  }
}
