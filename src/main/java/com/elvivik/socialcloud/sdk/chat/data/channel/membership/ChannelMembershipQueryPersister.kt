/*
 * Stores a membership query response in a fixed order: files, then users, then memberships, then
 * channels. Each step starts only after the previous Completable completes, so an error stops the
 * chain and later parts stay unsaved.
 */
package com.elvivik.socialcloud.sdk.chat.data.channel.membership

import com.elvivik.socialcloud.sdk.chat.data.channel.ChannelEntityMapper
import com.elvivik.socialcloud.sdk.chat.data.channel.ChannelLocalDataStore
import com.elvivik.socialcloud.sdk.common.QueryPersister
import com.elvivik.socialcloud.sdk.core.data.file.FileEntityMapper
import com.elvivik.socialcloud.sdk.core.data.file.FileLocalDataStore
import com.elvivik.socialcloud.sdk.core.data.user.UserEntityMapper
import com.elvivik.socialcloud.sdk.core.data.user.UserLocalDataStore
import com.syvavia.ekosdk.internal.api.dto.ChannelMembershipQueryDto
import io.reactivex.rxjava3.core.Completable

class ChannelMembershipQueryPersister : QueryPersister<ChannelMembershipQueryDto>() {

    override fun persist(dto: ChannelMembershipQueryDto): Completable =
        FileLocalDataStore().saveFiles(FileEntityMapper().map(dto.files))
            .andThen(UserLocalDataStore().saveUsers(UserEntityMapper().map(dto.users)))
            .andThen(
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
