package com.syvavia.ekosdk.internal.entity

import com.elvivik.socialcloud.sdk.core.error.AmityError
import com.syvavia.ekosdk.EkoObject
import org.amity.types.ObjectId

class TombstoneEntity : EkoObject() {

    var objectId: String = ObjectId.get().toHexString()
    var errorCode: Int = AmityError.UNKNOWN.code
    var modelType: String = ""

    /**
     * Joins objectId and modelType, so one objectId under two model types gives two ids, e.g.
     * "abc" + "post" gives "abcpost".
     */
    override fun getId(): String = objectId + modelType
}
