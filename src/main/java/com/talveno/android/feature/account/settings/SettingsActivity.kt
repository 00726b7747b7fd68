/*
 * Shows the app's settings as a list built from the view model's appSettings, with a loading state
 * until the first value arrives. Each emission builds a new SettingsAdapter. Row taps are routed
 * by item type to an info dialog, another screen or an input dialog, and switch changes go back to
 * the view model. A language change saves the locale and offers a restart through SplashActivity.
 * The custom address dialog saves the parsed address and also rewrites the matching row's label in
 * place.
 */
package com.talveno.android.feature.account.settings

import android.annotation.SuppressLint
import android.content.Intent
import android.view.LayoutInflater
import android.view.MenuItem
import android.widget.EditText
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.talveno.android.R
import com.talveno.android.data.models.SettingItem
import com.talveno.android.data.models.SettingItemType
import com.talveno.android.feature.account.settings.notifications.NotificationListViewerActivity
import com.talveno.android.feature.account.settings.notifications.NotificationSettingsActivity
import com.talveno.android.feature.common.base.BaseActivity
import com.talveno.android.feature.customviews.ConfirmationDialogFragment
import com.talveno.android.feature.customviews.ConfirmationListener
import com.talveno.android.feature.customviews.DialogStyle
import com.talveno.android.feature.preauth.splash.SplashActivity
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.parseCustomServerAddress
import com.talveno.android.utils.upperCaseFirstChar
import timber.log.Timber

class SettingsActivity : BaseActivity() {

    override fun initializeViewModels() {}

    override fun setContentView() {
        setContentView(R.layout.activity_settings)
    }

    /**
     * The loading indicator stays until appSettings first emits. Because observe is tied to this
     * activity's lifecycle, every later emission rebuilds the list through onAppSettingsReady.
     */
    override fun setupViews() {
        findViewById<Toolbar>(R.id.toolbar)?.title = this.getString(R.string.settings)
        showLoading()
        settingsViewModel.appSettings.observe(this) {
            onAppSettingsReady(it)
        }
    }

    /**
     * Wires the two adapter callbacks. Row clicks are dispatched by item type, and types without a
     * case do nothing. Switch changes are passed straight to the view model with the already
     * updated item.
     */
    private fun onAppSettingsReady(appSettings: List<SettingItem>){
        hideLoading()
        val adapter = SettingsAdapter(appSettings, this)
        adapter.onSettingClickListener = object: OnSettingClickListener{
            override fun onSettingClick(item: SettingItem) {
                when(item.type){
                    SettingItemType.SOUNDS -> showSoundSettingsInfo()
                    SettingItemType.FINGERPRINT_LOCK -> showFingerprintInfo()
                    SettingItemType.NOTIFICATION_SETTINGS -> startNotificationSettingsActivity()
                    SettingItemType.NOTIFICATION_VIEWER -> startNotificationViewerActivity()
                    SettingItemType.CONNECTED_APPS -> startConnectedAppsActivity()
                    SettingItemType.CUSTOM_ADDRESS -> showCustomAddressDialog()
                    SettingItemType.LANGUAGE -> showLanguageSelectorDialog()
                    else -> { }
                }
            }

            override fun onSettingChanged(item: SettingItem) {
                settingsViewModel.onSettingChanged(item)
            }

        }
        findViewById<ListView>(R.id.settingsLv).adapter = adapter
    }

    private fun showSoundSettingsInfo(){
        val title = this.getString(R.string.sounds)
        val message = this.getString(R.string.sounds_info)
        val buttonTitle = this.getString(R.string.ok)
        // A purely informational dialog with the sounds icon in permission style, shown without a
        // tag.
        val confirmationDialog = ConfirmationDialogFragment.newInstance(title, message, buttonTitle, null, R.drawable.ic_sounds, DialogStyle.PERMISSION)
        confirmationDialog.show(supportFragmentManager, null)
    }

    private fun showLanguageSelectorDialog() {
        val languages = settingsViewModel.getAvailableLocales()
        // If the current locale is not in the list, indexOf gives -1 and no entry starts checked.
        // Pressing select without choosing then leaves both indexes at -1, so nothing changes.
        val indexOfCurrentLanguage = languages.indexOf(settingsViewModel.getCurrentLocale())
        // Updated as the user taps entries, but read only by the positive button. Tapping an entry
        // and then cancelling keeps the old locale.
        var newSelectedLocaleIndex = indexOfCurrentLanguage

        val languagesNames = languages.map { it.displayName.upperCaseFirstChar() }

        AlertDialog.Builder(this)
                .setTitle(getString(R.string.select_language))
                .setSingleChoiceItems(languagesNames.toTypedArray(), newSelectedLocaleIndex) { _, which ->
                    newSelectedLocaleIndex = which
                }
                .setNegativeButton(getString(R.string.cancel), null)
                .setPositiveButton(getString(R.string.select)) { _, _ ->
                    Timber.w("Finally selected ${languages.getOrNull(newSelectedLocaleIndex)}")
                    // Only a different choice is saved. For example, with the current index 2 and
                    // pick 2, both the save and the restart prompt are skipped.
                    if(indexOfCurrentLanguage != newSelectedLocaleIndex) {
                        settingsViewModel.setCurrentLocale(languages[newSelectedLocaleIndex])
                        showLanguageChangeDialog()
                    }
                }
                .setOnDismissListener { Timber.w("Dialog dismissed") }
                .create()
                .show()
    }

    /**
     * Confirming opens SplashActivity and finishes this screen so the app starts again in the new
     * language. The negative path leaves everything as it is.
     */
    private fun showLanguageChangeDialog() {
        val title = this.getString(R.string.language_changed)
        val message = this.getString(R.string.language_restart)
        val buttonTitle = this.getString(R.string.ok)
        val confirmationDialog = ConfirmationDialogFragment.newInfoInstance(title, message, buttonTitle, null)
        confirmationDialog.setConfirmationListener(object : ConfirmationListener {
            override fun onPositiveClick() {
                val intent = Intent(this@SettingsActivity, SplashActivity::class.java)
                startActivity(intent)
                finish()
            }
            override fun onNegativeClick() { }
        })
        showDialog(confirmationDialog)
    }

    /**
     * Same informational pattern as the sounds dialog, using the fingerprint icon.
     */
    private fun showFingerprintInfo(){
        val title = this.getString(R.string.require_unlocking)
        val message = this.getString(R.string.require_authentication_description)
        val buttonTitle = this.getString(R.string.ok)
        val confirmationDialog = ConfirmationDialogFragment.newInstance(title, message, buttonTitle, null, R.drawable.ic_fingerprint_padding, DialogStyle.PERMISSION)
        confirmationDialog.show(supportFragmentManager, null)
    }

    private fun startNotificationViewerActivity() {
        startActivity(Intent(this, NotificationListViewerActivity::class.java))
    }

    private fun startNotificationSettingsActivity(){
        // The event is tracked before the screen starts, so it counts row taps.
        AnalyticsHelper.trackEvent(AnalyticsEvents.NOTIFICATION_SETTINGS)
        Timber.d("STARTING NOTIFICATION SETTINGS ACTIVITY")
        startActivity(Intent(this, NotificationSettingsActivity::class.java))
    }

    private fun startConnectedAppsActivity(){
        AnalyticsHelper.trackEvent(AnalyticsEvents.CONNECTED_APPS_SETTING)
        Timber.d("STARTING CONNECTED APPS ACTIVITY")
        startActivity(Intent(this, ConnectedAppsActivity::class.java))
    }


    /**
     * The view has no parent because it becomes the dialog's content, hence the suppressed lint
     * warning.
     */
    @SuppressLint("InflateParams")
    private fun showCustomAddressDialog() {
        val context = this
        val view = LayoutInflater.from(context).inflate(R.layout.row_custom_server_address, null)

        // A saved non-blank address prefills the field for editing; otherwise the field stays
        // empty and only shows a format hint.
        val customServerAddress = settingsViewModel.getCustomServerAddress()
        if(!customServerAddress.isNullOrBlank()){
            view.findViewById<EditText>(R.id.customServerAddressEt).setText(customServerAddress)
        } else {
            view.findViewById<EditText>(R.id.customServerAddressEt).hint = "192.0.x.x:8000"
        }

        AlertDialog.Builder(context)
                .setView(view)
                .setPositiveButton(context.getString(R.string.accept)) { _, _ ->
                    val settingItems = (findViewById<ListView>(R.id.settingsLv).adapter as SettingsAdapter).settingItems
                            .firstOrNull { it.type == SettingItemType.CUSTOM_ADDRESS }
                    Timber.i("Dialog accepted")
                    val address = view.findViewById<EditText>(R.id.customServerAddressEt).text.toString()
                    // The typed text goes through parseCustomServerAddress, and that result, not
                    // the raw text, is what gets shown and stored.
                    val validAddress = parseCustomServerAddress(address)
                    Timber.i("Value entered: ${validAddress}")
                    // Changes the row object the adapter already holds, and notifyDataSetChanged
                    // then redraws it as "<label>: <parsed value>". If no CUSTOM_ADDRESS row
                    // exists, the label step is skipped but the address is still saved.
                    settingItems?.name = "${getString(R.string.custom_server_address)}: ${validAddress}"
                    settingsViewModel.setCustomServerAddress(validAddress)

                    (findViewById<ListView>(R.id.settingsLv).adapter as SettingsAdapter).notifyDataSetChanged()
                }
                .setNegativeButton(context.getString(R.string.cancel)) { _, _ ->
                    Timber.i("Dialog cancelled")
                }
                .setTitle(context.getString(R.string.custom_server_address))
                .create()
                .show()
    }

    /**
     * The toolbar's home button closes this screen; every other menu item goes to the inherited
     * handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if(item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
