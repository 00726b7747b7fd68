/*
 * Room access to the community table. Six public list wrappers pass the keyword, the category, the
 * joined state and isDeleted to four Impl queries. Member and non-member lists use the joined
 * variants, and every wrapper passes the sort option's apiKey as sortBy. All four Impl queries end
 * with the shared ORDER constant, so the lists order the same way.
 */
package com.syvavia.ekosdk.internal.data.dao

import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Query
import com.elvivik.socialcloud.sdk.social.community.AmityCommunitySortOption
import com.syvavia.ekosdk.internal.entity.CommunityEntity
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable

/**
 * Cached communities. The list queries match displayName against the keyword ("" matches all),
 * filter by isDeleted unless it is null, and order by the sort option's apiKey.
 */
@Dao
internal abstract class EkoCommunityDao : EkoObjectDao<CommunityEntity>() {

    /**
     * Lists communities whatever their joined state.
     */
    fun getAllByKeyword(keyword: String, sortBy: AmityCommunitySortOption, isDeleted: Boolean?): DataSource.Factory<Int, CommunityEntity> =
        getAllByKeywordImpl(keyword, sortBy.apiKey, isDeleted)

    /**
     * "Member" means isJoined = 1; the non-member wrapper below passes false, which means isJoined
     * = 0.
     */
    fun getAllByKeywordForMember(keyword: String, sortBy: AmityCommunitySortOption, isDeleted: Boolean?): DataSource.Factory<Int, CommunityEntity> =
        getAllByKeywordAndJoinedImpl(keyword, true, sortBy.apiKey, isDeleted)

    fun getAllByKeywordForNonMember(keyword: String, sortBy: AmityCommunitySortOption, isDeleted: Boolean?): DataSource.Factory<Int, CommunityEntity> =
        getAllByKeywordAndJoinedImpl(keyword, false, sortBy.apiKey, isDeleted)

    /**
     * Same keyword match as getAllByKeyword, narrowed to one category id.
     */
    fun getAllByCategoryId(keyword: String, categoryId: String, sortBy: AmityCommunitySortOption, isDeleted: Boolean?): DataSource.Factory<Int, CommunityEntity> =
        getAllByCategoryIdImpl(keyword, categoryId, sortBy.apiKey, isDeleted)

    fun getAllByCategoryIdForMember(keyword: String, categoryId: String, sortBy: AmityCommunitySortOption, isDeleted: Boolean?): DataSource.Factory<Int, CommunityEntity> =
        getAllByCategoryIdAndJoinedImpl(keyword, categoryId, true, sortBy.apiKey, isDeleted)

    fun getAllByCategoryIdForNonMember(keyword: String, categoryId: String, sortBy: AmityCommunitySortOption, isDeleted: Boolean?): DataSource.Factory<Int, CommunityEntity> =
        getAllByCategoryIdAndJoinedImpl(keyword, categoryId, false, sortBy.apiKey, isDeleted)

    /**
     * The keyword goes into LIKE as given, so any % or _ in it act as wildcards, and SQLite's LIKE
     * ignores ASCII case. For example, 'cat' matches 'Cats Club' and 'Bobcat'.
     */
    @Query("SELECT * FROM community WHERE displayName LIKE '%' || :keyword || '%'" +
            " AND (:isDeleted IS NULL OR isDeleted = :isDeleted)" + ORDER)
    abstract fun getAllByKeywordImpl(keyword: String, sortBy: String, isDeleted: Boolean?): DataSource.Factory<Int, CommunityEntity>

    @Query("SELECT * FROM community WHERE displayName LIKE '%' || :keyword || '%' AND isJoined = :isJoined" +
            " AND (:isDeleted IS NULL OR isDeleted = :isDeleted)" + ORDER)
    abstract fun getAllByKeywordAndJoinedImpl(keyword: String, isJoined: Boolean, sortBy: String, isDeleted: Boolean?): DataSource.Factory<Int, CommunityEntity>

    /**
     * categoryIds is matched as text, with the id wrapped in double quotes. The quotes keep the id
     * ab from matching a column that holds only "abc".
     */
    @Query("SELECT * FROM community WHERE displayName LIKE '%' || :keyword || '%'" +
            " AND categoryIds LIKE '%\"' || :categoryId || '\"%'" +
            " AND (:isDeleted IS NULL OR isDeleted = :isDeleted)" + ORDER)
    abstract fun getAllByCategoryIdImpl(keyword: String, categoryId: String, sortBy: String, isDeleted: Boolean?): DataSource.Factory<Int, CommunityEntity>

    @Query("SELECT * FROM community WHERE displayName LIKE '%' || :keyword || '%'" +
            " AND categoryIds LIKE '%\"' || :categoryId || '\"%' AND isJoined = :isJoined" +
            " AND (:isDeleted IS NULL OR isDeleted = :isDeleted)" + ORDER)
    abstract fun getAllByCategoryIdAndJoinedImpl(keyword: String, categoryId: String, isJoined: Boolean, sortBy: String, isDeleted: Boolean?): DataSource.Factory<Int, CommunityEntity>

    @Query("SELECT * FROM community WHERE communityId = :id LIMIT 1")
    abstract override fun getByIdNow(id: String): CommunityEntity?

    @Query("SELECT * FROM community WHERE communityId IN (:ids)")
    abstract override fun getByIdsNow(ids: List<String>): List<CommunityEntity>

    /**
     * The Flowable re-emits on each change to the community table and emits nothing while the id
     * has no row.
     */
    @Query("SELECT * FROM community WHERE communityId = :communityId LIMIT 1")
    abstract fun getByCommunityId(communityId: String): Flowable<CommunityEntity>

    /**
     * Rows come back in no guaranteed order, and ids with no row are left out.
     */
    @Query("SELECT * FROM community WHERE communityId IN (:ids)")
    abstract fun observeByCommunityIds(ids: List<String>): Flowable<List<CommunityEntity>>

    /**
     * Room defers the delete until the Completable is subscribed.
     */
    @Query("DELETE FROM community WHERE communityId = :communityId")
    abstract fun deleteByCommunityId(communityId: String): Completable

    /**
     * Removes every cached community.
     */
    @Query("DELETE FROM community")
    abstract override fun deleteAll()

    private companion object {
        // Each CASE yields its column only for its own key. 'displayName' sorts names from A to Z
        // case-insensitively, and 'firstCreated' sorts oldest first. Any other key leaves both
        // CASEs NULL, so createdAt DESC gives newest first; it also breaks ties among equal names.
        const val ORDER = " ORDER BY" +
                " CASE WHEN :sortBy = 'displayName' THEN displayName END COLLATE NOCASE ASC," +
                " CASE WHEN :sortBy = 'firstCreated' THEN createdAt END ASC," +
                " createdAt DESC"
    }
}
