/*
 * Retrofit endpoint that reads the network feed setting once, as a ContentCheckListDto delivered
 * by a Single.
 */
package com.elvivik.socialcloud.sdk.core.data.content

import com.syvavia.ekosdk.internal.api.dto.ContentCheckListDto

import io.reactivex.Single

import retrofit2.http.GET

interface AmityContentCheckApi {

    @GET("api/v3/network-settings/feed-setting")
    fun getContentCheck(): Single<ContentCheckListDto>

}
