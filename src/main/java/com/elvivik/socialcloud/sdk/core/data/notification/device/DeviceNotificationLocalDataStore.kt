/*
 * Builds RxJava 3 Completables for device push registration that run on the io scheduler. register
 * and unregister first read a stored account (the current one, or the one for userId) from
 * EkoDatabase and then run the action built for that account. unregisterAll runs its action
 * without reading any account.
 */
package com.elvivik.socialcloud.sdk.core.data.notification.device

import com.syvavia.core.utils.toV3
import com.syvavia.ekosdk.internal.data.EkoDatabase
import io.reactivex.Maybe
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.schedulers.Schedulers

internal class DeviceNotificationLocalDataStore {
    fun register(): Completable {
        return EkoDatabase.get()
            .accountDao()
            .getCurrentAccountSingle()
            .flatMapCompletable {
                // This is the RxJava 2 Completable because the account query upstream is RxJava 2.
                // toV3 converts the chain afterward, so the subscribeOn below moves both the query
                // and the action onto the io scheduler.
                io.reactivex.Completable.fromAction(registerAccountAction(it))
            }
            .toV3()
            .subscribeOn(Schedulers.io())
    }

    fun unregisterAll(): Completable {
        return Completable.fromAction(unregisterAllAction())
            .subscribeOn(Schedulers.io())
    }

    fun unregister(userId: String): Completable {
        return EkoDatabase.get()
            .accountDao()
            .getByIdMaybe(userId)
            .switchIfEmpty(Maybe.empty())   // completes without action when no account is stored for userId
            .flatMapCompletable {
                io.reactivex.Completable.fromAction(unregisterAccountAction(it))
            }
            .toV3()
            .subscribeOn(Schedulers.io())
    }
}
