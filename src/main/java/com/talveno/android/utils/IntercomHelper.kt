/*
 * Wraps the Intercom client for registration, logout, profile updates, messenger display and
 * push-token hand-off. registerUser saves a local "keyDidSetIntercomId" flag, and unregisterUser
 * checks that flag, so Intercom logout runs only after an identified registration has happened.
 * updateUserAttrs also forwards the user to AnalyticsHelper, which keeps the Intercom profile and
 * the analytics user properties updated together.
 */
package com.talveno.android.utils

import android.app.Application
import com.talveno.android.TalveNoApplication
import com.talveno.android.data.LocalDataManagerHawkImpl
import com.talveno.android.data.models.User
import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.UserAttributes
import io.intercom.android.sdk.identity.Registration
import io.intercom.android.sdk.push.IntercomPushClient
import timber.log.Timber

class IntercomHelper {
    companion object {
        fun setUnregisterUser() {
            Intercom.client().registerUnidentifiedUser()
        }

        /**
         * Registers the user under the given id first, then saves the flag that unregisterUser
         * later relies on to decide whether a logout is needed.
         */
        fun registerUser(userId: String) {
            val registration = Registration.create().withUserId(userId)
            Intercom.client().registerIdentifiedUser(registration)

            // Set flag to know if already unregister on Logout
            LocalDataManagerHawkImpl(TalveNoApplication.instance).saveObject(
                "keyDidSetIntercomId", true)
        }

        fun unregisterUser() {
            // Only intercom.Logout if intercom id exist
            if (LocalDataManagerHawkImpl(TalveNoApplication.instance).getObject(
                    "keyDidSetIntercomId", Boolean::class.java) == true) {
                Intercom.client().logout()
            }
        }

        fun setUserHash(userHash: String) {
            Intercom.client().setUserHash(userHash)
        }

        /**
         * The email is always set, and the name only when hasFullName is true. The Intercom update
         * and the analytics properties are sent only when the built attributes are not empty.
         */
        fun updateUserAttrs(user: User) {
            val attrBuilder = UserAttributes.Builder().withEmail(user.email)
            if (user.hasFullName()) {
                attrBuilder.withName(user.fullName)
            }
            val userAttr: UserAttributes = attrBuilder.build()
            if (!userAttr.isEmpty) {
                Timber.d("UPDATING INTERCOM'S USER ATTRS")
                Intercom.client().updateUser(userAttr)
                AnalyticsHelper.setUserProperties(user)
            }
        }

        fun show() {
            // The unread count is read before displayMessenger, so the analytics event captures
            // how many conversations were waiting when the messenger opened.
            val properties =
                hashMapOf(
                    Pair(
                        AnalyticsProperty.INTERCOM_UNREAD_CONVERSATIONS,
                        Intercom.client().unreadConversationCount))
            AnalyticsHelper.trackEvent(AnalyticsEvents.INTERCOM_OPEN, properties)
            Intercom.client().displayMessenger()
        }

        fun showHelpCenter() {
            Intercom.client().displayHelpCenter()
        }

        /**
         * Hands a new push token to Intercom's push client so Intercom can deliver push messages
         * to this device.
         */
        fun setFirebaseToken(application: Application, newToken: String) {
            IntercomPushClient().sendTokenToIntercom(application, newToken)
        }
    }
}
