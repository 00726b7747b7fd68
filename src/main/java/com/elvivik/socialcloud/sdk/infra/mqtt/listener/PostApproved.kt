package com.elvivik.socialcloud.sdk.infra.mqtt.listener

/**
 * Listener for the "post.approved" event; parsing and handling come from PostEventListener.
 */
internal class PostApproved : PostEventListener() {

    override val eventName: String
        get() = "post.approved"
}
