package com.syvavia.ekosdk.internal.repository.comment

/**
 * One manually loaded page: the token of the page after it ("" when there is none) and the ids it
 * held, in the server's order.
 */
data class CommentLoadResult(
    val token: String,
    val ids: List<String>
)
