/*
 * Turns rows of a caller-built SQL query on the channel table into a paged list of
 * EkoChannelEntity objects. queryPagingData wraps the query in a LimitOffsetDataSource, which
 * loads each page with LIMIT/OFFSET and hands the page's cursor to convertRows. convertRows maps
 * each row through __entityFromCursor, which uses the three converter fields to turn stored text
 * back into JSON, tags and date-time values. The query-building methods (getChannelPagingSource,
 * generateQueryStreamSQL, generateSqlQuery) forward to ChannelPagingDao.DefaultImpls and pass this
 * instance as the receiver.
 */
package com.elvivik.socialcloud.sdk.chat.data.channel.paging;

import android.database.Cursor;

import androidx.paging.DataSource;
import androidx.paging.PagingSource;
import androidx.room.RoomDatabase;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteQuery;

import co.amity.rxremotemediator.AmityPagingDao;

import com.elvivik.socialcloud.sdk.chat.channel.AmityChannel;
import com.elvivik.socialcloud.sdk.chat.channel.AmityChannelFilter;
import com.elvivik.socialcloud.sdk.core.AmityTags;
import com.elvivik.socialcloud.sdk.socket.util.DateTimeTypeConverter;
import com.syvavia.ekosdk.internal.EkoChannelEntity;
import com.syvavia.ekosdk.internal.data.converter.EkoTagsTypeConverter;
import com.syvavia.ekosdk.internal.data.converter.JsonObjectTypeConverter;
import com.syvavia.ekosdk.internal.keycreator.DynamicQueryStreamKeyCreator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ChannelPagingDao_Impl implements ChannelPagingDao {
  // Database handle given to every data source this DAO creates; the data source runs page queries
  // through it and uses it to watch the listed tables for changes.
  private final RoomDatabase __db;

  // Converter instances are created once per DAO and shared by every row read, so converting a row
  // allocates no new converter.
  private final JsonObjectTypeConverter __jsonObjectTypeConverter = new JsonObjectTypeConverter();

  private final EkoTagsTypeConverter __ekoTagsTypeConverter = new EkoTagsTypeConverter();

  private final DateTimeTypeConverter __dateTimeTypeConverter = new DateTimeTypeConverter();

  public ChannelPagingDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  // Each call builds a new factory, converts it to a PagingSource factory and invokes it once, so
  // every call returns a fresh PagingSource over the same query object.
  @Override
  public PagingSource<Integer, EkoChannelEntity> queryPagingData(final SimpleSQLiteQuery sqlQuery) {
    final SupportSQLiteQuery _internalQuery = sqlQuery;
    return new DataSource.Factory<Integer, EkoChannelEntity>() {
      @Override
      public LimitOffsetDataSource<EkoChannelEntity> create() {
        // The two false flags mean the count and page queries are not wrapped in a transaction and
        // the table observer is not registered at construction. A change to either "channel" or
        // "amity_paging_id" invalidates the source, so a new PagingSource must be obtained after
        // such a change.
        return new LimitOffsetDataSource<EkoChannelEntity>(__db, _internalQuery, false, false, "channel", "amity_paging_id") {
          @Override
          protected List<EkoChannelEntity> convertRows(Cursor cursor) {
            // The list is sized to the page's row count, and the loop starts before the first row,
            // so an empty page yields an empty list.
            final List<EkoChannelEntity> _result = new ArrayList<EkoChannelEntity>(cursor.getCount());
            while(cursor.moveToNext()) {
              final EkoChannelEntity _item;
              _item = __entityFromCursor(cursor);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    }.asPagingSourceFactory().invoke();
  }

  // Builds no SQL here; the interface's default logic does the work with this DAO as its receiver.
  @Override
  public PagingSource<Integer, EkoChannelEntity> getChannelPagingSource(
      final Set<? extends AmityChannel.Type> types, final AmityChannelFilter filter,
      final AmityTags includingTags, final AmityTags excludingTags, final Boolean isDeleted) {
    return ChannelPagingDao.DefaultImpls.getChannelPagingSource(ChannelPagingDao_Impl.this,
        types, filter, includingTags, excludingTags, isDeleted);
  }

  @Override
  public SimpleSQLiteQuery generateQueryStreamSQL(final String tableName,
      final String primaryKeyColumnName, final Map<String, ?> additionalPrimaryKeys,
      final DynamicQueryStreamKeyCreator dynamicQueryStreamKeyCreator, final int nonce,
      final AmityPagingDao.Order order, final String sortColumn) {
    return ChannelPagingDao.DefaultImpls.generateQueryStreamSQL(ChannelPagingDao_Impl.this, tableName, primaryKeyColumnName, additionalPrimaryKeys, dynamicQueryStreamKeyCreator, nonce, order, sortColumn);
  }

  @Override
  public SimpleSQLiteQuery generateSqlQuery(final String tableName,
      final String primaryKeyColumnName, final Map<String, ?> additionalPrimaryKeys,
      final Map<String, ?> queryParameters, final int nonce, final AmityPagingDao.Order order,
      final String sortColumn, final String additionalFilter) {
    return ChannelPagingDao.DefaultImpls.generateSqlQuery(ChannelPagingDao_Impl.this, tableName, primaryKeyColumnName, additionalPrimaryKeys, queryParameters, nonce, order, sortColumn, additionalFilter);
  }

  // No type converters need to be supplied from outside, because this class creates its own.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Column indexes are looked up by name on each row, so the method accepts any projection: a
  // column missing from the query gives -1, and its field keeps EkoChannelEntity's default. For
  // example, a query selecting only channelId and displayName sets just those two fields.
  private EkoChannelEntity __entityFromCursor(Cursor _cursor) {
    final int _cursorIndexOfChannelId = _cursor.getColumnIndex("channelId");
    final int _cursorIndexOfChannelType = _cursor.getColumnIndex("channelType");
    final int _cursorIndexOfDisplayName = _cursor.getColumnIndex("displayName");
    final int _cursorIndexOfAvatarFileId = _cursor.getColumnIndex("avatarFileId");
    final int _cursorIndexOfMetadata = _cursor.getColumnIndex("metadata");
    final int _cursorIndexOfTags = _cursor.getColumnIndex("tags");
    final int _cursorIndexOfMemberCount = _cursor.getColumnIndex("memberCount");
    final int _cursorIndexOfModeratorMemberCount = _cursor.getColumnIndex("moderatorMemberCount");
    final int _cursorIndexOfMessageCount = _cursor.getColumnIndex("messageCount");
    final int _cursorIndexOfIsRateLimited = _cursor.getColumnIndex("isRateLimited");
    final int _cursorIndexOfIsMuted = _cursor.getColumnIndex("isMuted");
    final int _cursorIndexOfIsDeleted = _cursor.getColumnIndex("isDeleted");
    final int _cursorIndexOfLastActivity = _cursor.getColumnIndex("lastActivity");
    final int _cursorIndexOfCreatedAt = _cursor.getColumnIndex("createdAt");
    final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndex("updatedAt");
    final int _cursorIndexOfExpiresAt = _cursor.getColumnIndex("expiresAt");
    final EkoChannelEntity _entity;
    _entity = new EkoChannelEntity();
    if (_cursorIndexOfChannelId != -1) {
      final String _tmpChannelId;
      // A SQL NULL in a text column becomes a Java null rather than being read with getString.
      _tmpChannelId = _cursor.isNull(_cursorIndexOfChannelId) ? null : _cursor.getString(_cursorIndexOfChannelId);
      _entity.setChannelId(_tmpChannelId);
    }
    if (_cursorIndexOfChannelType != -1) {
      final String _tmpChannelType;
      _tmpChannelType = _cursor.isNull(_cursorIndexOfChannelType) ? null : _cursor.getString(_cursorIndexOfChannelType);
      _entity.setChannelType(_tmpChannelType);
    }
    if (_cursorIndexOfDisplayName != -1) {
      final String _tmpDisplayName;
      _tmpDisplayName = _cursor.isNull(_cursorIndexOfDisplayName) ? null : _cursor.getString(_cursorIndexOfDisplayName);
      _entity.setDisplayName(_tmpDisplayName);
    }
    if (_cursorIndexOfAvatarFileId != -1) {
      final String _tmpAvatarFileId;
      _tmpAvatarFileId = _cursor.isNull(_cursorIndexOfAvatarFileId) ? null : _cursor.getString(_cursorIndexOfAvatarFileId);
      _entity.setAvatarFileId(_tmpAvatarFileId);
    }
    if (_cursorIndexOfMetadata != -1) {
      final String _tmp;
      _tmp = _cursor.isNull(_cursorIndexOfMetadata) ? null : _cursor.getString(_cursorIndexOfMetadata);
      // Metadata is stored as text; the raw string, or null, is passed to the JSON converter,
      // which builds the object.
      _entity.setMetadata(__jsonObjectTypeConverter.stringToJsonObject(_tmp));
    }
    if (_cursorIndexOfTags != -1) {
      final String _tmp_1;
      _tmp_1 = _cursor.isNull(_cursorIndexOfTags) ? null : _cursor.getString(_cursorIndexOfTags);
      // Tags are stored as a single text value and rebuilt into a tags object by the tags
      // converter.
      _entity.setTags(__ekoTagsTypeConverter.stringToEkoTags(_tmp_1));
    }
    if (_cursorIndexOfMemberCount != -1) {
      final int _tmpMemberCount;
      // Unlike the text columns, the count columns are read with getInt and no isNull check, so a
      // NULL here is read as whatever getInt returns for NULL.
      _tmpMemberCount = _cursor.getInt(_cursorIndexOfMemberCount);
      _entity.setMemberCount(_tmpMemberCount);
    }
    if (_cursorIndexOfModeratorMemberCount != -1) {
      final int _tmpModeratorMemberCount;
      _tmpModeratorMemberCount = _cursor.getInt(_cursorIndexOfModeratorMemberCount);
      _entity.setModeratorMemberCount(_tmpModeratorMemberCount);
    }
    if (_cursorIndexOfMessageCount != -1) {
      final int _tmpMessageCount;
      _tmpMessageCount = _cursor.getInt(_cursorIndexOfMessageCount);
      _entity.setMessageCount(_tmpMessageCount);
    }
    if (_cursorIndexOfIsRateLimited != -1) {
      final boolean _tmpIsRateLimited;
      final int _tmp_2;
      _tmp_2 = _cursor.getInt(_cursorIndexOfIsRateLimited);
      // Booleans are stored as integers: any nonzero value, such as 1 or -1, reads as true, and
      // only 0 reads as false.
      _tmpIsRateLimited = _tmp_2 != 0;
      _entity.setRateLimited(_tmpIsRateLimited);
    }
    if (_cursorIndexOfIsMuted != -1) {
      final boolean _tmpIsMuted;
      final int _tmp_3;
      _tmp_3 = _cursor.getInt(_cursorIndexOfIsMuted);
      _tmpIsMuted = _tmp_3 != 0;
      _entity.setMuted(_tmpIsMuted);
    }
    if (_cursorIndexOfIsDeleted != -1) {
      final boolean _tmpIsDeleted;
      final int _tmp_4;
      _tmp_4 = _cursor.getInt(_cursorIndexOfIsDeleted);
      _tmpIsDeleted = _tmp_4 != 0;
      _entity.setDeleted(_tmpIsDeleted);
    }
    if (_cursorIndexOfLastActivity != -1) {
      final String _tmp_5;
      _tmp_5 = _cursor.isNull(_cursorIndexOfLastActivity) ? null : _cursor.getString(_cursorIndexOfLastActivity);
      // Each timestamp is read as text and parsed by the date-time converter; a NULL column passes
      // null to the converter.
      _entity.setLastActivity(__dateTimeTypeConverter.stringToDateTime(_tmp_5));
    }
    if (_cursorIndexOfCreatedAt != -1) {
      final String _tmp_6;
      _tmp_6 = _cursor.isNull(_cursorIndexOfCreatedAt) ? null : _cursor.getString(_cursorIndexOfCreatedAt);
      _entity.setCreatedAt(__dateTimeTypeConverter.stringToDateTime(_tmp_6));
    }
    if (_cursorIndexOfUpdatedAt != -1) {
      final String _tmp_7;
      _tmp_7 = _cursor.isNull(_cursorIndexOfUpdatedAt) ? null : _cursor.getString(_cursorIndexOfUpdatedAt);
      _entity.setUpdatedAt(__dateTimeTypeConverter.stringToDateTime(_tmp_7));
    }
    if (_cursorIndexOfExpiresAt != -1) {
      final String _tmp_8;
      _tmp_8 = _cursor.isNull(_cursorIndexOfExpiresAt) ? null : _cursor.getString(_cursorIndexOfExpiresAt);
      _entity.setExpiresAt(__dateTimeTypeConverter.stringToDateTime(_tmp_8));
    }
    return _entity;
  }
}
