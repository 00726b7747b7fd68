package com.elvivik.socialcloud.sdk.common

import io.reactivex.rxjava3.core.Completable

/**
 * Saves everything a query response holds; the returned Completable does the writes when
 * subscribed.
 */
abstract class QueryPersister<Dto> {

    abstract fun persist(dto: Dto): Completable
}
