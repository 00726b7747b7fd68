/*
 * Writes poll entities to the local user database through its poll DAO.
 */
package com.elvivik.socialcloud.sdk.social.data.poll

import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.entity.PollEntity
import io.reactivex.rxjava3.core.Completable

internal class PollLocalDataStore {

    fun savePolls(polls: List<PollEntity>): Completable {
        // Runs only on subscription, so UserDatabase.get() and the save wait until then; an
        // unsubscribed result saves nothing.
        return Completable.fromAction { UserDatabase.get().pollDao().save(polls) }
    }
}
