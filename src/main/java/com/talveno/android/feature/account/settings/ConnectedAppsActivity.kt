/*
 * Lists a single Google Fit switch whose starting state shows whether the last signed-in Google
 * account already holds the step-count permissions in fitnessOptions. Turning the switch on asks
 * Google Sign-In for those permissions. The answer arrives in onActivityResult, which records an
 * analytics event on success, or turns the item back off and refreshes the list on refusal.
 * Turning it off disables Fit for the account, then revokes the sign-in access, logging each
 * outcome, and records the analytics event right away. The same fitnessOptions instance is used
 * for the check, the request and the revocation, so all three cover the same scopes.
 */
package com.talveno.android.feature.account.settings

import android.app.Activity
import android.content.Intent
import android.view.MenuItem
import android.widget.ListView
import androidx.appcompat.widget.Toolbar
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataType
import com.talveno.android.R
import com.talveno.android.data.models.SettingItem
import com.talveno.android.data.models.SettingItemType
import com.talveno.android.feature.common.base.BaseActivity
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.AnalyticsProperty
import timber.log.Timber

private const val GOOGLE_FIT_PERMISSIONS_REQUEST_CODE = 102

class ConnectedAppsActivity : BaseActivity() {

    /**
     * Read and write access to step-count deltas; changing these scopes changes what the switch
     * checks, requests and revokes.
     */
    private val fitnessOptions: FitnessOptions = FitnessOptions.builder()
        .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
        .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_WRITE)
        .build()

    override fun setContentView() {
        setContentView(R.layout.activity_settings)
    }

    override fun setupViews() {

        findViewById<Toolbar>(R.id.toolbar)?.apply {
            title = getString(R.string.connected_apps)
        }

        // The third argument sets the switch's initial on/off state from the permission check made
        // when the views are set up.
        val googleFitItem = SettingItem(
            getString(R.string.google_fit),
            SettingItemType.GOOGLE_FIT,
            GoogleSignIn.hasPermissions(
                GoogleSignIn.getLastSignedInAccount(this),
                fitnessOptions
            ),
            false
        )
        val settingsAdapter = SettingsAdapter(listOf(googleFitItem), this)
        settingsAdapter.onSettingClickListener = (object : OnSettingClickListener {
            override fun onSettingClick(item: SettingItem) {

            }

            // Only the Google Fit item is acted on; switchGoogleFitPermission reads item.isOn to
            // choose between connecting and disconnecting.
            override fun onSettingChanged(item: SettingItem) {
                when (item.type) {
                    SettingItemType.GOOGLE_FIT -> {
                        switchGoogleFitPermission(item)
                    }
                    else -> {
                    }
                }
            }
        })
        findViewById<ListView>(R.id.settingsLv).adapter = settingsAdapter
    }

    override fun initializeViewModels() {

    }

    private fun switchGoogleFitPermission(settingItem: SettingItem) {
        if (settingItem.isOn) {
            // Starts the Google permission flow; its outcome is delivered to onActivityResult
            // under GOOGLE_FIT_PERMISSIONS_REQUEST_CODE, so nothing is tracked here.
            GoogleSignIn.requestPermissions(
                this,
                GOOGLE_FIT_PERMISSIONS_REQUEST_CODE,
                GoogleSignIn.getLastSignedInAccount(this),
                fitnessOptions
            )
        } else {
            val lastSignedInAccount = GoogleSignIn.getLastSignedInAccount(this)

            // With no signed-in account there is nothing to disconnect, so the Fit calls are
            // skipped, but the analytics event below is still sent.
            lastSignedInAccount?.let {
                Timber.w("Disconnecting from GOOGLE FIT")
                Fitness.getConfigClient(this, it)
                    .disableFit()
                    .addOnCompleteListener {
                        Timber.i("ON COMPLETE")
                    }
                    .addOnFailureListener {
                        Timber.i("ON FAILURE: ${it.message}")
                    }
                    .addOnSuccessListener {
                        Timber.i("ON SUCCESS")
                    }
                    .continueWithTask {
                        // Once Fit is disabled, also revoke the Google sign-in access
                        val signInOptions =
                            GoogleSignInOptions.Builder()
                                .addExtension(fitnessOptions)
                                .build()
                        // continueWithTask runs after disableFit finishes, whether it succeeded or
                        // failed, so the revoke is tried either way; the listeners below attach to
                        // the revoke task, not to disableFit.
                        return@continueWithTask GoogleSignIn.getClient(this, signInOptions)
                            .revokeAccess()
                    }
                    .addOnSuccessListener {
                        Timber.i("ON SUCCESS REVOKE ACCES")
                    }
                    .addOnFailureListener {
                        Timber.i("ON FAILURE REVOKE ACCESS: ${it.message}")
                    }
            }

            // Sent right after starting the disconnect, without waiting for disableFit or the
            // revoke to finish.
            AnalyticsHelper.trackEvent(
                AnalyticsEvents.CONNECTED_APPS_SETTING,
                hashMapOf(AnalyticsProperty.OPTION_SELECTED to false)
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            GOOGLE_FIT_PERMISSIONS_REQUEST_CODE -> {
                if (resultCode == Activity.RESULT_OK) {
                    Timber.i("PERMISSION GRANTED")
                    AnalyticsHelper.trackEvent(
                        AnalyticsEvents.CONNECTED_APPS_SETTING,
                        hashMapOf(AnalyticsProperty.OPTION_SELECTED to true)
                    )
                } else {
                    Timber.w("PERMISSION DENIED")
                    // On refusal, the Google Fit item in the adapter is set back off so the switch
                    // does not stay on without the permission; notifyDataSetChanged then redraws
                    // the list.
                    findViewById<ListView>(R.id.settingsLv).adapter?.run {
                        if (this is SettingsAdapter) {
                            settingItems?.find { item ->
                                item.type == SettingItemType.GOOGLE_FIT
                            }?.apply {
                                isOn = false
                            }
                        }
                    }
                    (findViewById<ListView>(R.id.settingsLv).adapter as? SettingsAdapter)?.notifyDataSetChanged()
                }
            }
            else -> {
                // Only request codes other than the Google Fit one reach the superclass.
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's home button closes this screen.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
