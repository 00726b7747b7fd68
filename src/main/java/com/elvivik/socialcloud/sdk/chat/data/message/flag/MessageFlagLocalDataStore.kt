/*
 * Keeps message flag rows in the user database: saveFlags writes flags that came from the server,
 * createFlag adds a row holding only a message ID, and getMessageFlag returns the DAO's stream for
 * one message.
 */
package com.elvivik.socialcloud.sdk.chat.data.message.flag

import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.data.model.EkoMessageFlag
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers

internal class MessageFlagLocalDataStore {

    fun saveFlags(flags: List<EkoMessageFlag>): Completable {
        return Completable.fromAction {
            val dao = UserDatabase.get().messageFlagDao()
            flags.forEach {
                // Copies each stored row's localFlag onto the incoming object before the bulk
                // save, so that saving server data does not replace it; a message with no stored
                // row keeps its incoming value.
                val existingFlag = dao.getByIdNow(it.messageId)
                existingFlag?.apply {
                    it.localFlag = localFlag
                }
            }
            dao.save(flags)
        }
    }

    fun createFlag(messageId: String): Completable {
        // The insert is scheduled on the io scheduler; saveFlags sets no scheduler, so its work
        // runs on whichever thread subscribes.
        return Completable.fromCallable {
            UserDatabase.get().messageFlagDao().insert(EkoMessageFlag().apply {
                this.messageId = messageId
            })
        }.subscribeOn(Schedulers.io())
    }

    fun getMessageFlag(messageId: String): Flowable<EkoMessageFlag> {
        return UserDatabase.get().messageFlagDao().getByMessageId(messageId)
    }
}
