/*
 * Holds one poll as a Room row in the poll table, keyed by pollId: author, question, answers,
 * answer type, status, close time and the deleted and voted flags. Answer type and status are kept
 * as the API key strings of the AmityPoll enums, not as the enums. equals, hashCode and
 * internalToString all cover the same nine fields, so a new column has to be added to all three to
 * stay consistent.
 */
package com.syvavia.ekosdk.internal.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.elvivik.socialcloud.sdk.social.feed.AmityPoll
import com.elvivik.socialcloud.sdk.social.feed.AmityPollAnswer
import com.syvavia.ekosdk.EkoObject
import com.google.common.base.MoreObjects
import com.google.common.base.Objects
import org.amity.types.ObjectId
import org.joda.time.DateTime

@Entity(tableName = "poll")
class PollEntity : EkoObject() {

    @PrimaryKey
    var pollId: String = ObjectId().toHexString()
    var userId: String = ""
    var question: String = ""
    /**
     * Room cannot store a list column directly, so persisting this depends on a type converter for
     * AmityPollAnswer lists.
     */
    var answers: List<AmityPollAnswer> = listOf()
    /**
     * Both string fields start at the UNKNOWN key until real values are assigned.
     */
    var answerType: String = AmityPoll.AnswerType.UNKNOWN.apiKey
    var status: String = AmityPoll.Status.UNKNOWN.apiKey
    /**
     * Defaults to the moment the object is built, not to an empty value.
     */
    var closedAt: DateTime = DateTime.now()
    var isDeleted: Boolean = false
    var isVoted: Boolean = false

    override val id: String get() = pollId

    override fun equals(other: Any?): Boolean {
        if (other == null) {
            return false
        }

        if (other === this) {
            return true
        }

        if (other !is PollEntity) {
            return false
        }

        // Every field takes part, so two snapshots of one poll stop being equal as soon as, for
        // example, isVoted or status changes.
        return Objects.equal(pollId, other.pollId)
            && Objects.equal(userId, other.userId)
            && Objects.equal(question, other.question)
            && Objects.equal(answers, other.answers)
            && Objects.equal(answerType, other.answerType)
            && Objects.equal(status, other.status)
            && Objects.equal(closedAt, other.closedAt)
            && Objects.equal(isDeleted, other.isDeleted)
            && Objects.equal(isVoted, other.isVoted)

    }

    /**
     * Hashes the same fields that equals compares, so equal polls always produce equal hash codes.
     */
    override fun hashCode(): Int {
        return Objects.hashCode(
            pollId,
            userId,
            question,
            answers,
            answerType,
            status,
            closedAt,
            isDeleted,
            isVoted
        )
    }

    override fun internalToString(toStringHelper: MoreObjects.ToStringHelper?): String {
        toStringHelper?.apply {
            add("pollId", pollId)
            add("userId", userId)
            add("question", question)
            add("answers", answers)
            add("answerType", answerType)
            add("status", status)
            add("closedAt", closedAt)
            add("isDeleted", isDeleted)
            add("isVoted", isVoted)
        }

        return super.internalToString(toStringHelper)
    }
}
