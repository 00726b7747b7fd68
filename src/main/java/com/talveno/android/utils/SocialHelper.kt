/*
 * Wraps the social SDK's core and UI-kit clients. initialize sets up the client with a region's
 * key and removes every post-sharing target; setUser logs the app user in and registers the device
 * for push; unregisterUser logs out and unregisters. Each SDK call returns a reactive stream that
 * is subscribed here without keeping the subscription, so results surface only as log lines. The
 * push steps are ordered: the Firebase token goes to the SDK only after device registration
 * completes. setAvatar uploads a local file and sets it as the user's avatar once the upload
 * completes.
 */
package com.talveno.android.utils

import android.net.Uri
import androidx.fragment.app.Fragment
import com.elvivik.socialcloud.sdk.AmityCoreClient
import com.elvivik.socialcloud.sdk.core.file.AmityImage
import com.elvivik.socialcloud.sdk.core.file.AmityUploadResult
import com.elvivik.socialcloud.sdk.core.user.AmityUser
import com.elvivik.socialcloud.sdk.push.AmityFcm
import com.elvivik.socialcloud.uikit.AmityUIKitClient
import com.elvivik.socialcloud.uikit.community.newsfeed.listener.AmityGlobalUserClickListener
import com.elvivik.socialcloud.uikit.feed.settings.AmityPostSharingSettings
import com.google.firebase.messaging.FirebaseMessaging
import com.talveno.android.BuildConfig
import com.talveno.android.data.models.CountryRegion
import com.talveno.android.data.models.User
import java.io.File
import timber.log.Timber

class SocialHelper {
    companion object {
        fun initialize(region: CountryRegion) {
            val host = BuildConfig.SOCIAL_API_URL
            // The file host reuses the same API URL as the main host.
            val filehost = BuildConfig.SOCIAL_API_URL
            // Setup errors are logged and swallowed, so initialize returns without reporting them
            // to its caller.
            AmityCoreClient.setup(
                region.amityKey, host, filehost
            ).doOnComplete { Timber.i("Completed initialization") }
                .doOnError {
                    Timber.e(
                        it,
                        "Error initializing amity"
                    )
                }.subscribe()

            // Assigning an empty listener routes user taps in the UI kit to a handler that does
            // nothing.
            AmityUIKitClient.getSocialUISettings().globalUserClickListener =
                object : AmityGlobalUserClickListener {
                    override fun onClickUser(fragment: Fragment, user: AmityUser) {

                    }
                }

            // Disable sharing
            val sharingSettings = AmityPostSharingSettings()
            // Empty target lists for all four feed kinds leave no destination to share a post to.
            sharingSettings.publicCommunityPostSharingTarget = emptyList()
            sharingSettings.myFeedPostSharingTarget = emptyList()
            sharingSettings.privateCommunityPostSharingTarget = emptyList()
            sharingSettings.userFeedPostSharingTarget = emptyList()
            AmityUIKitClient.getSocialUISettings().setPostSharingSettings(sharingSettings)

        }

        fun setUser(user: User) {
            // A missing username falls back to a fixed display name. The auth token is added to
            // the login builder only when present, inside apply so the builder chain carries on.
            AmityCoreClient.login(user.userId).displayName(user.username ?: "Perx User")
                .apply {
                    val token = user.amityToken
                    if (token != null) {
                        authToken(token)
                    }
                }.build().submit()
                .doOnComplete { Timber.i("User login complete") }
                .doOnError {
                    Timber.i(it, "User login error")
                }.subscribe()

            // Registration is not chained to the login stream, and only its successful completion
            // triggers sending the Firebase token.
            AmityCoreClient.registerDeviceForPushNotification()
                .doOnComplete {
                    Timber.i("Device Register complete // Amity")
                    sendFirebaseToken()
                }
                .doOnError {
                    Timber.e(it, "Device Error Register// Amity")
                }.subscribe()
        }

        private fun sendFirebaseToken() {
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                Timber.w("Firebase token read complete")
                // A failed token read ends here after the completion log, and nothing is sent to
                // the SDK.
                if (task.isSuccessful) {
                    Timber.w("Checking new fb token")
                    val token = task.result

                    AmityFcm.create().setup(token).doOnComplete {
                        Timber.w("Send Firebase TOken complete // Amity")
                    }.doOnError {
                        Timber.w("Error Sending Firebase Token  // Amity")
                    }.subscribe()
                }
            }
        }

        fun unregisterUser() {
            // Logout and push unregistration are subscribed independently with no error handling.
            AmityCoreClient.logout().subscribe()
            AmityCoreClient.unregisterDeviceForPushNotification().subscribe()
        }

        fun setAvatar(photoFile: File) {
            val uri = Uri.fromFile(photoFile)
            AmityCoreClient.newFileRepository().uploadImage(uri).build()
                .transfer().doOnNext {
                    when (it) {
                        is AmityUploadResult.COMPLETE -> {
                            Timber.i("Amity image uploaded")
                            // The completed file is cast to AmityImage and passed to a separate
                            // user update whose result is not observed.
                            val amityImage = it.getFile() as AmityImage
                            AmityCoreClient.updateUser().avatar(amityImage)
                                .build().update().subscribe()
                        }
                        is AmityUploadResult.ERROR -> {
                            Timber.e("Error upload file image to amity")
                        }
                        else -> {

                        }
                    }
                }.subscribe()
        }
    }
}
