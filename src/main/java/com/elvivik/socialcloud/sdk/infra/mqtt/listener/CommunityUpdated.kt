package com.elvivik.socialcloud.sdk.infra.mqtt.listener

/**
 * Listener for the "community.updated" event; parsing and handling come from
 * CommunityEventListener.
 */
internal class CommunityUpdated : CommunityEventListener() {

    override val eventName: String
        get() = "community.updated"
}
