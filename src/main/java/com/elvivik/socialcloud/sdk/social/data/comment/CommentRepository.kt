/*
 * Moves comments between the local database and the server: reads come from CommentLocalDataStore
 * and are turned into AmityComment by CommentModelMapper, while writes go through
 * CommentRemoteDataStore. Each server response is stored with CommentQueryPersister before the
 * comment is read back from the local store, so callers receive the stored version rather than the
 * raw response. Creating a comment first inserts a local row marked SYNCING and marks it FAILED if
 * the insert or the server call fails. Paged lists come from two paths: a PagedList built with a
 * boundary callback, and PagingData built with a CommentMediator. Both use the same page size.
 */
package com.elvivik.socialcloud.sdk.social.data.comment

import androidx.paging.PagingData
import androidx.paging.PagedList
import androidx.paging.PagingConfig
import com.elvivik.socialcloud.sdk.AmityCoreClient
import com.elvivik.socialcloud.sdk.core.error.AmityError
import com.elvivik.socialcloud.sdk.core.error.AmityException
import com.elvivik.socialcloud.sdk.core.mention.AmityMentioneeTarget
import com.elvivik.socialcloud.sdk.social.comment.AmityComment
import com.elvivik.socialcloud.sdk.social.comment.AmityCommentSortOption
import com.elvivik.socialcloud.sdk.social.data.post.PostLocalDataStore
import com.syvavia.core.utils.toV3
import com.syvavia.ekosdk.EkoObjectRepository
import com.syvavia.ekosdk.internal.api.dto.EkoMentioneesDto
import com.syvavia.ekosdk.internal.api.socket.request.CommentQueryRequest
import com.syvavia.ekosdk.internal.api.socket.request.CommentUpdateRequest
import com.syvavia.ekosdk.internal.api.socket.request.CreateCommentRequest
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.data.boundarycallback.EkoCommentBoundaryCallback
import com.syvavia.ekosdk.internal.data.model.EkoCommentFlagEntity
import com.syvavia.ekosdk.internal.entity.CommentEntity
import com.syvavia.ekosdk.internal.keycreator.DynamicQueryStreamKeyCreator
import com.syvavia.ekosdk.internal.paging.DynamicQueryStreamPagerCreator
import com.syvavia.ekosdk.internal.repository.comment.CommentLoadResult
import com.syvavia.ekosdk.internal.repository.comment.CommentMediator
import com.syvavia.ekosdk.internal.repository.comment.helper.EkoCommentFactory
import com.google.common.base.Objects
import com.google.gson.JsonObject
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import org.amity.types.ObjectId
import org.joda.time.DateTime

/**
 * Has no stored state. Each call builds new data store, mapper and persister instances, so the
 * only thing shared between calls is what sits in UserDatabase.
 */
internal class CommentRepository() : EkoObjectRepository() {

    /**
     * Reads from the local store only and makes no server request. Returns null when no local row
     * exists for the id.
     */
    fun getComment(commentId: String): AmityComment? {
        return CommentLocalDataStore().getComment(commentId)?.let {
            CommentModelMapper().map(it)
        }
    }

    /**
     * Passes the local store's list straight through with no mapping here, unlike getComment.
     */
    fun getLatestComments(referenceType: String, referenceId: String): List<AmityComment> {
        return CommentLocalDataStore().getLatestComments(referenceType, referenceId)
    }

    fun getLatestReplies(referenceType: String, referenceId: String, parentId: String): List<AmityComment> {
        return CommentLocalDataStore().getLatestReplies(referenceType, referenceId, parentId)
    }

    /**
     * Maps every entity the local store emits, so subscribers see each later local change to this
     * comment.
     */
    fun observeComment(commentId: String): Flowable<AmityComment> {
        return CommentLocalDataStore().observeComment(commentId)
            .map { commentEntity -> CommentModelMapper().map(commentEntity) }
    }

    fun createComment(
        referenceType: String,
        referenceId: String,
        parentId: String?,
        commentId: String?,
        data: JsonObject?,
        metadata: JsonObject?,
        mentionees: List<AmityMentioneeTarget>?
    ): Single<AmityComment> {
        // When the caller's commentId is null or blank, a new ObjectId hex string is used. The
        // same id is shared by the local row, the flag row and the server request.
        val commentEntity = createTempComment(referenceType, referenceId, parentId, commentId, data, metadata, mentionees)
        val commentFlag = createTempFlag(commentEntity.commentId)
        val request = CreateCommentRequest(
                commentEntity.commentId, referenceType, referenceId, parentId, data, metadata, mentionees )

        // The local insert runs inside fromCallable, so nothing is written until the Single is
        // subscribed. The row is stored as SYNCING before the server call starts.
        return Single.fromCallable {
            insertOrUpdate(commentEntity, commentFlag, AmityComment.State.SYNCING.stateName)
            commentEntity
        }
            .flatMap {
                CommentRemoteDataStore()
                    .createComment(request)
            }
            .onErrorResumeNext { throwable ->
                updateSyncState(commentEntity, AmityComment.State.FAILED.stateName)
                // Reached when the local insert or the server call fails. Errors from the later
                // persist and read-back steps come after this operator and are not handled here.
                // The local entity is first set to FAILED, then the original error is passed on
                // unchanged so the caller still receives it.
                Single.error(throwable)
            }
            .flatMap { commentDto ->
                CommentQueryPersister()
                    .persist(commentDto)
                    .andThen(Single.just(commentDto.comments[0].commentId))
            }
            .map { commentId ->
                val comment = getComment(commentId)
                // The comment is read back from the local store after persisting, using
                // commentDto.comments[0]. The response must therefore contain at least one
                // comment, or the read throws an index error and the Single fails.
                val reference = comment?.getReference()

                // Only comments on a post change post data. That post's comment count goes up by
                // one and its observers are notified. Other reference types skip this block.
                if (reference != null && reference is AmityComment.Reference.POST) {
                    PostLocalDataStore().run {
                        incrementCommentCount(reference.postId)
                        notifyPost(reference.postId)
                    }
                }

                // For a reply, the parent comment is notified as well, so observers of the parent
                // are refreshed.
                comment?.getParentId()
                    ?.let { parentId ->
                        CommentLocalDataStore().notifyParentComment(parentId)
                    }
                // If the comment could not be read back locally, the !! throws a
                // NullPointerException and the Single fails with it.
                comment!!
            }
    }

    fun editComment(
        commentId: String,
        data: JsonObject?,
        metadata: JsonObject?,
        mentionees: List<AmityMentioneeTarget>?
    ): Single<AmityComment> {
        // Unlike createComment, nothing is written locally before the server call. The local row
        // changes only after the server accepts the edit and its response is persisted.
        val request = CommentUpdateRequest(commentId, data, metadata, mentionees)
        return CommentRemoteDataStore()
            .updateComment(commentId, request)
            .flatMap { commentDto ->
                CommentQueryPersister()
                    .persist(commentDto)
                    .andThen(Single.just(commentDto.comments[0].commentId))
            }
            .map { comment ->
                val comment = getComment(comment)
                val reference = comment?.getReference()

                // An edit notifies the post but leaves its comment count unchanged, since the
                // number of comments is the same.
                if (reference != null && reference is AmityComment.Reference.POST) {
                    PostLocalDataStore().run {
                        notifyPost(reference.postId)
                    }
                }
                comment?.getParentId()
                    ?.let { parentId ->
                        CommentLocalDataStore().notifyParentComment(parentId)
                    }
                comment!!
            }
    }

    fun deleteComment(commentId: String, hardDelete: Boolean): Completable {
        val commentDao = UserDatabase.get().commentDao()
        // firstOrError takes only the first emitted row. If the DAO stream ends without emitting,
        // the Completable fails with an error.
        return commentDao
            .getById(commentId)
            .firstOrError()
            .subscribeOn(Schedulers.io())
            .flatMapCompletable { element ->
                if (element.syncState == AmityComment.State.FAILED.stateName) {
                    // A comment in FAILED state is removed from the local database only, with no
                    // server call.
                    commentDao.delete(element)
                    Completable.complete()
                } else {
                    CommentRemoteDataStore()
                        .deleteComment(commentId, hardDelete)
                        .flatMapCompletable { deletionDto ->
                            if (deletionDto.isSuccess) {
                                val store = CommentLocalDataStore()
                                // The local row is read synchronously after the server reports
                                // success. Its comment-count change is made before the row is
                                // deleted.
                                val localCommentEntity = commentDao.getByIdNow(commentId)
                                if (localCommentEntity != null) {
                                    // Only a comment whose referenceType is "post" lowers its
                                    // post's comment count.
                                    if (Objects.equal(localCommentEntity.referenceType, "post")) {
                                        PostLocalDataStore().decrementCommentCount(localCommentEntity.referenceId)
                                    }
                                    // hardDelete selects which local store call becomes the
                                    // result: hardDelete or softDelete.
                                    if (hardDelete) store.hardDelete(commentId) else store.softDelete(commentId)
                                } else {
                                    // If the row is already gone locally, the delete still
                                    // completes without error.
                                    Completable.complete()
                                }
                            } else {
                                // If the server response has isSuccess false, the Completable
                                // completes normally and the local row is left as it was.
                                Completable.complete()
                            }
                        }
                }
            }
    }

    /**
     * Builds the legacy PagedList path, which returns an io.reactivex Flowable rather than the
     * RxJava 3 type used elsewhere. The same boundary callback is given both to the factory's map
     * and to the collection builder. The initialLoadEvent subject created here is handed only to
     * that callback.
     */
    fun getCommentCollection(referenceId: String, referenceType: String, isFilterByParentId: Boolean, parentId: String?, isDeleted: Boolean?, sortOption: AmityCommentSortOption): io.reactivex.Flowable<PagedList<AmityComment>> {
        val dataFactory = EkoCommentFactory().getFactory(referenceId, referenceType, isFilterByParentId, parentId, isDeleted, sortOption)
        val initialLoadEvent = PublishSubject.create<Boolean>()
        val boundaryCallback = EkoCommentBoundaryCallback(referenceId, referenceType, isFilterByParentId, parentId, isDeleted, sortOption, defaultPageSize, initialLoadEvent)
        return createRxCollectionWithBoundaryCallback(dataFactory.map(boundaryCallback), boundaryCallback)
    }

    fun getCommentPagingData(referenceId: String, referenceType: String, isFilterByParentId: Boolean, parentId: String?, isDeleted: Boolean?, sortOption: AmityCommentSortOption): Flowable<PagingData<AmityComment>> {
        // The mediator fetches pages from the server into the database, and the lambda builds a
        // new local paging source each time it is called. Entities are mapped to AmityComment, and
        // toV3 turns the stream into RxJava 3. Pages hold defaultPageSize items, with no
        // placeholders.
        return DynamicQueryStreamPagerCreator(
                        pagingConfig = PagingConfig(pageSize = defaultPageSize, enablePlaceholders = false),
                        mediator = CommentMediator(
                            referenceId,
                            referenceType,
                            isFilterByParentId,
                            parentId,
                            isDeleted,
                            sortOption,
                        ),
                        pagingSourceFactory = { 
                            CommentLocalDataStore().getCommentPagingSource(referenceId, referenceType, isFilterByParentId, parentId, isDeleted, sortOption)
                        },
                        mapper = CommentModelMapper())
                    .create()
                    .toV3()

    }

    fun getLatestComment(referenceId: String, referenceType: String, isFilterByParentId: Boolean): Single<AmityComment> {
        // Asks the server for one comment, sorted by LAST_CREATED, with parentId null and
        // isDeleted false.
        val options = CommentQueryRequest.CommentQueryRequestOptions(limit = 1, type = "pagination")
        val queryRequest = CommentQueryRequest(referenceId, referenceType, isFilterByParentId, null, false, AmityCommentSortOption.LAST_CREATED.apiKey, options)
        return CommentRemoteDataStore().queryComments(queryRequest)
            .flatMap {
                    response ->
                CommentQueryPersister()
                    .persist(response)
                    .andThen(Single.just(response))
            }.flatMap { response ->
                if (response.comments.isEmpty()) {
                    // An empty server result becomes an ITEM_NOT_FOUND error instead of an empty
                    // Single.
                    Single.error<AmityComment>(
                        AmityException.create("item not found", null,
                            AmityError.ITEM_NOT_FOUND
                        )
                    )
                } else {
                    // Only the first comment's id is used. It is looked up locally after
                    // persisting, and a missing local row leads to the same ITEM_NOT_FOUND error
                    // as an empty response.
                    val commentId = response.comments.first().commentId
                    val commentEntity = CommentLocalDataStore().getComment(commentId)
                    if (commentEntity != null) {
                        Single.just(CommentModelMapper().map(commentEntity))
                    } else {
                        Single.error<AmityComment>(
                            AmityException.create("item not found", null, AmityError.ITEM_NOT_FOUND)
                        )
                    }
                }
            }
    }

    /**
     * Each DAO emission maps the whole entity list again, so every change produces a new list of
     * AmityComment objects.
     */
    fun observeCommentAfter(referenceType: String, referenceId: String, parentId: String?, isFilterByParentId: Boolean, sortOption: AmityCommentSortOption, offsetCommentId: String?) = UserDatabase.get().commentDao().observeCommentAfter(referenceType, referenceId, parentId, isFilterByParentId, sortOption,offsetCommentId)
        .map { list ->
            list.map { CommentModelMapper().map(it) }
        }

    /**
     * Loads the page named by token. No sortBy is passed, so the request keeps whatever default it
     * has.
     */
    fun loadComments(referenceId: String, referenceType: String, isFilterByParentId: Boolean, parentId: String?, isDeleted: Boolean?, token: String): Single<CommentLoadResult> {
        val options = CommentQueryRequest.CommentQueryRequestOptions()
        options.type = "pagination"
        options.token = token
        val query = CommentQueryRequest(referenceId, referenceType, isFilterByParentId, parentId, isDeleted, options = options)

        return CommentRemoteDataStore()
                .queryComments(query)
                .flatMap { response ->
                    CommentQueryPersister()
                            .persist(response)
                            .andThen(Single.just(response))
                }
                .map {
                    // A missing next token becomes an empty string. The ids are returned in the
                    // order of the response.
                    CommentLoadResult(it.token?.next
                            ?: "", it.comments.map { it.commentId })
                }
    }

    /**
     * Requests the first page from skip 0 with the given limit and sort. The result is stored
     * locally before the ids and next token are returned.
     */
    fun loadFirstPageComments(referenceType: String, referenceId: String, isFilterByParentId: Boolean, parentId: String?, isDeleted: Boolean?, sortOption: AmityCommentSortOption, limit: Int): Single<CommentLoadResult> {
        val options = CommentQueryRequest.CommentQueryRequestOptions()
        options.skip = 0
        options.limit = limit
        options.type = "pagination"

        val query = CommentQueryRequest(referenceId, referenceType, isFilterByParentId, parentId, isDeleted, sortBy = sortOption.apiKey, options = options)

        return CommentRemoteDataStore()
                .queryComments(query)
                .flatMap {response ->
                    CommentQueryPersister()
                            .persist(response)
                            .andThen(Single.just(response))
                }
                .map {
                    CommentLoadResult(it.token?.next
                            ?: "", it.comments.map { it.commentId })
                }
    }

    /**
     * Delegates to the local store with no server call. markDeletedBeforeCommentId below works the
     * same way.
     */
    fun markDeletedAfterCommentId(commentId: String) {
        CommentLocalDataStore().markDeletedAfterCommentId(commentId)
    }

    fun markDeletedBeforeCommentId(commentId: String) {
        CommentLocalDataStore().markDeletedBeforeCommentId(commentId)
    }

    /**
     * Watches the local rows whose ids are in the list, ordered by the DAO according to
     * sortOption, and maps each emitted list.
     */
    fun getCommentCollection(ids: List<String>, sortOption: AmityCommentSortOption): Flowable<List<AmityComment>> {
        return UserDatabase.get()
                .commentDao()
                .getAllByIds(ids, sortOption)
                .map { models ->
                    models.map {
                        CommentModelMapper().map(it)
                    }
                }
    }

    fun flagComment(commentId: String): Completable {
        // The updated comment returned by the server is persisted. The Completable finishes only
        // after that write, and unflagComment follows the same steps.
        return CommentRemoteDataStore().flagComment(commentId).flatMapCompletable { commentDto ->
            CommentQueryPersister().persist(commentDto)
        }
    }

    fun unflagComment(commentId: String): Completable {
        return CommentRemoteDataStore().unflagComment(commentId).flatMapCompletable { commentDto ->
            CommentQueryPersister().persist(commentDto)
        }
    }

    /**
     * Returns the server's raw JSON as is. Nothing is persisted.
     */
    fun isFlaggedByMe(commentId: String): Single<JsonObject> {
        return CommentRemoteDataStore().isFlaggedByMe(commentId)
    }

    fun getLatestComment(
        referenceId: String,
        referenceType: String,
        parentId: String?,
        isDeleted: Boolean?,
        dynamicQueryStreamKeyCreator: DynamicQueryStreamKeyCreator,
        nonce: Int
    ): Flowable<AmityComment> {
        // This overload makes no server request and reads from the local store only. The key
        // creator and nonce are passed to the local store unchanged.
        return CommentLocalDataStore().getLatestComment(referenceId, referenceType, parentId, isDeleted, dynamicQueryStreamKeyCreator, nonce)
            .map { entity ->
                CommentModelMapper().map(entity)
            }
    }

    /**
     * The entity starts in CREATED state. insertOrUpdate stores it with that state and then
     * updates it to SYNCING. editedAt, createdAt and updatedAt all share one DateTime value.
     */
    private fun createTempComment(referenceType: String, referenceId: String, parentId: String?, commentId: String?, data: JsonObject?, metadata: JsonObject?, mentionees: List<AmityMentioneeTarget>?): CommentEntity {
        val currentDate = DateTime()
        val comment = CommentEntity(
            commentId = if (commentId.isNullOrBlank()) ObjectId.get().toHexString() else commentId,
            referenceType = referenceType,
            referenceId = referenceId,
            userId = AmityCoreClient.getUserId(),
            parentId = parentId,
            metadata = metadata,
            data = data,
            mentionees = getMentioneesDto(mentionees) ?: emptyList(),
            syncState = AmityComment.State.CREATED.stateName,
            editedAt = currentDate
        )

        // createdAt and updatedAt are set after construction because they are not constructor
        // parameters.
        comment.createdAt = currentDate
        comment.updatedAt = currentDate

        return comment
    }

    /**
     * A null list gives null, which createTempComment turns into an empty list. An empty list
     * gives an empty list. Each target is copied with its type and userIds.
     */
    private fun getMentioneesDto(mentionees: List<AmityMentioneeTarget>?): List<EkoMentioneesDto>? {
        var temp: MutableList<EkoMentioneesDto>? = null
        mentionees?.let {
            temp = mentionees.map { it ->
                EkoMentioneesDto(type = it.type, userIds = it.userIds)
            }.toMutableList()
        }
        return temp
    }

    /**
     * Only commentId is set on the flag entity. It is inserted together with the comment row.
     */
    private fun createTempFlag(commentId: String): EkoCommentFlagEntity {
        val entity = EkoCommentFlagEntity()
        entity.commentId = commentId

        return entity
    }

    /**
     * The order is: comment row, then flag row, then the sync-state update. The comment is written
     * twice, once with CREATED and once with the state passed in.
     */
    private fun insertOrUpdate(comment: CommentEntity, commentFlag: EkoCommentFlagEntity, syncState: String) {

        val commentDao = UserDatabase.get().commentDao()
        val commentFlagDao = UserDatabase.get().commentFlagDao()
        commentDao.insert(comment)
        commentFlagDao.insert(commentFlag)
        updateSyncState(comment, syncState)
    }

    /**
     * Changes the given entity in place and then writes the whole row. createComment's error path
     * passes the same instance, so every field is written again from the in-memory copy.
     */
    private fun updateSyncState(comment: CommentEntity, syncState: String) {
        val commentDao = UserDatabase.get().commentDao()
        comment.syncState = syncState
        commentDao.update(comment)
    }

    /**
     * The page size of 15 is used by both paging paths: the boundary callback and the
     * PagingConfig.
     */
    private val defaultPageSize: Int
        get() = 15
}
