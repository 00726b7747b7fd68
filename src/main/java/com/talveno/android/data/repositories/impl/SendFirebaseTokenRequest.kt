/*
 * Registers a Firebase messaging token with the user service by sending it as a single ADD
 * operation in a JSON body and returning the Retrofit response unchanged.
 */
package com.talveno.android.data.repositories.impl

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.talveno.android.data.FirebaseTokenOperation
import com.talveno.android.data.FirebaseTokenOperationType
import com.talveno.android.data.models.ApiRequest
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.User
import kotlin.collections.listOf
import retrofit2.Response

internal suspend fun UserRepositoryImpl.sendFirebaseTokenRequest(firebaseToken: String): Response<ApiResponse<User>> {
    val operationList = listOf(
        FirebaseTokenOperation(
            FirebaseTokenOperationType.ADD, firebaseToken
        )
    )

    return with(JsonObject()) {
        // Gson turns the one-item list into a JSON array, so the service gets a list of operations
        // even though only one token is sent.
        add("fcmRegistrationTokens", Gson().toJsonTree(operationList))

        userService.sendFirebaseToken(ApiRequest(this))
    }
}
