/*
 * Lets an email user choose between sign-up and log-in, logs the choice, and opens
 * EmailLoginActivity with a flag saying which was chosen. Its result is relayed: on RESULT_OK the
 * email screen's data is passed back unchanged, and otherwise RESULT_CANCELED is set. This screen
 * finishes either way, so its caller gets a single answer.
 */
package com.talveno.android.feature.preauth.login

import android.app.Activity
import android.content.Intent
import android.widget.LinearLayout
import com.talveno.android.R
import com.talveno.android.feature.common.base.BaseActivity
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper

/**
 * Private to this file, so it does not clash with the constant of the same name in
 * LoginOptionsActivity, which has a different value.
 */
private const val REQUEST_CODE_EMAIL_LOGIN = 135

class LoginSignUpOptionActivity : BaseActivity() {

    override fun initializeViewModels() {

    }

    override fun setContentView() {
        setContentView(R.layout.activity_login_signup_option)
    }

    override fun setupViews() {
        findViewById<LinearLayout>(R.id.signUpBtn).setOnClickListener {
            startLoginActivity(isSignUp = true)
        }

        findViewById<LinearLayout>(R.id.loginBtn).setOnClickListener {
            startLoginActivity(isSignUp = false)
        }
    }

    private fun startLoginActivity(isSignUp: Boolean) {
        if (isSignUp)
            AnalyticsHelper.trackEvent(AnalyticsEvents.LOGIN_NEW_USER)
        else
            AnalyticsHelper.trackEvent(AnalyticsEvents.LOGIN_EXISTING_USER)

        val i = Intent(this, EmailLoginActivity::class.java)
        i.putExtra(EXTRA_KEY_IS_SIGN_UP_SCREEN, isSignUp)
        startActivityForResult(i, REQUEST_CODE_EMAIL_LOGIN)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_EMAIL_LOGIN) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK, data)
            } else {
                setResult(Activity.RESULT_CANCELED)
            }

            finish()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * The back press is tracked before the default handling closes the screen, and since no result
     * has been set, the caller receives RESULT_CANCELED.
     */
    override fun onBackPressed() {
        AnalyticsHelper.trackEvent(AnalyticsEvents.EMAIL_AUTH_BACK)
        super.onBackPressed()
    }
}
