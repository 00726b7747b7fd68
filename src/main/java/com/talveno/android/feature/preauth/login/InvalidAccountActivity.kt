/*
 * Shows a blocking screen for an account the app will not accept, and logs a duplicate-block
 * analytics event with the device's Android ID when the screen is created. The text comes from the
 * EXTRA_MESSAGE extra or a default string. The one wired button logs its choice and finishes
 * without setting a result, so the caller receives RESULT_CANCELED.
 */
package com.talveno.android.feature.preauth.login

import android.os.Bundle
import android.provider.Settings
import android.widget.Button
import android.widget.TextView
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.feature.common.base.BaseActivity
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.AnalyticsProperty

/**
 * Intent extra key for the message text; when the extra is absent, setupViews falls back to the
 * please_login_existing_account string.
 */
const val EXTRA_MESSAGE = "extraMessage"

class InvalidAccountActivity : BaseActivity() {

    override fun initializeViewModels() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // ANDROID_ID is read through the application's content resolver rather than this
        // activity's, and the map carries it as the DEVICE_ID property.
        val extras = hashMapOf<AnalyticsProperty, Any>(
            Pair(
                AnalyticsProperty.DEVICE_ID, Settings.Secure.getString(
                    TalveNoApplication.instance.contentResolver,
                    Settings.Secure.ANDROID_ID
                )
            )

        )
        AnalyticsHelper.trackEvent(AnalyticsEvents.DUPLICATE_BLOCK, extras)


    }

    override fun setContentView() {
        setContentView(R.layout.activity_invalid_account)
    }

    override fun setupViews() {
        findViewById<Button>(R.id.differentProfileBtn).setOnClickListener {
            AnalyticsHelper.trackEvent(AnalyticsEvents.CHOOSE_DIFFERENT_PROFILE)
            finish()
        }

        val message: String = intent.getStringExtra(EXTRA_MESSAGE)
            ?: getString(R.string.please_login_existing_account)
        findViewById<TextView>(R.id.messageTv).text = message
    }
}
