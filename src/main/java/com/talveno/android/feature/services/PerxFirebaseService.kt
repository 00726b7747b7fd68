/*
 * Receives Firebase Cloud Messaging callbacks: new tokens and incoming push messages. A new token
 * is always passed to Intercom first. It is then sent to the server through UserRepository when
 * credentials are valid, or saved in local data otherwise. Each message goes to exactly one
 * handler: Intercom pushes go to IntercomPushClient, VoIP call pushes start
 * IncomingMeetingCallService with the caller name and meeting id, and any other message goes to
 * the base class. The injected fields are filled in onCreate, before either callback reads them.
 */
package com.talveno.android.feature.services

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.talveno.android.TalveNoApplication
import com.talveno.android.data.LocalDataManager
import com.talveno.android.data.PerxCredentialsManager
import com.talveno.android.data.repositories.UserRepository
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.IntercomHelper
import com.talveno.android.utils.VoIPUtils
import com.talveno.android.utils.getPendingIntentCancelFlags
import com.talveno.android.utils.setAllowWhileIdleExactIfAllowed
import io.intercom.android.sdk.push.IntercomPushClient
import java.util.Date
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import timber.log.Timber

class PerxFirebaseService : FirebaseMessagingService() {

    private val intercomPushClient = IntercomPushClient()

    private val serviceJob = Job()
    /**
     * Coroutines launched here run on the main dispatcher and are children of serviceJob.
     */
    private val serviceScope = CoroutineScope(Dispatchers.Main + serviceJob)

    @Inject
    lateinit var credentialsManager: PerxCredentialsManager

    @Inject
    lateinit var userRepository: UserRepository

    @Inject
    lateinit var dataManager: LocalDataManager

    override fun onCreate() {
        super.onCreate()
        (application as TalveNoApplication).appComponent.inject(this)
    }

    override fun onNewToken(newToken: String) {
        super.onNewToken(newToken)
        Timber.d("NEW TOKEN received")
        IntercomHelper.setFirebaseToken(application, newToken)
        // Without valid credentials the token is not sent; it is kept under the key
        // "firebaseToken" instead.
        if (credentialsManager.hasValidCredentials()) {
            serviceScope.launch { userRepository.sendFirebaseToken(newToken) }
        } else
            dataManager.saveObject("firebaseToken", newToken)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val remoteMessageData = remoteMessage.data
        Timber.w("Remote message data: ${remoteMessage.data}")
        if (intercomPushClient.isIntercomPush(remoteMessageData)) {
            intercomPushClient.handlePush(application, remoteMessageData)
        } else if (VoIPUtils.isVoIPNotification(remoteMessageData)) {
            AnalyticsHelper.trackEvent(AnalyticsEvents.INCOMING_CALL)
            // A missing key becomes an empty string, so the call service always receives both
            // extras.
            val displayName = remoteMessageData["displayName"] ?: ""
            val meetingId = remoteMessageData["meetingId"] ?: ""
            val intent = Intent(this, IncomingMeetingCallService::class.java).apply {
                putExtra("argDisplayName", displayName)
                putExtra("argMeetingId", meetingId)
            }

            // On API 31 and up the call service is not started directly; an alarm fires a
            // foreground-service PendingIntent. API 26–30 uses startForegroundService, and older
            // versions use startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val alarmManager = getSystemService(Context.ALARM_SERVICE) as? AlarmManager
                alarmManager?.let {
                    val pendingIntent = PendingIntent.getForegroundService(this,
                        278, intent,
                        getPendingIntentCancelFlags()
                    )
                    // Date().time is the current epoch time in milliseconds, so the trigger is one
                    // second ahead. For example, 1_000_000 gives 1_001_000.
                    it.setAllowWhileIdleExactIfAllowed(Date().time + 1000, pendingIntent)
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent)
            } else
                startService(intent)
        } else
            super.onMessageReceived(remoteMessage)
    }
}
