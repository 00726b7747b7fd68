/*
 * Removes a flag on a user with a DELETE request and stores the user list the server returns in
 * reply.
 */
package com.syvavia.ekosdk.internal.usecase.user

import com.syvavia.ekosdk.internal.api.EkoApi
import com.syvavia.ekosdk.internal.report.AmityFlagType
import io.reactivex.rxjava3.core.Completable

internal class UnFlagUserUseCase {

    @Suppress("UNUSED_PARAMETER")
    fun execute(userId: String, vararg flagTypes: AmityFlagType): Completable =
        EkoApi.get<UserFlagApi>().unflag(userId).persistUsers()
}
