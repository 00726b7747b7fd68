package com.elvivik.socialcloud.sdk.infra.mqtt.listener

/**
 * Listener for the "comment.unflagged" event; parsing and handling come from CommentEventListener.
 */
internal class CommentUnflagged : CommentEventListener() {

    override val eventName: String
        get() = "comment.unflagged"
}
