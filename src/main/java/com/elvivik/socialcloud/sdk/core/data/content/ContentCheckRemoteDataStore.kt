/*
 * Fetches the content check settings by resolving the Retrofit service through EkoApi and calling
 * its single endpoint.
 */
package com.elvivik.socialcloud.sdk.core.data.content

import com.syvavia.ekosdk.internal.api.EkoApi
import com.syvavia.ekosdk.internal.api.dto.ContentCheckListDto

import io.reactivex.Single

class ContentCheckRemoteDataStore {
    fun fetchContentCheck(): Single<ContentCheckListDto> {
        return EkoApi.get(AmityContentCheckApi::class).getContentCheck()
    }
}
