package com.elvivik.socialcloud.sdk.infra.mqtt.listener

/**
 * Listener for the "community.joined" event; parsing and handling come from
 * CommunityEventListener.
 */
internal class CommunityJoined : CommunityEventListener() {

    override val eventName: String
        get() = "community.joined"
}
