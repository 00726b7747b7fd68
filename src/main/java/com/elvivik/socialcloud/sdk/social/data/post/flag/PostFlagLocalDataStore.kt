/*
 * Writes server post flags to the user database when the Completable is subscribed, first copying
 * localFlag from any stored row with the same postId.
 */
package com.elvivik.socialcloud.sdk.social.data.post.flag

import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.data.model.EkoPostFlag
import io.reactivex.rxjava3.core.Completable

internal class PostFlagLocalDataStore {

    fun saveFlags(flags: List<EkoPostFlag>): Completable {
        return Completable.fromAction {
            val postFlagDao = UserDatabase.get().postFlagDao()
            // keep the locally stored flag state of posts already saved
            flags.forEach {
                val postFlag = postFlagDao.getByIdNow(it.postId)
                if (postFlag != null) {
                    it.localFlag = postFlag.localFlag
                }
            }
            // Runs only after the loop, so every row written already carries its carried-over
            // localFlag.
            postFlagDao.save(flags)
        }
    }
}
