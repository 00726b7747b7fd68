/*
 * Holds the reference type, reference id and reaction name for adding a reaction.
 */
package com.syvavia.ekosdk.internal.api.socket.request

internal data class AddReactionRequest(
    var referenceType: String,
    var referenceId: String,
    var reactionName: String
)
