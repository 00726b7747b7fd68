/*
 * Flags a user by posting each flag type's API key under reasons, then saves the user list the
 * server returns.
 */
package com.syvavia.ekosdk.internal.usecase.user

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.syvavia.ekosdk.internal.api.EkoApi
import com.syvavia.ekosdk.internal.report.AmityFlagType
import io.reactivex.rxjava3.core.Completable

internal class FlagUserUseCase {

    fun execute(userId: String, vararg flagTypes: AmityFlagType): Completable {
        val body = JsonObject().apply {
            // With no flag types, the reasons array is sent empty.
            add("reasons", JsonArray().apply { flagTypes.forEach { add(it.apiKey) } })
        }
        return EkoApi.get<UserFlagApi>().flag(userId, body).persistUsers()
    }
}
