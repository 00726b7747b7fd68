// Stand-in for androidx.paging:paging-rxjava2 (not served): RemoteMediator whose load and
// initialize are written as RxJava 2 Singles.
@file:OptIn(ExperimentalPagingApi::class)

package androidx.paging.rxjava2

import androidx.paging.ExperimentalPagingApi
import androidx.paging.LoadType
import androidx.paging.PagingState
import androidx.paging.RemoteMediator
import io.reactivex.Single
import kotlinx.coroutines.rx2.await

abstract class RxRemoteMediator<Key : Any, Value : Any> : RemoteMediator<Key, Value>() {

    abstract fun loadSingle(loadType: LoadType, state: PagingState<Key, Value>): Single<MediatorResult>

    open fun initializeSingle(): Single<InitializeAction> = Single.just(InitializeAction.LAUNCH_INITIAL_REFRESH)

    final override suspend fun load(loadType: LoadType, state: PagingState<Key, Value>): MediatorResult =
        loadSingle(loadType, state).await()

    final override suspend fun initialize(): InitializeAction = initializeSingle().await()
}
