/*
 * Retrofit endpoints for reading and saving user-level push-notification settings, each returning
 * a one-shot Single.
 */
package com.elvivik.socialcloud.sdk.core.data.notification.user

import com.syvavia.ekosdk.internal.api.dto.EkoPushNotificationModuleDto
import com.syvavia.ekosdk.internal.api.socket.request.NotificationSaveSettingsRequest
import com.google.gson.JsonObject
import io.reactivex.rxjava3.core.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

internal interface UserNotificationApi {

    /**
     * Unlike the channel and community reads, this sends no level or id query and parses into a
     * module DTO.
     */
    @GET("api/v3/notification/setting")
    fun getSetting(): Single<EkoPushNotificationModuleDto>

    /**
     * Uses the same POST path as the other levels; only the request subtype differs.
     */
    @POST("api/v3/notification/setting")
    fun saveSetting(@Body request: NotificationSaveSettingsRequest.User): Single<JsonObject>
}
