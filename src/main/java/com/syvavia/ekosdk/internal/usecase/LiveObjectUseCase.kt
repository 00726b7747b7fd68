/*
 * Emits a live object after checking a local tombstone. A passing check leads to a server fetch,
 * and then the stored copy is observed, with each item passed through the subclass's composer.
 * Subclasses supply the repository, the tombstone type and the composer, and the work runs on the
 * IO scheduler.
 */
package com.syvavia.ekosdk.internal.usecase

import com.elvivik.socialcloud.sdk.core.data.tombstone.TombstoneRepository
import com.elvivik.socialcloud.sdk.core.error.AmityError
import com.elvivik.socialcloud.sdk.core.error.AmityException
import com.syvavia.ekosdk.AmityObjectRepository
import com.syvavia.ekosdk.EkoObject
import com.syvavia.ekosdk.internal.TombstoneModelType
import com.syvavia.ekosdk.internal.entity.TombstoneEntity

import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

abstract class LiveObjectUseCase<Entity: EkoObject, PublicModel: Any> {

    fun execute(objectId: String): Flowable<PublicModel> {
        return verifyObjectTombstone(objectId)
                .flatMapPublisher { isObjectValid ->
                    if (!isObjectValid) {
                        throw AmityException.create("item not found", null, AmityError.ITEM_NOT_FOUND)
                    }
                    retrieveLiveObject(objectId)
                }
                .subscribeOn(Schedulers.io())
    }

    abstract fun createRepository(): AmityObjectRepository<Entity, PublicModel>
    abstract fun tombstoneModelType(): TombstoneModelType

    abstract fun composeModel(model: PublicModel): PublicModel

    /**
     * obtain only triggers the fetch, and its value is dropped. doOnError does not swallow the
     * error, so a not-found fetch still ends the stream before observe is reached.
     */
    private fun retrieveLiveObject(objectId: String): Flowable<PublicModel> =
            createRepository().obtain(objectId)
                    .ignoreElement()
                    .doOnError {
                        if (AmityError.from(it) == AmityError.ITEM_NOT_FOUND) {
                            // The save runs on its own subscription, so the caller's error is not
                            // held up by the write.
                            TombstoneRepository()
                                    .saveTombstone(objectId, tombstoneModelType(), AmityError.ITEM_NOT_FOUND)
                                    .subscribeOn(Schedulers.io())
                                    .subscribe()
                        }
                    }
                    .andThen(createRepository().observe(objectId))
                    .map {
                        composeModel(it) ?: it
                    }

    private val nullTombstone = TombstoneEntity().apply {
        objectId = "NULL_TOMBSTONE"
    }

    /**
     * This is true when no tombstone is stored or its expiresAt is in the past. A tombstone with
     * no expiry or a future expiry gives false, so execute fails with ITEM_NOT_FOUND.
     */
    private fun verifyObjectTombstone(objectId: String): Single<Boolean> {
        return Single.fromCallable {
            TombstoneRepository().getTombstone(objectId, tombstoneModelType())
                    ?: nullTombstone
        }.map {
            (it.expiresAt?.isBeforeNow ?: false) or (it.objectId == nullTombstone.objectId)
        }
    }

}
