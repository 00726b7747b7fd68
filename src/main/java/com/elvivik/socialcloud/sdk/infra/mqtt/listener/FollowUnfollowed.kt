package com.elvivik.socialcloud.sdk.infra.mqtt.listener

/**
 * Listener for the "follow.unfollowed" event; parsing and handling come from FollowEventListener.
 */
internal class FollowUnfollowed : FollowEventListener() {

    override val eventName: String
        get() = "follow.unfollowed"
}
