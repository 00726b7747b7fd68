package com.elvivik.socialcloud.sdk.infra.mqtt.listener

/**
 * Listener for the "post.updated" event; parsing and handling come from PostEventListener.
 */
internal class PostUpdated : PostEventListener() {

    override val eventName: String
        get() = "post.updated"
}
