/*
 * Creates user tokens for one API key and endpoint, both fixed when the manager is built. Both
 * public methods end in the same call: a new CreateAmityTokenUseCase runs with the stored endpoint
 * and key plus the caller's user details. toV2 turns its result into the io.reactivex Single
 * returned here.
 */
package com.elvivik.socialcloud.sdk.core.token

import com.elvivik.socialcloud.sdk.AmityEndpoint
import com.elvivik.socialcloud.sdk.core.data.auth.AmityUserToken
import com.elvivik.socialcloud.sdk.core.domain.token.CreateAmityTokenUseCase
import com.syvavia.core.utils.toV2

import io.reactivex.Single

class AmityUserTokenManager(
    private val apiKey: String,
    private val endpoint: AmityEndpoint
) {

    @Deprecated("use createUserToken instead",
        ReplaceWith("createUserToken("
                + "        userId: String,"
                + "        displayName: String?,"
                + "        secureToken: String?"
                + " )"))
    fun createAuthToken(
        userId: String,
        displayName: String? = null,
        secureToken: String? = null
    ): Single<AmityUserToken> {
        // Forwards the arguments unchanged, so the old and new names give the same result for the
        // same input.
        return createUserToken(userId, displayName, secureToken)
    }

    fun createUserToken(
        userId: String,
        displayName: String? = null,
        secureToken: String? = null
    ): Single<AmityUserToken> {
        // A new use case is built on every call. A null displayName or secureToken is passed
        // through as is.
        return CreateAmityTokenUseCase()
            .execute(endpoint, apiKey, userId, displayName, secureToken)
            .toV2()
    }

    private fun refreshToken() {
    }

    private fun revokeToken() {
    }


}
