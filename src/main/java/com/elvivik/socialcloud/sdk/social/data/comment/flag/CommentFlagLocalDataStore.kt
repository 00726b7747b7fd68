/*
 * Writes comment flag entities to the user database inside a Completable, so the lookups and the
 * save happen only when it is subscribed, and on whatever thread subscribes.
 */
package com.elvivik.socialcloud.sdk.social.data.comment.flag

import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.data.model.EkoCommentFlagEntity

import io.reactivex.rxjava3.core.Completable

internal class CommentFlagLocalDataStore {

    fun saveFlags(flags: List<EkoCommentFlagEntity>): Completable {
        return Completable.fromAction {
            val commentFlagDao = UserDatabase.get().commentFlagDao()

            // keep the locally stored flag state of comments already saved
            flags.forEach {
                // One DAO lookup per entity, all finished before the single save below; an entity
                // with no stored row keeps the localFlag it came in with.
                val commentFlag = commentFlagDao.getByIdNow(it.commentId)
                if (commentFlag != null) {
                    it.localFlag = commentFlag.localFlag
                }
            }

            commentFlagDao.save(flags)
        }
    }
}
