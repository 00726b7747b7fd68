package com.talveno.android.feature.preauth.splash

import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.ResponseStatus
import com.talveno.android.data.models.User
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.AnalyticsProperty
import com.talveno.android.utils.RemoteConfigHelper
import com.talveno.android.utils.TutorialHelper
import com.talveno.android.utils.TutorialStep
import com.talveno.android.utils.toTrackingDateFormat
import kotlinx.coroutines.launch
import org.threeten.bp.LocalDate
import timber.log.Timber
import java.util.Date

/**
 * Handles each emission of liveUser and picks the next splash or tutorial step; the work below
 * runs only for the first emission that is not loading.
 */
internal class UserDataResponseCallback(
        private val model: SplashViewModel,
        private val liveUser: LiveData<ApiResponse<User>>,
        private val hasJustLoggedIn : Boolean,
        private val hasJustFinishedMemberCodeStep : Boolean) : (ApiResponse<User>) -> Unit {
    override fun invoke(userResponse: ApiResponse<User>) {

        Timber.w("Reading userResponse $userResponse")

        // Loading emissions return before the source is removed, so this keeps listening until a
        // settled response arrives.
        if (userResponse.isLoading) {
            //do nothing
            return
        }
        // Detach after the first settled response so the tasks and step changes below run once per
        // user check.
        model.liveTutorialStep?.removeSource(liveUser)

        if (userResponse.isSuccess) {
            // A success response must carry a user with an id; otherwise this throws before any
            // tracking or tasks start.
            val userId = userResponse.data?.userId!!
            AnalyticsHelper.setUserId(userResponse.data)

            model.viewModelScope.launch { model.checkFirebaseTokenStep(userResponse) }

            if (hasJustLoggedIn) {
                AnalyticsHelper.setUserProperty(AnalyticsProperty.LAST_LOGIN, Date().toTrackingDateFormat())
            }

            // if the user has completed their tutorial, complete the tutorial in our app too
            if (userResponse.data?.hasCompletedTutorial == true) {
                TutorialHelper.markTutorialAsComplete()
            }

            // if the setting for remember is true lets store it now
            if (model.localDataManager.getObject("keyShouldRememberLastUserId", Boolean::class.java, false)) {
                model.localDataManager.saveObject("keyLastLoginUserId", userId)
            }

            // Track the user's profile properties
            AnalyticsHelper.setUserProperties(userResponse.data)

            // Mark the user as not a possible bot
            AnalyticsHelper.setUserProperty(AnalyticsProperty.POSSIBLE_BOT, "false")

            // Track if user has premium
            AnalyticsHelper.setUserProperty(AnalyticsProperty.HAS_PREMIUM,
                    (userResponse.data?.isFreeUser == false).toString())

            // Track if user is a spectator
            AnalyticsHelper.setUserProperty(AnalyticsProperty.SPECTACTOR,
                    (userResponse.data?.isSpectator == true).toString())

            model.localDataManager.saveObject("keyUserIsReady", true)

            // if the user doesn't have a set region we need to do so now
            if (!model.localDataManager.containsObject("keyHasSetRegion")) {
                Timber.d("Setting Region")
                model.viewModelScope.launch { model.setUserRegionStep() }
            } else {
                Timber.d("The region was already set")
            }

            // A missing creation date counts as today, so such users are on or after any start
            // date that is not in the future.
            val userCreateDate = userResponse.data?.createdAtLocalDate ?: LocalDate.now()
            val experimentStartDate = RemoteConfigHelper.getPhoneVerificationStartDate()
            val isAfterFlagStart = userCreateDate >= experimentStartDate
            Timber.w("User created date: $userCreateDate // Experiment startDate: $experimentStartDate. Comparison: $isAfterFlagStart")

            // Phone verification takes priority: returning here skips the terms and member code
            // steps until it is completed.
            if (RemoteConfigHelper.getExperimentalPhoneFlag() && userResponse.data?.phoneVerified != true &&
                    userCreateDate >= experimentStartDate) {
                Timber.w("User needs to verify phone!")
                model.startStep(TutorialStep.VERIFY_PHONE)
                return
            }

            //if we have outstanding consents we want to show the terms step
            if (userResponse.data?.hasOutstandingConsents() == true && userResponse.data?.hasCompletedTutorial != true) {
                model.startStep(TutorialStep.ACCEPT_TERMS)
                return
            } else if (userResponse.data?.hasCompletedTutorial != true && !TutorialHelper.hasCompletedStep( TutorialStep.ACCEPT_TERMS)) {
                //the terms step was not tracked for this user, so mark it as started and completed
                Timber.w("User has completed terms but it was not tracked")
                // Start and complete the step so the terms check does not run again for this user.
                TutorialHelper.startStep(TutorialStep.ACCEPT_TERMS, true)
                TutorialHelper.completeStep(TutorialStep.ACCEPT_TERMS)
            } else {
                Timber.w("User already completed terms")
            }

            // Reached only when neither the phone step nor the terms step was started above.
            model.viewModelScope.launch { model.checkGroupDataStep(hasJustFinishedMemberCodeStep) }

        } else {
            // USER_ERROR leads to the duplicate error step; every other failure status leads to
            // the auth error step.
            if (userResponse.responseStatus == ResponseStatus.USER_ERROR) {
                model.setDuplicateErrorStep()
            } else {
                model.setAuthErrorStep()
            }
        }
    }

}
