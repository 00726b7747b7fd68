/*
 * Base for channel list queries. Subclasses fix the deleted flag, channel types, filter and tag
 * sets at construction, and the two methods pass these to paging use cases, converting the results
 * to RxJava 2 Flowables.
 */
package com.elvivik.socialcloud.sdk.chat.channel

import androidx.paging.PagedList
import androidx.paging.PagingData

import com.elvivik.socialcloud.sdk.core.AmityTags
import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.internal.usecase.channel.GetChannelPagedListUseCase
import com.syvavia.ekosdk.internal.usecase.channel.GetChannelPagingDataUseCase

import io.reactivex.Flowable

abstract class AmityChannelQuery(
    private val isDeleted: Boolean?,
    types: Set<AmityChannel.Type>,
    private val filter: AmityChannelFilter,
    private val includingTags: AmityTags,
    private val excludingTags: AmityTags
) {

    private val types: Set<AmityChannel.Type> = types

    fun query(): Flowable<PagedList<AmityChannel>> {
        // query() always sorts by last activity, so callers cannot pick another order, while
        // getPagingData() passes no sort option at all.
        val sortOptions = AmityChannelSortOption.LAST_ACTIVITY
        return GetChannelPagedListUseCase().execute(
            isDeleted,
            types,
            filter,
            includingTags,
            excludingTags,
            sortOptions
        ).toV2()
    }

    fun getPagingData(): Flowable<PagingData<AmityChannel>> {
        return GetChannelPagingDataUseCase().execute(
            isDeleted,
            types,
            filter,
            includingTags,
            excludingTags
        ).toV2()
    }
}
