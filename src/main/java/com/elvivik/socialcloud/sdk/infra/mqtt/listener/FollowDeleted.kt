package com.elvivik.socialcloud.sdk.infra.mqtt.listener

/**
 * Listener for the "follow.followerDeleted" event; parsing and handling come from
 * FollowEventListener.
 */
internal class FollowDeleted : FollowEventListener() {

    override val eventName: String
        get() = "follow.followerDeleted"
}
