package com.elvivik.socialcloud.sdk.social.feed

/**
 * One answer of a poll, as the server sends it.
 */
data class AmityPollAnswer(
    val id: String = "",
    val dataType: String = "text",
    val data: String = "",
    val voteCount: Int = 0,
    val isVotedByUser: Boolean = false
) {
    /**
     * An answer of a poll being created.
     */
    data class Data(val text: String, val dataType: String = "text")
}
