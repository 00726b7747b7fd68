/*
 * Writes file records into the user database as deferred Completables, so nothing touches the DAO
 * until subscription. One saves a whole list of entities, and the other inserts a single entity
 * built from an id, type and path.
 */
package com.elvivik.socialcloud.sdk.core.data.file

import com.syvavia.ekosdk.internal.EkoFileEntity
import com.syvavia.ekosdk.internal.data.UserDatabase

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.schedulers.Schedulers

internal class FileLocalDataStore {

    /**
     * This Completable sets no scheduler, so the save runs on whatever thread subscribes.
     */
    fun saveFiles(files: List<EkoFileEntity>): Completable {
        return Completable.fromAction { UserDatabase.get().fileDao().save(files) }
    }

    @Suppress("SameParameterValue")
    fun createLocalFile(fileId: String, fileType: String, filePath: String): Completable {
        // This one subscribes on the IO scheduler, so the insert always leaves the subscriber's
        // thread.
        return Completable.fromCallable {
            val database = UserDatabase.get().fileDao()
            database.insert(EkoFileEntity().apply {
                this.fileId = fileId
                this.type = fileType
                this.filePath = filePath
            })
        }.subscribeOn(Schedulers.io())
    }
}
