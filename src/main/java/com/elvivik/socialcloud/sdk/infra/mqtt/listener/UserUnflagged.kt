package com.elvivik.socialcloud.sdk.infra.mqtt.listener

/**
 * Listener for the "user.unflagged" event; parsing and handling come from UserEventListener.
 */
internal class UserUnflagged : UserEventListener() {

    override val eventName: String
        get() = "user.unflagged"
}
