/*
 * Server shape of a poll. closedAt stays null when absent, the text fields default to empty
 * strings, and the flags default to false.
 */
package com.syvavia.ekosdk.internal.api.dto

import com.elvivik.socialcloud.sdk.social.feed.AmityPollAnswer
import org.joda.time.DateTime

class EkoPollDto : EkoObjectDto() {
    var pollId: String = ""
    var userId: String = ""
    var question: String = ""
    var answers: List<AmityPollAnswer> = emptyList()
    var answerType: String = ""
    var status: String = ""
    var closedAt: DateTime? = null
    var isDeleted: Boolean = false
    var isVoted: Boolean = false
}
