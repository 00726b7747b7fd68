/*
 * Query over streams by status, built through Builder. Each call to query or getPagingData creates
 * a new StreamRepository and converts its stream with toV2 into the RxJava 2 Flowable that it
 * returns.
 */
package com.elvivik.socialcloud.sdk.video.stream

import androidx.paging.PagedList
import androidx.paging.PagingData
import com.elvivik.socialcloud.sdk.video.data.stream.StreamRepository
import com.syvavia.core.utils.toV2
import io.reactivex.Flowable

/**
 * Streams with the given statuses (IDLE when none is given).
 */
class AmityStreamQuery private constructor(private val statuses: Array<AmityStream.Status>) {

    @Deprecated("Use getPagingData() instead")
    fun query(): Flowable<PagedList<AmityStream>> = StreamRepository().getStreamCollection(statuses).toV2()

    fun getPagingData(): Flowable<PagingData<AmityStream>> = StreamRepository().getStreamCollectionPagingData(statuses).toV2()

    class Builder internal constructor() {
        // Stays empty unless setStatus is called, and an empty array is passed to the repository
        // unchanged.
        private var statuses: Array<AmityStream.Status> = emptyArray()

        fun setStatus(statuses: Array<AmityStream.Status>): Builder = apply { this.statuses = statuses }

        fun build(): AmityStreamQuery = AmityStreamQuery(statuses)
    }
}
