/*
 * Receives the result of a credentials fetch for the splash flow and moves SplashViewModel on from
 * it. On success it runs checkRegion on the credentials with the model's local data manager, then
 * starts checkClientConfigData in the view model's coroutine scope. On failure it logs the error,
 * reports a CREDENTIALS_ERROR analytics event and puts the model on its auth error step.
 */
package com.talveno.android.feature.preauth.splash

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.viewModelScope
import com.auth0.android.authentication.storage.CredentialsManagerException
import com.auth0.android.callback.Callback
import com.auth0.android.result.Credentials
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.AnalyticsProperty
import com.talveno.android.utils.checkRegion
import kotlinx.coroutines.launch
import timber.log.Timber

class CredentialsCallback(private val model: SplashViewModel) : Callback<Credentials, CredentialsManagerException> {
    override fun onSuccess(payload: Credentials) {
        if (AnalyticsHelper.isQABuild()) {
            Timber.d("TOKEN received")
        }

        // check to see if the user has been assigned to a region or not
        payload.checkRegion(model.localDataManager)

        val mainHandler = Handler(Looper.getMainLooper())

        // Posting through the main looper's handler makes the coroutine launch happen on the main
        // thread, whatever thread calls onSuccess.
        mainHandler.post {
            model.viewModelScope.launch {
                model.checkClientConfigData()
            }
        }
    }

    override fun onFailure(error: CredentialsManagerException) {
        Timber.d("####################################################")
        Timber.d("####################################################")
        Timber.e(error)
        // The detail and message fall back to empty strings when null, so no value in the map is
        // null. The extra-info entry is fixed text.
        val properties = hashMapOf(
                AnalyticsProperty.ERROR_TITLE to "Credentials Error",
                AnalyticsProperty.ERROR_DETAIL to error.localizedMessage.orEmpty(),
                AnalyticsProperty.ERROR_MESSAGE to error.message.orEmpty(),
                AnalyticsProperty.ERROR_EXTRA_INFO to "checkIfFingerprintIsNeeded")
        AnalyticsHelper.trackEvent(AnalyticsEvents.CREDENTIALS_ERROR, properties)
        model.setAuthErrorStep()
    }
}
