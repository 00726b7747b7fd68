package com.elvivik.socialcloud.sdk.infra.mqtt.listener

/**
 * Listener for the "user.flagCleared" event; parsing and handling come from UserEventListener.
 */
internal class UserFlagCleared : UserEventListener() {

    override val eventName: String
        get() = "user.flagCleared"
}
