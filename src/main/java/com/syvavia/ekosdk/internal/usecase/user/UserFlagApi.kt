/*
 * Holds the Retrofit calls that flag and unflag a user, both answering with a user list, plus the
 * helper that maps that list to entities and saves it locally.
 */
package com.syvavia.ekosdk.internal.usecase.user

import com.elvivik.socialcloud.sdk.core.data.user.UserEntityMapper
import com.elvivik.socialcloud.sdk.core.data.user.UserLocalDataStore
import com.google.gson.JsonObject
import com.syvavia.ekosdk.internal.api.EkoApi
import com.syvavia.ekosdk.internal.api.dto.EkoUserListDto
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.POST
import retrofit2.http.Path

internal interface UserFlagApi {

    /**
     * The body carries the reasons array that FlagUserUseCase builds.
     */
    @POST("api/v3/users/{userId}/flag")
    fun flag(@Path("userId") userId: String, @Body body: JsonObject): Single<EkoUserListDto>

    /**
     * Unflag sends no body, only the user id in the path.
     */
    @DELETE("api/v3/users/{userId}/unflag")
    fun unflag(@Path("userId") userId: String): Single<EkoUserListDto>
}

/**
 * The flagged user comes back with its new flag count and is stored.
 */
internal fun Single<EkoUserListDto>.persistUsers(): Completable =
    flatMapCompletable { dto -> UserLocalDataStore().saveUsers(UserEntityMapper().map(dto.users)) }

