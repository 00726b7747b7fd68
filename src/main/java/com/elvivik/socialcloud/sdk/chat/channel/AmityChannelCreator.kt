/*
 * Turns a creation type, an optional channel id and a ChannelCreateOption into a Single that
 * yields the created AmityChannel. Only create() does work; the constructors just store their
 * inputs. create() dispatches on the type. Community, standard, live and private go through
 * createChannelByType, which picks the id-bearing use case only when an id is present.
 * Conversation ignores the id and goes to the user-ids use case. Every use-case result is
 * converted with toV2 before it is returned.
 */
package com.elvivik.socialcloud.sdk.chat.channel

import com.elvivik.socialcloud.sdk.core.error.AmityError
import com.elvivik.socialcloud.sdk.core.error.AmityException
import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.internal.usecase.channel.CreateChannelUseCase
import com.syvavia.ekosdk.internal.usecase.channel.CreateChannelWithChannelIdUseCase
import com.syvavia.ekosdk.internal.usecase.channel.CreateConversationWithUserIdsUseCase
import io.reactivex.Single

/**
 *   AmityChannelCreator
 **        A class for creating various types of Amity channels.
 **
 *  The channel of the given creation type is created by calling create().
 *  When a channel id is given, the channel is created with that id.
 */

class AmityChannelCreator {

    /**
     * This stays null when the two-argument constructor is used, so creation then takes the path
     * without an id.
     */
    private var channelId: String? = null
    private var channelType: CreationType?
    private var option: ChannelCreateOption = ChannelCreateOption()


    constructor(channelType: CreationType, option: ChannelCreateOption) {
        this.channelType = channelType
        this.option = option
    }

    constructor(channelType: CreationType, channelId: String?, option: ChannelCreateOption) {
        this.channelType = channelType
        this.channelId = channelId
        this.option = option
    }


    fun create(): Single<AmityChannel> {
        // Invalid input is reported through Single.error with INVALID_PARAMETER instead of being
        // thrown, so callers see it in the error callback.
        channelType?.let {
            when (it) {
                CreationType.COMMUNITY -> return createChannelByType(channelId, CreationType.COMMUNITY, option)
                CreationType.STANDARD -> return createChannelByType(channelId, CreationType.STANDARD, option)
                CreationType.LIVE -> return createChannelByType(channelId, CreationType.LIVE, option)
                CreationType.PRIVATE -> return createChannelByType(channelId, CreationType.PRIVATE, option)
                // channelId is not passed here; a conversation is created from the option alone.
                CreationType.CONVERSATION -> return createChannelConversation( option)
                else -> return Single.error(AmityException.create("this channel type is not supported", null, AmityError.INVALID_PARAMETER))
            }
        } ?: return Single.error(AmityException.create("channel type must not be null", null, AmityError.INVALID_PARAMETER))
    }

    private fun createChannelByType(channelId: String?, channelType: CreationType, option: ChannelCreateOption): Single<AmityChannel> {
        // Both null and "" count as no id. For example, an id of "" goes to CreateChannelUseCase,
        // not to the id-bearing use case.
        return if (channelId.isNullOrEmpty()) {
            createChannel(channelType, option)
        } else {
            createChannel(channelId, channelType, option)
        }
    }

    private fun createChannelConversation(option: ChannelCreateOption): Single<AmityChannel> {
        return CreateConversationWithUserIdsUseCase().execute(option).toV2()
    }

    private fun createChannel(
        channelId: String,
        creationType: CreationType,
        option: ChannelCreateOption
    ): Single<AmityChannel> = CreateChannelWithChannelIdUseCase().execute(channelId, creationType, option).toV2()

    private fun createChannel(
        creationType: CreationType,
        option: ChannelCreateOption
    ): Single<AmityChannel> = CreateChannelUseCase().execute(creationType, option).toV2()

    /**
     * Each key copies the matching AmityChannel.Type key, so both enums produce the same strings;
     * for example, LIVE maps to "live".
     */
    enum class CreationType(val apiKey : String) {
        COMMUNITY(AmityChannel.Type.COMMUNITY.apiKey),
        STANDARD(AmityChannel.Type.STANDARD.apiKey),
        LIVE(AmityChannel.Type.LIVE.apiKey),
        PRIVATE(AmityChannel.Type.PRIVATE.apiKey),
        CONVERSATION(AmityChannel.Type.CONVERSATION.apiKey)
        ;

        companion object {
            /**
             * Unknown strings fall back to COMMUNITY. For example, "broadcast" has no entry here
             * and so yields COMMUNITY.
             */
            fun fromJson(jsonValue: String): CreationType =
                values().firstOrNull { it.apiKey == jsonValue } ?: COMMUNITY
        }
    }

}
