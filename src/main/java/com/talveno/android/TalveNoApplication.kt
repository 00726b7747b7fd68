/*
 * Starts the app in onCreate: it sets the shared instance, builds the Hawk store, plants log
 * trees, builds the Dagger graph and starts the third-party SDKs. It also keeps per-tab flags for
 * the offline popup. Order matters in onCreate: the instance is set before anything else, and Hawk
 * is built before initLogging, which reads the remote-log end date from it. restartFlags clears
 * all four popup flags together.
 */
package com.talveno.android

import android.app.Application

import com.amplitude.api.Amplitude
import com.amplitude.api.AmplitudeClient
import com.datadog.android.log.Logger
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.orhanobut.hawk.Hawk
import com.talveno.android.dagger.AppComponent
import com.talveno.android.dagger.AppModule
import com.talveno.android.dagger.AuthenticationModule
import com.talveno.android.dagger.DaggerAppComponent
import com.talveno.android.dagger.LocalStoreModule
import com.talveno.android.dagger.RoomModule
import com.talveno.android.data.SystemResourceProvider
import com.talveno.android.data.SystemResourceProviderImpl
import com.talveno.android.utils.DataDogTimberTree
import com.talveno.android.utils.NotificationUtils

import io.branch.referral.Branch
import io.intercom.android.sdk.Intercom

import org.threeten.bp.LocalDateTime

import timber.log.Timber

class TalveNoApplication : Application() {

    companion object {
        /** The running application; set first thing in onCreate. */
        @get:JvmName("instanceRef")
        lateinit var instance: TalveNoApplication
            private set

        @JvmStatic
        fun getInstance(): TalveNoApplication = instance
    }

    lateinit var appComponent: AppComponent

    /**
     * Not stored: each read returns Amplitude's default instance, which onCreate initialises.
     */
    val amplitudeClient: AmplitudeClient
        get() = Amplitude.getInstance()

    /**
     * Created on first access, not in onCreate.
     */
    val firebaseAnalytics: FirebaseAnalytics by lazy { FirebaseAnalytics.getInstance(this) }

    /**
     * Set in onCreate; null before that.
     */
    var systemResourceProvider: SystemResourceProvider? = null

    // The offline popup is shown once per tab until the flags are reset (restartFlags).
    var hasShownOfflinePopupInToday = false
    var hasShownOfflinePopupInHealth = false
    var hasShownOfflinePopupInRewards = false
    var hasShownOfflinePopupInCommunity = false

    override fun onCreate() {
        super.onCreate()
        // Set first, so code reached from the steps below can call getInstance; reading the
        // lateinit property before this throws.
        instance = this

        Hawk.init(this).build()
        initLogging()

        systemResourceProvider = SystemResourceProviderImpl(this)
        // Modules that need a Context are built by hand with this application and passed to the
        // builder.
        appComponent = DaggerAppComponent.builder()
            .appModule(AppModule(this))
            .authenticationModule(AuthenticationModule(this))
            .localStoreModule(LocalStoreModule(this))
            .roomModule(RoomModule(this))
            .build()

        // org.threeten.bp (threetenbp jar) loads its time-zone rules itself; nothing to start here.

        FirebaseApp.initializeApp(this)
        Amplitude.getInstance()
            .initialize(this, BuildConfig.AMPLITUDE_API_KEY)
            .enableForegroundTracking(this)
        Branch.getAutoInstance(this)
        Intercom.initialize(this, BuildConfig.INTERCOM_API_KEY, BuildConfig.INTERCOM_APP_ID)

        NotificationUtils.getForegroundNotificationChannel(this)
    }

    private fun initLogging() {
        if (BuildConfig.DEBUG) {
            // Console logging is used only in debug builds, while the remote tree below is planted
            // in every build.
            Timber.plant(Timber.DebugTree())
        }
        // Remote logs are sent only until the date the user set from the account menu ("send logs").
        val logUntilDate: LocalDateTime? = try {
            // The catch turns any failure to read the stored date into null, which is passed to
            // DataDogTimberTree as is.
            Hawk.get<LocalDateTime>("keyLogUntilDate")
        } catch (e: Exception) {
            null
        }
        val logger = Logger.Builder()
            .setLoggerName(BuildConfig.APPLICATION_ID)
            .build()
        Timber.plant(DataDogTimberTree(logger, logUntilDate))
    }

    /** Lets every tab show its offline popup again. */
    fun restartFlags() {
        hasShownOfflinePopupInToday = false
        hasShownOfflinePopupInHealth = false
        hasShownOfflinePopupInRewards = false
        hasShownOfflinePopupInCommunity = false
    }
}
