/*
 * Returns channels as a PagedList stream, forwarding every query option to ChannelRepository.
 */
package com.syvavia.ekosdk.internal.usecase.channel

import androidx.paging.PagedList
import com.elvivik.socialcloud.sdk.chat.channel.AmityChannel
import com.elvivik.socialcloud.sdk.chat.channel.AmityChannelFilter
import com.elvivik.socialcloud.sdk.chat.channel.AmityChannelSortOption
import com.elvivik.socialcloud.sdk.chat.data.channel.ChannelRepository
import com.elvivik.socialcloud.sdk.core.AmityTags
import io.reactivex.rxjava3.core.Flowable

internal class GetChannelPagedListUseCase {

    /**
     * Passes the arguments to getChannelPagedList in the order they arrive, sortBy included. A new
     * repository is built on each call.
     */
    fun execute(
        isDeleted: Boolean?,
        types: Set<AmityChannel.Type>,
        filter: AmityChannelFilter,
        includingTags: AmityTags,
        excludingTags: AmityTags,
        sortBy: AmityChannelSortOption
    ): Flowable<PagedList<AmityChannel>> =
        ChannelRepository().getChannelPagedList(isDeleted, types, filter, includingTags, excludingTags, sortBy)
}
