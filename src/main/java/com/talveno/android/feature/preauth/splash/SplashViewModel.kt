/*
 * Works out which splash or tutorial step the screen should show and publishes it through one
 * MediatorLiveData. Reading tutorialStep creates that LiveData and launches getFirstStep.
 * getFirstStep applies a version gate, then a credential check, then a check of the registration
 * state, and ends in startStep or in a credentials, client config or user lookup. Later stages are
 * started by stepCompleted, by saveNewCredentials and by helper objects that are given this view
 * model. Those stages add more LiveData sources or post further steps to liveTutorialStep. Because
 * every post and addSource goes through liveTutorialStep?, nothing reaches the UI until
 * tutorialStep has been read at least once.
 */
package com.talveno.android.feature.preauth.splash

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.auth0.android.authentication.storage.CredentialsManagerException
import com.auth0.android.result.Credentials
import com.google.firebase.messaging.FirebaseMessaging
import com.talveno.android.TalveNoApplication
import com.talveno.android.data.LocalDataManager
import com.talveno.android.data.PerxCredentialsManager
import com.talveno.android.data.models.User
import com.talveno.android.data.repositories.AddressRepository
import com.talveno.android.data.repositories.ClientConfigRepository
import com.talveno.android.data.repositories.GroupMembershipRepository
import com.talveno.android.data.repositories.LegalConsentRepository
import com.talveno.android.data.repositories.UserRepository
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.AnalyticsProperty
import com.talveno.android.utils.IntercomHelper
import com.talveno.android.utils.RemoteConfigHelper
import com.talveno.android.utils.TutorialHelper
import com.talveno.android.utils.TutorialStep
import com.talveno.android.utils.TutorialVersion
import com.talveno.android.utils.checkRegion
import com.vdurmont.semver4j.Semver
import java.util.Date
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class SplashViewModel @Inject constructor(
    internal val userRepository: UserRepository,
    private val credentialsManager: PerxCredentialsManager,
    internal val addressRepository: AddressRepository,
    internal val clientConfigRepository: ClientConfigRepository,
    internal val groupMembershipRepository: GroupMembershipRepository,
    internal val legalConsentRepository: LegalConsentRepository,
    var localDataManager: LocalDataManager
) : ViewModel() {

    /**
     * Stays null until tutorialStep is first read. Until then every postValue and addSource call
     * in this class is silently skipped.
     */
    internal var liveTutorialStep: MediatorLiveData<TutorialStep>? = null
    val tutorialStep: LiveData<TutorialStep>
        get() {
            // Only the first read creates the LiveData and launches getFirstStep. Later reads
            // return the same instance without starting the flow again.
            if (liveTutorialStep == null) {
                liveTutorialStep = MediatorLiveData()

                viewModelScope.launch {
                    this@SplashViewModel.getFirstStep()
                }
            }

            return liveTutorialStep!!
        }

    fun stepCompleted(tutorialStep: TutorialStep) {
        Timber.w("Step completed: $tutorialStep")
        viewModelScope.launch {
            // The step and this view model are handed to StepCompletedTask, which runs inside
            // viewModelScope, so the work is cancelled when the view model is cleared.
            StepCompletedTask(tutorialStep, this@SplashViewModel)()
        }
    }

    /**
     * Posts the next step to observers. It uses postValue because most callers run on
     * Dispatchers.Default.
     */
    internal fun startStep(tutorialStep: TutorialStep) {
        Timber.w("Starting step: $tutorialStep")
        // WELCOME is never reported to TutorialHelper as started, in either tutorial variation.
        if (tutorialStep != TutorialStep.WELCOME) {
            TutorialHelper.startStep(tutorialStep)
        }

        //Special flow for the linear tutorial variation
        if (tutorialStep == TutorialStep.WELCOME && RemoteConfigHelper.getTutorialVariation() == TutorialVersion.LINEAR) {
            Timber.w("Tutorial variation 1, checking tutorialComplete flag")

            viewModelScope.launch {
                Timber.w("This has launched")
                // Reads the flow's current value once rather than collecting it. If data is null,
                // complete falls back to false and the user gets WELCOME_LINEAR.
                val user = userRepository.getUserWithBehaviours(false).value.data
                val complete = user?.hasCompletedTutorial ?: false
                Timber.w("Tutorialcomplete flag is $complete")

                // Under the linear variation, only users already flagged as having completed the
                // tutorial see plain WELCOME.
                if (complete) {
                    liveTutorialStep?.postValue(TutorialStep.WELCOME)
                } else {
                    liveTutorialStep?.postValue(TutorialStep.WELCOME_LINEAR)
                }
            }
        } else {
            liveTutorialStep?.postValue(tutorialStep)
        }
    }

    /**
     * A successful save leads, in order, to a region check, storing the fingerprint choice,
     * analytics, and completing CREATE_ACCOUNT. After that the client config check is launched as
     * a new login.
     */
    fun saveNewCredentials(newCredentials: Credentials, withFingerprint: Boolean) {
        // A CredentialsManagerException gets one more save attempt. If that second save throws,
        // user data is cleared and AUTH_ERROR is shown.
        try {
            credentialsManager.saveCredentials(newCredentials)
        } catch (e: CredentialsManagerException) {
            //TODO test this scenario
            try {
                credentialsManager.saveCredentials(newCredentials)
            } catch (retryError: Exception) {
                setAuthErrorStep()
                return
            }
        } catch (e: Exception) {
            AnalyticsHelper.trackEvent(
                AnalyticsEvents.CREDENTIALS_ERROR,
                mapOf(
                    AnalyticsProperty.ERROR_TITLE to "Error saving credentials after login",
                    AnalyticsProperty.ERROR_DETAIL to e.localizedMessage,
                    AnalyticsProperty.ERROR_MESSAGE to (e.message ?: ""),
                    AnalyticsProperty.ERROR_EXTRA_INFO to e.toString()
                )
            )
            setAuthErrorStep()
            return
        }

        newCredentials.checkRegion(localDataManager)

        // getFirstStep reads this flag on later launches to decide whether REQUIRE_FINGERPRINT is
        // shown.
        localDataManager.saveObject("fingerprintAuth", withFingerprint)
        AnalyticsHelper.setUserProperty(AnalyticsProperty.BIOMETRICS, withFingerprint.toString())
        AnalyticsHelper.trackEvent(
            AnalyticsEvents.BIOMETRICS_POPUP,
            hashMapOf(
                AnalyticsProperty.BIOMETRICS to withFingerprint
            )
        )
        AnalyticsHelper.setUserProperty(AnalyticsProperty.POSSIBLE_BOT, "false")
        localDataManager.removeObject("keyInvalidEmailErrorCounter")
        AnalyticsHelper.trackEvent(AnalyticsEvents.LOG_IN)
        TutorialHelper.completeStep(TutorialStep.CREATE_ACCOUNT)

        // The launch lets saveNewCredentials return before the config check runs. Passing true
        // makes checkClientConfigData log GET_REGION as started and completed when a region is
        // already saved.
        viewModelScope.launch {
            checkClientConfigData(true)
        }
    }


    /**
     * Each branch of the chain below ends either in startStep or in a lookup that posts a step
     * later. The version gate is checked first, so an outdated app never reaches the credential
     * checks.
     */
    private suspend fun getFirstStep() {
        withContext(Dispatchers.Default) {

            // VERSIONS LOGIC
            val minimumAppVersion = RemoteConfigHelper.getMinimumAppVersion()
            AnalyticsHelper.setUserProperty(
                AnalyticsProperty.EXPERIMENT_PHONE_VERIFICATION,
                RemoteConfigHelper.getExperimentalPhoneFlag().toString()
            )
            AnalyticsHelper.setUserProperty(
                AnalyticsProperty.PHONE_VERIFICATION_START_DATE,
                RemoteConfigHelper.getPhoneVerificationStartDate().toString()
            )
            AnalyticsHelper.setUserProperty(
                AnalyticsProperty.TUTORIAL_VERSION,
                RemoteConfigHelper.getTutorialVariation().trackingString
            )

            Timber.d("########################################################################")
            Timber.d("MIN VERSION = $minimumAppVersion")
            // A failed package lookup gives null here. Semver("") then throws in the block below,
            // so isCurrent stays true.
            val currentVersion = runCatching {
                TalveNoApplication.instance.packageManager
                    .getPackageInfo(TalveNoApplication.instance.packageName, 0).versionName
            }.getOrNull()
            Timber.d("CURRENT VERSION = $currentVersion")

            // Stays true when either version fails to parse, such as an empty minimumAppVersion,
            // so a bad remote value never forces an update. For example, with "3.11.0" installed,
            // a minimum of "3.12.0" gives false and NEED_APP_UPDATE, while "3.11.0" gives true.
            var isCurrent = true
            try {
                isCurrent = Semver(currentVersion ?: "").isGreaterThanOrEqualTo(Semver(minimumAppVersion))
            } catch (e: Exception) {
                // Don't do anything here, eg. if minimumAppVersion = ""
            }

            // NORMAL LOGIC
            if (!isCurrent) {
                Timber.d("USER IS NOT IN THE LATEST UPDATE, ASKING TO UPDATE")
                startStep(TutorialStep.NEED_APP_UPDATE)
            } else if (credentialsManager.hasValidCredentials()) {
                // Both the saved preference, which defaults to false, and the credentials
                // manager's own fingerprint check must allow fingerprint use. Otherwise the stored
                // credentials are read straight away.
                if (localDataManager.getObject("fingerprintAuth", Boolean::class.java, false) &&
                    credentialsManager.canUseFingerprint()) {
                    AnalyticsHelper.trackEvent(AnalyticsEvents.FINGERPRINT_REQUEST)

                    startStep(TutorialStep.REQUIRE_FINGERPRINT)
                } else {
                    getAuthTokenMetadata()
                }
            } else {
                //Check user is not registered so they can start the registration flow
                //Or if user has registered but closed app in the middle of sign up flow
                val userWasRegistered =
                    localDataManager.getObject("keyUserIsReady", Boolean::class.java, false)
                        ?: false
                val hasNotifications =
                    localDataManager.containsObject("notificationList")

                // With no valid credentials, a device that shows no sign of a registered user goes
                // to onboarding. A device that has the ready flag or a stored notification list is
                // treated as having corrupted credentials.
                if (!userWasRegistered && !hasNotifications) {

                    IntercomHelper.setUnregisterUser()

                    TutorialHelper.trackStart()
                    val hasCompletedOnboarding = localDataManager.getObject(
                        "onboardingComplete", Boolean::class.java, false
                    ) ?: false
                    //Check if user has started onboarding but not finished
                    if (hasCompletedOnboarding) {
                        viewModelScope.launch { PublicIpLookupTask(this@SplashViewModel)() }
                        startStep(TutorialStep.CREATE_ACCOUNT)
                    } else {
                        startStep(TutorialStep.INTRO)
                    }
                } else {
                    AnalyticsHelper.trackEvent(
                        AnalyticsEvents.USER_ERROR,
                        mapOf(AnalyticsProperty.ERROR_TITLE to "Credentials corrupted")
                    )
                    // setAuthErrorStep clears user data before posting AUTH_ERROR, so the next
                    // launch no longer sees this device as registered.
                    setAuthErrorStep()
                }
            }
        }
    }

    //region Auth0 credentials processing
    internal suspend fun getAuthTokenMetadata() {

        // Results from getCredentials go to the CredentialsCallback bound to this view model. The
        // catch here only covers exceptions thrown synchronously by the call itself.
        withContext(Dispatchers.Default) {
            val callback = CredentialsCallback(this@SplashViewModel)
            try {
                credentialsManager.getCredentials(callback)
            } catch (e: Exception) {
                AnalyticsHelper.trackEvent(
                    AnalyticsEvents.CREDENTIALS_ERROR,
                    hashMapOf(
                        AnalyticsProperty.ERROR_TITLE to "Credentials Error",
                        AnalyticsProperty.ERROR_DETAIL to (e.localizedMessage ?: ""),
                        AnalyticsProperty.ERROR_MESSAGE to (e.message ?: ""),
                        AnalyticsProperty.ERROR_EXTRA_INFO to "checkIfFingerprintIsNeeded uncaught exception"
                    )
                )
                setAuthErrorStep()
            }
        }
    }

    //endregion

    //region Client config
    internal suspend fun checkClientConfigData(newLogin: Boolean = false) = withContext(Dispatchers.Default) {
        // A missing region sends the user to GET_REGION first. The client config check does not
        // run until a region is saved.
        if (!localDataManager.containsObject("keyRegion")) {
            startStep(TutorialStep.GET_REGION)
        } else {
            //Log the region step as started and completed for a new login
            if (newLogin) {
                TutorialHelper.startStep(TutorialStep.GET_REGION)
                TutorialHelper.completeStep(TutorialStep.GET_REGION)
            }

            Timber.d("CONTINUING THE CREDENTIALS FLOW AFTER FINGERPRINT")
            // The check is launched as a separate coroutine, so the surrounding withContext
            // finishes without waiting for clientConfigCheckStep.
            viewModelScope.launch(Dispatchers.Default) {
                clientConfigCheckStep(newLogin)
            }
        }
    }
    //endregion

    //region User Data
    internal suspend fun checkUserData(hasJustLoggedIn: Boolean, hasJustFinishedMemberCodeStep: Boolean) {
        // Runs on Main because MediatorLiveData.addSource must be called on the main thread.
        withContext(Dispatchers.Main) {
            Timber.w("Starting checkuserData")

            val userFlow = userRepository.getUserWithBehaviours(true)
            val userLiveData = userFlow.asLiveData()
            Timber.w("Converted flow to livedata")
            // Each call makes a new LiveData from the flow and adds it as a source. The same
            // callback object receives every emission together with userLiveData and both flags.
            // If liveTutorialStep is null, the flow is never observed.
            liveTutorialStep?.let {
                val callback = UserDataResponseCallback(this@SplashViewModel, userLiveData, hasJustLoggedIn, hasJustFinishedMemberCodeStep)
                it.addSource(userLiveData) {
                    callback(it)
                }
            }
        }
    }
    //endregion

    //region Group Data
    internal suspend fun checkGroupData(hasJustFinishedMemberCodeStep: Boolean) {
        withContext(Dispatchers.Main) {

            // Same pattern as checkUserData, with GroupsObserver receiving each emission of the
            // membership LiveData.
            val groupsMembershipFlow = groupMembershipRepository.getGroupsMembership("me", true)
            val groupsMembershipLiveData = groupsMembershipFlow.asLiveData()
            liveTutorialStep?.let {
                val callback = GroupsObserver(this@SplashViewModel, groupsMembershipLiveData, hasJustFinishedMemberCodeStep)
                it.addSource(groupsMembershipLiveData) {
                    callback(it)
                }
            }
        }
    }
    //endregion

    //region Onboarding
    internal suspend fun setOnboardingComplete() {
        // Both values are saved before getFirstStep reruns. An unregistered user then takes the
        // onboardingComplete branch and reaches CREATE_ACCOUNT instead of INTRO. firstLaunchTime
        // is stored as epoch milliseconds.
        withContext(Dispatchers.Default) {
            localDataManager.saveObject("onboardingComplete", true)
            localDataManager.saveObject("firstLaunchTime", Date().time)
            getFirstStep()
        }
    }
    //endregion

    //region Firebase
    internal suspend fun checkFirebaseToken(user: User?) {
        // The explicit Unit type is needed because the two branches end in expressions of
        // different types.
        withContext<Unit>(Dispatchers.Default) {
            //Was there a failed attempt in a previous execution?
            val savedToken = localDataManager.getObject<String?>("firebaseToken", String::class.java)
            Timber.w("Checking firebase token")

            // A token is read from disk here and removed before it is passed on, so a saved token
            // is handled only once by this branch.
            if (savedToken != null) {
                //Remove it from disk
                localDataManager.removeObject("firebaseToken")

                IntercomHelper.setFirebaseToken(
                    TalveNoApplication.instance, savedToken
                )
                Timber.w("There is a token in preferences, checking user tokens")

                //Check that user didnt have it in his tokens
                if (!(user?.hasFirebaseToken(savedToken) == true)) {
                    Timber.w("Sending token from persistence")
                    userRepository.sendFirebaseToken(savedToken)
                }
            } else {
                Timber.w("Checking firebase token from singleton")
                //Check if we have token from singleton
                FirebaseMessaging.getInstance().token.addOnCompleteListener { token ->
                    Timber.w("Firebase token read complete")
                    if (token.isSuccessful) {
                        Timber.w("Checking new fb token")
                        val fbToken = token.result

                        // A null user counts as not having the token, so the token is sent to the
                        // backend and Intercom.
                        if (user?.hasFirebaseToken(fbToken) != true) {
                            IntercomHelper.setFirebaseToken(TalveNoApplication.instance, fbToken)
                            Timber.w("Sending new firebase token")

                            viewModelScope.launch {
                                userRepository.sendFirebaseToken(fbToken)
                            }
                        } else {
                            Timber.w("User already had fb token")
                            //Check if the token was already passed to Intercom before
                            val keyExists = localDataManager.containsObject("keyIntercomFBToken")
                            // keyIntercomFBToken records that Intercom has been given the token on
                            // this path. While the key exists, this branch does not pass the token
                            // to Intercom again.
                            if (!keyExists) {

                                //If never sent, then set this to true to keep track of it
                                localDataManager.saveObject("keyIntercomFBToken", true)
                                IntercomHelper.setFirebaseToken(TalveNoApplication.instance, fbToken)
                            }
                        }
                    }
                }
            }
        }
    }
    //endregion

    //region Errors

    internal fun setAuthErrorStep() {
        // Launched so it can be called from any thread or from a callback. The caller returns
        // before the data is cleared and the step is posted.
        viewModelScope.launch {
            userRepository.clearUserData()
            startStep(TutorialStep.AUTH_ERROR)
        }
    }

    /**
     * Same order as setAuthErrorStep: user data is cleared before USER_DUPLICATE_ACCOUNT is
     * posted.
     */
    internal fun setDuplicateErrorStep() {
        viewModelScope.launch {
            userRepository.clearUserData()
            startStep(TutorialStep.USER_DUPLICATE_ACCOUNT)
        }
    }
    //endregion
}
