/*
 * Reads and writes cached chat messages through the DAOs of the current UserDatabase. Most writes
 * are wrapped in a Completable or Single, so nothing happens until they are subscribed;
 * hardDeleteMessage is the exception and blocks. Reads return DAO Flowables, a PagingSource or a
 * direct lookup. createMessage builds a pending local entity whose channelSegment follows the
 * channel's highest one. getLatestMessage reduces a query key to a hash and passes a nonce, so
 * only one query stream is watched.
 */
package com.elvivik.socialcloud.sdk.chat.data.message

import android.net.Uri
import androidx.paging.PagingSource
import com.elvivik.socialcloud.sdk.chat.message.AmityMessage
import com.elvivik.socialcloud.sdk.core.AmityTags
import com.elvivik.socialcloud.sdk.core.data.session.SessionLocalDataStore
import com.elvivik.socialcloud.sdk.core.mention.AmityMentioneeTarget
import com.syvavia.ekosdk.internal.EkoMessageEntity
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.keycreator.DynamicQueryStreamKeyCreator
import com.google.gson.JsonObject
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single
import org.joda.time.DateTime

internal class MessageLocalDataStore {

    fun saveMessages(messages: List<EkoMessageEntity>): Completable {
        // fromAction defers the DAO save to subscription, so the write runs on whatever scheduler
        // the caller subscribes on.
        return Completable.fromAction { UserDatabase.get().messageDao().save(messages) }
    }

    /**
     * Stores a message that is not sent yet (state CREATED), so it shows at once; the server's copy
     * replaces it when the message is synced.
     */
    fun createMessage(
        channelId: String,
        parentId: String?,
        type: String,
        data: JsonObject,
        metadata: JsonObject?,
        tags: AmityTags,
        fileUri: Uri?,
        mentionees: List<AmityMentioneeTarget>?
    ): Single<EkoMessageEntity> {
        // Inside fromCallable, so the segment lookup, the active-user read and the insert all
        // happen at subscription rather than when createMessage is called.
        return Single.fromCallable {
            val dao = UserDatabase.get().messageDao()
            val message = EkoMessageEntity().apply {
                this.channelId = channelId
                this.parentId = parentId
                // The sender is whoever the session reports as active user at subscription time.
                this.userId = SessionLocalDataStore().getActiveUserId()
                this.type = type
                this.data = data
                this.metadata = metadata
                this.tags = tags
                // One above the channel's highest stored segment, read just before the insert; for
                // example, a highest segment of 41 gives this message 42.
                this.channelSegment = dao.getHighestChannelSegment(channelId) + 1
                this.syncState = AmityMessage.State.CREATED.stateName
                this.createdAt = DateTime.now()
                // updatedAt reuses the createdAt instant instead of a second now() call, so the
                // two start out equal.
                this.updatedAt = this.createdAt
            }
            // The inserted entity itself is returned, so the caller sees the fields set above.
            dao.insert(message)
            message
        }
    }

    fun updateMessageState(messageId: String, state: AmityMessage.State): Completable {
        // The DAO already returns a Completable, so no wrapping is needed; the state is stored by
        // its stateName string.
        return UserDatabase.get().messageDao().updateSyncState(messageId, state.stateName)
    }

    fun getMessage(messageId: String): EkoMessageEntity? {
        // Blocks the calling thread; a null result means no cached message has this id.
        return UserDatabase.get().messageDao().getByIdNow(messageId)
    }

    /**
     * Deletes the message on the calling thread.
     */
    fun hardDeleteMessage(messageId: String) {
        // blockingAwait rethrows a failed delete as an exception on the calling thread instead of
        // returning it.
        UserDatabase.get().messageDao().hardDeleteMessage(messageId).blockingAwait()
    }

    fun hardDeleteAllFromChannel(channelId: String): Completable {
        return Completable.fromAction { UserDatabase.get().messageDao().hardDeleteAllFromChannel(channelId) }
    }

    fun observeMessage(messageId: String): Flowable<EkoMessageEntity> {
        return UserDatabase.get().messageDao().getById(messageId)
    }

    fun observeLatestMessage(channelId: String, isDeleted: Boolean?): Flowable<EkoMessageEntity> {
        return UserDatabase.get().messageDao().getLatestMessage(channelId, isDeleted)
    }

    fun observeMessages(
        channelId: String,
        isFilterByParentId: Boolean,
        parentId: String?,
        includingTags: AmityTags,
        excludingTags: AmityTags,
        isDeleted: Boolean?,
        type: String?
    ): Flowable<List<EkoMessageEntity>> {
        // listOfNotNull turns the optional type into a filter list: null gives [] and "text" gives
        // ["text"]. AmityMessageQuery passes isDeleted null when deleted messages are included.
        return UserDatabase.get().messageDao().observeMessages(
            channelId, isFilterByParentId, parentId, includingTags, excludingTags, isDeleted, listOfNotNull(type)
        )
    }

    fun getMessagePagingSource(
        channelId: String,
        isFilterByParentId: Boolean,
        parentId: String?,
        includingTags: AmityTags,
        excludingTags: AmityTags,
        isDeleted: Boolean?,
        stackFromEnd: Boolean,
        type: String?
    ): PagingSource<Int, EkoMessageEntity> {
        return UserDatabase.get().messagePagingDao().getMessagePagingSource(
            channelId, isFilterByParentId, parentId, includingTags, excludingTags, isDeleted, stackFromEnd, type
        )
    }

    /**
     * The newest message of the query stream created after now, for the paging reactor.
     */
    fun getLatestMessage(
        channelId: String,
        isFilterByParentId: Boolean,
        parentId: String?,
        includingTags: AmityTags,
        excludingTags: AmityTags,
        isDeleted: Boolean?,
        type: String?,
        dynamicQueryStreamKeyCreator: DynamicQueryStreamKeyCreator,
        nonce: Int
    ): Flowable<EkoMessageEntity> {
        // toMap().hashCode() reduces the key creator to an Int, so key creators with equal maps
        // address the same stream. The tags become arrays for the DAO. DateTime.now() is taken
        // once, when this method is called, not on each emission.
        return UserDatabase.get().messageDao().getLatestMessage(
            channelId,
            isFilterByParentId,
            parentId,
            includingTags.toTypedArray(),
            excludingTags.toTypedArray(),
            isDeleted,
            listOfNotNull(type),
            dynamicQueryStreamKeyCreator.toMap().hashCode(),
            nonce,
            DateTime.now()
        )
    }
}
