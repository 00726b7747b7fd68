package com.talveno.android.feature.preauth.splash

/**
 * Send FCM token to the backend
 */
internal suspend fun SplashViewModel.firebaseTokenSendStep(fcmToken: String) {
    // The result of sending the token is not checked here.
    userRepository.sendFirebaseToken(fcmToken)
}
