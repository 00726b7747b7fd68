/*
 * Serves AmityUser objects from the local cache and refreshes that cache from the server. The four
 * overrides are the AmityObjectRepository hooks for fetching, reading, observing and converting
 * one user by id. Both updateUser and fetchAndSave send the server's response through persist,
 * which writes files before users. Callers then read the cache rather than the response.
 */
package com.elvivik.socialcloud.sdk.core.data.user

import com.elvivik.socialcloud.sdk.common.ModelMapper
import com.elvivik.socialcloud.sdk.core.user.AmityUser
import com.syvavia.ekosdk.AmityObjectRepository
import com.syvavia.ekosdk.UserEntity
import com.syvavia.ekosdk.internal.api.EkoApi
import com.syvavia.ekosdk.internal.api.dto.EkoUserListDto
import com.google.gson.JsonObject
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * Users: reads come from the cache, the server's answers are persisted first.
 */
class UserRepository : AmityObjectRepository<UserEntity, AmityUser>() {

    /**
     * Reads only the cache; null when the user is not cached.
     */
    fun getUser(userId: String): AmityUser? {
        // UserLocalDataStore.getUser blocks until its io-scheduler read finishes, so this call
        // blocks the calling thread.
        return UserLocalDataStore().getUser(userId)?.let { UserModelMapper().map(it) }
    }

    fun hasInLocal(userId: String): Boolean = UserLocalDataStore().hasInLocal(userId)

    /**
     * Updates the current user; only the fields given (non-null) are sent. The answer is persisted
     * and the stored user is returned.
     */
    fun updateUser(
        userId: String,
        displayName: String?,
        description: String?,
        avatarFileId: String?,
        avatarCustomUrl: String?,
        metadata: JsonObject?
    ): Single<AmityUser> {
        // A null argument leaves its key out of the body. For example, only a display name of "New
        // name" sends {"displayName":"New name"}. An empty string is still sent.
        val body = JsonObject().apply {
            displayName?.let { addProperty("displayName", it) }
            description?.let { addProperty("description", it) }
            avatarFileId?.let { addProperty("avatarFileId", it) }
            avatarCustomUrl?.let { addProperty("avatarCustomUrl", it) }
            metadata?.let { add("metadata", it) }
        }
        // userId is not sent: the PUT carries only the body, and userId is used only to read the
        // result back.
        return EkoApi.get<UserApi>().updateUser(body)
            .flatMap { dto ->
                persist(dto).andThen(Single.fromCallable {
                    // The user is read back from the cache after the save, so it shows what the
                    // local write kept. If no row for userId exists afterwards, the Single fails
                    // with IllegalStateException.
                    getUser(userId) ?: throw IllegalStateException("user $userId missing after update")
                })
            }
    }

    /**
     * Completes once the fetched user and its files are written; it emits no user.
     */
    override fun fetchAndSave(objectId: String): Completable {
        return EkoApi.get<UserApi>().getUser(objectId).flatMapCompletable { persist(it) }
    }

    /**
     * A blocking read through UserLocalDataStore.getUser; null when the user is not cached.
     */
    override fun queryFromCache(objectId: String): UserEntity? = UserLocalDataStore().getUser(objectId)

    override fun mapper(): ModelMapper<UserEntity, AmityUser> = UserModelMapper()

    override fun observeFromCache(objectId: String): Flowable<UserEntity> =
        UserLocalDataStore().observeUser(objectId)

    /**
     * The mappers run when persist is called; the file write and then the user write run in that
     * order after subscription.
     */
    private fun persist(dto: EkoUserListDto): Completable {
        return com.elvivik.socialcloud.sdk.core.data.file.FileLocalDataStore()
            .saveFiles(com.elvivik.socialcloud.sdk.core.data.file.FileEntityMapper().map(dto.files))
            .andThen(UserLocalDataStore().saveUsers(UserEntityMapper().map(dto.users)))
    }
}

/**
 * Both endpoints return the same list DTO of users and files that persist writes.
 */
internal interface UserApi {

    @GET("api/v3/users/{userId}")
    fun getUser(@Path("userId") userId: String): Single<EkoUserListDto>

    @PUT("api/v3/users")
    fun updateUser(@Body body: JsonObject): Single<EkoUserListDto>
}
