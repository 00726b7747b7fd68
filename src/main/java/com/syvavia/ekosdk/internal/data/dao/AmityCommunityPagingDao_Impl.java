/*
 * Serves paged reads of community rows to the Android paging library from Room. queryPagingData
 * wraps a query built by the caller in a LimitOffsetDataSource that loads one page at a time and
 * maps each cursor row to a CommunityEntity. The data source is adapted into a PagingSource, and
 * each call returns a new one. queryCommunities and generateSqlQuery pass this instance and their
 * arguments to the interface's DefaultImpls, so their logic sits there. Row mapping reads columns
 * by name and turns integer flags, JSON, lists and time text into entity values through the
 * converter fields.
 */
package com.syvavia.ekosdk.internal.data.dao;

import android.database.Cursor;

import androidx.paging.DataSource;
import androidx.paging.PagingSource;
import androidx.room.RoomDatabase;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteQuery;

import com.elvivik.socialcloud.sdk.social.community.AmityCommunityFilter;
import com.elvivik.socialcloud.sdk.social.community.AmityCommunitySortOption;
import com.elvivik.socialcloud.sdk.socket.util.DateTimeTypeConverter;
import com.syvavia.ekosdk.internal.data.converter.EkoCategoriesTypeConverter;
import com.syvavia.ekosdk.internal.data.converter.EkoTagsTypeConverter;
import com.syvavia.ekosdk.internal.data.converter.JsonObjectTypeConverter;
import com.syvavia.ekosdk.internal.entity.CommunityEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public final class AmityCommunityPagingDao_Impl implements AmityCommunityPagingDao {
  /**
   * Database given to the constructor; every data source created by queryPagingData reads from it
   * and watches its tables.
   */
  private final RoomDatabase __db;

  /**
   * Each converter is created once per DAO and reused for every row mapped by every page.
   */
  private final EkoTagsTypeConverter __ekoTagsTypeConverter = new EkoTagsTypeConverter();

  private final JsonObjectTypeConverter __jsonObjectTypeConverter = new JsonObjectTypeConverter();

  private final DateTimeTypeConverter __dateTimeTypeConverter = new DateTimeTypeConverter();

  private final EkoCategoriesTypeConverter __ekoCategoriesTypeConverter = new EkoCategoriesTypeConverter();

  public AmityCommunityPagingDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  @Override
  public PagingSource<Integer, CommunityEntity> queryPagingData(final SimpleSQLiteQuery sqlQuery) {
    final SupportSQLiteQuery _internalQuery = sqlQuery;
    // The DataSource.Factory is converted with asPagingSourceFactory and invoked at once, so each
    // call to queryPagingData returns a new PagingSource over the same query.
    return new DataSource.Factory<Integer, CommunityEntity>() {
      @Override
      public LimitOffsetDataSource<CommunityEntity> create() {
        // The data source watches the community and amity_paging_id tables. A write to either one
        // invalidates it, and the paging library then needs a new PagingSource from a fresh call.
        return new LimitOffsetDataSource<CommunityEntity>(__db, _internalQuery, false, false, "community", "amity_paging_id") {
          @Override
          protected List<CommunityEntity> convertRows(Cursor cursor) {
            // LimitOffsetDataSource adds LIMIT and OFFSET around the query, so the cursor holds
            // only one page. For example, a page size of 20 at offset 40 gives rows 41 to 60, and
            // the list is sized to that count.
            final List<CommunityEntity> _res = new ArrayList<CommunityEntity>(cursor.getCount());
            // The cursor starts before the first row, so moveToNext visits every row in the page
            // in query order.
            while(cursor.moveToNext()) {
              final CommunityEntity _item;
              _item = __entityCursorConverter_comSyvaviaEkosdkInternalEntityCommunityEntity(cursor);
              _res.add(_item);
            }
            return _res;
          }
        };
      }
    }.asPagingSourceFactory().invoke();
  }

  @Override
  public PagingSource<Integer, CommunityEntity> queryCommunities(final String keyword, final String categoryId,
      final AmityCommunityFilter filter, final AmityCommunitySortOption sortBy, final Boolean isDeleted) {
    // Passes this DAO and all filter and sort arguments to the interface's default implementation
    // without changing them.
    return AmityCommunityPagingDao.DefaultImpls.queryCommunities(this, keyword, categoryId, filter, sortBy, isDeleted);
  }

  @Override
  public SimpleSQLiteQuery generateSqlQuery(final String tableName, final String primaryKeyColumnName,
      final Map<String, ?> additionalPrimaryKeys, final Map<String, ?> queryParameters, final int nonce,
      final co.amity.rxremotemediator.AmityPagingDao.Order order, final String sortColumn,
      final String additionalFilter) {
    // Passes the table, key maps, nonce, order, sort column and extra filter unchanged to the
    // interface's default implementation.
    return AmityCommunityPagingDao.DefaultImpls.generateSqlQuery(this, tableName, primaryKeyColumnName, additionalPrimaryKeys, queryParameters, nonce, order, sortColumn, additionalFilter);
  }

  /**
   * Returns an empty list, so Room is not asked to provide any type converters; the converter
   * fields are created directly here.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Columns are found by name, so a query that selects, for example, only communityId and
   * displayName yields an entity with just those two set. Every other field keeps the value from
   * the no-argument constructor, because its index is -1.
   */
  private CommunityEntity __entityCursorConverter_comSyvaviaEkosdkInternalEntityCommunityEntity(
      final Cursor cursor) {
    final int _cursorIndexOfCommunityId = cursor.getColumnIndex("communityId");
    final int _cursorIndexOfMid = cursor.getColumnIndex("mid");
    final int _cursorIndexOfPath = cursor.getColumnIndex("path");
    final int _cursorIndexOfChannelId = cursor.getColumnIndex("channelId");
    final int _cursorIndexOfUserId = cursor.getColumnIndex("userId");
    final int _cursorIndexOfDisplayName = cursor.getColumnIndex("displayName");
    final int _cursorIndexOfDescription = cursor.getColumnIndex("description");
    final int _cursorIndexOfAvatarFileId = cursor.getColumnIndex("avatarFileId");
    final int _cursorIndexOfIsOfficial = cursor.getColumnIndex("isOfficial");
    final int _cursorIndexOfIsPublic = cursor.getColumnIndex("isPublic");
    final int _cursorIndexOfOnlyAdminCanPost = cursor.getColumnIndex("onlyAdminCanPost");
    final int _cursorIndexOfTags = cursor.getColumnIndex("tags");
    final int _cursorIndexOfMetadata = cursor.getColumnIndex("metadata");
    final int _cursorIndexOfPostsCount = cursor.getColumnIndex("postsCount");
    final int _cursorIndexOfMembersCount = cursor.getColumnIndex("membersCount");
    final int _cursorIndexOfIsJoined = cursor.getColumnIndex("isJoined");
    final int _cursorIndexOfIsDeleted = cursor.getColumnIndex("isDeleted");
    final int _cursorIndexOfNeedApprovalOnPostCreation = cursor.getColumnIndex("needApprovalOnPostCreation");
    final int _cursorIndexOfEditedAt = cursor.getColumnIndex("editedAt");
    final int _cursorIndexOfCategoryIds = cursor.getColumnIndex("categoryIds");
    final int _cursorIndexOfCreatedAt = cursor.getColumnIndex("createdAt");
    final int _cursorIndexOfUpdatedAt = cursor.getColumnIndex("updatedAt");
    final int _cursorIndexOfExpiresAt = cursor.getColumnIndex("expiresAt");
    final CommunityEntity _item;
    _item = new CommunityEntity();
    // Text columns map SQL NULL to a Java null explicitly and otherwise copy the string.
    if (_cursorIndexOfCommunityId != -1) {
      final String _tmpCommunityId;
      if (cursor.isNull(_cursorIndexOfCommunityId)) {
        _tmpCommunityId = null;
      } else {
        _tmpCommunityId = cursor.getString(_cursorIndexOfCommunityId);
      }
      _item.setCommunityId(_tmpCommunityId);
    }
    if (_cursorIndexOfMid != -1) {
      final String _tmpMid;
      if (cursor.isNull(_cursorIndexOfMid)) {
        _tmpMid = null;
      } else {
        _tmpMid = cursor.getString(_cursorIndexOfMid);
      }
      _item.setMid(_tmpMid);
    }
    if (_cursorIndexOfPath != -1) {
      final String _tmpPath;
      if (cursor.isNull(_cursorIndexOfPath)) {
        _tmpPath = null;
      } else {
        _tmpPath = cursor.getString(_cursorIndexOfPath);
      }
      _item.setPath(_tmpPath);
    }
    if (_cursorIndexOfChannelId != -1) {
      final String _tmpChannelId;
      if (cursor.isNull(_cursorIndexOfChannelId)) {
        _tmpChannelId = null;
      } else {
        _tmpChannelId = cursor.getString(_cursorIndexOfChannelId);
      }
      _item.setChannelId(_tmpChannelId);
    }
    if (_cursorIndexOfUserId != -1) {
      final String _tmpUserId;
      if (cursor.isNull(_cursorIndexOfUserId)) {
        _tmpUserId = null;
      } else {
        _tmpUserId = cursor.getString(_cursorIndexOfUserId);
      }
      _item.setUserId(_tmpUserId);
    }
    if (_cursorIndexOfDisplayName != -1) {
      final String _tmpDisplayName;
      if (cursor.isNull(_cursorIndexOfDisplayName)) {
        _tmpDisplayName = null;
      } else {
        _tmpDisplayName = cursor.getString(_cursorIndexOfDisplayName);
      }
      _item.setDisplayName(_tmpDisplayName);
    }
    if (_cursorIndexOfDescription != -1) {
      final String _tmpDescription;
      if (cursor.isNull(_cursorIndexOfDescription)) {
        _tmpDescription = null;
      } else {
        _tmpDescription = cursor.getString(_cursorIndexOfDescription);
      }
      _item.setDescription(_tmpDescription);
    }
    if (_cursorIndexOfAvatarFileId != -1) {
      final String _tmpAvatarFileId;
      if (cursor.isNull(_cursorIndexOfAvatarFileId)) {
        _tmpAvatarFileId = null;
      } else {
        _tmpAvatarFileId = cursor.getString(_cursorIndexOfAvatarFileId);
      }
      _item.setAvatarFileId(_tmpAvatarFileId);
    }
    // Flags are read as three-state values: NULL becomes null, 0 becomes false, and any other
    // number, such as 2, becomes true.
    if (_cursorIndexOfIsOfficial != -1) {
      final Integer _tmp;
      if (cursor.isNull(_cursorIndexOfIsOfficial)) {
        _tmp = null;
      } else {
        _tmp = cursor.getInt(_cursorIndexOfIsOfficial);
      }
      final Boolean _tmpIsOfficial;
      _tmpIsOfficial = _tmp == null ? null : _tmp != 0;
      _item.setOfficial(_tmpIsOfficial);
    }
    if (_cursorIndexOfIsPublic != -1) {
      final Integer _tmp_1;
      if (cursor.isNull(_cursorIndexOfIsPublic)) {
        _tmp_1 = null;
      } else {
        _tmp_1 = cursor.getInt(_cursorIndexOfIsPublic);
      }
      final Boolean _tmpIsPublic;
      _tmpIsPublic = _tmp_1 == null ? null : _tmp_1 != 0;
      _item.setPublic(_tmpIsPublic);
    }
    if (_cursorIndexOfOnlyAdminCanPost != -1) {
      final Integer _tmp_2;
      if (cursor.isNull(_cursorIndexOfOnlyAdminCanPost)) {
        _tmp_2 = null;
      } else {
        _tmp_2 = cursor.getInt(_cursorIndexOfOnlyAdminCanPost);
      }
      final Boolean _tmpOnlyAdminCanPost;
      _tmpOnlyAdminCanPost = _tmp_2 == null ? null : _tmp_2 != 0;
      _item.setOnlyAdminCanPost(_tmpOnlyAdminCanPost);
    }
    if (_cursorIndexOfTags != -1) {
      final String _tmp_3;
      if (cursor.isNull(_cursorIndexOfTags)) {
        _tmp_3 = null;
      } else {
        _tmp_3 = cursor.getString(_cursorIndexOfTags);
      }
      // The tags text, possibly null, goes to the tags converter, which decides what a NULL column
      // becomes.
      _item.setTags(__ekoTagsTypeConverter.stringToEkoTags(_tmp_3));
    }
    if (_cursorIndexOfMetadata != -1) {
      final String _tmp_4;
      if (cursor.isNull(_cursorIndexOfMetadata)) {
        _tmp_4 = null;
      } else {
        _tmp_4 = cursor.getString(_cursorIndexOfMetadata);
      }
      // Metadata is kept as JSON text and turned back into a JSON object here.
      _item.setMetadata(__jsonObjectTypeConverter.stringToJsonObject(_tmp_4));
    }
    // Counts stay as Integer, so a NULL column remains null instead of becoming 0.
    if (_cursorIndexOfPostsCount != -1) {
      final Integer _tmpPostsCount;
      if (cursor.isNull(_cursorIndexOfPostsCount)) {
        _tmpPostsCount = null;
      } else {
        _tmpPostsCount = cursor.getInt(_cursorIndexOfPostsCount);
      }
      _item.setPostsCount(_tmpPostsCount);
    }
    if (_cursorIndexOfMembersCount != -1) {
      final Integer _tmpMembersCount;
      if (cursor.isNull(_cursorIndexOfMembersCount)) {
        _tmpMembersCount = null;
      } else {
        _tmpMembersCount = cursor.getInt(_cursorIndexOfMembersCount);
      }
      _item.setMembersCount(_tmpMembersCount);
    }
    if (_cursorIndexOfIsJoined != -1) {
      final Integer _tmp_5;
      if (cursor.isNull(_cursorIndexOfIsJoined)) {
        _tmp_5 = null;
      } else {
        _tmp_5 = cursor.getInt(_cursorIndexOfIsJoined);
      }
      final Boolean _tmpIsJoined;
      _tmpIsJoined = _tmp_5 == null ? null : _tmp_5 != 0;
      _item.setJoined(_tmpIsJoined);
    }
    // Unlike the primitive flag on query tokens, isDeleted here is nullable, so a NULL column
    // gives null rather than false.
    if (_cursorIndexOfIsDeleted != -1) {
      final Integer _tmp_6;
      if (cursor.isNull(_cursorIndexOfIsDeleted)) {
        _tmp_6 = null;
      } else {
        _tmp_6 = cursor.getInt(_cursorIndexOfIsDeleted);
      }
      final Boolean _tmpIsDeleted;
      _tmpIsDeleted = _tmp_6 == null ? null : _tmp_6 != 0;
      _item.setDeleted(_tmpIsDeleted);
    }
    if (_cursorIndexOfNeedApprovalOnPostCreation != -1) {
      final Integer _tmp_7;
      if (cursor.isNull(_cursorIndexOfNeedApprovalOnPostCreation)) {
        _tmp_7 = null;
      } else {
        _tmp_7 = cursor.getInt(_cursorIndexOfNeedApprovalOnPostCreation);
      }
      final Boolean _tmpNeedApprovalOnPostCreation;
      _tmpNeedApprovalOnPostCreation = _tmp_7 == null ? null : _tmp_7 != 0;
      _item.setNeedApprovalOnPostCreation(_tmpNeedApprovalOnPostCreation);
    }
    if (_cursorIndexOfEditedAt != -1) {
      final String _tmp_8;
      if (cursor.isNull(_cursorIndexOfEditedAt)) {
        _tmp_8 = null;
      } else {
        _tmp_8 = cursor.getString(_cursorIndexOfEditedAt);
      }
      // Time columns are stored as text and parsed by the shared date-time converter; the same
      // pattern is used for createdAt, updatedAt and expiresAt below.
      _item.setEditedAt(__dateTimeTypeConverter.stringToDateTime(_tmp_8));
    }
    if (_cursorIndexOfCategoryIds != -1) {
      final String _tmp_9;
      if (cursor.isNull(_cursorIndexOfCategoryIds)) {
        _tmp_9 = null;
      } else {
        _tmp_9 = cursor.getString(_cursorIndexOfCategoryIds);
      }
      // Category ids are stored as one text value and split back into the entity's category list
      // by their own converter.
      _item.setCategoryIds(__ekoCategoriesTypeConverter.stringToEkoCategories(_tmp_9));
    }
    if (_cursorIndexOfCreatedAt != -1) {
      final String _tmp_10;
      if (cursor.isNull(_cursorIndexOfCreatedAt)) {
        _tmp_10 = null;
      } else {
        _tmp_10 = cursor.getString(_cursorIndexOfCreatedAt);
      }
      _item.setCreatedAt(__dateTimeTypeConverter.stringToDateTime(_tmp_10));
    }
    if (_cursorIndexOfUpdatedAt != -1) {
      final String _tmp_11;
      if (cursor.isNull(_cursorIndexOfUpdatedAt)) {
        _tmp_11 = null;
      } else {
        _tmp_11 = cursor.getString(_cursorIndexOfUpdatedAt);
      }
      _item.setUpdatedAt(__dateTimeTypeConverter.stringToDateTime(_tmp_11));
    }
    if (_cursorIndexOfExpiresAt != -1) {
      final String _tmp_12;
      if (cursor.isNull(_cursorIndexOfExpiresAt)) {
        _tmp_12 = null;
      } else {
        _tmp_12 = cursor.getString(_cursorIndexOfExpiresAt);
      }
      // expiresAt is the last column mapped; the finished entity is returned to convertRows, which
      // adds it to the page list.
      _item.setExpiresAt(__dateTimeTypeConverter.stringToDateTime(_tmp_12));
    }
    return _item;
  }
}
