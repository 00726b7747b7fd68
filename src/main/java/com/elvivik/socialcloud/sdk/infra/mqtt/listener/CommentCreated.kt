package com.elvivik.socialcloud.sdk.infra.mqtt.listener

/**
 * Listener for the "comment.created" event; parsing and handling come from CommentEventListener.
 */
internal class CommentCreated : CommentEventListener() {

    override val eventName: String
        get() = "comment.created"
}
