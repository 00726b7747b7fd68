package com.elvivik.socialcloud.sdk.common

import io.reactivex.Completable

/**
 * The RxJava 2 form of QueryPersister, kept for the persisters that older callers still use.
 */
abstract class LegacyQueryPersister<Dto> {

    abstract fun persist(dto: Dto): Completable
}
