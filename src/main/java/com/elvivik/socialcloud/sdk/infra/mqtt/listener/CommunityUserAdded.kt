package com.elvivik.socialcloud.sdk.infra.mqtt.listener

/**
 * Listener for the "community.userAdded" event; parsing and handling come from
 * CommunityEventListener.
 */
internal class CommunityUserAdded : CommunityEventListener() {

    override val eventName: String
        get() = "community.userAdded"
}
