/*
 * Runs the sign-in choice screen. Each social button starts an Auth0 web login with the matching
 * connection, while the email button hands off to other activities whose credentials come back
 * through onActivityResult. Both paths fill currentCredentials and loginMethod, then
 * compareToLastUserIdAndContinue decides among three outcomes by checking the server's user
 * against the last stored user ID: finish at once, ask to confirm a new account, or show the
 * invalid-account screen. Those screens also report back by request code, and every successful
 * path ends in setCredentialsAndFinish, which saves or clears the remembered-user keys and returns
 * the credentials as JSON with RESULT_OK.
 */
package com.talveno.android.feature.preauth.login

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProviders
import com.auth0.android.Auth0
import com.auth0.android.authentication.AuthenticationException
import com.auth0.android.authentication.storage.CredentialsManagerException
import com.auth0.android.callback.Callback
import com.auth0.android.provider.WebAuthProvider
import com.auth0.android.result.Credentials
import com.google.gson.Gson
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.PerxCredentialsManager
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.ResponseStatus
import com.talveno.android.data.models.User
import com.talveno.android.feature.common.UserViewModel
import com.talveno.android.feature.common.base.BaseActivity
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.AnalyticsProperty
import com.talveno.android.utils.Constants
import com.talveno.android.utils.IntercomHelper
import com.talveno.android.utils.RemoteConfigHelper
import com.talveno.android.utils.checkRegion
import com.talveno.android.utils.isDemo
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toInvisibleVisibility
import com.talveno.android.utils.toVisibleVisibility
import com.squareup.picasso.Picasso
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_login_options.*
import timber.log.Timber

/**
 * Request codes tell onActivityResult which launched screen is answering.
 */
private const val REQUEST_INVALID_ACCOUNT = 1001

/**
 * Used both for LoginSignUpOptionActivity and for the direct EmailLoginActivity launch of a
 * remembered email user, and both results are handled the same way.
 */
private const val REQUEST_CODE_EMAIL_LOGIN = 1912

private const val REQUEST_CODE_CONFIRMATION_SCREEN = 1913

class LoginOptionsActivity : BaseActivity() {

    @Inject
    lateinit var auth0: Auth0

    @Inject
    lateinit var credentialsManager: PerxCredentialsManager

    lateinit var userViewModel: UserViewModel

    /**
     * State filled by either login path and read by compareToLastUserIdAndContinue and
     * setCredentialsAndFinish. currentCredentials is reset to null when the user backs out of the
     * confirmation or invalid-account screens.
     */
    var currentCredentials: Credentials? = null
    /**
     * Set only on the email path; rememberCurrentUser stores it only when it is non-null.
     */
    var emailUsed: String? = null
    var loginMethod: LoginMethod? = null

    /**
     * Injection runs before super.onCreate so that auth0, credentialsManager and any other
     * injected fields are assigned before the base activity's setup code can read them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        (application as TalveNoApplication).appComponent.inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun initializeViewModels() {
        // userViewModel is lateinit, so it has to be assigned here before
        // compareToLastUserIdAndContinue fetches the user.
        userViewModel = ViewModelProviders.of(this, viewModelFactory)[UserViewModel::class.java]
    }

    override fun setContentView() {
        setContentView(R.layout.activity_login_options)
    }

    override fun setupViews() {


        googleLoginBtn.setOnClickListener {
            onAuthMethodClick(LoginMethod.google, false)
        }
        facebookLoginBtn.setOnClickListener {
            onAuthMethodClick(LoginMethod.facebook, false)
        }
        appleLoginBtn.setOnClickListener {
            onAuthMethodClick(LoginMethod.apple, false)
        }
        // Email sign-in logs AUTH_BUTTON itself, with PREFILL_LOGIN false, because it bypasses
        // onAuthMethodClick, which logs the same event for the social buttons.
        emailLoginBtn.setOnClickListener {
            val properties = hashMapOf(
                Pair(AnalyticsProperty.AUTH_TYPE, "email"),
                Pair(AnalyticsProperty.PREFILL_LOGIN, false)
            )
            AnalyticsHelper.trackEvent(AnalyticsEvents.AUTH_BUTTON, properties)

            onEmailLoginBtnClick()
        }

        // Swaps the single log-back-in shortcut for the full list of options.
        otherOptionsBtn.setOnClickListener {
            AnalyticsHelper.trackEvent(AnalyticsEvents.AUTH_OTHER_BUTTON)
            optionsContainer.toVisibleVisibility()
            logBackContainer.toGoneVisibility()
        }

        intercomBtn.setOnClickListener {
            IntercomHelper.showHelpCenter()
            AnalyticsHelper.trackEvent(AnalyticsEvents.FAQ)
        }

        // Only logs the change; the checkbox state is read later, in setCredentialsAndFinish.
        rememberCheckbox.setOnCheckedChangeListener { buttonView, isChecked ->
            val properties = hashMapOf(
                Pair(AnalyticsProperty.STATE, isChecked)
            )
            AnalyticsHelper.trackEvent(AnalyticsEvents.REMEMBER_ME, properties)
        }


        /*
        For the last logged in user's button
         */
        val lastLoginMethod = try {
            // The stored value is the enum name written by rememberCurrentUser, so "google" parses
            // back to LoginMethod.google. The default "-", or any unknown text, makes fromString
            // throw, and the catch turns that into null, so no shortcut is offered.
            LoginMethod.fromString(localDataManager.getObject("keyLastLoginMethod", String::class.java, "-"))
        } catch (e: Exception) {
            null
        }

        Timber.i("Last Login Method: $lastLoginMethod")

        // For a remembered social method, only a one-tap button for that provider is shown, and it
        // passes isPrefill true for analytics. A remembered email login instead opens
        // EmailLoginActivity straight away, and its result arrives under REQUEST_CODE_EMAIL_LOGIN.
        when (lastLoginMethod) {
            LoginMethod.google -> {
                optionsContainer.toGoneVisibility()
                logBackContainer.toVisibleVisibility()
                lastLoginBtn.setOnClickListener {
                    onAuthMethodClick(LoginMethod.google, true)
                }
                Picasso.get()
                    .load(R.drawable.google_logo)
                    .into(lastLoginLogo)
                lastLoginText.setText(R.string.log_back_in_google)
            }
            LoginMethod.facebook -> {
                optionsContainer.toGoneVisibility()
                logBackContainer.toVisibleVisibility()
                lastLoginBtn.setOnClickListener {
                    onAuthMethodClick(LoginMethod.facebook, true)
                }
                Picasso.get()
                    .load(R.drawable.fb_logo)
                    .into(lastLoginLogo)
                lastLoginText.setText(R.string.log_back_in_facebook)
            }
            LoginMethod.apple -> {
                optionsContainer.toGoneVisibility()
                logBackContainer.toVisibleVisibility()
                lastLoginBtn.setOnClickListener {
                    onAuthMethodClick(LoginMethod.apple, true)
                }
                Picasso.get()
                    .load(R.drawable.apple_logo)
                    .into(lastLoginLogo)
                lastLoginText.setText(R.string.log_back_in_apple)
            }
            LoginMethod.email -> { // Email
                val intent = Intent(this, EmailLoginActivity::class.java)
                intent.putExtra("isSignUpScreen", false)
                startActivityForResult(intent, REQUEST_CODE_EMAIL_LOGIN)
            }
            null -> {}
        }

        // LOG_BACK_IN_SCREEN is tracked for every remembered method, email included, with the enum
        // name as the method.
        lastLoginMethod?.let {
            val properties = hashMapOf(
                Pair(AnalyticsProperty.METHOD, it.name)
            )
            AnalyticsHelper.trackEvent(AnalyticsEvents.LOG_BACK_IN_SCREEN, properties)
        }


        // Remote config decides whether the help-center button is shown on this screen.
        if (RemoteConfigHelper.getCanContactIntercomOnLogin()) {
            intercomBtn.toVisibleVisibility()
        } else {
            intercomBtn.toInvisibleVisibility()
        }
    }

    /**
     * Shared by the social buttons and the log-back shortcut. It logs the method and whether it
     * came from the shortcut, then starts web login.
     */
    private fun onAuthMethodClick(loginMethod: LoginMethod, isPrefill: Boolean) {
        val properties = hashMapOf(
            Pair(AnalyticsProperty.AUTH_TYPE, loginMethod.name),
            Pair(AnalyticsProperty.PREFILL_LOGIN, isPrefill)
        )
        AnalyticsHelper.trackEvent(AnalyticsEvents.AUTH_BUTTON, properties)

        auth0Authentication(loginMethod)
    }

    private fun onEmailLoginBtnClick() {
        val intent = Intent(this, LoginSignUpOptionActivity::class.java)
        startActivityForResult(intent, REQUEST_CODE_EMAIL_LOGIN)
    }


    /**
     * Opens Auth0 login in the browser using the method's connection name; for example, google
     * sends "google-oauth2". The offline_access scope asks for a refresh token alongside the
     * access token. The callback can arrive off the main thread, so both branches switch to
     * runOnUiThread before touching views or fields.
     */
    private fun auth0Authentication(loginMethod: LoginMethod) {
        showLoading()

        WebAuthProvider.login(auth0)
            .withScheme("app")
            .withScope("openid profile email offline_access")
            .withAudience(Constants.AUTH0_URL)
            .withConnection(loginMethod.getAuthMethod())
            .start(this, object : Callback<Credentials, AuthenticationException> {
                override fun onFailure(exception: AuthenticationException) {
                    runOnUiThread {
                        hideLoading()

                        // A cancel, such as the user closing the browser, only hides loading; any
                        // other failure is tracked and shown in a dialog.
                        if (!exception.isAuthenticationCanceled) {
                            AnalyticsHelper.trackAuthError(
                                title = exception.toString(),
                                message = exception.message ?: "",
                                errorCode = exception.getCode(),
                                errorDescription = exception.getDescription()
                            )
                            Timber.e(exception, "ON AUTH= EXCEPTION: ${exception.message}")

                            showMessage(getString(R.string.sorry), exception.message)

                        }

                    }
                }

                override fun onSuccess(credentials: Credentials) {
                    runOnUiThread {
                        hideLoading()
                        Timber.d("ON AUTH SUCCESS")
                        //We are here beacause we have successfully authenticated to Auth0
                        //We have access token
                        currentCredentials = credentials
                        // Qualified with the activity because the parameter of auth0Authentication
                        // is also named loginMethod and would otherwise shadow the property.
                        this@LoginOptionsActivity.loginMethod = loginMethod
                        Timber.i("LOGIN SUCCESFUL WITH $loginMethod")
                        compareToLastUserIdAndContinue()

                    }
                }
            })
    }

    /**
     * Handles results from the three screens this activity launches. Only a successful email login
     * or a confirmed new account moves login forward. An invalid account or a declined
     * confirmation resets the screen to the full option list with no credentials.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_CODE_EMAIL_LOGIN -> {
                if (resultCode == RESULT_OK) {

                    // The result data carries the email and the credentials as JSON, whether it
                    // comes straight from the email login screen or is forwarded unchanged by
                    // LoginSignUpOptionActivity.
                    emailUsed = data?.getStringExtra("extraKeyEmail")
                    loginMethod = LoginMethod.email

                    val credentialsJson = data?.getStringExtra("extraKeyCredentials")

                    credentialsJson?.let {
                        // The credentials arrive as Gson JSON, the same form
                        // setCredentialsAndFinish writes. If the extra is missing,
                        // currentCredentials keeps its previous value.
                        currentCredentials = Gson().fromJson(credentialsJson, Credentials::class.java)
                    }

                    Timber.i("Login succesful with email $emailUsed")
                    compareToLastUserIdAndContinue()
                }

            }
            // Handled for any result code, since InvalidAccountActivity finishes without setting
            // one.
            REQUEST_INVALID_ACCOUNT -> {
                currentCredentials = null
                optionsContainer.toVisibleVisibility()
                logBackContainer.toGoneVisibility()
            }
            REQUEST_CODE_CONFIRMATION_SCREEN -> {
                // NewAccountConfirmationActivity returns RESULT_OK only from its new-account
                // button; choosing a different profile or pressing back gives RESULT_CANCELED.
                if (resultCode == RESULT_OK) {
                    //If he wants to continue with this new account we save credentials and finish
                    Timber.i("User wants to proceed with creating new account")
                    setCredentialsAndFinish()
                } else {
                    //if he wants to cancel we set to default state again
                    currentCredentials = null
                    optionsContainer.toVisibleVisibility()
                    logBackContainer.toGoneVisibility()
                    Timber.i("User cancelled the creating of a new account")
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Saves the enum name, which fromString reads back in setupViews, plus the email when it is
     * present, and sets the remember flag to true.
     */
    private fun rememberCurrentUser(loginMethod: LoginMethod, emailUsed: String?) {
        Timber.i("Last User email used: $emailUsed")
        localDataManager.saveObject("keyLastLoginMethod", loginMethod.name)
        emailUsed?.let {
            localDataManager.saveObject("keyLastLoginEmail", emailUsed)
        }
        localDataManager.saveObject("keyShouldRememberLastUserId", true)
    }

    /**
     * Clears the remembered email, the method and the last user ID that
     * compareToLastUserIdAndContinue checks, so the next login on this install skips the
     * comparison.
     */
    private fun forgetLastUser() {
        //We remove last user saved in LocalDataManager
        localDataManager.removeObject("keyLastLoginEmail")
        localDataManager.removeObject("keyLastLoginMethod")
        localDataManager.removeObject("keyLastLoginUserId")
        localDataManager.saveObject("keyShouldRememberLastUserId", false)
    }

    private fun compareToLastUserIdAndContinue() {
        // Demo credentials skip every comparison and finish at once.
        if (currentCredentials != null && ((currentCredentials?.isDemo()) == true)) {
            setCredentialsAndFinish()
            return
        }
        //If previously there was a user, we check if he is the same and we simply continue or if its new and wants to continue (from last screen)
        if (localDataManager.containsObject("keyLastLoginUserId")) {
            // Reached only when a last user ID is stored; with no stored ID, the outer else
            // finishes directly.
            val lastUserId = localDataManager.getObject<String?>("keyLastLoginUserId", String::class.java)
            // A null region, whether from null credentials or from checkRegion itself, skips the
            // server fetch and goes straight to the new-account confirmation.
            val currentRegion = currentCredentials?.checkRegion(localDataManager)
            Timber.i("Comparing To last user with userId: $lastUserId in region $currentRegion")
            if (currentRegion == null) {
                Timber.w("New user without region // Probably a new one")
                //show dialog and ask if he wants to use this account anyway
                showNewUserConfirmationScreen()
            } else {
                showLoading()
                Timber.i("New user with region // Obtaining user info")

                //Para continuar debe comparar el id de usuario con el ultimo usuario logeado (para eso necesita un fetch de los datos de perx)
                currentCredentials?.let {
                    try {
                        // The credentials are saved before getUserWithBehavior runs. A
                        // CredentialsManagerException gets one retry after clearing; if the retry
                        // also fails, the error is tracked and shown and the method returns
                        // without fetching. Any other exception is only tracked, and the fetch
                        // still goes ahead.
                        credentialsManager.saveCredentials(it)
                    } catch (e: CredentialsManagerException) {
                        try {
                            //Error saving credentials, trying now clearing first and saving again
                            credentialsManager.clearCredentials()
                            credentialsManager.saveCredentials(it)
                        } catch (e: Exception) {
                            AnalyticsHelper.trackEvent(
                                AnalyticsEvents.CREDENTIALS_ERROR,
                                mapOf(
                                    Pair(AnalyticsProperty.ERROR_TITLE, "Error saving credentials when retrying on loginOptions"),
                                    Pair(AnalyticsProperty.ERROR_DETAIL, e.localizedMessage),
                                    Pair(AnalyticsProperty.ERROR_MESSAGE, e.message ?: ""),
                                    Pair(AnalyticsProperty.ERROR_EXTRA_INFO, e.toString())
                                )
                            )
                            hideLoading()
                            showMessage(getString(R.string.sorry), getString(R.string.generic_error))
                            return
                        }
                    } catch (e: Exception) {
                        AnalyticsHelper.trackEvent(
                            AnalyticsEvents.CREDENTIALS_ERROR,
                            mapOf(
                                Pair(AnalyticsProperty.ERROR_TITLE, "Error saving credentials in loginOptions"),
                                Pair(AnalyticsProperty.ERROR_DETAIL, e.localizedMessage),
                                Pair(AnalyticsProperty.ERROR_MESSAGE, e.message ?: ""),
                                Pair(AnalyticsProperty.ERROR_EXTRA_INFO, e.toString())
                            )
                        )
                    }
                }

                // The same user ID as last time finishes, and so does a different user who has
                // completed the tutorial. A different user who has not completed it must confirm.
                // USER_ERROR opens the invalid-account screen, and any other status finishes
                // anyway. Example: a stored ID "a" and a fetched "b" with hasCompletedTutorial
                // false leads to NewAccountConfirmationActivity.
                userViewModel.getUserWithBehavior(true)?.observe(this@LoginOptionsActivity) { response: ApiResponse<User>? ->
                    hideLoading()
                    Timber.d("User Info $response")
                    if (response?.responseStatus == ResponseStatus.SUCCESS) {
                        if (response.data?.userId == lastUserId) {
                            Timber.d("New User matches last user ")

                            setCredentialsAndFinish()
                        } else {
                            if (response.data?.hasCompletedTutorial == true) {
                                Timber.i("New user is different but has completed tutorial")
                                setCredentialsAndFinish()
                            } else {
                                //New user
                                // TODO modificare quì para cuando se compara el ultimo usuario con el usuario actual
                                //  para hacer cualquier rutina extra se pueden cachear los datos previamente y despues
                                //  comparar si es que son de otro user
                                Timber.i("New user is different, showing confirmation screen")
                                showNewUserConfirmationScreen()
                            }
                        }
                    } else if (response?.responseStatus == ResponseStatus.USER_ERROR) {
                        startInvalidAccountActivity()
                    } else {
                        Timber.d("Something wrong happened when getting user, finishing screen")
                        //TODO: We should show an error here, something wrong happened when fetching data but we are not going to block the user
                        setCredentialsAndFinish()
                    }


                }
            }
        } else {
            Timber.d("There is no last user saved")
            //No last user, this is the first valid one (or the first one logging in in this installation)
            setCredentialsAndFinish()
        }
    }

    private fun showNewUserConfirmationScreen() {
        val intent = Intent(this, NewAccountConfirmationActivity::class.java)
        startActivityForResult(intent, REQUEST_CODE_CONFIRMATION_SCREEN)
    }

    /**
     * Launched for a result so that the REQUEST_INVALID_ACCOUNT branch can restore the option list
     * when the screen closes.
     */
    private fun startInvalidAccountActivity() {
        val intent = Intent(this, InvalidAccountActivity::class.java)
        startActivityForResult(intent, REQUEST_INVALID_ACCOUNT)
    }

    /**
     * With remember-me unchecked, the stored user keys are wiped; with it checked, the method and
     * email are stored. The credentials go back as Gson JSON under extraKeyCredentials, the key
     * onActivityResult reads, and a null currentCredentials is serialized as the text null.
     */
    private fun setCredentialsAndFinish() {
        if (rememberCheckbox.isChecked) {
            Timber.d("Remembering last user method: $loginMethod and email $emailUsed")
            loginMethod?.let { rememberCurrentUser(it, emailUsed) }
        } else {
            Timber.d("Forgetting last user")
            forgetLastUser()
        }

        Timber.d("Setting user credentials and finishing")
        val intent = Intent()
        intent.putExtra("extraKeyCredentials", Gson().toJson(currentCredentials))
        setResult(RESULT_OK, intent)
        finish()
    }


}
