package com.elvivik.socialcloud.sdk.core.data.auth

/**
 * An access token created for a user.
 */
data class AmityUserToken(val accessToken: String)
