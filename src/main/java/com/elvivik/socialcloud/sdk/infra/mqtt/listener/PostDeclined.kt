package com.elvivik.socialcloud.sdk.infra.mqtt.listener

/**
 * Listener for the "post.declined" event; parsing and handling come from PostEventListener.
 */
internal class PostDeclined : PostEventListener() {

    override val eventName: String
        get() = "post.declined"
}
