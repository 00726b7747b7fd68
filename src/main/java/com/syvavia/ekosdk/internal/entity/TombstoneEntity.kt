/*
 * Records, in the tombstone_entity table, that an object of a given model type ended with an error
 * code, keyed by objectId and model type together.
 */
package com.syvavia.ekosdk.internal.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import com.elvivik.socialcloud.sdk.core.error.AmityError
import com.syvavia.ekosdk.EkoObject
import org.amity.types.ObjectId

@Entity(tableName = "tombstone_entity", primaryKeys = ["objectId", "tombstoneModelType"])
class TombstoneEntity : EkoObject() {

    var objectId: String = ObjectId.get().toHexString()
    var errorCode: Int = AmityError.UNKNOWN.code
    /**
     * Renamed column so its name matches the one listed in primaryKeys.
     */
    @ColumnInfo(name = "tombstoneModelType")
    var modelType: String = ""

    /**
     * Joins both key parts with no separator; for example, objectId "p1" with type "post" gives
     * "p1post".
     */
    override val id: String get() = objectId + modelType
}
