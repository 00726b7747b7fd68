package com.syvavia.ekosdk.internal.api

import com.elvivik.socialcloud.sdk.AmityEndpoint
import com.syvavia.ekosdk.internal.data.EkoDatabase

/**
 * The http endpoint the api client talks to: the one setup stored last, else the SG endpoint.
 * Reads the database, so it must not run on the main thread.
 */
object EkoEndpoint {

    fun getHttpUrl(): String {
        return EkoDatabase.get().httpUrlDao().getCurrentHttpUrl().blockingGet()?.httpUrl
            ?.takeIf { it.isNotEmpty() }
            ?: AmityEndpoint.SG.httpEndpoint
    }
}
