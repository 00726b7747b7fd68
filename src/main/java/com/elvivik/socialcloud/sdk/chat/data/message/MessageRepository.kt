/*
 * Creates, syncs, updates, deletes, flags and pages chat messages by combining a local message
 * store, a remote message store and the file upload repository. Sending a message first writes a
 * local preview entity, a flag row and, for media types, a local file record. It then either syncs
 * the message at once or marks it UPLOADING, uploads the file and syncs with the returned file id.
 * Sync moves the local state through SYNCING to SYNCED, or to FAILED on any error. Reads map
 * stored entities to AmityMessage through MessageModelMapper. Paged loads persist each server page
 * locally and hand back the next cursor token.
 */
package com.elvivik.socialcloud.sdk.chat.data.message

import android.net.Uri
import androidx.paging.PagedList
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import com.elvivik.socialcloud.sdk.chat.data.message.flag.MessageFlagLocalDataStore
import com.elvivik.socialcloud.sdk.chat.data.message.flag.MessageFlagRemoteDataStore
import com.elvivik.socialcloud.sdk.chat.data.message.paging.MessageMediator
import com.elvivik.socialcloud.sdk.chat.message.AmityMessage
import com.elvivik.socialcloud.sdk.common.ModelMapper
import com.elvivik.socialcloud.sdk.core.AmityTags
import com.elvivik.socialcloud.sdk.core.data.file.FileLocalDataStore
import com.elvivik.socialcloud.sdk.core.data.file.FileRepository
import com.elvivik.socialcloud.sdk.core.error.AmityError
import com.elvivik.socialcloud.sdk.core.error.AmityException
import com.elvivik.socialcloud.sdk.core.file.AmityFileInfo
import com.elvivik.socialcloud.sdk.core.file.AmityUploadResult
import com.elvivik.socialcloud.sdk.core.mention.AmityMentioneeTarget
import com.syvavia.core.utils.toV3
import com.syvavia.ekosdk.AmityContentFeedType
import com.syvavia.ekosdk.AmityObjectRepository
import com.syvavia.ekosdk.internal.EkoMessageEntity
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.data.boundarycallback.EkoMessageBoundaryCallback
import com.syvavia.ekosdk.internal.keycreator.DynamicQueryStreamKeyCreator
import com.syvavia.ekosdk.internal.paging.DynamicQueryStreamPagerCreator
import com.syvavia.ekosdk.internal.repository.comment.CommentLoadResult
import com.google.gson.JsonObject
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single
import io.reactivex.subjects.PublishSubject

/**
 * Holds no instance fields, so each call builds fresh data store objects; the overrides near the
 * end supply the cache lookup, fetch, observe and mapping hooks that the live-object base class
 * drives.
 */
internal class MessageRepository : AmityObjectRepository<EkoMessageEntity, AmityMessage>() {


    /**
     * Completes only after the whole chain finishes, including any upload and the server create,
     * and errors if any step fails; the preview is created first so that every later step can
     * refer to its local messageId.
     */
    fun createMessage(
        channelId: String,
        parentId: String?,
        fileUri: Uri?,
        type: String,
        data: JsonObject,
        tags: AmityTags,
        metadata: JsonObject?,
        mentionees: List<AmityMentioneeTarget>
    ): Completable {
        return createPreviewMessage(
            channelId,
            parentId,
            type,
            data,
            tags,
            fileUri,
            metadata,
            mentionees = mentionees
        )
            .flatMapCompletable { message ->
                val messageId = message.messageId
                // The raw type string is mapped to a DataType only to choose a path; any type
                // outside the four upload types is sent straight to the server with no file id.
                val dataType = AmityMessage.DataType.enumOf(type)
                if (dataType !in fileUploadingTypes) {
                    syncMessage(
                        messageId,
                        channelId,
                        parentId,
                        type,
                        data,
                        tags,
                        metadata = metadata,
                        mentionees = mentionees
                    )
                } else {
                    // UPLOADING is written before the upload starts, so observers of the local
                    // entity see the state change before the upload finishes; handleUploadResult
                    // then decides between syncing and FAILED.
                    MessageLocalDataStore()
                        .updateMessageState(messageId, AmityMessage.State.UPLOADING)
                        .andThen(
                            when (dataType) {
                                // For the four upload types a fileUri is required, and the !!
                                // assertion throws if it is null; each branch hands the upload
                                // results to handleUploadResult with the same message fields.
                                AmityMessage.DataType.IMAGE -> FileRepository()
                                    .uploadImage(
                                        messageId, fileUri!!
                                    )
                                    .flatMapCompletable {
                                        handleUploadResult(
                                            messageId,
                                            channelId,
                                            parentId,
                                            type,
                                            data,
                                            tags,
                                            metadata,
                                            mentionees,
                                            it
                                        )
                                    }
                                AmityMessage.DataType.FILE -> FileRepository()
                                    .uploadFile(
                                        messageId, fileUri!!
                                    )
                                    .flatMapCompletable {
                                        handleUploadResult(
                                            messageId,
                                            channelId,
                                            parentId,
                                            type,
                                            data,
                                            tags,
                                            metadata,
                                            mentionees,
                                            it
                                        )
                                    }
                                AmityMessage.DataType.AUDIO -> FileRepository()
                                    .uploadAudio(
                                        messageId, fileUri!!
                                    )
                                    .flatMapCompletable {
                                        handleUploadResult(
                                            messageId,
                                            channelId,
                                            parentId,
                                            type,
                                            data,
                                            tags,
                                            metadata,
                                            mentionees,
                                            it
                                        )
                                    }
                                // Video is the only upload that also receives a content feed type,
                                // here AmityContentFeedType.MESSAGE.
                                AmityMessage.DataType.VIDEO -> FileRepository()
                                    .uploadVideo(
                                        messageId, fileUri!!, AmityContentFeedType.MESSAGE
                                    )
                                    .flatMapCompletable {
                                        handleUploadResult(
                                            messageId,
                                            channelId,
                                            parentId,
                                            type,
                                            data,
                                            tags,
                                            metadata,
                                            mentionees,
                                            it
                                        )
                                    }
                                else -> Completable.complete()
                            }
                        )
                }
            }
    }

    /**
     * Reads from the local store only; it does not query the server. Each emitted entity is
     * converted by a new MessageModelMapper.
     */
    fun observeLatestMessage(
        channelId: String,
        isDeleted: Boolean?
    ): Flowable<AmityMessage> {
        return MessageLocalDataStore()
            .observeLatestMessage(channelId, isDeleted)
            .map(MessageModelMapper()::map)
    }

    fun updateMessage(
        messageId: String,
        data: JsonObject?,
        tags: AmityTags?,
        metadata: JsonObject?,
        mentionees: List<AmityMentioneeTarget>?
    ): Completable {
        // The local copy changes only when the server reply is persisted, so a failed remote call
        // leaves the cached message as it was.
        return MessageRemoteDataStore()
            .updateMessage(messageId, data, tags, metadata, mentionees)
            .flatMapCompletable(MessageQueryPersister()::persist)
    }

    fun deleteMessage(messageId: String): Completable {
        // The callable returns an empty string when the message was deleted locally and the
        // messageId when the server still has to delete it.
        return Single.fromCallable {
            val message = MessageLocalDataStore().getMessage(messageId)
            // A message whose syncState is not SYNCED is assumed never to have reached the server,
            // so it is hard-deleted locally with no remote call. A SYNCED message or a missing
            // local row falls through to the remote delete.
            return@fromCallable if (message != null && message.syncState != AmityMessage.State.SYNCED.stateName) {
                MessageLocalDataStore().hardDeleteMessage(messageId)
                ""
            } else {
                messageId
            }
        }.flatMapCompletable { messageIdToDelete ->
            if (messageIdToDelete.isNotEmpty()) {
                // The outer messageId is passed here; it equals messageIdToDelete whenever this
                // branch runs.
                MessageRemoteDataStore().deleteMessage(messageId)
            } else {
                Completable.complete()
            }
        }

    }

    fun flagMessage(messageId: String): Completable {
        // Sends the flag request to the server and persists its response through the same
        // persister used for other message queries.
        return MessageFlagRemoteDataStore().flagMessage(messageId)
            .flatMapCompletable(MessageQueryPersister()::persist)
    }

    fun unflagMessage(messageId: String): Completable {
        // Mirror of flagMessage: the unflag response is persisted so the local flag state follows
        // the server.
        return MessageFlagRemoteDataStore().unflagMessage(messageId)
            .flatMapCompletable(MessageQueryPersister()::persist)
    }

    fun observeMessages(
        channelId: String,
        isFilterByParentId: Boolean,
        parentId: String?,
        includingTags: AmityTags,
        excludingTags: AmityTags,
        isDeleted: Boolean?,
        type: String?
    ): Flowable<List<AmityMessage>> {
        // Local-only query with the same filters as the remote page loads; results are mapped list
        // by list, so each emission from the store produces one mapped list.
        return MessageLocalDataStore()
            .observeMessages(
                channelId,
                isFilterByParentId,
                parentId,
                includingTags,
                excludingTags,
                isDeleted,
                type
            )
            .map { messages ->
                messages.map(MessageModelMapper()::map)
            }
    }

    fun loadFirstPageMessages(
        channelId: String,
        stackFromEnd: Boolean,
        parentId: String?,
        isFilterByParentId: Boolean,
        isDeleted: Boolean?,
        includingTags: AmityTags,
        excludingTags: AmityTags,
        type: String?,
        limit: Int
    ): Single<CommentLoadResult> {
        // First-page request: it passes the limit and no cursor token, so the server starts from
        // its default position.
        return MessageRemoteDataStore().queryMessages(
            channelId,
            isFilterByParentId,
            parentId,
            isDeleted,
            includingTags,
            excludingTags,
            type,
            0,
            limit,
            null,
            null,
            "pagination",
            null
        )
            .flatMap {
                // The channel's cached messages are wiped before the new page is persisted.
                // Reversing the order would delete the page just stored. The Single then re-emits
                // the raw response for the token step.
                MessageLocalDataStore().hardDeleteAllFromChannel(channelId)
                    .andThen(MessageQueryPersister().persist(it)).andThen(Single.just(it))
            }
            .map {
                // Only the ids are returned; callers read the message bodies from the local store
                // that was just filled.
                val messageIds = it.messages.map {
                    it.messageId
                }
                // The token direction follows stackFromEnd. For example, with stackFromEnd true
                // and token.previous "abc", the result token is "abc". A missing token or missing
                // field yields "", which callers can take as no further page.
                val result = if (stackFromEnd) {
                    it.token?.previous ?: ""
                } else {
                    it.token?.next ?: ""
                }
                return@map CommentLoadResult(result, messageIds)
            }
    }

    fun loadMessages(
        channelId: String,
        stackFromEnd: Boolean,
        parentId: String?,
        isFilterByParentId: Boolean,
        isDeleted: Boolean?,
        includingTags: AmityTags,
        excludingTags: AmityTags,
        type: String?,
        token: String
    ): Single<CommentLoadResult> {
        // Follow-up page request driven only by the cursor token, with no limit; unlike the first
        // page, it adds to the cache without wiping it.
        return MessageRemoteDataStore().queryMessages(
            channelId,
            isFilterByParentId,
            parentId,
            isDeleted,
            includingTags,
            excludingTags,
            type,
            null,
            null,
            null,
            null,
            "pagination",
            token
        )
            .flatMap {
                // Persisting comes before the map step, so stored rows exist before the ids are
                // handed back.
                MessageQueryPersister().persist(it).andThen(Single.just(it))
            }
            .map {
                val messageIds = it.messages.map {
                    it.messageId
                }
                val result = if (stackFromEnd) {
                    it.token?.previous ?: ""
                } else {
                    it.token?.next ?: ""
                }
                return@map CommentLoadResult(result, messageIds)
            }
    }

    /** pager **/

    fun getMessagePagedList(
        channelId: String,
        stackFromEnd: Boolean,
        parentId: String?,
        isFilterByParentId: Boolean,
        isDeleted: Boolean?,
        includingTags: AmityTags,
        excludingTags: AmityTags,
        type: AmityMessage.DataType?
    ): Flowable<PagedList<AmityMessage>> {
        // The composer function is applied to every data-source item before it is mapped again
        // through the boundary callback.
        val composerFunction = MessageComposerFunction()

        // The DAO query filters by channel, parent, tags and deletion only; the message type
        // filter reaches the boundary callback, not the local query.
        val dataSourceFactory =
            UserDatabase.get().messageDao().getDataSource(
                channelId,
                isFilterByParentId,
                parentId,
                includingTags,
                excludingTags,
                isDeleted
            ).map(composerFunction)

        // The subject is handed to the boundary callback and is not referenced again in this
        // method.
        val disposeSubject: PublishSubject<Boolean> = PublishSubject.create()
        val boundaryCallback = EkoMessageBoundaryCallback(
            channelId,
            parentId,
            isFilterByParentId,
            isDeleted,
            includingTags,
            excludingTags,
            type,
            stackFromEnd,
            getDefaultPageSize(),
            disposeSubject
        )

        // The initial load key is Int.MAX_VALUE when stackFromEnd is set, so the list opens at the
        // newest end, and 0 otherwise. The result is converted to RxJava 3 with toV3.
        return createRxCollectionWithBoundaryCallback(
            dataSourceFactory.map(boundaryCallback),
            boundaryCallback, if (stackFromEnd) Int.MAX_VALUE else 0
        ).toV3()
    }

    /**
     * Paging-3 counterpart of getMessagePagedList: the mediator fetches from the server and the
     * local paging source serves the UI, with the type passed as its apiKey string or null.
     */
    fun getMessagePagingData(
        channelId: String,
        isFilterByParentId: Boolean,
        parentId: String?,
        includingTags: AmityTags,
        excludingTags: AmityTags,
        isDeleted: Boolean?,
        stackFromEnd: Boolean,
        type: AmityMessage.DataType?
    ): Flowable<PagingData<AmityMessage>> {

        // Placeholders are enabled with the shared page size of 15 from getDefaultPageSize.
        val config = PagingConfig(
            pageSize = getDefaultPageSize(),
            enablePlaceholders = true
        )

        val mediator = MessageMediator(
            channelId,
            isFilterByParentId,
            parentId,
            includingTags,
            excludingTags,
            isDeleted,
            stackFromEnd,
            type?.apiKey
        )

        // This is a factory lambda rather than a single instance because Paging needs a new
        // PagingSource each time the previous one is invalidated.
        val pagingSource = {
            MessageLocalDataStore().getMessagePagingSource(
                channelId,
                isFilterByParentId,
                parentId,
                includingTags,
                excludingTags,
                isDeleted,
                stackFromEnd,
                type?.apiKey,
            )
        }

        // The pager creator ties the mediator, the source factory and the mapper into one stream
        // of AmityMessage pages.
        return DynamicQueryStreamPagerCreator(
            pagingConfig = config,
            mediator = mediator,
            pagingSourceFactory = pagingSource,
            mapper = MessageModelMapper()
        ).create().toV3()
    }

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
    ): Flowable<AmityMessage> {
        // The key creator and nonce are passed through unchanged to the local store, which uses
        // them together with the filters to choose the latest matching message.
        return MessageLocalDataStore().getLatestMessage(
            channelId,
            isFilterByParentId,
            parentId,
            includingTags,
            excludingTags,
            isDeleted,
            type,
            dynamicQueryStreamKeyCreator,
            nonce
        ).map(MessageModelMapper()::map)
    }


    /** internal **/

    override fun queryFromCache(objectId: String): EkoMessageEntity? {
        // Live objects are served from the cache, but only for messages the server has confirmed.
        val message = MessageLocalDataStore().getMessage(objectId)
        if ((message != null) && (AmityMessage.State.enumOf(
                message.syncState
            ) != AmityMessage.State.SYNCED)
        ) {
            // Any local state other than SYNCED, such as UPLOADING, SYNCING or FAILED, makes the
            // lookup throw with AmityError.UNSUPPORTED instead of returning the entity.
            throw AmityException.create(
                "Observing unsynced object is not supported by Live Object.",
                null,
                AmityError.UNSUPPORTED
            )
        }
        // Returns null when no local row exists, which leaves the base class free to fall back to
        // fetchAndSave.
        return message
    }

    override fun fetchAndSave(objectId: String): Completable {
        // Fetches the single message from the server and stores it, so observeFromCache can emit
        // it afterwards.
        return MessageRemoteDataStore()
            .getMessage(objectId)
            .flatMapCompletable(MessageQueryPersister()::persist)
    }

    override fun observeFromCache(objectId: String): Flowable<EkoMessageEntity> {
        // Streams raw entities; the base class converts them with the mapper returned below.
        return MessageLocalDataStore().observeMessage(objectId)
    }

    override fun mapper(): ModelMapper<EkoMessageEntity, AmityMessage> {
        return MessageModelMapper()
    }

    /**
     * COMPLETE triggers syncMessage with the uploaded file's fileId. ERROR marks the message
     * FAILED and re-raises the upload error. Any other result completes without touching the
     * state.
     */
    private fun <T : AmityFileInfo> handleUploadResult(
        messageId: String,
        channelId: String,
        parentId: String?,
        type: String,
        data: JsonObject,
        tags: AmityTags,
        metadata: JsonObject?,
        mentionees: List<AmityMentioneeTarget>?,
        it: AmityUploadResult<out T>
    ): Completable {
        return when (it) {
            is AmityUploadResult.COMPLETE -> {
                syncMessage(
                    messageId,
                    channelId,
                    parentId,
                    type,
                    data,
                    tags,
                    it.file.fileId,
                    metadata,
                    mentionees
                )
            }
            is AmityUploadResult.ERROR -> MessageLocalDataStore()
                .updateMessageState(messageId, AmityMessage.State.FAILED)
                .andThen(Completable.error(it.error))
            is AmityUploadResult.CANCELLED -> {
                // Cancellation is reported as an error after the state is set to FAILED. The
                // message is built from the type string with its first letter capitalized, so
                // "image" gives "Image upload cancelled".
                MessageLocalDataStore().updateMessageState(messageId, AmityMessage.State.FAILED)
                    .andThen(
                        Completable.error(
                            AmityException.create(
                                "${type.capitalize()} upload cancelled",
                                null,
                                AmityError.UNKNOWN
                            )
                        )
                    )
            }
            else -> {
                Completable.complete()
            }
        }
    }

    /**
     * Marks the message SYNCING, creates it remotely under the local messageId, persists the
     * server reply and only then marks it SYNCED.
     */
    private fun syncMessage(
        messageId: String,
        channelId: String,
        parentId: String?,
        type: String,
        data: JsonObject,
        tags: AmityTags,
        fileId: String? = null,
        metadata: JsonObject?,
        mentionees: List<AmityMentioneeTarget>?
    ): Completable {
        return MessageLocalDataStore()
            .updateMessageState(messageId, AmityMessage.State.SYNCING)
            .andThen(
                MessageRemoteDataStore().createMessage(
                    messageId,
                    parentId,
                    channelId,
                    fileId,
                    type,
                    data,
                    tags,
                    metadata,
                    mentionees
                )
                    .flatMapCompletable { messageResponse ->
                        MessageQueryPersister()
                            .persist(messageResponse)
                            .andThen(
                                MessageLocalDataStore()
                                    .updateMessageState(
                                        messageId,
                                        AmityMessage.State.SYNCED
                                    )
                            )
                    }
            ).onErrorResumeNext { throwable ->
                return@onErrorResumeNext MessageLocalDataStore()
                    .updateMessageState(messageId, AmityMessage.State.FAILED)
                    .andThen(Completable.error(throwable))
            }
    }

    private fun createPreviewMessage(
        channelId: String,
        parentId: String?,
        type: String,
        data: JsonObject,
        tags: AmityTags,
        fileUri: Uri?,
        metadata: JsonObject?,
        mentionees: List<AmityMentioneeTarget>?
    ): Single<EkoMessageEntity> {
        // Writes the local preview entity whose generated messageId drives every later step of
        // createMessage.
        return MessageLocalDataStore().createMessage(
            channelId,
            parentId,
            type,
            data,
            metadata,
            tags,
            fileUri,
            mentionees
        )
            .flatMap {
                // Every new message gets a local flag row before anything else, whatever its type.
                MessageFlagLocalDataStore()
                    .createFlag(it.messageId)
                    .andThen(
                        if (it.getDataType() in fileUploadingTypes) {
                            // Image uses the literal "image", video and audio use their apiKey,
                            // and any other upload type, meaning FILE, falls back to "file".
                            val fileType = when (it.getDataType()) {
                                AmityMessage.DataType.IMAGE -> "image"
                                AmityMessage.DataType.VIDEO -> AmityMessage.DataType.VIDEO.apiKey
                                AmityMessage.DataType.AUDIO -> AmityMessage.DataType.AUDIO.apiKey
                                else -> "file"
                            }
                            // The local file record is keyed by the messageId; when the uri or its
                            // path is null, the stored path is the empty string.
                            FileLocalDataStore()
                                .createLocalFile(
                                    it.messageId,
                                    fileType,
                                    fileUri?.path ?: ""
                                )
                        } else Completable.complete()
                    )
                    .andThen(Single.just(it))
            }
    }

    /**
     * One page size of 15 is shared by both the PagedList and PagingData pagers.
     */
    private fun getDefaultPageSize(): Int {
        return 15
    }

    companion object {
        /**
         * Membership in this list decides two things: whether createMessage uploads before
         * syncing, and whether createPreviewMessage writes a local file record.
         */
        internal val fileUploadingTypes = listOf(
            AmityMessage.DataType.IMAGE,
            AmityMessage.DataType.FILE,
            AmityMessage.DataType.AUDIO,
            AmityMessage.DataType.VIDEO
        )
    }
}
