/*
 * Repository entry point for the content check fetch; each call delegates to a new
 * ContentCheckRemoteDataStore with no caching.
 */
package com.elvivik.socialcloud.sdk.core.data.content

import com.syvavia.ekosdk.EkoObjectRepository
import com.syvavia.ekosdk.internal.api.dto.ContentCheckListDto

import io.reactivex.Single

class ContentCheckRepository : EkoObjectRepository() {
    fun fetchContentCheck(): Single<ContentCheckListDto> {
        return ContentCheckRemoteDataStore().fetchContentCheck()
    }
}
