package com.syvavia.ekosdk

import com.elvivik.socialcloud.sdk.common.ModelMapper
import com.elvivik.socialcloud.sdk.core.error.AmityError
import com.elvivik.socialcloud.sdk.core.error.AmityException
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single

/**
 * A repository of one kind of object kept in the local cache: obtain() refreshes it from the
 * server (falling back to the cached copy when the server cannot be reached), observe() streams
 * the cached copy as the public model.
 */
abstract class AmityObjectRepository<Entity : Any, PublicModel : Any> : EkoObjectRepository() {

    abstract fun fetchAndSave(objectId: String): Completable

    abstract fun queryFromCache(objectId: String): Entity?

    abstract fun mapper(): ModelMapper<Entity, PublicModel>

    abstract fun observeFromCache(objectId: String): Flowable<Entity>

    fun obtain(objectId: String): Single<PublicModel> {
        return fetchAndSave(objectId)
            .onErrorResumeNext { error ->
                // An object the server no longer has is not served from the cache.
                if (AmityError.from(error) != AmityError.ITEM_NOT_FOUND && queryFromCache(objectId) != null) {
                    Completable.complete()
                } else {
                    Completable.error(error)
                }
            }
            .andThen(Single.fromCallable {
                queryFromCache(objectId)?.let { mapper().map(it) }
                    ?: throw AmityException.create("item not found", null, AmityError.ITEM_NOT_FOUND)
            })
    }

    fun observe(objectId: String): Flowable<PublicModel> {
        return observeFromCache(objectId).map { mapper().map(it) }
    }
}
