/*
 * Runs one email form that either logs in or signs up through the Auth0 authentication client and
 * hands the resulting credentials back to the caller. isSignUpScreen picks the mode. setupViews,
 * toggleButtonsVisibility and handleKeyboardChanges rebuild which buttons and texts are visible
 * from that mode and from isTryingToSignUp and isTryingToLogBackIn. The password text and focus
 * listeners open the requirement checklist while a sign-up attempt is under way. A successful
 * login or sign-up is returned as a result Intent holding the credentials as JSON and the email.
 * Forgot-password requests go through UserViewModel instead of the client.
 */
package com.talveno.android.feature.preauth.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Patterns
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.auth0.android.authentication.AuthenticationAPIClient
import com.auth0.android.authentication.AuthenticationException
import com.auth0.android.callback.Callback
import com.auth0.android.result.Credentials
import com.google.gson.Gson
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.feature.common.UserViewModel
import com.talveno.android.feature.common.base.BaseActivity
import com.talveno.android.feature.customviews.ConfirmationDialogFragment
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.AnalyticsProperty
import com.talveno.android.utils.Constants
import com.talveno.android.utils.PasswordHelper
import com.talveno.android.utils.shakeHorizontallyAnimation
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toVisibleVisibility
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_login.*
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import net.yslibrary.android.keyboardvisibilityevent.util.UIUtil
import timber.log.Timber

/**
 * One layout serves both modes, so changing mode is only a matter of flipping flags and reapplying
 * visibility; no second screen is started.
 */
class EmailLoginActivity : BaseActivity() {

    /**
     * Filled by the inject call in onCreate; both the login and the sign-up requests are started
     * on this client.
     */
    @Inject lateinit var apiClient: AuthenticationAPIClient

    lateinit var userViewModel: UserViewModel

    /**
     * Read from the launching intent with a default of false (login mode) and flipped by
     * switchScreenMode; it decides which button set toggleButtonsVisibility shows and whether
     * focusing the password opens the hints.
     */
    private var isSignUpScreen: Boolean = false
    /**
     * True once the user has started a sign-up, either by tapping create account or by focusing a
     * password that breaks the rules in sign-up mode; while true, each edit that still fails the
     * rules keeps the hints open and the buttons hidden. Closing the keyboard or switching mode
     * clears it.
     */
    private var isTryingToSignUp: Boolean = false
    /**
     * Set only when a remembered email exists and the login form is shown; it makes the visible
     * login buttons include the welcome-back texts in place of the social and no-account buttons.
     */
    private var isTryingToLogBackIn: Boolean = false
    /**
     * Records whether the password or the email field was focused last, so the delayed refocus in
     * the password focus listener does not take focus back from the email field.
     */
    private var passwordFieldNeedsFocus: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs after super.onCreate, so apiClient is only usable from here on.
        super.onCreate(savedInstanceState)
        (application as TalveNoApplication).appComponent
            .inject(this)
    }

    override fun initializeViewModels() {
        userViewModel = ViewModelProviders.of(this, viewModelFactory).get(UserViewModel::class.java)
    }

    override fun setContentView() {
        // Uses the same key string as EXTRA_KEY_IS_SIGN_UP_SCREEN; a missing extra opens the login
        // form.
        isSignUpScreen = intent.getBooleanExtra("isSignUpScreen", false)
        setContentView(R.layout.activity_login)
    }

    override fun setupViews() {
        toolbar.toGoneVisibility()

        loginBtn.setOnClickListener { onLoginClick() }

        signUpBtn.setOnClickListener { onSignUpClick() }

        forgotPasswordBtn.setOnClickListener { onForgotPasswordClick() }

        // Both mode-switch buttons call switchScreenMode, which runs setupViews again to reapply
        // every visibility rule for the new mode.
        alreadyHaveAccountBtn.setOnClickListener { switchScreenMode() }

        dontHavePerxAccountBtn.setOnClickListener { switchScreenMode() }

        // Both buttons finish without calling setResult, so the caller gets RESULT_CANCELED and no
        // credentials.
        fbGoogleLoginBtn.setOnClickListener { finish() }

        otherOptionsBtn.setOnClickListener { finish() }

        // Builds the checklist text from the same minimum that PasswordHelper.hasMinCharacters
        // checks, so the label and the check match.
        minPasswordMessageTv.text = getString(R.string.pass_min_length, PasswordHelper.passwordMinCharacters().toString())

        emailEt.setOnFocusChangeListener { _, hasFocus ->
            Timber.d("Email  focus: $hasFocus")
            if (hasFocus) {
                passwordFieldNeedsFocus = false
            }
        }

        // Called on every keystroke, with a null sequence passed as an empty string, so the
        // checklist icons update live while the user types.
        passwordEt.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                onPasswordTextChanged(s?.toString() ?: "")
            }

            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        })

        passwordEt.setOnFocusChangeListener { _, hasFocus ->
            Timber.d("Password focus: $hasFocus")
            if (hasFocus) {
                passwordFieldNeedsFocus = true
            }
            // In sign-up mode, focusing a password that does not yet meet every rule counts as
            // starting sign-up: the hints open and all buttons are hidden to make room.
            if (isSignUpScreen && hasFocus && !checkValidPassword()) {
                isTryingToSignUp = true
                passwordHintsContainer.toVisibleVisibility()
                toggleButtonsVisibility(false)
            }
            // While the keyboard is open, focus is requested on the password again 250 ms later,
            // but only if passwordFieldNeedsFocus is still true, meaning the email field has not
            // been focused in the meantime.
            if (KeyboardVisibilityEvent.isKeyboardVisible(this)) {
                passwordEt.postDelayed({
                    if (passwordFieldNeedsFocus) {
                        passwordEt.requestFocus()
                    }
                }, 250L)
            }
        }

        // Hints start hidden on every setupViews run, including after a mode switch.
        passwordHintsContainer.toGoneVisibility()

        showPasswordBtn.setOnClickListener { onShowPasswordClick() }

        // Opening the keyboard collapses the images and secondary buttons; closing it ends the
        // sign-up attempt and restores the buttons for the current mode.
        KeyboardVisibilityEvent.setEventListener(this) { isOpen ->
            handleKeyboardChanges(isOpen)
        }

        // Sets the starting button set from isSignUpScreen and isTryingToLogBackIn.
        toggleButtonsVisibility(true)

        // Both credential fields are passed to AnalyticsHelper.ignoreView.
        AnalyticsHelper.ignoreView(emailEt)
        AnalyticsHelper.ignoreView(passwordEt)

        // Null when no email was stored under this key, in which case the form stays in its plain
        // state.
        val lastLoginEmail = localDataManager.getObject<String?>("keyLastLoginEmail", String::class.java)
        lastLoginEmail?.let { userLastLoginEmail ->
            if (!isSignUpScreen) {
                isTryingToLogBackIn = true
                showWelcomeBackState()
                emailEt.setText(userLastLoginEmail)
            }
        }
    }

    private fun switchScreenMode() {
        // isTryingToSignUp is reset so the new mode does not inherit an open hint state from the
        // old one.
        isSignUpScreen = !isSignUpScreen
        isTryingToSignUp = false
        setupViews()
    }

    /**
     * On open, every decorative and secondary control is hidden while the primary login or sign-up
     * button is left alone. On close, the hints are dropped and toggleButtonsVisibility(true)
     * rebuilds the full set for the current mode.
     */
    private fun handleKeyboardChanges(isOpen: Boolean) {
        if (isOpen) {
            topImagesContainer.toGoneVisibility()
            alreadyHaveAccountBtn.toGoneVisibility()
            fbGoogleLoginBtn.toGoneVisibility()
            dontHavePerxAccountBtn.toGoneVisibility()
            welcomeBackTv.toGoneVisibility()
            logBackInTv.toGoneVisibility()
            otherOptionsBtn.toGoneVisibility()
            forgotPasswordBtn.toGoneVisibility()
        } else {
            isTryingToSignUp = false
            topImagesContainer.toVisibleVisibility()
            passwordHintsContainer.toGoneVisibility()
            toggleButtonsVisibility(true)
        }
    }

    /**
     * Shows the greeting texts and the other-options button, and hides the social and no-account
     * buttons that the welcome-back layout replaces.
     */
    private fun showWelcomeBackState() {
        welcomeBackTv.toVisibleVisibility()
        logBackInTv.toVisibleVisibility()
        otherOptionsBtn.toVisibleVisibility()
        fbGoogleLoginBtn.toGoneVisibility()
        dontHavePerxAccountBtn.toGoneVisibility()
    }

    /**
     * Checks the email format first, then only that the password is not blank, because the
     * strength rules apply to sign-up and not to logging in. The request starts only once both
     * checks pass.
     */
    private fun onLoginClick() {
        AnalyticsHelper.trackEvent(AnalyticsEvents.LOGIN_BUTTON)

        passwordHintsContainer.toGoneVisibility()

        if (!checkValidEmail()) {
            emailEt.shakeHorizontallyAnimation(600L, 0L, 0, null)
            val title = getString(R.string.email_invalid)
            val errorMessage = getString(R.string.email_invalid_message)
            AnalyticsHelper.trackUserError(title, errorMessage, null, null)
            // Only an invalid email increases the possible-bot counter; an empty password does
            // not.
            updatePossibleBotBehavior()
            return
        }

        if (passwordEt.text.isNullOrBlank()) {
            passwordContainer.shakeHorizontallyAnimation(600L, 0L, 0, null)
            val title = getString(R.string.password_empty)
            val errorMessage = getString(R.string.password_empty_message)
            AnalyticsHelper.trackUserError(title, errorMessage, null, null)
            return
        }

        UIUtil.hideKeyboard(this)
        showLoading()

        // Logs in against the named database connection. The offline_access scope requests a
        // refresh token along with the ID and access tokens, and the audience is set from
        // Constants.AUTH0_URL.
        apiClient.login(emailEt.text.toString(), passwordEt.text.toString(), "Username-Password-Authentication")
            .setScope("openid profile email offline_access")
            .setAudience(Constants.AUTH0_URL)
            .start(object : Callback<Credentials, AuthenticationException> {
                override fun onSuccess(result: Credentials) {
                    // The result is posted with runOnUiThread so the views and the activity result
                    // are touched on the main thread, whatever thread the callback arrives on.
                    runOnUiThread {
                        hideLoading()
                        setActivityResult(result, emailEt.text.toString())
                    }
                }

                override fun onFailure(error: AuthenticationException) {
                    runOnUiThread {
                        hideLoading()
                        Timber.d("LOGIN ERROR CODE: ${error.getCode()}")
                        Timber.d("LOGIN ERROR DESCRIPTION: ${error.getDescription()}")
                        AnalyticsHelper.trackAuthError(error.toString(), error.message ?: "", error.getCode(), error.getDescription())
                        // The server's error description is shown as is. commitAllowingStateLoss
                        // lets the dialog be added even after the activity state has been saved,
                        // so it can be lost if the activity is recreated.
                        val loginErrorFragment = ConfirmationDialogFragment.newWarningInstance(getString(R.string.sorry), error.getDescription(), getString(R.string.ok), null)
                        supportFragmentManager.beginTransaction().add(loginErrorFragment, null).commitAllowingStateLoss()
                    }
                }
            })
    }

    private fun checkValidEmail(): Boolean {
        if (emailEt.text.isNullOrBlank()) return false
        return Patterns.EMAIL_ADDRESS.matcher(emailEt.text.toString()).matches()
    }

    /**
     * All four PasswordHelper rules must hold, and a blank field fails at once. The same rules
     * drive the checklist icons in onPasswordTextChanged.
     */
    private fun checkValidPassword(): Boolean {
        if (passwordEt.text.isNullOrBlank()) return false

        val password = passwordEt.text.toString()

        return PasswordHelper.hasMinCharacters(password)
            && PasswordHelper.passwordContainsUppercase(password)
            && PasswordHelper.passwordContainsLowercase(password)
            && PasswordHelper.passwordContainsNumberOrSymbol(password)
    }

    /**
     * The selected state of the button holds whether the password is shown:
     * HideReturnsTransformationMethod shows the plain text and PasswordTransformationMethod masks
     * it again.
     */
    private fun onShowPasswordClick() {
        showPasswordBtn.isSelected = !showPasswordBtn.isSelected

        if (showPasswordBtn.isSelected) {
            Timber.d("SHOWING PASSWORD")
            passwordEt.transformationMethod = HideReturnsTransformationMethod.getInstance()
        } else {
            Timber.d("HIDING PASSWORD")
            passwordEt.transformationMethod = PasswordTransformationMethod.getInstance()
        }

        // Sends the new visibility with the toggle event. Swapping the transformation method
        // resets the cursor, which is why the selection is set again below.
        val analyticsProperties = hashMapOf(
            Pair(AnalyticsProperty.IS_VISIBLE, showPasswordBtn.isSelected)
        )

        AnalyticsHelper.trackEvent(AnalyticsEvents.PASSWORD_TOGGLE, analyticsProperties)

        // moves cursor to end
        passwordEt.setSelection(passwordEt.length())
    }

    /**
     * The flag is set before validation so that, even when sign-up is rejected here, later edits
     * to the password keep the hints open until every rule is met.
     */
    private fun onSignUpClick() {
        AnalyticsHelper.trackEvent(AnalyticsEvents.CREATE_ACCOUNT_BUTTON)

        isTryingToSignUp = true

        if (!checkValidEmail()) {
            emailEt.shakeHorizontallyAnimation(600L, 0L, 0, null)
            val title = getString(R.string.email_invalid)
            val errorMessage = getString(R.string.email_invalid_message)
            AnalyticsHelper.trackUserError(title, errorMessage, null, null)
            updatePossibleBotBehavior()
            return
        }

        // A weak password opens the hints, hides the buttons and sends one analytics error for
        // each rule that fails.
        if (!checkValidPassword()) {
            passwordHintsContainer.toVisibleVisibility()
            passwordContainer.shakeHorizontallyAnimation(600L, 0L, 0, null)
            toggleButtonsVisibility(false)
            trackPasswordError()
            return
        }

        UIUtil.hideKeyboard(this)
        showLoading()

        // Creates the account with no username on the same connection. It uses the same scope and
        // audience as login, so a successful sign-up returns usable credentials in one step.
        apiClient.signUp(
                emailEt.text.toString(),
                passwordEt.text.toString(),
                null,
                "Username-Password-Authentication")
            .setScope("openid profile email offline_access")
            .setAudience(Constants.AUTH0_URL)
            .start(object : Callback<Credentials, AuthenticationException> {
                override fun onSuccess(result: Credentials) {
                    runOnUiThread {
                        hideLoading()
                        setActivityResult(result, emailEt.text.toString())
                    }
                }

                override fun onFailure(error: AuthenticationException) {
                    runOnUiThread {
                        hideLoading()
                        Timber.w("SIGNUP ERROR CODE: ${error.getCode()}")
                        Timber.w("SIGNUP ERROR DESCRIPTION: ${error.getDescription()}")
                        AnalyticsHelper.trackAuthError(error.toString(), error.message ?: "", error.getCode(), error.getDescription())
                        val signUpErrorFragment = ConfirmationDialogFragment.newWarningInstance(getString(R.string.sorry), error.getDescription(), getString(R.string.ok), null)
                        supportFragmentManager.beginTransaction().add(signUpErrorFragment, null).commitAllowingStateLoss()
                    }
                }
            })
    }

    /**
     * true shows the button set for the current mode. false hides every button and the
     * welcome-back texts, which is how the hints get the space to show during a sign-up attempt.
     */
    private fun toggleButtonsVisibility(areVisible: Boolean) {
        if (areVisible) {
            if (isSignUpScreen) {
                loginBtn.toGoneVisibility()
                signUpBtn.toVisibleVisibility()
                alreadyHaveAccountBtn.toVisibleVisibility()
                fbGoogleLoginBtn.toGoneVisibility()
                dontHavePerxAccountBtn.toGoneVisibility()
                forgotPasswordBtn.toGoneVisibility()
            } else {
                loginBtn.toVisibleVisibility()
                forgotPasswordBtn.toVisibleVisibility()
                signUpBtn.toGoneVisibility()
                alreadyHaveAccountBtn.toGoneVisibility()

                // Login mode shows the welcome-back controls if a stored email was loaded, and
                // otherwise shows the social and no-account buttons.
                when (isTryingToLogBackIn) {
                    true -> showWelcomeBackState()
                    else -> {
                        fbGoogleLoginBtn.toVisibleVisibility()
                        dontHavePerxAccountBtn.toVisibleVisibility()
                    }
                }
            }
        } else {
            loginBtn.toGoneVisibility()
            signUpBtn.toGoneVisibility()
            forgotPasswordBtn.toGoneVisibility()
            alreadyHaveAccountBtn.toGoneVisibility()
            fbGoogleLoginBtn.toGoneVisibility()
            dontHavePerxAccountBtn.toGoneVisibility()
            welcomeBackTv.toGoneVisibility()
            logBackInTv.toGoneVisibility()
            otherOptionsBtn.toGoneVisibility()
        }
    }

    /**
     * A blank password sends only the empty-password error. Otherwise each rule is checked on its
     * own, so one password can send several errors: if "abc" fails the length, uppercase and
     * number-or-symbol checks, three events are sent.
     */
    private fun trackPasswordError() {
        if (passwordEt.text.isNullOrBlank()) {
            val title = getString(R.string.password_empty)
            val errorMessage = getString(R.string.password_empty_message)
            AnalyticsHelper.trackUserError(title, errorMessage, null, null)
            return
        }

        val password = passwordEt.text.toString()
        if (!PasswordHelper.hasMinCharacters(password)) {
            val title = getString(R.string.password_length)
            val errorMessage = getString(R.string.password_length_message, PasswordHelper.passwordMinCharacters().toString())
            AnalyticsHelper.trackUserError(title, errorMessage, null, null)
        }

        if (!PasswordHelper.passwordContainsUppercase(password)) {
            val title = getString(R.string.password_weak)
            val errorMessage = getString(R.string.password_no_uppercase)
            AnalyticsHelper.trackUserError(title, errorMessage, null, null)
        }

        if (!PasswordHelper.passwordContainsLowercase(password)) {
            val title = getString(R.string.password_weak)
            val errorMessage = getString(R.string.password_no_lowercase)
            AnalyticsHelper.trackUserError(title, errorMessage, null, null)
        }

        if (!PasswordHelper.passwordContainsNumberOrSymbol(password)) {
            val title = getString(R.string.password_weak)
            val errorMessage = getString(R.string.password_no_number_or_symbol)
            AnalyticsHelper.trackUserError(title, errorMessage, null, null)
        }
    }

    // region password hints setup

    private fun onPasswordTextChanged(newPassword: String) {
        // For each rule, a met rule gets the check icon and the primary colour, and an unmet one
        // gets no icon and softGray.
        if (PasswordHelper.hasMinCharacters(newPassword)) {
            minPasswordMessageIv.setImageResource(R.drawable.ic_circle_check)
            minPasswordMessageTv.setTextColor(resources.getColor(R.color.colorPrimary))
        } else {
            minPasswordMessageIv.setImageDrawable(null)
            minPasswordMessageTv.setTextColor(resources.getColor(R.color.softGray))
        }

        if (PasswordHelper.passwordContainsUppercase(newPassword)) {
            passwordUpperCaseIv.setImageResource(R.drawable.ic_circle_check)
            passwordUpperCaseTv.setTextColor(resources.getColor(R.color.colorPrimary))
        } else {
            passwordUpperCaseIv.setImageDrawable(null)
            passwordUpperCaseTv.setTextColor(resources.getColor(R.color.softGray))
        }

        if (PasswordHelper.passwordContainsLowercase(newPassword)) {
            passwordLowerCaseIv.setImageResource(R.drawable.ic_circle_check)
            passwordLowerCaseTv.setTextColor(resources.getColor(R.color.colorPrimary))
        } else {
            passwordLowerCaseIv.setImageDrawable(null)
            passwordLowerCaseTv.setTextColor(resources.getColor(R.color.softGray))
        }

        if (PasswordHelper.passwordContainsNumberOrSymbol(newPassword)) {
            passwordNumberSymbolIv.setImageResource(R.drawable.ic_circle_check)
            passwordNumberSymbolTv.setTextColor(resources.getColor(R.color.colorPrimary))
        } else {
            passwordNumberSymbolIv.setImageDrawable(null)
            passwordNumberSymbolTv.setTextColor(resources.getColor(R.color.softGray))
        }

        // Once every rule holds, the checklist is swapped for the strong-password message and, in
        // sign-up mode, the buttons return so the user can submit.
        if (checkValidPassword()) {
            passwordRequirementsContainer.toGoneVisibility()
            strongPasswordContainer.toVisibleVisibility()

            if (isSignUpScreen) {
                toggleButtonsVisibility(true)
            }
        } else {
            // The hints reopen only during an active sign-up attempt, so typing in login mode
            // never hides the login button.
            if (isTryingToSignUp) {
                passwordHintsContainer.toVisibleVisibility()
                toggleButtonsVisibility(false)
            }
            passwordRequirementsContainer.toVisibleVisibility()
            strongPasswordContainer.toGoneVisibility()
        }
    }
    // endregion

    private fun onForgotPasswordClick() {
        // A reset needs a valid email. Without one, a dialog asks for it and no request is made.
        AnalyticsHelper.trackEvent(AnalyticsEvents.FORGOT_PASSWORD_BUTTON)

        if (!checkValidEmail()) {
            val emailErrorFragment = ConfirmationDialogFragment.newWarningInstance(getString(R.string.enter_email), getString(R.string.enter_email_sign_up), getString(R.string.ok), null)
            supportFragmentManager.beginTransaction().add(emailErrorFragment, null).commitAllowingStateLoss()
            return
        }

        showLoading()
        // The returned LiveData is observed with this activity as owner, and the spinner is hidden
        // on each emission. A failure with no message falls back to the generic error text.
        userViewModel.fortgotPassowrd(emailEt.text.toString())
            .observe(this, Observer { response ->
                hideLoading()
                if (response.isSuccess) {
                    val email = emailEt.text.toString()
                    val passwordResetFragment = ConfirmationDialogFragment.newWarningInstance(getString(R.string.password_reset), getString(R.string.password_reset_message, email), getString(R.string.ok), null)
                    supportFragmentManager.beginTransaction().add(passwordResetFragment, null).commitAllowingStateLoss()
                } else {
                    AnalyticsHelper.trackAuthError("Forgot Password", response.message ?: "", null, null)
                    val forgotPasswordErrorFragment = ConfirmationDialogFragment.newWarningInstance(getString(R.string.sorry), response.message
                        ?: getString(R.string.generic_error), getString(R.string.ok), null)
                    supportFragmentManager.beginTransaction().add(forgotPasswordErrorFragment, null).commitAllowingStateLoss()
                }
            })
    }

    /**
     * Serializes the credentials to JSON with Gson and puts them and the email under the same keys
     * as EXTRA_KEY_CREDENTIALS and EXTRA_KEY_EMAIL, then finishes so the caller receives
     * RESULT_OK.
     */
    private fun setActivityResult(credentials: Credentials, email: String) {
        val intent = Intent()
        intent.putExtra("extraKeyCredentials", Gson().toJson(credentials))
        intent.putExtra("extraKeyEmail", email)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onBackPressed() {
        AnalyticsHelper.trackEvent(AnalyticsEvents.EMAIL_LOGIN_BACK)
        super.onBackPressed()
    }

    private fun updatePossibleBotBehavior() {
        // The counter is read from localDataManager, so it lasts beyond this screen, and a missing
        // value counts as 0. The first invalid email stores 1 and sets nothing; the second stores
        // 2, which is above 1, and sets POSSIBLE_BOT to "true".
        var invalidEmailErrorCounter = localDataManager.getObject<Int?>("keyInvalidEmailErrorCounter", Int::class.java) ?: 0

        invalidEmailErrorCounter += 1
        localDataManager.saveObject("keyInvalidEmailErrorCounter", invalidEmailErrorCounter)

        if (invalidEmailErrorCounter > 1) {
            AnalyticsHelper.setUserProperty(AnalyticsProperty.POSSIBLE_BOT, "true")
        }

        Timber.d("Current Email Invalid Errors: $invalidEmailErrorCounter")
    }
}

/**
 * Holds the same string as the literal read in setContentView; callers should use these constants
 * so the keys match.
 */
const val EXTRA_KEY_IS_SIGN_UP_SCREEN = "isSignUpScreen"

const val EXTRA_KEY_CREDENTIALS = "extraKeyCredentials"

const val EXTRA_KEY_EMAIL = "extraKeyEmail"
