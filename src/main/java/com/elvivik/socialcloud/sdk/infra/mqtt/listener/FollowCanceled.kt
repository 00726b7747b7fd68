package com.elvivik.socialcloud.sdk.infra.mqtt.listener

/**
 * Listener for the "follow.requestCanceled" event; parsing and handling come from
 * FollowEventListener.
 */
internal class FollowCanceled : FollowEventListener() {

    override val eventName: String
        get() = "follow.requestCanceled"
}
