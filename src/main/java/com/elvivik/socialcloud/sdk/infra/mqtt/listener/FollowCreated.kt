package com.elvivik.socialcloud.sdk.infra.mqtt.listener

/**
 * Listener for the "follow.created" event; parsing and handling come from FollowEventListener.
 */
internal class FollowCreated : FollowEventListener() {

    override val eventName: String
        get() = "follow.created"
}
