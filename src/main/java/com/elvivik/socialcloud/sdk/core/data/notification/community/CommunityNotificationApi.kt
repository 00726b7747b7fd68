/*
 * Retrofit endpoints for one community's push-notification settings: a GET that reads them and a
 * POST that saves them, each returning a one-shot Single.
 */
package com.elvivik.socialcloud.sdk.core.data.notification.community

import com.syvavia.ekosdk.internal.api.dto.EkoPushNotificationEventDto
import com.syvavia.ekosdk.internal.api.socket.request.NotificationSaveSettingsRequest
import com.google.gson.JsonObject
import io.reactivex.rxjava3.core.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

internal interface CommunityNotificationApi {

    /**
     * The level=community filter is fixed in the path; Retrofit adds communityId as a second query
     * parameter.
     */
    @GET("api/v3/notification/setting?level=community")
    fun getSetting(@Query("communityId") communityId: String): Single<EkoPushNotificationEventDto>

    @POST("api/v3/notification/setting")
    fun saveSetting(@Body request: NotificationSaveSettingsRequest.Community): Single<JsonObject>
}
