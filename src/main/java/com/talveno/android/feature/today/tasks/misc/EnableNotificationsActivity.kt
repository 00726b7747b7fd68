/*
 * Shows a one-button screen that asks for exemption from battery optimisation, then marks the
 * ENABLE_NOTIFICATIONS tutorial step complete and closes. On API 23 and above, a tap opens the
 * system exemption request unless the app is already exempt, and the step completes when that
 * request returns. If the app is already exempt, or on older API levels, the step completes at
 * once. Back presses are ignored.
 */
package com.talveno.android.feature.today.tasks.misc

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.widget.Button

import androidx.appcompat.widget.Toolbar

import com.talveno.android.R
import com.talveno.android.feature.common.base.BaseActivity
import com.talveno.android.utils.NotificationUtils
import com.talveno.android.utils.TutorialHelper
import com.talveno.android.utils.TutorialStep

/**
 * Matched in onActivityResult; it is file-private, so the same name in MiscCardFragmentKt with the
 * value 503 does not clash.
 */
private const val REQUEST_BATTERY_OPTIMISATION = 101

class EnableNotificationsActivity : BaseActivity() {

    override fun initializeViewModels() {
    }

    override fun setContentView() {
        setContentView(R.layout.activity_enable_notifications)
    }

    override fun setupViews() {
        findViewById<Toolbar>(R.id.toolbar)?.title = getString(R.string.enable_notifications)

        findViewById<Button>(R.id.enableNotificationsBtn).setOnClickListener { enableNotificationsCheck() }

        // Hides the home and up affordances, so the toolbar offers no way back.
        supportActionBar?.setDisplayShowHomeEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
    }

    private fun enableNotificationsCheck() {
        // The battery optimisation exemption request exists only from API 23 (M).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            if (!NotificationUtils.isIgnoringBatteryOptimization(this)) {

                val intent = Intent()
                intent.action = android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
                // The request must name this app's own package as a package: URI.
                intent.data = Uri.parse("package:$packageName")

                startActivityForResult(intent, REQUEST_BATTERY_OPTIMISATION)
            }
            else {
                TutorialHelper.completeStep(TutorialStep.ENABLE_NOTIFICATIONS)

                finish()
            }
        else {
            TutorialHelper.completeStep(TutorialStep.ENABLE_NOTIFICATIONS)

            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The result code is not checked, so a denial also completes the step.
        if (requestCode == REQUEST_BATTERY_OPTIMISATION) {
            TutorialHelper.completeStep(TutorialStep.ENABLE_NOTIFICATIONS)
            finish()
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The empty body swallows back presses, so they do not close this screen.
     */
    override fun onBackPressed() {

    }
}
