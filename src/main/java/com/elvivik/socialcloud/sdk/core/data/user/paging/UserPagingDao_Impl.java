/*
 * Builds pages of user records from the "user" table for a paging library. queryPagingData takes a
 * SQLite query built by the caller and wraps it in a LimitOffsetDataSource that is tied to the
 * "user" and "amity_paging_id" tables. Each page's cursor rows are turned into UserEntity objects
 * by the private cursor converter, and the result is handed back as a PagingSource. The
 * keyword-based source and both SQL builders pass this instance to the interface's DefaultImpls,
 * so the shared logic runs against this DAO. The four converter fields belong to each instance and
 * are used only while rows are read.
 */
package com.elvivik.socialcloud.sdk.core.data.user.paging;

import android.database.Cursor;

import androidx.paging.DataSource;
import androidx.paging.PagingSource;
import androidx.room.RoomDatabase;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteQuery;

import co.amity.rxremotemediator.AmityPagingDao;

import com.elvivik.socialcloud.sdk.core.permission.AmityPermissions;
import com.elvivik.socialcloud.sdk.core.permission.AmityRoles;
import com.elvivik.socialcloud.sdk.core.user.AmityUserSortOption;
import com.elvivik.socialcloud.sdk.socket.util.DateTimeTypeConverter;
import com.syvavia.ekosdk.UserEntity;
import com.syvavia.ekosdk.internal.data.converter.EkoPermissionsTypeConverter;
import com.syvavia.ekosdk.internal.data.converter.EkoRolesTypeConverter;
import com.syvavia.ekosdk.internal.data.converter.JsonObjectTypeConverter;
import com.syvavia.ekosdk.internal.keycreator.DynamicQueryStreamKeyCreator;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UserPagingDao_Impl implements UserPagingDao {
  // Turns the stored "roles" text into AmityRoles. It is called even when the column holds NULL,
  // so a null string reaches the converter.
  private final EkoRolesTypeConverter __ekoRolesTypeConverter = new EkoRolesTypeConverter();

  // Turns the stored "permissions" text into AmityPermissions, in the same way the roles converter
  // handles the "roles" column.
  private final EkoPermissionsTypeConverter __ekoPermissionsTypeConverter = new EkoPermissionsTypeConverter();

  // Parses the "metadata" column into a Gson JsonObject while a row is read.
  private final JsonObjectTypeConverter __jsonObjectTypeConverter = new JsonObjectTypeConverter();

  // Turns the createdAt, updatedAt and expiresAt text columns into date-time values. These values
  // are applied through setters after the entity is built.
  private final DateTimeTypeConverter __dateTimeTypeConverter = new DateTimeTypeConverter();

  // The database that every data source created here runs its queries against. It is set once in
  // the constructor and never replaced.
  private final RoomDatabase __db;

  public UserPagingDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  @Override
  public PagingSource<Integer, UserEntity> queryPagingData(SimpleSQLiteQuery sqlQuery) {
    final SupportSQLiteQuery internalQuery = sqlQuery;
    // The factory's create() builds a new data source each time it runs. A new source is needed
    // because an invalidated source cannot be reused.
    return new DataSource.Factory<Integer, UserEntity>() {
      @Override
      public LimitOffsetDataSource<UserEntity> create() {
        // Changes to the named tables are what invalidate this source. A query that reads other
        // tables would not be refreshed when those tables change.
        return new LimitOffsetDataSource<UserEntity>(__db, internalQuery, false, false, "user","amity_paging_id") {
          @Override
          protected List<UserEntity> convertRows(Cursor cursor) {
            // The list is sized from the row count of the current page. A page with no rows
            // returns an empty list rather than null.
            final List<UserEntity> _res = new ArrayList<UserEntity>(cursor.getCount());
            // The cursor starts before its first row, so each moveToNext call reads exactly one
            // row and the loop stops after the last one.
            while(cursor.moveToNext()) {
              final UserEntity _item;
              _item = __entityCursorConverter_comSyvaviaEkosdkUserEntity(cursor);
              _res.add(_item);
            }
            return _res;
          }
        };
      }
    }.asPagingSourceFactory().invoke();
  }

  @Override
  public PagingSource<Integer, UserEntity> getUserPagingSource(final String keyword, final AmityUserSortOption sortBy) {
    // All keyword and sort handling is done in the interface's shared default body, and this
    // method only forwards the call.
    return UserPagingDao.DefaultImpls.getUserPagingSource(this, keyword, sortBy);
  }

  @Override
  public SimpleSQLiteQuery generateQueryStreamSQL(final String tableName, final String primaryKeyColumnName,
      final Map<String, ?> additionalPrimaryKeys, final DynamicQueryStreamKeyCreator dynamicQueryStreamKeyCreator,
      final int nonce, final AmityPagingDao.Order order, final String sortColumn) {
    // The receiver passed is this instance, so the shared body builds the stream query for this
    // DAO. The nonce, order and sort column are passed through unchanged.
    return UserPagingDao.DefaultImpls.generateQueryStreamSQL(this, tableName, primaryKeyColumnName,
        additionalPrimaryKeys, dynamicQueryStreamKeyCreator, nonce, order, sortColumn);
  }

  @Override
  public SimpleSQLiteQuery generateSqlQuery(final String tableName, final String primaryKeyColumnName,
      final Map<String, ?> additionalPrimaryKeys, final Map<String, ?> queryParameters, final int nonce,
      final AmityPagingDao.Order order, final String sortColumn, final String additionalFilter) {
    // Forwards the call to the shared body, which builds the SQL from the table name, the key
    // maps, the query parameters and the extra filter.
    return UserPagingDao.DefaultImpls.generateSqlQuery(this, tableName, primaryKeyColumnName, additionalPrimaryKeys,
        queryParameters, nonce, order, sortColumn, additionalFilter);
  }

    // No extra type converters need to be supplied from outside, since this class creates its own
    // converter fields.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

  // Looks up every column by name instead of by a fixed position, so a query that leaves a column
  // out still works. A missing column gives null for object fields, 0 for flagCount and false for
  // the two booleans. For example, a SELECT without "flagCount" produces an entity whose flagCount
  // is 0.
  private UserEntity __entityCursorConverter_comSyvaviaEkosdkUserEntity(final Cursor cursor) {
    final String _tmpUserId;
    final int _cursorIndexOfUserId = cursor.getColumnIndex("userId");
    if (_cursorIndexOfUserId == -1) {
      _tmpUserId = null;
    } else {
      if (cursor.isNull(_cursorIndexOfUserId)) {
        _tmpUserId = null;
      } else {
        _tmpUserId = cursor.getString(_cursorIndexOfUserId);
      }
    }
    final String _tmpMId;
    final int _cursorIndexOfMId = cursor.getColumnIndex("mid");
    if (_cursorIndexOfMId == -1) {
      _tmpMId = null;
    } else {
      if (cursor.isNull(_cursorIndexOfMId)) {
        _tmpMId = null;
      } else {
        _tmpMId = cursor.getString(_cursorIndexOfMId);
      }
    }
    final String _tmpPath;
    final int _cursorIndexOfPath = cursor.getColumnIndex("path");
    if (_cursorIndexOfPath == -1) {
      _tmpPath = null;
    } else {
      if (cursor.isNull(_cursorIndexOfPath)) {
        _tmpPath = null;
      } else {
        _tmpPath = cursor.getString(_cursorIndexOfPath);
      }
    }
    final String _tmpDisplayName;
    final int _cursorIndexOfDisplayName = cursor.getColumnIndex("displayName");
    if (_cursorIndexOfDisplayName == -1) {
      _tmpDisplayName = null;
    } else {
      if (cursor.isNull(_cursorIndexOfDisplayName)) {
        _tmpDisplayName = null;
      } else {
        _tmpDisplayName = cursor.getString(_cursorIndexOfDisplayName);
      }
    }
    final AmityRoles _tmpRoles;
    final int _cursorIndexOfRoles = cursor.getColumnIndex("roles");
    if (_cursorIndexOfRoles == -1) {
      _tmpRoles = null;
    } else {
      // The raw text may be null here. What it turns into depends entirely on stringToEkoRoles.
      final String _tmp;
      if (cursor.isNull(_cursorIndexOfRoles)) {
        _tmp = null;
      } else {
        _tmp = cursor.getString(_cursorIndexOfRoles);
      }
      _tmpRoles = __ekoRolesTypeConverter.stringToEkoRoles(_tmp);
    }
    final AmityPermissions _tmpPermissions;
    final int _cursorIndexOfPermissions = cursor.getColumnIndex("permissions");
    if (_cursorIndexOfPermissions == -1) {
      _tmpPermissions = null;
    } else {
      final String _tmp_1;
      if (cursor.isNull(_cursorIndexOfPermissions)) {
        _tmp_1 = null;
      } else {
        _tmp_1 = cursor.getString(_cursorIndexOfPermissions);
      }
      _tmpPermissions = __ekoPermissionsTypeConverter.stringToEkoPermissions(_tmp_1);
    }
    // There is no null check on this column. The value comes straight from getInt whenever the
    // column is present.
    final int _tmpFlagCount;
    final int _cursorIndexOfFlagCount = cursor.getColumnIndex("flagCount");
    if (_cursorIndexOfFlagCount == -1) {
      _tmpFlagCount = 0;
    } else {
      _tmpFlagCount = cursor.getInt(_cursorIndexOfFlagCount);
    }
    final JsonObject _tmpMetadata;
    final int _cursorIndexOfMetadata = cursor.getColumnIndex("metadata");
    if (_cursorIndexOfMetadata == -1) {
      _tmpMetadata = null;
    } else {
      final String _tmp_2;
      if (cursor.isNull(_cursorIndexOfMetadata)) {
        _tmp_2 = null;
      } else {
        _tmp_2 = cursor.getString(_cursorIndexOfMetadata);
      }
      _tmpMetadata = __jsonObjectTypeConverter.stringToJsonObject(_tmp_2);
    }
    final String _tmpAvatarFileId;
    final int _cursorIndexOfAvatarFileId = cursor.getColumnIndex("avatarFileId");
    if (_cursorIndexOfAvatarFileId == -1) {
      _tmpAvatarFileId = null;
    } else {
      if (cursor.isNull(_cursorIndexOfAvatarFileId)) {
        _tmpAvatarFileId = null;
      } else {
        _tmpAvatarFileId = cursor.getString(_cursorIndexOfAvatarFileId);
      }
    }
    final String _tmpAvatarCustomUrl;
    final int _cursorIndexOfAvatarCustomUrl = cursor.getColumnIndex("avatarCustomUrl");
    if (_cursorIndexOfAvatarCustomUrl == -1) {
      _tmpAvatarCustomUrl = null;
    } else {
      if (cursor.isNull(_cursorIndexOfAvatarCustomUrl)) {
        _tmpAvatarCustomUrl = null;
      } else {
        _tmpAvatarCustomUrl = cursor.getString(_cursorIndexOfAvatarCustomUrl);
      }
    }
    final String _tmpDescription;
    final int _cursorIndexOfDescription = cursor.getColumnIndex("description");
    if (_cursorIndexOfDescription == -1) {
      _tmpDescription = null;
    } else {
      if (cursor.isNull(_cursorIndexOfDescription)) {
        _tmpDescription = null;
      } else {
        _tmpDescription = cursor.getString(_cursorIndexOfDescription);
      }
    }
    // Booleans are stored as integers, and any nonzero value counts as true. For example, 1 or 2
    // becomes true and 0 becomes false.
    final boolean _tmpIsGlobalBan;
    final int _cursorIndexOfIsGlobalBan = cursor.getColumnIndex("isGlobalBan");
    if (_cursorIndexOfIsGlobalBan == -1) {
      _tmpIsGlobalBan = false;
    } else {
      final int _tmp_3;
      _tmp_3 = cursor.getInt(_cursorIndexOfIsGlobalBan);
      _tmpIsGlobalBan = _tmp_3 != 0;
    }
    final boolean _tmpIsDeleted;
    final int _cursorIndexOfIsDeleted = cursor.getColumnIndex("isDeleted");
    if (_cursorIndexOfIsDeleted == -1) {
      _tmpIsDeleted = false;
    } else {
      final int _tmp_4;
      _tmp_4 = cursor.getInt(_cursorIndexOfIsDeleted);
      _tmpIsDeleted = _tmp_4 != 0;
    }
    // The thirteen values are passed in the same order as the UserEntity constructor's parameters.
    // Reordering them would put values into the wrong fields.
    final UserEntity _entity = new UserEntity(_tmpUserId,_tmpMId,_tmpPath,_tmpDisplayName,_tmpRoles,_tmpPermissions,_tmpFlagCount,_tmpMetadata,_tmpAvatarFileId,_tmpAvatarCustomUrl,_tmpDescription,_tmpIsGlobalBan,_tmpIsDeleted);
    // The timestamps are not constructor arguments. They are set afterwards, and only when the
    // column is present, so an absent column leaves the entity's own default in place.
    final int _cursorIndexOfCreatedAt = cursor.getColumnIndex("createdAt");
    if (_cursorIndexOfCreatedAt != -1) {
      final String _tmp_5;
      if (cursor.isNull(_cursorIndexOfCreatedAt)) {
        _tmp_5 = null;
      } else {
        _tmp_5 = cursor.getString(_cursorIndexOfCreatedAt);
      }
      // A NULL createdAt cell is still passed to the converter as null. The converter's result is
      // stored whatever it returns.
      _entity.setCreatedAt(__dateTimeTypeConverter.stringToDateTime(_tmp_5));
    }
    final int _cursorIndexOfUpdatedAt = cursor.getColumnIndex("updatedAt");
    if (_cursorIndexOfUpdatedAt != -1) {
      final String _tmp_6;
      if (cursor.isNull(_cursorIndexOfUpdatedAt)) {
        _tmp_6 = null;
      } else {
        _tmp_6 = cursor.getString(_cursorIndexOfUpdatedAt);
      }
      _entity.setUpdatedAt(__dateTimeTypeConverter.stringToDateTime(_tmp_6));
    }
    // expiresAt follows the same rule as the other timestamps: its setter is skipped entirely when
    // the query does not select the column.
    final int _cursorIndexOfExpiresAt = cursor.getColumnIndex("expiresAt");
    if (_cursorIndexOfExpiresAt != -1) {
      final String _tmp_7;
      if (cursor.isNull(_cursorIndexOfExpiresAt)) {
        _tmp_7 = null;
      } else {
        _tmp_7 = cursor.getString(_cursorIndexOfExpiresAt);
      }
      _entity.setExpiresAt(__dateTimeTypeConverter.stringToDateTime(_tmp_7));
    }
    // The returned entity is filled from one cursor row. The cursor's position is not moved here;
    // the loop in convertRows does that.
    return _entity;
  }
}
