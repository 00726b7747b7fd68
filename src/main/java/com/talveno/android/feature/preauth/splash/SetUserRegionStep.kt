package com.talveno.android.feature.preauth.splash

/**
 * Pass request to set user region, not using a response
 */
internal suspend fun SplashViewModel.setUserRegionStep() {
    // Any response or failure status is ignored by this step.
    userRepository.setUserRegion()
}
