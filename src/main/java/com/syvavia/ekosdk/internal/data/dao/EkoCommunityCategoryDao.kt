/*
 * Room access to community_category. getAll and getPagingSource convert the sort option to its api
 * key string and pass it to Impl queries that share the ORDER constant. getAll returns a
 * DataSource.Factory and lets a null isDeleted skip the filter. getPagingSource returns a
 * PagingSource and needs a definite isDeleted.
 */
package com.syvavia.ekosdk.internal.data.dao

import androidx.paging.DataSource
import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.Query
import com.elvivik.socialcloud.sdk.social.community.AmityCommunityCategorySortOption
import com.syvavia.ekosdk.community.category.CommunityCategoryEntity

/**
 * Cached community categories, filtered by isDeleted unless it is null and ordered by the sort
 * option's api key.
 */
@Dao
internal abstract class EkoCommunityCategoryDao : EkoObjectDao<CommunityCategoryEntity>() {

    @Query("SELECT * FROM community_category WHERE categoryId = :id LIMIT 1")
    abstract override fun getByIdNow(id: String): CommunityCategoryEntity?

    @Query("SELECT * FROM community_category WHERE categoryId IN (:ids)")
    abstract override fun getByIdsNow(ids: List<String>): List<CommunityCategoryEntity>

    fun getAll(sortOption: AmityCommunityCategorySortOption, isDeleted: Boolean?): DataSource.Factory<Int, CommunityCategoryEntity> =
        getAllImpl(sortOption.getApiKey(), isDeleted)

    @Query("SELECT * FROM community_category WHERE (:isDeleted IS NULL OR isDeleted = :isDeleted)" + ORDER)
    abstract fun getAllImpl(sortBy: String, isDeleted: Boolean?): DataSource.Factory<Int, CommunityCategoryEntity>

    /**
     * isDeleted is non-null here, so the Impl compares it directly, with no IS NULL branch.
     */
    fun getPagingSource(sortOption: AmityCommunityCategorySortOption, isDeleted: Boolean): PagingSource<Int, CommunityCategoryEntity> =
        getPagingSourceImpl(sortOption.getApiKey(), isDeleted)

    @Query("SELECT * FROM community_category WHERE isDeleted = :isDeleted" + ORDER)
    abstract fun getPagingSourceImpl(sortBy: String, isDeleted: Boolean): PagingSource<Int, CommunityCategoryEntity>

    /**
     * Removes every cached category.
     */
    @Query("DELETE FROM community_category")
    abstract override fun deleteAll()

    private companion object {
        // Only the keys 'name' and 'firstCreated' select a leading order. For any other key, both
        // CASEs are NULL and the list falls back to createdAt DESC. For example, 'name' gives
        // Alpha, beta, Gamma regardless of case, and equal names fall back to newest first.
        const val ORDER = " ORDER BY CASE WHEN :sortBy = 'name' THEN name END COLLATE NOCASE ASC," +
                " CASE WHEN :sortBy = 'firstCreated' THEN createdAt END ASC, createdAt DESC"
    }
}
