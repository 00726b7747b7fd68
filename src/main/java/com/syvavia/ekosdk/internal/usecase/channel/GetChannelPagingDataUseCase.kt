/*
 * Returns channels as a PagingData stream through ChannelRepository.
 */
package com.syvavia.ekosdk.internal.usecase.channel

import androidx.paging.PagingData
import com.elvivik.socialcloud.sdk.chat.channel.AmityChannel
import com.elvivik.socialcloud.sdk.chat.channel.AmityChannelFilter
import com.elvivik.socialcloud.sdk.chat.data.channel.ChannelRepository
import com.elvivik.socialcloud.sdk.core.AmityTags
import io.reactivex.rxjava3.core.Flowable

internal class GetChannelPagingDataUseCase {

    /**
     * isDeleted comes first here but is passed last to getChannelPagingData. This path takes no
     * sort option.
     */
    fun execute(
        isDeleted: Boolean?,
        types: Set<AmityChannel.Type>,
        filter: AmityChannelFilter,
        includingTags: AmityTags,
        excludingTags: AmityTags
    ): Flowable<PagingData<AmityChannel>> =
        ChannelRepository().getChannelPagingData(types, filter, includingTags, excludingTags, isDeleted)
}
