package com.elvivik.socialcloud.sdk.infra.mqtt.listener

/**
 * Listener for the "community.userBanned" event; parsing and handling come from
 * CommunityEventListener.
 */
internal class CommunityUserBanned : CommunityEventListener() {

    override val eventName: String
        get() = "community.userBanned"
}
