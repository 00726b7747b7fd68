/*
 * Registers and unregisters this device for push notifications against the server's notification
 * endpoint. Each call returns one RxJava 3 Completable from the PushApi Retrofit interface that
 * EkoApi provides.
 */
package com.syvavia.ekosdk.internal.push

import com.elvivik.socialcloud.sdk.push.EkoPushContract
import com.google.gson.JsonObject
import com.syvavia.ekosdk.internal.api.EkoApi
import io.reactivex.rxjava3.core.Completable
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Push registration against the server's notification endpoint.
 */
internal class EkoPushContractImpl : EkoPushContract {

    /**
     * Sends one POST whose JSON body carries the user, the device, the token and a platform fixed
     * to "android".
     */
    override fun registerDevice(userId: String, deviceId: String, token: String): Completable {
        val body = JsonObject().apply {
            addProperty("userId", userId)
            addProperty("deviceId", deviceId)
            addProperty("platform", "android")
            addProperty("token", token)
        }
        return EkoApi.get<PushApi>().register(body)
    }

    /**
     * Sends a DELETE with deviceId and userId as query parameters. Retrofit drops a query
     * parameter whose value is null, so a null userId sends only deviceId.
     */
    override fun unregisterDevice(userId: String?, deviceId: String): Completable =
        EkoApi.get<PushApi>().unregister(deviceId, userId)
}

internal interface PushApi {

    @POST("api/v1/notification")
    fun register(@Body body: JsonObject): Completable

    @DELETE("api/v1/notification")
    fun unregister(@Query("deviceId") deviceId: String, @Query("userId") userId: String?): Completable
}
