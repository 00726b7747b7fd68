/*
 * Stores reactions in the local database and keeps the reaction counters on the reacted-to
 * comment, post or message in step with them. Each write is wrapped in Completable.fromAction, so
 * the database is touched only when the returned Completable is subscribed, while reads hand back
 * DAO results as a PagingSource, Flowable or Maybe. createReaction only builds an entity with a
 * local id; passing it to addReaction(reaction) stores and counts it, and removeReaction(reaction)
 * reverses both inside one transaction. The overloads that take separate fields change only the
 * reaction table and leave the counters as they are.
 */
package com.elvivik.socialcloud.sdk.core.data.reaction

import androidx.paging.PagingSource
import com.elvivik.socialcloud.sdk.core.data.session.SessionLocalDataStore
import com.elvivik.socialcloud.sdk.core.reaction.ReactionReferenceType
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.data.model.EkoReactionEntity
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Maybe
import org.amity.types.ObjectId
import org.joda.time.DateTime

class ReactionLocalDataStore {

    /**
     * For every id in ids, the active user's reactions of this reference type on that reference
     * are deleted first, then the whole list is inserted, so a reaction that user no longer has
     * does not linger locally. Reactions of other users on those references are not deleted here.
     */
    fun saveReactionsAndDeletePrevious(referenceType: ReactionReferenceType, ids: List<String>, reactions: List<EkoReactionEntity>): Completable {
        return Completable.fromAction {
            UserDatabase.get().reactionDao().apply {
                // A new SessionLocalDataStore is created and asked for the active user id once per
                // id, inside the action, so the id in effect at subscription time is used.
                ids.forEach { deleteByReferenceIdAndUserId(it, referenceType.value, SessionLocalDataStore().getActiveUserId()) }
                insert(reactions)
            }
        }
    }

    fun saveReactions(reactions: List<EkoReactionEntity>): Completable {
        return Completable.fromAction {
            UserDatabase.get().reactionDao().insert(reactions)
        }
    }

    /**
     * Builds the entity from raw fields and inserts only the reaction row; unlike
     * addReaction(reaction), no counter on the post, comment or message is incremented. Display
     * name and timestamps default to null.
     */
    fun addReaction(
        reactionId: String,
        referenceType: ReactionReferenceType,
        referenceId: String,
        reactionName: String,
        userId: String,
        userDisplayName: String? = null,
        createdAt: DateTime? = null,
        updatedAt: DateTime? = null
    ): Completable {
        return Completable.fromAction {
            UserDatabase.get().reactionDao().insert(
                EkoReactionEntity.createReaction(
                    reactionId,
                    referenceType,
                    referenceId,
                    reactionName,
                    userId,
                    userDisplayName,
                    createdAt,
                    updatedAt
                )
            )
        }
    }

    /**
     * Deletes by reference type value, reference id, user id and reaction name; the DAO takes user
     * id before reaction name, the reverse of this method's parameters. Counters are not
     * decremented.
     */
    fun removeReaction(referenceType: ReactionReferenceType, referenceId: String, reactionName: String, userId: String): Completable {
        return Completable.fromAction {
            UserDatabase.get().reactionDao()
                .deleteByPrimaryKey(referenceType.value, referenceId, userId, reactionName)
        }
    }

    /**
     * The enum itself is passed here, whereas the other queries pass referenceType.value;
     * reactionName is forwarded unchanged, null included.
     */
    fun getReactionsPagingSource(referenceType: ReactionReferenceType, referenceId: String, reactionName: String?): PagingSource<Int, EkoReactionEntity> =
        UserDatabase.get().reactionPagingDao().getReactionPagingSource(referenceType, referenceId, reactionName)

    /**
     * DateTime.now() is evaluated when this method is called, not when the Flowable is subscribed.
     */
    fun getLatestReaction(referenceType: ReactionReferenceType, referenceId: String, reactionName: String?): Flowable<EkoReactionEntity> =
        UserDatabase.get().reactionDao().getLatestReaction(referenceType.value, referenceId, reactionName, DateTime.now())

    fun getReaction(referenceType: ReactionReferenceType, referenceId: String, reactionName: String, userId: String): Maybe<EkoReactionEntity>
        = UserDatabase.get().reactionDao().getReactionByReferenceAndReactionName(referenceType.value, referenceId, reactionName, userId)

    /**
     * Only builds the entity; nothing is written until it is passed to addReaction(reaction).
     */
    fun createReaction(referenceType: ReactionReferenceType, referenceId: String, reactionName: String, userId: String): EkoReactionEntity {
        // Locally created reactions get an id prefixed with "!"
        val reactionId = "!${ObjectId.get().toHexString()}"
        return EkoReactionEntity.createReaction(reactionId, referenceType, referenceId, reactionName, userId, null, null, null)
    }

    /**
     * Inserts the reaction and, in the same transaction, raises both the total and the per-name
     * count on the referenced item. For example, a post at reactionCount 3 with "like" at 2
     * becomes 4 and 3 after a "like". If getByIdNow finds no local copy, or the type is none of
     * the three handled, only the reaction row is written.
     */
    fun addReaction(reaction: EkoReactionEntity): Completable {
        return Completable.fromAction {
            UserDatabase.get().apply {
                runInTransaction {
                    reactionDao().insert(reaction)
                    when (ReactionReferenceType.enumOf(reaction.referenceType)) {
                        ReactionReferenceType.COMMENT -> commentDao().getByIdNow(reaction.referenceId)
                            ?.run {
                                reactions = reactions.apply {
                                    reactionCount++
                                    put(reaction.reactionName, getCount(reaction.reactionName) + 1)
                                }
                                commentDao().update(this)
                                // When the comment sits on a post, updatePost is also called with
                                // the comment's referenceId, so that post is touched in the same
                                // transaction.
                                if (this.referenceType == "post") {
                                    postDao().updatePost(this.referenceId)
                                }
                            }
                        ReactionReferenceType.POST -> postDao().getByIdNow(reaction.referenceId)
                            ?.apply {
                                reactions = reactions.apply {
                                    reactionCount++
                                    put(reaction.reactionName, getCount(reaction.reactionName) + 1)
                                }
                                postDao().update(this)
                            }
                        ReactionReferenceType.MESSAGE -> messageDao().getByIdNow(reaction.referenceId)
                            ?.apply {
                                reactions = reactions.apply {
                                    reactionCount++
                                    put(reaction.reactionName, getCount(reaction.reactionName) + 1)
                                }
                                messageDao().update(this)
                            }
                        else -> {}
                    }
                }
            }
        }
    }

    /**
     * Deletes the reaction and, in one transaction, lowers the referenced item's total and
     * per-name counts, clamped at zero by maxOf. For example, reactionCount 1 with "like" at 0
     * becomes 0 and 0 rather than 0 and -1. A missing local item or an unhandled type leaves only
     * the delete.
     */
    fun removeReaction(reaction: EkoReactionEntity): Completable {
        return Completable.fromAction {
            UserDatabase.get().apply {
                runInTransaction {
                    val reactionName = reaction.reactionName
                    reactionDao().delete(reaction)
                    when (ReactionReferenceType.enumOf(reaction.referenceType)) {
                        ReactionReferenceType.POST -> postDao().getByIdNow(reaction.referenceId)
                            ?.apply {
                                // Both new counts are computed from the current values before
                                // reactions.apply runs, so each is decremented from its own prior
                                // value exactly once.
                                val postReactionCount = maxOf(0, reactionCount - 1)
                                val postReactionCountByReactionName = maxOf(0, reactions.getCount(reactionName) - 1)
                                reactions = reactions.apply {
                                    reactionCount = postReactionCount
                                    put(reactionName, postReactionCountByReactionName)
                                }
                                postDao().update(this)
                            }
                        ReactionReferenceType.COMMENT -> commentDao().getByIdNow(reaction.referenceId)
                            ?.apply {
                                val commentReactionCount = maxOf(0, reactionCount - 1)
                                val commentReactionCountByReactionName = maxOf(0, reactions.getCount(reactionName) - 1)
                                reactions = reactions.apply {
                                    reactionCount = commentReactionCount
                                    put(reactionName, commentReactionCountByReactionName)
                                }
                                commentDao().update(this)
                                // Mirrors addReaction: a comment on a post also calls updatePost
                                // with its referenceId after the comment is saved.
                                if (referenceType == "post") {
                                    postDao().updatePost(this.referenceId)
                                }
                            }
                        ReactionReferenceType.MESSAGE -> messageDao().getByIdNow(reaction.referenceId)
                            ?.apply {
                                val messageReactionCount = maxOf(0, reactionCount - 1)
                                val messageReactionCountByReactionName = maxOf(0, reactions.getCount(reactionName) - 1)
                                reactions = reactions.apply {
                                    reactionCount = messageReactionCount
                                    put(reactionName, messageReactionCountByReactionName)
                                }
                                messageDao().update(this)
                            }
                        else -> {}
                    }
                }
            }
        }
    }

}
