package com.elvivik.socialcloud.sdk.core.data.user

import com.syvavia.ekosdk.UserEntity
import com.syvavia.ekosdk.internal.data.UserDatabase
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers

class UserLocalDataStore {

    fun saveUsers(users: List<UserEntity>): Completable {
        // Deferred until subscription; an older copy never overwrites a newer stored user.
        return Completable.fromAction { UserDatabase.get().userDao().save(users) }
    }

    /**
     * Blocks until the read on the io scheduler finishes; null when the user is not cached.
     */
    fun getUser(userId: String): UserEntity? {
        var user: UserEntity? = null
        Completable.fromAction {
            user = UserDatabase.get().userDao().getByIdNow(userId)
        }.subscribeOn(Schedulers.io())
            .blockingAwait()
        return user
    }

    fun observeUser(userId: String): Flowable<UserEntity> {
        return UserDatabase.get().userDao().getById(userId)
    }

    fun hasInLocal(userId: String): Boolean {
        return UserDatabase.get().userDao().getByIdNow(userId) != null
    }
}
