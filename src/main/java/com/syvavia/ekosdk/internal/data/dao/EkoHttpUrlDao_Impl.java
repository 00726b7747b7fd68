/*
 * Concrete Room implementation of EkoHttpUrlDao over a RoomDatabase. The constructor prepares an
 * insertion adapter that binds an EkoHttpUrl's three fields to an INSERT OR REPLACE statement, and
 * insert runs that adapter inside a transaction. The two reads share one cursor-to-object mapping:
 * observeCurrentHttpUrl wraps it in RxRoom.createFlowable so it reruns whenever the http_url table
 * is invalidated, and getCurrentHttpUrl wraps it in Maybe.fromCallable for a single read.
 */
package com.syvavia.ekosdk.internal.data.dao;

import android.database.Cursor;

import androidx.annotation.Nullable;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.syvavia.ekosdk.internal.data.model.EkoHttpUrl;

import io.reactivex.Flowable;
import io.reactivex.Maybe;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class EkoHttpUrlDao_Impl extends EkoHttpUrlDao {
  private final RoomDatabase __db;

  // Created once and reused by every insert call; it holds the compiled statement text and the
  // bind logic.
  private final EntityInsertionAdapter<EkoHttpUrl> __insertionAdapterOfEkoHttpUrl;

  public EkoHttpUrlDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEkoHttpUrl = new EntityInsertionAdapter<EkoHttpUrl>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the bind indexes 1, 2 and 3 used in bind below.
        return "INSERT OR REPLACE INTO `http_url` (`id`,`httpUrl`,`updateAt`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EkoHttpUrl value) {
        // Null strings are bound as SQL NULL, because binding a null with bindString is not
        // allowed.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getHttpUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getHttpUrl());
        }
        // updateAt is a primitive long, so it needs no null check.
        stmt.bindLong(3, value.getUpdateAt());
      }
    };
  }

  @Override
  public void insert(final EkoHttpUrl httpUrl) {
    // Blocking insert from inside a coroutine-suspending transaction is rejected here. The
    // explicit transaction makes the write atomic, and endTransaction in finally rolls back when
    // setTransactionSuccessful was never reached.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfEkoHttpUrl.insert(httpUrl);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Flowable<EkoHttpUrl> observeCurrentHttpUrl() {
    final String _sql = "SELECT * from http_url LIMIT 1";
    // The statement is acquired from Room's pool and is held for the stream's lifetime; it is
    // released only when the Callable is finalized, because every re-query reuses it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table array names what to watch: any write to http_url invalidates it and causes call()
    // to run again. The false argument means the query is not run inside a transaction.
    return RxRoom.createFlowable(__db, false, new String[]{"http_url"}, new Callable<EkoHttpUrl>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Nullable
      @Override
      public EkoHttpUrl call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are found by name, so a schema missing one of them fails with an exception
          // instead of reading the wrong column.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfHttpUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "httpUrl");
          final int _cursorIndexOfUpdateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updateAt");
          final EkoHttpUrl _result;
          // An empty table gives a null result instead of an object with default fields.
          if (_cursor.moveToFirst()) {
            _result = new EkoHttpUrl();
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            _result.setId(_tmpId);
            final String _tmpHttpUrl;
            if (_cursor.isNull(_cursorIndexOfHttpUrl)) {
              _tmpHttpUrl = null;
            } else {
              _tmpHttpUrl = _cursor.getString(_cursorIndexOfHttpUrl);
            }
            _result.setHttpUrl(_tmpHttpUrl);
            final long _tmpUpdateAt;
            // No null check is made here, so a NULL updateAt reads as 0 through getLong.
            _tmpUpdateAt = _cursor.getLong(_cursorIndexOfUpdateAt);
            _result.setUpdateAt(_tmpUpdateAt);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed in finally, on both success and failure, while the pooled
          // statement stays alive for later runs.
          _cursor.close();
        }
      }
    });
  }

  @Override
  public Maybe<EkoHttpUrl> getCurrentHttpUrl() {
    final String _sql = "SELECT * from http_url LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Maybe.fromCallable turns a null return into an empty completion, so a missing row yields no
    // value rather than an error.
    return Maybe.fromCallable(new Callable<EkoHttpUrl>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Nullable
      @Override
      public EkoHttpUrl call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfHttpUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "httpUrl");
          final int _cursorIndexOfUpdateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updateAt");
          final EkoHttpUrl _result;
          if (_cursor.moveToFirst()) {
            _result = new EkoHttpUrl();
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            _result.setId(_tmpId);
            final String _tmpHttpUrl;
            if (_cursor.isNull(_cursorIndexOfHttpUrl)) {
              _tmpHttpUrl = null;
            } else {
              _tmpHttpUrl = _cursor.getString(_cursorIndexOfHttpUrl);
            }
            _result.setHttpUrl(_tmpHttpUrl);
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
    });
  }

  // Every mapped field is a String or long, so no type converters are needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
