/*
 * Answers synchronously whether the current user has flagged a given post, comment, user or
 * message, by reading a flag record from the local user database. Each method runs its lookup on
 * the IO scheduler and blocks the calling thread until it completes, so callers get a plain
 * Boolean.
 */
package com.elvivik.socialcloud.sdk.core.data.flag

import com.syvavia.ekosdk.internal.data.UserDatabase
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.schedulers.Schedulers

class FlagRepository {

    fun isPostFlaggedByMe(postId: String): Boolean {
        var isFlagedByMe = false
        // The action writes into the captured local and blockingAwait waits for it, so the value
        // is set before the return. A missing record gives false, and an error in the lookup is
        // rethrown to the caller.
        Completable.fromAction {
            isFlagedByMe = UserDatabase.get()
                    .postFlagDao()
                    .getByIdNow(postId)?.isFlaggedByMe ?: false

        }
                .subscribeOn(Schedulers.io())
                .blockingAwait()
        return isFlagedByMe
    }

    fun isCommentFlaggedByMe(commentId: String): Boolean {
        var isFlagedByMe = false
        Completable.fromAction {
            isFlagedByMe = UserDatabase.get().commentFlagDao().getByIdNow(commentId)?.isFlaggedByMe
                    ?: false
        }
                .subscribeOn(Schedulers.io())
                .blockingAwait()
        return isFlagedByMe
    }

    fun isUserFlaggedByMe(userId: String): Boolean {
        var isFlagedByMe = false
        Completable.fromAction {
            isFlagedByMe = UserDatabase.get().userFlagDao().getByIdNow(userId)?.isFlaggedByMe ?: false
        }
                .subscribeOn(Schedulers.io())
                .blockingAwait()
        return isFlagedByMe
    }

    fun isMessageFlaggedByMe(messageId: String): Boolean {
        var isFlagedByMe = false
        Completable.fromAction {
            isFlagedByMe = UserDatabase.get().messageFlagDao().getByIdNow(messageId)?.isFlaggedByMe
                    ?: false
        }
                .subscribeOn(Schedulers.io())
                .blockingAwait()
        return isFlagedByMe
    }
}
