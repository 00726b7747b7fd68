package com.elvivik.socialcloud.sdk.infra.mqtt.listener

/**
 * Listener for the "community.roleAdded" event; parsing and handling come from
 * CommunityEventListener.
 */
internal class CommunityRoleAdded : CommunityEventListener() {

    override val eventName: String
        get() = "community.roleAdded"
}
