package com.elvivik.socialcloud.sdk.infra.mqtt.listener

/**
 * Listener for the "community.deleted" event; parsing and handling come from
 * CommunityEventListener.
 */
internal class CommunityDeleted : CommunityEventListener() {

    override val eventName: String
        get() = "community.deleted"
}
