package com.elvivik.socialcloud.sdk.infra.mqtt.listener

/**
 * Listener for the "post.unflagged" event; parsing and handling come from PostEventListener.
 */
internal class PostUnflagged : PostEventListener() {

    override val eventName: String
        get() = "post.unflagged"
}
