package com.elvivik.socialcloud.sdk.infra.mqtt.listener

/**
 * Listener for the "follow.accepted" event; parsing and handling come from FollowEventListener.
 */
internal class FollowAccepted : FollowEventListener() {

    override val eventName: String
        get() = "follow.accepted"
}
