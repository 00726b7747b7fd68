package com.elvivik.socialcloud.sdk.infra.mqtt.listener

/**
 * Listener for the "post.flagged" event; parsing and handling come from PostEventListener.
 */
internal class PostFlagged : PostEventListener() {

    override val eventName: String
        get() = "post.flagged"
}
