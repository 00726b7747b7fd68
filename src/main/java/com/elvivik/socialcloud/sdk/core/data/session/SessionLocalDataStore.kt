package com.elvivik.socialcloud.sdk.core.data.session

import com.elvivik.socialcloud.sdk.AmityCoreClient

/**
 * Read side of the current session for the data layer.
 */
class SessionLocalDataStore {

    /**
     * The logged-in user's id, or "" when no one is logged in.
     */
    fun getActiveUserId(): String = AmityCoreClient.getUserId()
}
