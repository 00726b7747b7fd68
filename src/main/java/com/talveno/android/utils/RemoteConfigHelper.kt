/*
 * Loads feature flags and thresholds from Firebase Remote Config and exposes them through typed
 * getters. getRemoteConfiguration chains four asynchronous steps: apply settings, load the bundled
 * XML defaults, fetch, then activate. Each step starts from the previous one's completion
 * listener, and the caller's callback runs last. The getters read the shared singleton
 * synchronously, so until that chain finishes they return default or previously activated values.
 */
package com.talveno.android.utils

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.talveno.android.R
import org.threeten.bp.LocalDate
import timber.log.Timber

class RemoteConfigHelper {
    companion object {
        /**
         * The callback gets no success flag and runs once activation completes.
         */
        fun getRemoteConfiguration(refreshCacheImmediately: Boolean = false, onRemoteConfigCompleteListener: () -> Unit) {
            Timber.w("Fetching remote config")
            val remoteConfig = FirebaseRemoteConfig.getInstance()
            val remoteConfigSettings = FirebaseRemoteConfigSettings
                    .Builder()
                    .build()
            // The settings are built with no options, so library defaults apply. Defaults are
            // loaded only after the settings complete, so both are in place before any fetch.
            remoteConfig.setConfigSettingsAsync(remoteConfigSettings).addOnCompleteListener{
                remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults).addOnCompleteListener {
                    val fetchTask = if (refreshCacheImmediately) {
                        // A minimum fetch interval of zero seconds forces a network fetch instead
                        // of reusing a cached result.
                        remoteConfig.fetch(0L)
                    } else {
                        remoteConfig.fetch()
                    }
                    fetchTask
                            .addOnCompleteListener{
                                Timber.w("Fetched remote config, activating")
                                remoteConfig.activate().addOnCompleteListener {
                                    Timber.w("Remote config activated!")
                                    onRemoteConfigCompleteListener()
                                }
                            }
                }
            }
        }
        fun getMinimumAppVersion(): String {
            return FirebaseRemoteConfig.getInstance().getString("AndroidAppVersionMinimum")
        }
        fun getCanRateAppVersion(): Boolean {
            return FirebaseRemoteConfig.getInstance().getBoolean("CanRateAppVersion")
        }
        fun getDaysBeforeReview(): Long {
            return FirebaseRemoteConfig.getInstance().getLong("DaysBeforeReview")
        }
        fun getMinimumMissedNotificationsForShowingPopup(): Long {
            return FirebaseRemoteConfig.getInstance().getLong("MinNotificationsMissedCount")
        }

        fun getExperimentalPhoneFlag(): Boolean {
            return FirebaseRemoteConfig.getInstance().getBoolean("ExperimentPhoneVerification")
        }

        fun getPhoneVerificationStartDate(): LocalDate {

            // Any value that isn't an ISO-8601 date falls back to today, so the result is never
            // null.
            return try {
                LocalDate.parse(FirebaseRemoteConfig.getInstance().getString("PhoneVerificationStartDate"))
            } catch (e: Exception) {
                LocalDate.now()
            }
        }

        fun getHideFindSponsorButtonFlag(): Boolean {
            return FirebaseRemoteConfig.getInstance().getBoolean("ExperimentHideFindSponsorButton")
        }

        fun getCanContactIntercomOnLogin(): Boolean {
            return FirebaseRemoteConfig.getInstance().getBoolean("VisibleIntercomLogin")
        }
        fun getTutorialVariation(): TutorialVersion {
            val versionString = FirebaseRemoteConfig.getInstance().getString("TutorialVersion")
            Timber.w("Version of tutorial $versionString")
            return TutorialVersion.fromString(versionString)
        }
    }
}
