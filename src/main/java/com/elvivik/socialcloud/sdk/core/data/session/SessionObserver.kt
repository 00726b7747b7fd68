package com.elvivik.socialcloud.sdk.core.data.session

import com.elvivik.socialcloud.sdk.core.token.AmitySession
import com.syvavia.ekosdk.internal.data.UserDatabase
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import timber.log.Timber

/**
 * The user database holds the signed-in user's cache, so it is emptied when the user logs out or
 * another user logs in.
 */
internal object SessionObserver {

    private var disposable: Disposable? = null
    private var lastUserId: String? = null

    @Synchronized
    fun init() {
        disposable?.dispose()
        disposable = AmitySession.observe()
            .observeOn(Schedulers.io())
            .subscribe({ session ->
                val userId = session.session?.userId
                val previous = lastUserId
                if (previous != null && previous != userId) {
                    UserDatabase.get().clearAllTables()
                }
                if (userId != null || previous != null) {
                    lastUserId = userId
                }
            }, { Timber.e(it) })
    }
}
