// Stand-in for androidx.room:room-rxjava3 (not served): the RxRoom factories that Room's generated
// DAO code and the checked-in EkoChannelDao_Impl call, handed on to room-rxjava2's androidx.room.RxRoom
// and bridged to RxJava 3 with RxJavaBridge.
package androidx.room.rxjava3

import androidx.room.RoomDatabase
import androidx.sqlite.SQLiteConnection
import hu.akarnokd.rxjava3.bridge.RxJavaBridge
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import java.util.concurrent.Callable

object RxRoom {
    /**
     * Runs the callable now and again each time one of the tables changes, emitting each result.
     * A null result is not emitted.
     */
    @JvmStatic
    fun <T : Any> createFlowable(
        database: RoomDatabase,
        inTransaction: Boolean,
        tableNames: Array<String>,
        callable: Callable<T>
    ): Flowable<T> =
        RxJavaBridge.toV3Flowable(androidx.room.RxRoom.createFlowable(database, inTransaction, tableNames, callable))

    @JvmStatic
    fun <T : Any> createFlowable(
        db: RoomDatabase,
        inTransaction: Boolean,
        tableNames: Array<String>,
        block: (SQLiteConnection) -> T?
    ): Flowable<T> =
        RxJavaBridge.toV3Flowable(androidx.room.RxRoom.createFlowable(db, inTransaction, tableNames, block))

    @JvmStatic
    fun <T : Any> createObservable(
        db: RoomDatabase,
        inTransaction: Boolean,
        tableNames: Array<String>,
        block: (SQLiteConnection) -> T?
    ): Observable<T> =
        RxJavaBridge.toV3Observable(androidx.room.RxRoom.createObservable(db, inTransaction, tableNames, block))

    @JvmStatic
    fun <T : Any> createMaybe(db: RoomDatabase, isReadOnly: Boolean, inTransaction: Boolean, block: (SQLiteConnection) -> T?): Maybe<T> =
        RxJavaBridge.toV3Maybe(androidx.room.RxRoom.createMaybe(db, isReadOnly, inTransaction, block))

    @JvmStatic
    fun createCompletable(db: RoomDatabase, isReadOnly: Boolean, inTransaction: Boolean, block: (SQLiteConnection) -> Unit): Completable =
        RxJavaBridge.toV3Completable(androidx.room.RxRoom.createCompletable(db, isReadOnly, inTransaction, block))

    @JvmStatic
    fun <T : Any> createSingle(db: RoomDatabase, isReadOnly: Boolean, inTransaction: Boolean, block: (SQLiteConnection) -> T?): Single<T> =
        RxJavaBridge.toV3Single(androidx.room.RxRoom.createSingle(db, isReadOnly, inTransaction, block))
}
