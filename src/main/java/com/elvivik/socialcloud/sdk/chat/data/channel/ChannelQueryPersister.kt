/*
 * Stores a channel query response locally as one chained Completable: files first, then users,
 * then channel memberships, then the channels. Each save starts only after the one before it
 * completes, and the first error ends the chain, so later stores are not written.
 */
package com.elvivik.socialcloud.sdk.chat.data.channel

import com.elvivik.socialcloud.sdk.chat.data.channel.membership.ChannelMembershipEntityMapper
import com.elvivik.socialcloud.sdk.chat.data.channel.membership.ChannelMembershipLocalDataStore
import com.elvivik.socialcloud.sdk.common.QueryPersister
import com.elvivik.socialcloud.sdk.core.data.file.FileEntityMapper
import com.elvivik.socialcloud.sdk.core.data.file.FileLocalDataStore
import com.elvivik.socialcloud.sdk.core.data.user.UserEntityMapper
import com.elvivik.socialcloud.sdk.core.data.user.UserLocalDataStore
import com.syvavia.ekosdk.internal.api.dto.ChannelQueryDto

import io.reactivex.rxjava3.core.Completable

internal class ChannelQueryPersister : QueryPersister<ChannelQueryDto>() {

    override fun persist(dto: ChannelQueryDto): Completable {
        // Every mapper call inside andThen runs when persist is called, because andThen takes an
        // already built Completable. Only the saves themselves wait for subscription.
        return FileLocalDataStore()
            .saveFiles(
                FileEntityMapper().map(dto.files)
            ).andThen(
                UserLocalDataStore().saveUsers(
                    UserEntityMapper().map(dto.users)
                )
            ).andThen(
                ChannelMembershipLocalDataStore().saveChannelMembers(
                    ChannelMembershipEntityMapper().map(dto.channelMembershipDtoList),
                    dto.channelDtoList.map { it.channelId }
                )
            ).andThen(
                ChannelLocalDataStore().saveChannels(
                    ChannelEntityMapper().map(dto.channelDtoList)
                )
            )
    }
}
