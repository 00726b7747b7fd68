package com.elvivik.socialcloud.sdk.infra.mqtt.listener

/**
 * Listener for the "follow.requestDeclined" event; parsing and handling come from
 * FollowEventListener.
 */
internal class FollowDeclined : FollowEventListener() {

    override val eventName: String
        get() = "follow.requestDeclined"
}
