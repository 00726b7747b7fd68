package com.elvivik.socialcloud.sdk.infra.mqtt.listener

/**
 * Listener for the "comment.flagged" event; parsing and handling come from CommentEventListener.
 */
internal class CommentFlagged : CommentEventListener() {

    override val eventName: String
        get() = "comment.flagged"
}
