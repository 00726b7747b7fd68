package com.elvivik.socialcloud.sdk.infra.mqtt.listener

/**
 * Listener for the "community.roleRemoved" event; parsing and handling come from
 * CommunityEventListener.
 */
internal class CommunityRoleRemoved : CommunityEventListener() {

    override val eventName: String
        get() = "community.roleRemoved"
}
