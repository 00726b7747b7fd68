package com.talveno.android.feature.preauth.splash

import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.User

/**
 * Check the FCM token against the obtained user data
 */
internal suspend fun SplashViewModel.checkFirebaseTokenStep(userResponse: ApiResponse<User>) {
    // Passes on only the data; the response status is not checked here.
    checkFirebaseToken(userResponse.data)
}
