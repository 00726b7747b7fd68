/*
 * Builds one shared registry that maps each event name to a single listener instance. The map is
 * built once, when the object is first used. The unchecked cast lets listeners with different DTO
 * types share one map. A caller must therefore pass a DTO of the type the listener reports. For
 * example, "post.deleted" resolves to the PostDeleted instance.
 */
package com.elvivik.socialcloud.sdk.infra.mqtt.listener

internal object MqttEventListeners {

    private val listeners = listOf(
        CommentCreated(),
        CommentDeleted(),
        CommentFlagged(),
        CommentReactionAdded(),
        CommentReactionRemoved(),
        CommentUnflagged(),
        CommentUpdated(),
        CommunityDeleted(),
        CommunityJoined(),
        CommunityLeft(),
        CommunityUpdated(),
        CommunityUserAdded(),
        CommunityUserBanned(),
        CommunityUserRemoved(),
        CommunityUserUnbanned(),
        CommunityRoleAdded(),
        CommunityRoleRemoved(),
        PostApproved(),
        PostCreated(),
        PostDeclined(),
        PostDeleted(),
        PostFlagged(),
        PostReactionAdded(),
        PostReactionRemoved(),
        PostUnflagged(),
        PostUpdated(),
        UserFlagCleared(),
        UserFlagged(),
        UserUnflagged(),
        UserUpdated(),
        UserDeleted(),
        FollowAccepted(),
        FollowCanceled(),
        FollowCreated(),
        FollowDeclined(),
        FollowDeleted(),
        FollowRequested(),
        FollowUnfollowed()
    )

    /**
     * Built from the list above, so adding a listener needs only a new entry there.
     */
    private val listenerMap: Map<String, MqttEventListener<Any>> = generateListenerMap()

    private fun generateListenerMap(): Map<String, MqttEventListener<Any>> {
        val map = mutableMapOf<String, MqttEventListener<Any>>()
        listeners.forEach {
            // If two listeners share an event name, the later entry in the list replaces the
            // earlier one.
            map[it.eventName] = it as MqttEventListener<Any>
        }
        return map
    }

    /**
     * Returns the same read-only map on every access.
     */
    val map: Map<String, MqttEventListener<Any>>
        get() = listenerMap
}
