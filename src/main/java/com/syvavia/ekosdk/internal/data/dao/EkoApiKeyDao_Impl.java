/*
 * Stores API key records in the `api_key` table and reads back its first row. Writes go through
 * one insertion adapter that replaces any conflicting row, inside a transaction. The same
 * single-row query is exposed four ways: a Flowable that re-runs whenever `api_key` changes, a
 * Maybe that completes empty on an empty table, a Single that fails on an empty table, and a
 * blocking call that returns null. Each read maps `id` and `apiKey` as nullable strings and
 * `updateAt` as a primitive long.
 */
package com.syvavia.ekosdk.internal.data.dao;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.syvavia.ekosdk.internal.data.model.EkoApiKey;

import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Single;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements the abstract DAO against the Room database given to the constructor, which every
 * method uses.
 */
public final class EkoApiKeyDao_Impl extends EkoApiKeyDao {
  private final RoomDatabase __db;

  /**
   * Compiled once and reused by `insert`, so the SQL text and the bind order (id, apiKey,
   * updateAt) must stay in step.
   */
  private final EntityInsertionAdapter<EkoApiKey> __insertionAdapterOfEkoApiKey;

  public EkoApiKeyDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEkoApiKey = new EntityInsertionAdapter<EkoApiKey>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE turns a key conflict into a replacement of the existing row instead of a
        // failed insert.
        return "INSERT OR REPLACE INTO `api_key` (`id`,`apiKey`,`updateAt`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EkoApiKey value) {
        // Null fields are bound as SQL NULL explicitly, because `bindString` is only ever handed a
        // non-null value here.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getApiKey() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getApiKey());
        }
        // `updateAt` is a primitive long, so it is always bound and can never be stored as NULL
        // from this path.
        stmt.bindLong(3, value.getUpdateAt());
      }
    };
  }

  @Override
  public void insert(final EkoApiKey apiKey) {
    // Room raises an error here if the call is made while a suspending transaction is open, so
    // this blocking write is not mixed into one.
    __db.assertNotSuspendingTransaction();
    // `endTransaction` in the finally block commits only when `setTransactionSuccessful` was
    // reached; if the adapter throws, the insert is rolled back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfEkoApiKey.insert(apiKey);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Flowable<EkoApiKey> getCurrentApiKeyFlowable() {
    // Only the first row returned is mapped; the query has no ORDER BY, so it does not pick among
    // several rows by any column.
    final String _sql = "SELECT * from api_key LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room re-runs the callable each time the `api_key` table is invalidated. Because Room wraps
    // each run in a Maybe, an empty table produces no emission rather than a null item.
    return RxRoom.createFlowable(__db, false, new String[]{"api_key"}, new Callable<EkoApiKey>() {
      @Override
      public EkoApiKey call() throws Exception {
        // The cursor is closed in the finally block on every path, including when a column lookup
        // throws.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Each lookup throws if the column is absent, so a schema mismatch fails the query
          // instead of reading the wrong column.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfApiKey = CursorUtil.getColumnIndexOrThrow(_cursor, "apiKey");
          final int _cursorIndexOfUpdateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updateAt");
          final EkoApiKey _result;
          // An empty cursor leaves `_result` null, which each caller type handles in its own way.
          if(_cursor.moveToFirst()) {
            _result = new EkoApiKey();
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            _result.setId(_tmpId);
            final String _tmpApiKey;
            if (_cursor.isNull(_cursorIndexOfApiKey)) {
              _tmpApiKey = null;
            } else {
              _tmpApiKey = _cursor.getString(_cursorIndexOfApiKey);
            }
            _result.setApiKey(_tmpApiKey);
            final long _tmpUpdateAt;
            // No null check: a NULL `updateAt` would be read as 0 by the cursor.
            _tmpUpdateAt = _cursor.getLong(_cursorIndexOfUpdateAt);
            _result.setUpdateAt(_tmpUpdateAt);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The statement is released only when the callable is collected, because the Flowable may
      // run the same statement many times.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Maybe<EkoApiKey> getCurrentApiKey() {
    final String _sql = "SELECT * from api_key LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // RxJava's `fromCallable` turns a null result into an empty completion, so an empty table
    // completes with no value.
    return Maybe.fromCallable(new Callable<EkoApiKey>() {
      @Override
      public EkoApiKey call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfApiKey = CursorUtil.getColumnIndexOrThrow(_cursor, "apiKey");
          final int _cursorIndexOfUpdateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updateAt");
          final EkoApiKey _result;
          if(_cursor.moveToFirst()) {
            _result = new EkoApiKey();
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            _result.setId(_tmpId);
            final String _tmpApiKey;
            if (_cursor.isNull(_cursorIndexOfApiKey)) {
              _tmpApiKey = null;
            } else {
              _tmpApiKey = _cursor.getString(_cursorIndexOfApiKey);
            }
            _result.setApiKey(_tmpApiKey);
            final long _tmpUpdateAt;
            _tmpUpdateAt = _cursor.getLong(_cursorIndexOfUpdateAt);
            _result.setUpdateAt(_tmpUpdateAt);
          } else {
            _result = null;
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

  @Override
  public Single<EkoApiKey> getCurrentApiKeySingle() {
    final String _sql = "SELECT * from api_key LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // A Single cannot emit null, so the empty case is turned into an error below.
    return RxRoom.createSingle(new Callable<EkoApiKey>() {
      @Override
      public EkoApiKey call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfApiKey = CursorUtil.getColumnIndexOrThrow(_cursor, "apiKey");
          final int _cursorIndexOfUpdateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updateAt");
          final EkoApiKey _result;
          if(_cursor.moveToFirst()) {
            _result = new EkoApiKey();
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            _result.setId(_tmpId);
            final String _tmpApiKey;
            if (_cursor.isNull(_cursorIndexOfApiKey)) {
              _tmpApiKey = null;
            } else {
              _tmpApiKey = _cursor.getString(_cursorIndexOfApiKey);
            }
            _result.setApiKey(_tmpApiKey);
            final long _tmpUpdateAt;
            _tmpUpdateAt = _cursor.getLong(_cursorIndexOfUpdateAt);
            _result.setUpdateAt(_tmpUpdateAt);
          } else {
            _result = null;
          }
          // For example, with no rows the subscriber receives an `EmptyResultSetException` whose
          // message ends with the SQL text.
          if(_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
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

  @Override
  public EkoApiKey getCurrentApiKeyNow() {
    final String _sql = "SELECT * from api_key LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Same guard as in `insert`: this read blocks the calling thread.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfApiKey = CursorUtil.getColumnIndexOrThrow(_cursor, "apiKey");
      final int _cursorIndexOfUpdateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updateAt");
      final EkoApiKey _result;
      if(_cursor.moveToFirst()) {
        _result = new EkoApiKey();
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _result.setId(_tmpId);
        final String _tmpApiKey;
        if (_cursor.isNull(_cursorIndexOfApiKey)) {
          _tmpApiKey = null;
        } else {
          _tmpApiKey = _cursor.getString(_cursorIndexOfApiKey);
        }
        _result.setApiKey(_tmpApiKey);
        final long _tmpUpdateAt;
        _tmpUpdateAt = _cursor.getLong(_cursorIndexOfUpdateAt);
        _result.setUpdateAt(_tmpUpdateAt);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // This query runs exactly once, so the pooled statement is released right after the cursor
      // is closed.
      _statement.release();
    }
  }

  /**
   * No type converters are needed, because every column maps to a String or a long.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
