/*
 * Asks the user whether to keep a login that differs from the last remembered account, and logs
 * the warning when the screen is created. Only the new-account button returns RESULT_OK. The
 * different-profile button finishes without a result, which the caller receives as RESULT_CANCELED
 * and treats as a refusal.
 */
package com.talveno.android.feature.preauth.login

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import com.talveno.android.R
import com.talveno.android.feature.common.base.BaseActivity
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper

class NewAccountConfirmationActivity : BaseActivity() {

    override fun initializeViewModels() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AnalyticsHelper.trackEvent(AnalyticsEvents.NEW_ACCOUNT_WARNING)
    }

    override fun setContentView() {
        setContentView(R.layout.activity_new_account_confirmation)
    }

    override fun setupViews() {
        findViewById<Button>(R.id.differentProfileBtn).setOnClickListener {
            AnalyticsHelper.trackEvent(AnalyticsEvents.CHOOSE_DIFFERENT_PROFILE)
            finish()
        }

        findViewById<Button>(R.id.newAccountButton).setOnClickListener {
            AnalyticsHelper.trackEvent(AnalyticsEvents.CREATE_NEW_ACCOUNT)
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
