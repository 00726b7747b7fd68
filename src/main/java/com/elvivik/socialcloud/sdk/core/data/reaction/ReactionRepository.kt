/*
 * Serves reactions from the local database, either as legacy PagedList collections fed by a
 * boundary callback or as Paging 3 streams fed by ReactionMediator, and applies the active user's
 * own reaction changes optimistically. Adding or removing a reaction first looks up the active
 * user's local copy, changes local storage, then calls the server. If the server call fails, it
 * undoes the local change and passes the error on.
 */
package com.elvivik.socialcloud.sdk.core.data.reaction

import androidx.paging.PagedList
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import com.elvivik.socialcloud.sdk.core.data.reaction.paging.ReactionMediator
import com.elvivik.socialcloud.sdk.core.data.session.SessionLocalDataStore
import com.elvivik.socialcloud.sdk.core.reaction.AmityReaction
import com.elvivik.socialcloud.sdk.core.reaction.ReactionReferenceType
import com.syvavia.core.utils.toV3
import com.syvavia.ekosdk.EkoObjectRepository
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.data.boundarycallback.AmityReactionBoundaryCallback
import com.syvavia.ekosdk.internal.data.model.EkoReactionEntity
import com.syvavia.ekosdk.internal.paging.DynamicQueryStreamPagerCreator
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

class ReactionRepository : EkoObjectRepository() {

    /**
     * Shared page size of 15, used both by the legacy boundary callback and by the Paging 3
     * config.
     */
    private fun getDefaultPageSize() = 15

    fun getReactionCollection(
            referenceType: ReactionReferenceType, referenceId: String,
            reactionName: String?
    ): Flowable<PagedList<AmityReaction>> {
        // A null or empty reactionName lists every reaction on the reference; any other value
        // narrows the query to that name.
        val sourceFactory = if (reactionName.isNullOrEmpty()) {
            UserDatabase.get().reactionDao().getAllByReferenceId(referenceId, referenceType.value)
        } else {
            UserDatabase.get().reactionDao().getAllByReferenceIdAndReactionName(referenceId, referenceType.value, reactionName)
        }.map(ReactionComposerFunction())

        val boundaryCallback = PublishSubject
                .create<Boolean>()
                .let { AmityReactionBoundaryCallback(referenceId, referenceType, getDefaultPageSize(), it) }

        val collection = createRxCollectionWithBoundaryCallback(sourceFactory.map(boundaryCallback), boundaryCallback)

        return collection.toV3()
    }


    fun getReactionPagingData(
            referenceType: ReactionReferenceType, referenceId: String,
            reactionName: String?
    ): Flowable<PagingData<AmityReaction>> {

        // Placeholders are off, and the lambda builds a new local paging source each time it is
        // invoked, because Paging 3 needs a fresh PagingSource after every invalidation;
        // ReactionMediator receives the same reference and name filter.
        return DynamicQueryStreamPagerCreator(
                        PagingConfig(pageSize = getDefaultPageSize(), enablePlaceholders = false),
                        mediator = ReactionMediator(referenceType, referenceId, reactionName),
                        pagingSourceFactory = {ReactionLocalDataStore().getReactionsPagingSource(referenceType, referenceId, reactionName)},
                        mapper = ReactionModelMapper()
                ).create().toV3()
    }

    /**
     * Blocks the calling thread while the DAO query runs on the io scheduler. It returns the names
     * of the cached reactions for this reference: for example, cached entries named like and love
     * give [like, love], and none give an empty list.
     */
    fun getMyReactions(referenceType: ReactionReferenceType, referenceId: String): List<String> {
        var myReactions = listOf<String>()
        Completable.fromAction {
            val cachedMyReactions = UserDatabase.get().reactionDao()
                    .getAllMyReactionsByReferenceTypeAndReferenceIdNow(
                            referenceType.value, referenceId
                    )
            if (cachedMyReactions.isEmpty()) return@fromAction
            myReactions = cachedMyReactions.map { it.reactionName }
        }.subscribeOn(Schedulers.io()).blockingAwait()
        return myReactions
    }

    fun getLatestReaction(
            referenceType: ReactionReferenceType, referenceId: String,
            reactionName: String?
    ): Flowable<AmityReaction> {
        // Each entity the local store emits is converted to an AmityReaction model.
        return ReactionLocalDataStore().getLatestReaction(referenceType, referenceId, reactionName)
                .map {
                    ReactionModelMapper().map(it)
                }
    }

    /**
     * isEmpty turns the lookup of the active user's cached reaction into a Boolean. When none
     * exists, the reaction is written locally and then sent to the server; when one exists, the
     * call completes at once with no server request, so repeated adds do nothing.
     */
    fun addReaction(referenceType: ReactionReferenceType, referenceId: String, reactionName: String) =
            getMyReaction(referenceType, referenceId, reactionName)
                    .subscribeOn(Schedulers.io())
                    .isEmpty
                    .flatMapCompletable { reactionNotAddedYet ->
                        if (reactionNotAddedYet) {
                            val myReaction = createMyReaction(referenceType, referenceId, reactionName)
                            ReactionLocalDataStore()
                                    .addReaction(myReaction) //add reaction to local storage first
                                    .concatWith(ReactionRemoteDataStore()
                                            .addReaction(referenceType, referenceId, reactionName) //add reaction to server
                                            .ignoreElement()
                                            .onErrorResumeNext { error ->
                                                // Any server error is followed by this local
                                                // removal. The caller then receives the original
                                                // error.
                                                ReactionLocalDataStore().removeReaction(myReaction) //remove reaction from local if add is not successful
                                                        .andThen(Completable.error(error))
                                            })
                        } else {
                            Completable.complete()
                        }

                    }

    /**
     * If the active user has no cached reaction, flatMapCompletable on the empty lookup completes
     * without touching local storage or the server. Otherwise the cached entity is deleted locally
     * first, and then the server removal is sent.
     */
    fun removeReaction(referenceType: ReactionReferenceType, referenceId: String, reactionName: String) =
            getMyReaction(referenceType, referenceId, reactionName)
                    .subscribeOn(Schedulers.io())
                    .flatMapCompletable { myCachedReaction: EkoReactionEntity ->
                        ReactionLocalDataStore().removeReaction(myCachedReaction) //remove the reaction from the local storage
                                .concatWith(ReactionRemoteDataStore().removeReaction(referenceType, referenceId, reactionName) //remove reaction from server
                                        .ignoreElement()
                                        .onErrorResumeNext { error ->
                                            // Re-inserts the entity that was removed, restoring
                                            // the previous local state. The server error is then
                                            // passed on to the caller.
                                            ReactionLocalDataStore().addReaction(myCachedReaction) //if remove request fails add the reaction back to local storage
                                                    .andThen(Completable.error(error))
                                        })
                    }

    /**
     * Looks up the cached reaction with this name on the reference for the active session user;
     * addReaction and removeReaction both rely on it.
     */
    private fun getMyReaction(referenceType: ReactionReferenceType, referenceId: String, reactionName: String) =
            ReactionLocalDataStore().getReaction(
                    referenceType, referenceId, reactionName, SessionLocalDataStore().getActiveUserId()
            )

    /**
     * Builds a new reaction entity for the active session user; addReaction stores it locally and
     * uses the same instance to roll back if the server call fails.
     */
    fun createMyReaction(referenceType: ReactionReferenceType, referenceId: String, reactionName: String) =
            ReactionLocalDataStore().createReaction(
                    referenceType, referenceId, reactionName, SessionLocalDataStore().getActiveUserId()
            )
}
