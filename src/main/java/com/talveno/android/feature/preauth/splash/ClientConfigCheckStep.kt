package com.talveno.android.feature.preauth.splash

/**
 * When site client config successfully requested, start checking user data
 * Otherwise, set to auth error step
 */
internal suspend fun SplashViewModel.clientConfigCheckStep(newLogin: Boolean) {
    // Forces an update; any result other than success sends the splash to the auth error step.
    val resource = clientConfigRepository.getClientConfig(shouldRefresh = true)
    if (resource.isSuccess) {
        checkUserData(newLogin, false)
    } else {
        setAuthErrorStep()
    }
}
