/*
 * Saves user flag rows while keeping each user's stored localFlag, which UserFlagEntityMapper does
 * not set.
 */
package com.elvivik.socialcloud.sdk.core.data.user.flag

import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.data.model.EkoUserFlag
import io.reactivex.rxjava3.core.Completable

internal class UserFlagLocalDataStore {

    fun saveFlags(flags: List<EkoUserFlag>): Completable {
        return Completable.fromAction {
            val userFlagDao = UserDatabase.get().userFlagDao()
            // keep the locally stored flag state of users already saved
            flags.forEach {
                // One read per flag. A user with no stored row keeps the localFlag already on the
                // incoming object, and the incoming objects are changed in place.
                val userFlag = userFlagDao.getByIdNow(it.userId)
                if (userFlag != null) {
                    it.localFlag = userFlag.localFlag
                }
            }
            userFlagDao.save(flags)
        }
    }
}
