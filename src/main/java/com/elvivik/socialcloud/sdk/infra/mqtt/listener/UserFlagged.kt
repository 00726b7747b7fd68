package com.elvivik.socialcloud.sdk.infra.mqtt.listener

/**
 * Listener for the "user.flagged" event; parsing and handling come from UserEventListener.
 */
internal class UserFlagged : UserEventListener() {

    override val eventName: String
        get() = "user.flagged"
}
