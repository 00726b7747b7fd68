/*
 * Runs the follow-up work once a tutorial step on the splash screen finishes. Each listed step
 * except REQUIRE_FINGERPRINT is first marked complete through TutorialHelper. The matching
 * SplashViewModel call then runs: token metadata, onboarding completion, client config or user
 * data. Steps not listed here do nothing.
 */
package com.talveno.android.feature.preauth.splash

import com.talveno.android.utils.TutorialHelper
import com.talveno.android.utils.TutorialStep

internal class StepCompletedTask(
        private val tutorialStep: TutorialStep,
        private val model: SplashViewModel) {

    suspend operator fun invoke() {
        when (tutorialStep) {
            TutorialStep.REQUIRE_FINGERPRINT -> {
                model.getAuthTokenMetadata()
            }

            TutorialStep.INTRO -> {
                TutorialHelper.completeStep(tutorialStep)
                model.setOnboardingComplete()
            }

            TutorialStep.GET_REGION -> {
                TutorialHelper.completeStep(tutorialStep)
                model.checkClientConfigData()
            }

            TutorialStep.VERIFY_PHONE -> {
                TutorialHelper.completeStep(tutorialStep)
                model.checkClientConfigData()
            }

            TutorialStep.ACCEPT_TERMS -> {
                TutorialHelper.completeStep(tutorialStep)
                model.checkUserData(false, false)
            }

            TutorialStep.ENTER_MEMBER_CODE -> {
                TutorialHelper.completeStep(tutorialStep)
                // Both user-data paths pass false as the first flag, and only ENTER_MEMBER_CODE
                // passes true as the second.
                model.checkUserData(false, true)
            }

            else -> {
                //do nothing
            }
        }
    }

}
