package com.elvivik.socialcloud.sdk.infra.mqtt.listener

/**
 * Listener for the "community.userUnbanned" event; parsing and handling come from
 * CommunityEventListener.
 */
internal class CommunityUserUnbanned : CommunityEventListener() {

    override val eventName: String
        get() = "community.userUnbanned"
}
