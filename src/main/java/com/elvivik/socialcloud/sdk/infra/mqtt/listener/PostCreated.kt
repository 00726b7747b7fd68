package com.elvivik.socialcloud.sdk.infra.mqtt.listener

/**
 * Listener for the "post.created" event; parsing and handling come from PostEventListener.
 */
internal class PostCreated : PostEventListener() {

    override val eventName: String
        get() = "post.created"
}
