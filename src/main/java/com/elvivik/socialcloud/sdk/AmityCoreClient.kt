package com.elvivik.socialcloud.sdk

import android.content.Context
import com.elvivik.socialcloud.sdk.core.data.notification.device.DeviceNotificationRepository
import com.elvivik.socialcloud.sdk.core.file.AmityFileRepository
import com.elvivik.socialcloud.sdk.core.token.AmitySession
import com.elvivik.socialcloud.sdk.core.user.AmityUserUpdate
import com.syvavia.ekosdk.internal.api.EkoApi
import com.syvavia.ekosdk.internal.api.http.AmityUploadService
import com.syvavia.ekosdk.internal.data.EkoDatabase
import com.syvavia.ekosdk.internal.data.model.EkoApiKey
import com.syvavia.ekosdk.internal.data.model.EkoHttpUrl
import com.syvavia.ekosdk.internal.init.AmityCoreSDKInitializer
import com.syvavia.core.utils.toV2
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import org.joda.time.DateTime

/**
 * Entry point of the core SDK: setup, session (login/logout), push registration, files and the
 * current user.
 */
object AmityCoreClient {

    @Volatile
    private var initialized = false

    @Volatile
    internal var apiKey: String = ""
        private set

    @Volatile
    internal var uploadUrl: String = ""
        private set

    /**
     * Difference between the server clock and the device clock, learnt from the server's Date
     * headers.
     */
    @Volatile
    internal var serverTimeOffsetMillis: Long = 0

    /**
     * Stores the api key and the endpoints, starts the SDK (databases, api client, realtime,
     * session observer) and rebuilds the api client against the given http endpoint.
     */
    fun setup(apiKey: String, httpEndpoint: String, uploadEndpoint: String): Completable {
        // Synchronized: the app may call setup again before an earlier call finished.
        return Completable.fromAction { synchronized(this) {
            this.apiKey = apiKey
            this.uploadUrl = uploadEndpoint
            val now = System.currentTimeMillis()
            if (!initialized) {
                AmityCoreSDKInitializer.init(applicationContext())
            }
            EkoDatabase.get().apiKeyDao().insert(EkoApiKey().apply {
                id = CURRENT_ID
                this.apiKey = apiKey
                updateAt = now
            })
            EkoDatabase.get().httpUrlDao().insert(EkoHttpUrl().apply {
                id = CURRENT_ID
                httpUrl = httpEndpoint
                updateAt = now
            })
            // The api client and the uploader are built against the endpoints just stored.
            EkoApi.init()
            AmityUploadService.initService()
            if (!initialized) {
                AmityCoreSDKInitializer.initApiService()
                initialized = true
            }
        } }.andThen(Completable.defer { AmitySession.restore().toV2() }).subscribeOn(Schedulers.io())
    }

    /**
     * Starts a login; the session is created when the returned builder's submit() runs.
     */
    fun login(userId: String): AmitySession.Builder = AmitySession.Builder(userId)

    /**
     * Ends the session: drops the access token and the current user.
     */
    fun logout(): Completable = AmitySession.logout().toV2()

    fun registerDeviceForPushNotification(): Completable =
        DeviceNotificationRepository().register().toV2()

    fun unregisterDeviceForPushNotification(): Completable =
        DeviceNotificationRepository().unregisterAll().toV2()

    fun newFileRepository(): AmityFileRepository = AmityFileRepository()

    /**
     * Starts an update of the current user.
     */
    fun updateUser(): AmityUserUpdate.Builder = AmityUserUpdate.Builder(getUserId())

    /**
     * The id of the logged-in user, or "" when no one is logged in.
     */
    @get:JvmName("userId")
    val userId: String
        get() = getUserId()

    fun getUserId(): String = AmitySession.current?.userId ?: ""

    fun getServerTime(): DateTime = DateTime.now().plus(serverTimeOffsetMillis)

    /**
     * setup() receives no Context, so the SDK takes the process's Application.
     */
    @Suppress("PrivateApi")
    private fun applicationContext(): Context {
        val activityThread = Class.forName("android.app.ActivityThread")
        val app = activityThread.getMethod("currentApplication").invoke(null) as Context?
        return requireNotNull(app) { "no application is running" }
    }

    private const val CURRENT_ID = "current"
}
