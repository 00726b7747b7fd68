/*
 * Shows a splash screen and then walks the user through a sequence of onboarding and
 * authentication screens driven by splashViewModel.tutorialStep. After a 1.5 second delay a Branch
 * session is started, and its callback calls onRemoteConfigReady, which logs the remote config
 * values and starts observing tutorialStep. Each observed step either opens a dialog or launches a
 * screen for result. onActivityResult then reports the finished step through stepCompleted, clears
 * user data and restarts login, or finishes the activity. Injection must run before the
 * credentials manager is built, and loginRequestInProcess makes sure a login result is consumed
 * only once.
 */
package com.talveno.android.feature.preauth.splash

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.auth0.android.Auth0
import com.auth0.android.authentication.AuthenticationAPIClient
import com.auth0.android.authentication.storage.CredentialsManagerException
import com.auth0.android.authentication.storage.SecureCredentialsManager
import com.auth0.android.authentication.storage.SharedPreferencesStorage
import com.auth0.android.callback.Callback
import com.auth0.android.result.Credentials
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import com.talveno.android.BuildConfig
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.LocalDataManager
import com.talveno.android.data.SystemResourceProvider
import com.talveno.android.data.ViewModelFactory
import com.talveno.android.feature.common.MainActivity
import com.talveno.android.feature.common.UserViewModel
import com.talveno.android.feature.customviews.ConfirmationDialogFragment
import com.talveno.android.feature.customviews.ConfirmationListener
import com.talveno.android.feature.customviews.DialogStyle
import com.talveno.android.feature.preauth.OfflineActivity
import com.talveno.android.feature.preauth.countryselection.CountrySelectionActivity
import com.talveno.android.feature.preauth.legals.LegalsActivity
import com.talveno.android.feature.preauth.login.InvalidAccountActivity
import com.talveno.android.feature.preauth.login.LoginOptionsActivity
import com.talveno.android.feature.preauth.membercode.MemberCodeActivity
import com.talveno.android.feature.preauth.onboarding.OnboardingActivity
import com.talveno.android.feature.preauth.phoneverification.PhoneVerificationActivity
import com.talveno.android.feature.tutorial.TutorialActivity
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.AnalyticsProperty
import com.talveno.android.utils.BranchHelper
import com.talveno.android.utils.RemoteConfigHelper
import com.talveno.android.utils.SecurityHelper
import com.talveno.android.utils.TutorialStep
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toInvisibleVisibility
import com.talveno.android.utils.toVisibleVisibility
import com.squareup.picasso.Picasso

import io.branch.referral.Branch

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_splash.*

import org.json.JSONObject

import timber.log.Timber

class SplashActivity : AppCompatActivity() {

    /**
     * These injected fields are filled by appComponent.inject in onCreate, so any read before that
     * throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var systemResourceProvider: SystemResourceProvider
    @Inject
    lateinit var auth0: Auth0
    @Inject
    lateinit var localDataManager: LocalDataManager
    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    /**
     * These three are assigned in onCreate and used by every step handler below.
     */
    lateinit var userViewModel: UserViewModel
    lateinit var splashViewModel: SplashViewModel
    lateinit var credentialsManager: SecureCredentialsManager

    /**
     * Request codes used to tell results apart in onActivityResult, so each value must be unique
     * among them.
     */
    private val REQUEST_LOGIN = 1000
    private val REQUEST_MEMBER_CODE = 1002
    private val REQUEST_ONBOARDING = 1003
    private val REQUEST_UPDATE_APP = 1004
    /**
     * This code is handed to credentialsManager.requireAuthentication, so the device-unlock
     * screen's result comes back to onActivityResult under it.
     */
    private val REQUEST_AUTH0_FINGERPRINT = 101
    private val REQUEST_TERMS_AND_CONDITIONS = 1005
    private val REQUEST_COUNTRY_SELECTION = 1006
    private val REQUEST_OFFLINE_ACTIVITY = 1008
    private val REQUEST_INVALID_ACCOUNT = 1009
    private val REQUEST_PHONE_VERIFICATION = 1010

    /**
     * Set to true just before the login screen is launched and cleared by the first RESULT_OK for
     * REQUEST_LOGIN, so any later OK result for the same request is only logged.
     */
    private var loginRequestInProcess = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout must be inflated before setupViews, because the synthetic view properties
        // look views up in it.
        setContentView(R.layout.activity_splash)
        (application as TalveNoApplication).appComponent.inject(this)
        // Built after inject because it reads the injected auth0 instance; it keeps credentials in
        // SharedPreferences through the application context.
        credentialsManager = SecureCredentialsManager(this, AuthenticationAPIClient(auth0), SharedPreferencesStorage(TalveNoApplication.getInstance()))

        // ViewModelProviders hands back the same instances for this activity across configuration
        // changes.
        userViewModel = ViewModelProviders.of(this, viewModelFactory).get(UserViewModel::class.java)
        splashViewModel = ViewModelProviders.of(this, viewModelFactory).get(SplashViewModel::class.java)

        setupViews()
    }

    private fun setupViews() {
        progressBar.toInvisibleVisibility()

        // A stored logo URL shows the sponsor container and loads the image; when the key yields
        // null, the logo view is hidden instead.
        localDataManager.getObject<String?>("keyPoweredLogo", String::class.java)?.let {
            sponsorContainer.toVisibleVisibility()
            // centerInside keeps the aspect ratio inside the 600 by 600 box.
            Picasso.get().load(it).resize(600, 600).centerInside().into(sponsorLogo)
        } ?: sponsorLogo.toGoneVisibility()
        // Only the key's presence is checked, not its value.
        if(localDataManager.containsObject("keyIsFreeVersion"))
            freeVersionIv.toVisibleVisibility()


        (applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()

        AnalyticsHelper.trackEvent(AnalyticsEvents.APP_LAUNCH)
        // restartFlags runs on every launch of this activity, before any step is shown.
        TalveNoApplication.getInstance().restartFlags()
        // The label reads as "name - code (ENVIRONMENT)", with the environment upper-cased, and
        // appears only when isQABuild is true.
        if(AnalyticsHelper.isQABuild()) {
            versionNumberTv.toVisibleVisibility()
            versionNumberTv.text = "${BuildConfig.VERSION_NAME} - ${BuildConfig.VERSION_CODE} (${BuildConfig.PERX_ENVIRONMENT.toUpperCase()})"
        }

        // Tells Branch that session initialization is done by hand, which the delayed init below
        // provides.
        Branch.expectDelayedSessionInitialization(true)

        // After 1500 ms on the main looper, the progress bar is shown and the session is started
        // with the launch intent's data. The listener receives onRemoteConfigReady as the callback
        // that continues the flow.
        Handler().postDelayed({
            progressBar.toVisibleVisibility()
            Timber.w("About to initialize branch")
            Branch.sessionBuilder(this).withCallback(
                    BranchHelper.getBranchInitializerListener(localDataManager, ::onRemoteConfigReady)
            ).withData(intent?.data).init()
        }, 1500)
    }

    /**
     * A relaunch from the home screen and a deep link take different paths.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Timber.w("On New Intent: " + intent?.action)
        Timber.w("New Intent action: " + intent?.action)
        Timber.w("New Intent categories: " + (intent?.categories.toString()))
        // Launcher is tested first in the when below, so an intent carrying both categories
        // follows the launcher path.
        val appLauncherEventFired = intent != null && intent.categories != null && intent.categories.contains(
            Intent.CATEGORY_LAUNCHER
        )
        val deeplinkEventFired = intent != null && intent.categories != null && intent.categories.contains(
            Intent.CATEGORY_BROWSABLE
        )

        // Intents with neither category change nothing.
        when {
            appLauncherEventFired -> {
                Timber.w("App launcher fired")
                // Fetches remote config again with the true flag, then resumes the step flow.
                RemoteConfigHelper.getRemoteConfiguration(true) { onRemoteConfigReady() }
            }
            deeplinkEventFired -> {
                // setIntent must come before reInit so Branch reads the new link rather than the
                // original launch data.
                setIntent(intent)
                Branch.sessionBuilder(this)
                    .withCallback(BranchHelper.getBranchInitializerListener(localDataManager, ::onRemoteConfigReady)).reInit()
            }
        }
    }

    /**
     * This can run more than once, from the first Branch init and again from onNewIntent.
     */
    fun onRemoteConfigReady() {

        val params = JSONObject()
        // Each remote config entry is copied as a string into the event properties; an entry that
        // JSONObject.put rejects is skipped.
        for ((key, value) in FirebaseRemoteConfig.getInstance().all) {
            try {
                params.put(key, value.asString())
            } catch (ex: Exception) {}

        }
        TalveNoApplication.getInstance().amplitudeClient.logEvent(AnalyticsEvents.REMOTE_CONFIG_RECEIVED.value, params)

        // Old observers are removed first so repeated calls don't stack observers that would each
        // launch the same screen. A new LiveData observer also receives the current step as soon
        // as it is active.
        splashViewModel.tutorialStep.removeObservers(this)
        splashViewModel.tutorialStep.observe(this, Observer { onNextStep(it) })
    }

    private fun onNextStep(tutorialStep: TutorialStep) {
        when (tutorialStep) {
            TutorialStep.NEED_APP_UPDATE -> showAppUpdateDialog()
            TutorialStep.REQUIRE_FINGERPRINT -> requireFingerprint()
            TutorialStep.GET_REGION -> startCountrySelectionActivity()
            TutorialStep.AUTH_ERROR -> showLogInAgainErrorMessage()
            TutorialStep.INTRO -> startOnBoardingActivity()
            TutorialStep.VERIFY_PHONE -> startPhoneVerificationActivity()
            TutorialStep.CREATE_ACCOUNT -> startLoginActivity()
            TutorialStep.ACCEPT_TERMS -> startTermsActivity()
            TutorialStep.USER_DUPLICATE_ACCOUNT -> startInvalidAccountActivity()
            TutorialStep.ENTER_MEMBER_CODE -> startMemberCodeActivity()
            TutorialStep.WELCOME -> startMainActivity()
            TutorialStep.WELCOME_LINEAR -> startLinearTutorialActivity()
            else -> {}
        }
    }

    private fun showAppUpdateDialog() {
        AnalyticsHelper.trackEvent(AnalyticsEvents.UPDATE_APP_VERSION)

        val dialogFragment = ConfirmationDialogFragment.newWarningInstance(getString(R.string.update_perx_app), getString(R.string.update_perx_app_message),
                getString(R.string.update), null)
        dialogFragment.setConfirmationListener(object : ConfirmationListener {
            override fun onPositiveClick() {
                Timber.d("UPDATING PACKAGE NAME: ${packageName}")
                // The Play Store scheme is tried first.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
                try {
                    Timber.d("TRYING TO OPEN THE PLAY STORE APP FOR UPDATING")
                    startActivityForResult(intent, REQUEST_UPDATE_APP)
                } catch (e: Exception) {
                    Timber.d("IMPOSSIBLE TO USE THE PLAY STORE APP, LAUNCHING WITH URL")
                    startActivityForResult(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=$packageName")), REQUEST_UPDATE_APP)
                }
            }

            override fun onNegativeClick() {}
        })
        // commitAllowingStateLoss lets the dialog be added even after onSaveInstanceState, at the
        // cost that it may be dropped on restore.
        supportFragmentManager.beginTransaction().add(dialogFragment, null).commitAllowingStateLoss()
    }

    private fun requireFingerprint() {
        // Makes the next getCredentials call open the device unlock screen with this title and
        // description. The call that follows then waits until checkAuthenticationResult is given
        // the result in onActivityResult.
        credentialsManager.requireAuthentication(this, REQUEST_AUTH0_FINGERPRINT, getString(R.string.perx_health), getString(R.string.unlock_to_continue))
        credentialsManager.getCredentials(object : Callback<Credentials, CredentialsManagerException> {
            // On failure the user data is cleared and the user is asked to log in again.
            override fun onFailure(error: CredentialsManagerException) {
                userViewModel.clearUserData()
                showLogInAgainErrorMessage()
            }

            override fun onSuccess(payload: Credentials) {
                splashViewModel.stepCompleted(TutorialStep.REQUIRE_FINGERPRINT)
            }
        })
    }

    private fun startCountrySelectionActivity() {
        startActivityForResult(Intent(this, CountrySelectionActivity::class.java), REQUEST_COUNTRY_SELECTION)
    }

    fun startOnBoardingActivity() {
        startActivityForResult(Intent(this, OnboardingActivity::class.java), REQUEST_ONBOARDING)
    }

    fun startPhoneVerificationActivity() {
        startActivityForResult(Intent(this, PhoneVerificationActivity::class.java), REQUEST_PHONE_VERIFICATION)
    }

    fun startLoginActivity() {
        // Without a connection the offline screen is shown; its RESULT_OK comes back to
        // startLoginActivity.
        if(!systemResourceProvider.hasInternetConnection())
            startOfflineActivity()
        else {
            loginRequestInProcess = true //timing problem protector
            startActivityForResult(Intent(this, LoginOptionsActivity::class.java), REQUEST_LOGIN)
            // Passing 0 for both animations switches the screen transition off.
            overridePendingTransition(0,0)
            AnalyticsHelper.trackEventTime(AnalyticsEvents.LOG_IN)
        }
    }

    private fun startInvalidAccountActivity() {
        startActivityForResult(Intent(this, InvalidAccountActivity::class.java), REQUEST_INVALID_ACCOUNT)
    }

    fun startMemberCodeActivity() {
        startActivityForResult(Intent(this, MemberCodeActivity::class.java), REQUEST_MEMBER_CODE)
    }

       private fun onSuccessfulLogin(credentials: Credentials) {
        // The unlock prompt appears only when SecurityHelper.isDeviceScreenLocked returns true.
        // The user's answer becomes the boolean passed to saveNewCredentials; otherwise false is
        // passed without asking.
        if(SecurityHelper.isDeviceScreenLocked(this)) {
            val dialogFragment = ConfirmationDialogFragment.newInstance(getString(R.string.enable_unlock_to_open), getString(R.string.require_authentication_first_time_description),
                    getString(R.string.enable), getString(R.string.not_yet), R.drawable.ic_fingerprint_padding, DialogStyle.PERMISSION)
            dialogFragment.setConfirmationListener(object : ConfirmationListener {
                override fun onPositiveClick() {
                    splashViewModel.saveNewCredentials(credentials, true)
                }

                override fun onNegativeClick() {
                    splashViewModel.saveNewCredentials(credentials, false)
                }
            })
            supportFragmentManager.beginTransaction().add(dialogFragment, null).commitAllowingStateLoss()
        }
        else
            splashViewModel.saveNewCredentials(credentials, false)
    }



    fun startMainActivity() {
        val intent = Intent(this, MainActivity::class.java)
        // NEW_TASK with CLEAR_TASK empties the back stack, so back does not return to this screen;
        // finish() also ends this activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        overridePendingTransition(0,0)
        finish()
    }

    fun startLinearTutorialActivity() {
        val intent = Intent(this, TutorialActivity::class.java)
        // The same task reset as startMainActivity, but it leads to the tutorial.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        overridePendingTransition(0,0)
        finish()
    }

    fun startOfflineActivity() {
        startActivityForResult(Intent(this, OfflineActivity::class.java), REQUEST_OFFLINE_ACTIVITY)
    }

    fun startTermsActivity() {
        startActivityForResult(Intent(this, LegalsActivity::class.java), REQUEST_TERMS_AND_CONDITIONS)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Any onboarding result other than OK ends the activity.
        if (requestCode == REQUEST_ONBOARDING) {
            if (resultCode == Activity.RESULT_OK) {
                Timber.d("ONBOARDING COMPLETE")
                splashViewModel.stepCompleted(TutorialStep.INTRO)
            }
            else {
                Timber.d("ONBOARDING CANCELLED")
                finish()
            }
        }
        else if (requestCode == REQUEST_LOGIN) {
            if (resultCode == Activity.RESULT_OK) {
                // Only the first OK after startLoginActivity is processed; the flag is cleared
                // before parsing.
                if(loginRequestInProcess) {
                    loginRequestInProcess = false
                    // The credentials come back as a Gson-serialized JSON string; a missing extra
                    // finishes the activity.
                    val credentialStr = data?.getStringExtra("extraKeyCredentials")
                    if (credentialStr != null) {
                        val credentials = Gson().fromJson(credentialStr, Credentials::class.java)
                        Timber.i("ACCESS TOKEN RECEIVED")
                        onSuccessfulLogin(credentials)
                    } else finish()
                } else
                    Timber.d("TRIED TO PROCESS A LOGIN ALREADY PROCESSED" )
            }
            else finish()
        }
        else if (requestCode == REQUEST_MEMBER_CODE) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    Timber.d("MEMBER CODE OK")
                    splashViewModel.stepCompleted(TutorialStep.ENTER_MEMBER_CODE)
                }
                // RESULT_FIRST_USER is treated as a user cancel and restarts login from scratch.
                Activity.RESULT_FIRST_USER -> {
                    Timber.d("MEMBER CODE CANCELLED BY user")
                    userViewModel.clearUserData()
                    startLoginActivity()
                }
                else -> {
                    Timber.w( "Activity finished and restarted by Survey branch link")
                }
            }
        }
        else if (requestCode == REQUEST_UPDATE_APP) {
            // Only cancellation is handled; any other update result leaves the activity as it is.
            when (resultCode) {
                Activity.RESULT_CANCELED -> {
                    Timber.d("THE APP UPDATE WAS CANCELLED")
                    finish()
                }
            }
        }
        else if (requestCode == REQUEST_PHONE_VERIFICATION) {
            // A non-OK verification result launches nothing further.
            if (resultCode == Activity.RESULT_OK) {
                splashViewModel.stepCompleted(TutorialStep.VERIFY_PHONE)
            }
        }
        else if (requestCode == REQUEST_AUTH0_FINGERPRINT) {
            Timber.d("The biometrics were asked")
            // Dismissing the unlock screen clears user data and sends the user back to login.
            if (resultCode == Activity.RESULT_CANCELED) {
                userViewModel.clearUserData()
                startLoginActivity()
            }
            else {
                try {
                    if(credentialsManager.hasValidCredentials())
                        // checkAuthenticationResult runs inside this log message. It passes the
                        // unlock result to the credentials manager, which completes the
                        // getCredentials callback from requireFingerprint. It is reached only when
                        // stored credentials are valid.
                        Timber.d("THE AUTH RESULT IS " + credentialsManager.checkAuthenticationResult(requestCode, resultCode) + " // THE result is $resultCode")
                    else {
                        userViewModel.clearUserData()
                        showLogInAgainErrorMessage()
                    }
                } catch (e: Exception) {
                    // The exception's messages are sent to analytics before the user data is
                    // cleared and login restarts.
                    val errorMap = hashMapOf(AnalyticsProperty.ERROR_TITLE to "Credentials Error After Fingerprint",
                            AnalyticsProperty.ERROR_DETAIL to e.localizedMessage.orEmpty(), AnalyticsProperty.ERROR_MESSAGE to e.message.orEmpty(),
                            AnalyticsProperty.ERROR_EXTRA_INFO to "checkIfFingerprintIsNeeded uncaught exception")
                    AnalyticsHelper.trackEvent(AnalyticsEvents.CREDENTIALS_ERROR, errorMap)
                    userViewModel.clearUserData()
                    startLoginActivity()
                }
            }
        }
        else if (requestCode == REQUEST_TERMS_AND_CONDITIONS) {
            // As with the member code, RESULT_FIRST_USER means rejection; other results are
            // ignored.
            when (resultCode) {
                Activity.RESULT_OK -> {
                    Timber.d("Terms Accepted")
                    splashViewModel.stepCompleted(TutorialStep.ACCEPT_TERMS)
                }
                Activity.RESULT_FIRST_USER -> {
                    Timber.d("TERMS REJECTED")
                    userViewModel.clearUserData()
                    startLoginActivity()
                } 
            }
        }
        else if (requestCode == REQUEST_COUNTRY_SELECTION) {
            // Leaving country selection without a result ends the activity.
            if (resultCode == Activity.RESULT_OK)
                splashViewModel.stepCompleted(TutorialStep.GET_REGION)
             else
                finish()
        }
        else if (requestCode == REQUEST_INVALID_ACCOUNT) {
            // Whatever the result, login is started again.
            startLoginActivity()
        }
        else if (requestCode == REQUEST_OFFLINE_ACTIVITY) {
            // OK from the offline screen retries login, which checks the connection again.
            if(resultCode == Activity.RESULT_OK)
                startLoginActivity()
            else
                finish()
        }
        else
            super.onActivityResult(requestCode, resultCode, data)

    }

    /**
     * Used after credential failures; only the OK button acts, restarting login, and dismissing
     * the dialog leaves the flow where it stopped.
     */
    private fun showLogInAgainErrorMessage() {
        val dialogFragment = ConfirmationDialogFragment.newWarningInstance(
                getString(R.string.sorry),
                getString(R.string.credentials_error),
                getString(R.string.ok), null)
        dialogFragment.setConfirmationListener(object : ConfirmationListener {
            override fun onPositiveClick() {
                startLoginActivity()
            }

            override fun onNegativeClick() {}
        })
        supportFragmentManager.beginTransaction().add(dialogFragment, null).commitAllowingStateLoss()
    }
}
