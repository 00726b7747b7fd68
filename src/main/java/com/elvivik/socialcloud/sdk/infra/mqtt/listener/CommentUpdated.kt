package com.elvivik.socialcloud.sdk.infra.mqtt.listener

/**
 * Listener for the "comment.updated" event; parsing and handling come from CommentEventListener.
 */
internal class CommentUpdated : CommentEventListener() {

    override val eventName: String
        get() = "comment.updated"
}
