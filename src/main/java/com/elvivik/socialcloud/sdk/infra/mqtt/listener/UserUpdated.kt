package com.elvivik.socialcloud.sdk.infra.mqtt.listener

/**
 * Listener for the "user.updated" event; parsing and handling come from UserEventListener.
 */
internal class UserUpdated : UserEventListener() {

    override val eventName: String
        get() = "user.updated"
}
