/*
 * Writes category entities to the user database and reads them back by id.
 */
package com.elvivik.socialcloud.sdk.social.data.category

import com.syvavia.ekosdk.community.category.CommunityCategoryEntity
import com.syvavia.ekosdk.internal.data.UserDatabase
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.schedulers.Schedulers

internal class CategoryLocalDataStore {

    fun saveCategories(categories: List<CommunityCategoryEntity>): Completable {
        // Nothing is written until the Completable is subscribed.
        return Completable.fromAction { UserDatabase.get().communityCategoryDao().save(categories) }
    }

    /**
     * Blocks the calling thread until the query finishes on the io scheduler. Any database error
     * is rethrown here by blockingAwait.
     */
    fun getCategories(categoryIds: List<String>): List<CommunityCategoryEntity> {
        var categories: List<CommunityCategoryEntity> = emptyList()
        Completable.fromCallable {
            val categoryList: List<CommunityCategoryEntity> =
                UserDatabase.get().communityCategoryDao().getByIdsNow(categoryIds)
            // If nothing matches, the list stays the empty default, so callers get an empty list
            // and never null.
            if (categoryList.isNotEmpty()) {
                categories = categoryList
            }
        }
            .subscribeOn(Schedulers.io()).blockingAwait()
        return categories
    }
}
