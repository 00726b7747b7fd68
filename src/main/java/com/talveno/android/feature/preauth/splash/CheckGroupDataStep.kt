package com.talveno.android.feature.preauth.splash

/**
 * Once user data has been obtained, check user group data
 */
internal suspend fun SplashViewModel.checkGroupDataStep(hasJustFinishedMemberCodeStep: Boolean) {
    // The flag is passed on unchanged; this step does not read it.
    checkGroupData(hasJustFinishedMemberCodeStep)
}
