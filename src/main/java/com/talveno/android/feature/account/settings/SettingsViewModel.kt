/*
 * Builds the rows of the account settings screen and persists the user's choices in
 * LocalDataManager. appSettings reads each toggle from storage, saving a default the first time a
 * key is missing, and emits one finished list. onSettingChanged writes a toggled row back under
 * the same key. The custom server address and language accessors share storage keys with their
 * rows, so a value saved through them appears in the next list that appSettings builds.
 */
package com.talveno.android.feature.account.settings

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import com.talveno.android.R
import com.talveno.android.data.LocalDataManager
import com.talveno.android.data.PerxCredentialsManager
import com.talveno.android.data.SystemResourceProvider
import com.talveno.android.data.models.CountryRegion
import com.talveno.android.data.models.SettingItem
import com.talveno.android.data.models.SettingItemType
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.AnalyticsProperty
import com.talveno.android.utils.LocaleHelper
import com.talveno.android.utils.upperCaseFirstChar
import kotlinx.coroutines.Dispatchers
import timber.log.Timber
import java.util.Locale
import javax.inject.Inject

class SettingsViewModel @Inject constructor(
    private val localDataManager: LocalDataManager,
    private val credentialsManager: PerxCredentialsManager,
    private val resourceProvider: SystemResourceProvider
) : ViewModel() {

    /**
     * The getter creates a new LiveData on every read, so each read rebuilds the list from current
     * storage. Row order is fixed: sounds, fingerprint lock when available, notification settings,
     * connected apps, language, then three QA-only rows. A non-QA device without fingerprint
     * support gets four rows, and a QA build with it gets eight.
     */
    val appSettings: LiveData<List<SettingItem>>
        get() = liveData(Dispatchers.Default) {
        val settingsList = ArrayList<SettingItem>()

        // Sounds
        val soundIsOn = localDataManager.getObject("keySettingsSound", Boolean::class.java) ?: run {
            localDataManager.saveObject("keySettingsSound", true)
            true
        }

        settingsList.add(
            SettingItem(
                name = resourceProvider.getString(R.string.sounds),
                type = SettingItemType.SOUNDS,
                isOn = soundIsOn
            )
        )

        // Account
        if (credentialsManager.canUseFingerprint()) {
            // Shown only when the credentials manager allows fingerprint use; its flag defaults to
            // off and is saved on first read.
            val fingerprintIsOn = localDataManager.getObject(
                "fingerprintAuth",
                Boolean::class.java
            ) ?: run {
                localDataManager.saveObject("fingerprintAuth", false)
                false
            }

            settingsList.add(
                SettingItem(
                    name = resourceProvider.getString(R.string.require_unlocking),
                    type = SettingItemType.FINGERPRINT_LOCK,
                    isOn = fingerprintIsOn
                )
            )
        }

        // This row and the next two carry no stored state: isOn is fixed at false and nothing is
        // read from storage for them.
        settingsList.add(
            SettingItem(
                name = resourceProvider.getString(R.string.notification_settings),
                type = SettingItemType.NOTIFICATION_SETTINGS,
                isOn = false,
                canOnlyBeSetOn = true
            )
        )

        settingsList.add(
            SettingItem(
                name = resourceProvider.getString(R.string.connected_apps),
                type = SettingItemType.CONNECTED_APPS,
                isOn = false,
                canOnlyBeSetOn = true
            )
        )

        // The label embeds the current locale's display name with its first character upper-cased.
        settingsList.add(
            SettingItem(
                name = resourceProvider.getString(R.string.selected_language, getCurrentLocale().displayName.upperCaseFirstChar()),
                type = SettingItemType.LANGUAGE,
                isOn = false,
                canOnlyBeSetOn = true
            )
        )

        // QA builds only; the analytics toast flag defaults to off and is saved on first read.
        if (AnalyticsHelper.isQABuild()) {
            val toastIsOn = localDataManager.getObject("keyAnalyticsToast", Boolean::class.java) ?: run {
                localDataManager.saveObject("keyAnalyticsToast", false)
                false
            }

            settingsList.add(
                SettingItem(
                    name = resourceProvider.getString(R.string.analytics_feedback),
                    type = SettingItemType.ANALYTICS_TOAST,
                    isOn = toastIsOn,
                    canOnlyBeSetOn = false
                )
            )

            settingsList.add(
                SettingItem(
                    name = resourceProvider.getString(R.string.view_notification_list),
                    type = SettingItemType.NOTIFICATION_VIEWER,
                    isOn = false,
                    canOnlyBeSetOn = true
                )
            )


            // A missing override becomes an empty string, so the label ends in the colon and space
            // with nothing after them.
            val regionOverride = localDataManager.getObject("keyRegionOverride", String::class.java).orEmpty()
            settingsList.add(
                SettingItem(
                    name = resourceProvider.getString(R.string.custom_server_address) + ": " + regionOverride,
                    type = SettingItemType.CUSTOM_ADDRESS,
                    isOn = false,
                    canOnlyBeSetOn = true
                )
            )

        }

        emit(settingsList)
    }

    /**
     * Sounds and fingerprint log an analytics event with the new isOn value, then save under the
     * keys appSettings reads. The analytics toast row also sets AnalyticsHelper.shouldShowToast,
     * so the change takes effect in memory at once. Other types have nothing stored here and are
     * ignored.
     */
    fun onSettingChanged(item: SettingItem) {
        when (item.type) {
            SettingItemType.SOUNDS -> {
                val propertiesMap = hashMapOf(Pair(AnalyticsProperty.OPTION_SELECTED, item.isOn))
                AnalyticsHelper.trackEvent(AnalyticsEvents.SOUND_SETTING, propertiesMap)

                localDataManager.saveObject("keySettingsSound", item.isOn)
            }
            SettingItemType.FINGERPRINT_LOCK -> {
                val propertiesMap = hashMapOf(Pair(AnalyticsProperty.OPTION_SELECTED, item.isOn))
                AnalyticsHelper.trackEvent(AnalyticsEvents.FINGERPRINT_SETTING, propertiesMap)

                localDataManager.saveObject("fingerprintAuth", item.isOn)
            }
            SettingItemType.ANALYTICS_TOAST -> {
                localDataManager.saveObject("keyAnalyticsToast", item.isOn)
                AnalyticsHelper.shouldShowToast = item.isOn
            }
            else -> {
                // do nothing
            }
        }
    }

    fun getCustomServerAddress(): String? {
        return localDataManager.getObject("keyRegionOverride", String::class.java)
    }

    /**
     * The custom address row's label only shows the new value once appSettings is read again.
     */
    fun setCustomServerAddress(newValue: String) {
        localDataManager.saveObject("keyRegionOverride", newValue)
    }

    fun getAvailableLocales(): List<Locale> {
        val usersRegion = CountryRegion.getUserRegion(localDataManager)
        return LocaleHelper.getAvailableLocales(usersRegion)
    }

    /**
     * Uses the tag saved by setCurrentLocale. With no saved tag, or when reading or parsing it
     * throws, it falls back to LocaleHelper's suggestion for the user's region.
     */
    fun getCurrentLocale(): Locale {
            var currentLocale: Locale
            val usersRegion = CountryRegion.getUserRegion(localDataManager)
            if (localDataManager.containsObject("keySelectedLanguage")) {
                currentLocale = try {
                    val tag = localDataManager.getObject("keySelectedLanguage", String::class.java)
                    Locale.forLanguageTag(tag)
                } catch (e: Exception) {
                    LocaleHelper.getSuggestedLocale(usersRegion)
                }
            } else {
                currentLocale = LocaleHelper.getSuggestedLocale(usersRegion)
            }
            return currentLocale
    }

    fun setCurrentLocale(newLocale: Locale) {
            // Saves the BCP 47 tag that getCurrentLocale parses back; for example Locale("pt",
            // "BR") is stored as "pt-BR".
            Timber.w("saving locale with tag: " + newLocale.toLanguageTag())
            localDataManager.saveObject("keySelectedLanguage", newLocale.toLanguageTag())
    }
}
