package com.elvivik.socialcloud.sdk.infra.mqtt.listener

/**
 * Listener for the "follow.requested" event; parsing and handling come from FollowEventListener.
 */
internal class FollowRequested : FollowEventListener() {

    override val eventName: String
        get() = "follow.requested"
}
