package com.elvivik.socialcloud.sdk.core.data.tombstone

import com.elvivik.socialcloud.sdk.core.error.AmityError
import com.syvavia.ekosdk.internal.TombstoneModelType
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.entity.TombstoneEntity
import io.reactivex.rxjava3.core.Completable

/**
 * Records objects the server reported as gone, so a live object for the same id fails fast until
 * the tombstone expires.
 */
class TombstoneRepository {

    fun getTombstone(objectId: String, modelType: TombstoneModelType): TombstoneEntity? {
        return UserDatabase.get().tombstoneDao().getTombstone(objectId, modelType.value)
    }

    fun saveTombstone(objectId: String, modelType: TombstoneModelType, error: AmityError): Completable {
        return Completable.fromAction {
            val tombstone = TombstoneEntity().apply {
                this.objectId = objectId
                this.modelType = modelType.value
                this.errorCode = error.code
            }
            UserDatabase.get().tombstoneDao().save(listOf(tombstone))
        }
    }
}
