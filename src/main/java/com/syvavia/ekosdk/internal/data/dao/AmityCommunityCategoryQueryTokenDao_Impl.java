/*
 * Stores and reads community category query tokens in Room, exposed as RxJava sources that touch
 * the database only when subscribed. insertToken writes one token with INSERT OR REPLACE inside a
 * transaction, so a row that clashes on a unique or primary key is replaced rather than failing.
 * queryToken runs a query built by the caller and maps only its first row back into a token. The
 * id list and the update time are stored as text through the shared converter fields, so the bind
 * order and the per-column reads must stay in step.
 */
package com.syvavia.ekosdk.internal.data.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.elvivik.socialcloud.sdk.socket.util.DateTimeTypeConverter;
import com.syvavia.ekosdk.internal.data.converter.StringListConverter;
import com.syvavia.ekosdk.internal.data.model.EkoCommunityCategoryQueryToken;

import io.reactivex.Completable;
import io.reactivex.Maybe;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class AmityCommunityCategoryQueryTokenDao_Impl extends AmityCommunityCategoryQueryTokenDao {
  /**
   * Database given to the constructor, used by the insertion adapter, the transaction in
   * insertToken and the cursor in queryToken.
   */
  private final RoomDatabase __db;

  private final StringListConverter __stringListConverter = new StringListConverter();

  private final DateTimeTypeConverter __dateTimeTypeConverter = new DateTimeTypeConverter();

  /**
   * Built once in the constructor and reused for every insert, so each insert goes through the
   * same SQL and binding logic.
   */
  private final EntityInsertionAdapter<EkoCommunityCategoryQueryToken> __insertionAdapterOfEkoCommunityCategoryQueryToken;

  public AmityCommunityCategoryQueryTokenDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEkoCommunityCategoryQueryToken = new EntityInsertionAdapter<EkoCommunityCategoryQueryToken>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the placeholder indices 1 to 7 used in bind, so adding or
        // moving a column means changing both places together.
        return "INSERT OR REPLACE INTO `community_category_query_token` (`sortBy`,`isDeleted`,`previous`,`next`,`pageNumber`,`ids`,`updatedAt`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EkoCommunityCategoryQueryToken value) {
        // Nullable strings are bound as SQL NULL, because Android's bindString rejects a null
        // value.
        if (value.sortBy == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.sortBy);
        }
        final int _tmp;
        // The flag is stored as 1 or 0; when read back, any nonzero value is taken as true.
        _tmp = value.isDeleted() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        if (value.getPrevious() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPrevious());
        }
        if (value.getNext() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getNext());
        }
        // pageNumber is a primitive int, so it is always bound as a number and never as NULL.
        stmt.bindLong(5, value.getPageNumber());
        final String _tmp_1;
        // The id list is packed into one text value; if the converter returns null, the column is
        // stored as NULL.
        _tmp_1 = __stringListConverter.stringListToString(value.getIds());
        if (_tmp_1 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_1);
        }
        final String _tmp_2;
        _tmp_2 = __dateTimeTypeConverter.dateTimeToString(value.getUpdatedAt());
        if (_tmp_2 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_2);
        }
      }
    };
  }

  @Override
  public Completable insertToken(final EkoCommunityCategoryQueryToken token) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // If insert throws, endTransaction runs without setTransactionSuccessful having been
        // called, so the write is rolled back and the error reaches the Completable's subscriber.
        __db.beginTransaction();
        try {
          __insertionAdapterOfEkoCommunityCategoryQueryToken.insert(token);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Maybe<EkoCommunityCategoryQueryToken> queryToken(final SimpleSQLiteQuery query) {
    final SupportSQLiteQuery _internalQuery = query;
    // In RxJava 2, Maybe.fromCallable completes empty when the callable returns null, so "no row"
    // becomes an empty Maybe rather than an error.
    return Maybe.fromCallable(new Callable<EkoCommunityCategoryQueryToken>() {
      @Override
      public EkoCommunityCategoryQueryToken call() throws Exception {
        // The cursor is opened without being copied and with no cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _internalQuery, false, null);
        try {
          // Only the first row is mapped; further rows are ignored, and an empty result returns
          // null, which ends in the empty Maybe.
          if (_cursor.moveToFirst()) {
            final EkoCommunityCategoryQueryToken _result;
            _result = __entityCursorConverter_comSyvaviaEkosdkInternalDataModelEkoCommunityCategoryQueryToken(_cursor);
            return _result;
          } else {
            return null;
          }
        } finally {
          // Closing in finally releases the cursor even when row mapping throws.
          _cursor.close();
        }
      }
    });
  }

  /**
   * Returns an empty list, so Room is not asked to provide any type converters; the converter
   * fields above are created directly in this class.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Columns are found by name, so a query may select them in any order or leave some out. A
   * missing column gives index -1, and that field then keeps whatever the no-argument constructor
   * set.
   */
  private EkoCommunityCategoryQueryToken __entityCursorConverter_comSyvaviaEkosdkInternalDataModelEkoCommunityCategoryQueryToken(
      final Cursor cursor) {
    final int _cursorIndexOfSortBy = cursor.getColumnIndex("sortBy");
    final int _cursorIndexOfIsDeleted = cursor.getColumnIndex("isDeleted");
    final int _cursorIndexOfPrevious = cursor.getColumnIndex("previous");
    final int _cursorIndexOfNext = cursor.getColumnIndex("next");
    final int _cursorIndexOfPageNumber = cursor.getColumnIndex("pageNumber");
    final int _cursorIndexOfIds = cursor.getColumnIndex("ids");
    final int _cursorIndexOfUpdatedAt = cursor.getColumnIndex("updatedAt");
    final EkoCommunityCategoryQueryToken _item;
    _item = new EkoCommunityCategoryQueryToken();
    if (_cursorIndexOfSortBy != -1) {
      if (cursor.isNull(_cursorIndexOfSortBy)) {
        _item.sortBy = null;
      } else {
        final String _tmp;
        _tmp = cursor.getString(_cursorIndexOfSortBy);
        _item.sortBy = _tmp;
      }
    }
    if (_cursorIndexOfIsDeleted != -1) {
      final boolean _tmp_1;
      _tmp_1 = cursor.getInt(_cursorIndexOfIsDeleted) != 0;
      _item.setDeleted(_tmp_1);
    }
    if (_cursorIndexOfPrevious != -1) {
      final String _tmp_2;
      if (cursor.isNull(_cursorIndexOfPrevious)) {
        _tmp_2 = null;
      } else {
        _tmp_2 = cursor.getString(_cursorIndexOfPrevious);
      }
      _item.setPrevious(_tmp_2);
    }
    if (_cursorIndexOfNext != -1) {
      final String _tmp_3;
      if (cursor.isNull(_cursorIndexOfNext)) {
        _tmp_3 = null;
      } else {
        _tmp_3 = cursor.getString(_cursorIndexOfNext);
      }
      _item.setNext(_tmp_3);
    }
    if (_cursorIndexOfPageNumber != -1) {
      final int _tmp_4;
      _tmp_4 = cursor.getInt(_cursorIndexOfPageNumber);
      _item.setPageNumber(_tmp_4);
    }
    if (_cursorIndexOfIds != -1) {
      final String _tmp_5;
      if (cursor.isNull(_cursorIndexOfIds)) {
        _tmp_5 = null;
      } else {
        _tmp_5 = cursor.getString(_cursorIndexOfIds);
      }
      final List<String> _tmpIds;
      // The text, possibly null, goes to the converter unchanged, and the converter decides what
      // list a NULL column becomes.
      _tmpIds = __stringListConverter.stringToStringList(_tmp_5);
      _item.setIds(_tmpIds);
    }
    if (_cursorIndexOfUpdatedAt != -1) {
      final String _tmp_6;
      if (cursor.isNull(_cursorIndexOfUpdatedAt)) {
        _tmp_6 = null;
      } else {
        _tmp_6 = cursor.getString(_cursorIndexOfUpdatedAt);
      }
      // The stored time text goes back through the same converter that wrote it in bind, so the
      // two conversions must match.
      _item.setUpdatedAt(__dateTimeTypeConverter.stringToDateTime(_tmp_6));
    }
    return _item;
  }
}
