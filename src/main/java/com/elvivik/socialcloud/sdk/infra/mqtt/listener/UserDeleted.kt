package com.elvivik.socialcloud.sdk.infra.mqtt.listener

/**
 * Listener for the "user.deleted" event; parsing and handling come from UserEventListener.
 */
internal class UserDeleted : UserEventListener() {

    override val eventName: String
        get() = "user.deleted"
}
