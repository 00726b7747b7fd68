package com.talveno.android.feature.preauth.splash

/**
 * this will kickoff the lookup for us as a part of the initialization process
 */
internal class PublicIpLookupTask(val model: SplashViewModel) {

    suspend operator fun invoke() {
        // The returned value is not used here; the call is made only for its effect on the
        // repository.
        model.addressRepository.getPublicIPAddress()
    }

}
