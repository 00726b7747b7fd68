package com.elvivik.socialcloud.sdk.infra.mqtt.listener

/**
 * Listener for the "comment.deleted" event; parsing and handling come from CommentEventListener.
 */
internal class CommentDeleted : CommentEventListener() {

    override val eventName: String
        get() = "comment.deleted"
}
