package com.elvivik.socialcloud.sdk.core.token

import android.os.Build
import android.provider.Settings
import com.elvivik.socialcloud.sdk.core.data.user.UserLocalDataStore
import com.elvivik.socialcloud.sdk.core.error.AmityError
import com.elvivik.socialcloud.sdk.core.error.AmityException
import com.elvivik.socialcloud.sdk.AmityCoreClient
import com.google.gson.JsonObject
import com.syvavia.ekosdk.internal.api.EkoApi
import com.syvavia.ekosdk.internal.util.AppContext
import com.elvivik.socialcloud.sdk.core.data.user.UserEntityMapper
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.BehaviorSubject
import com.syvavia.core.utils.toV2
import com.syvavia.core.utils.toV3
import com.syvavia.ekosdk.internal.data.EkoDatabase
import com.syvavia.ekosdk.internal.data.model.EkoAccount

/**
 * The logged-in user and the access token the authentication interceptor sends.
 */
class AmitySession internal constructor(
    val userId: String,
    val displayName: String?,
    internal val accessToken: String
) {

    class Builder internal constructor(private val userId: String) {
        private var displayName: String? = null
        private var authToken: String? = null

        fun displayName(displayName: String): Builder = apply { this.displayName = displayName }

        fun authToken(authToken: String): Builder = apply { this.authToken = authToken }

        fun build(): AmityLogin = AmityLogin(userId, displayName, authToken)
    }

    class AmityLogin internal constructor(
        private val userId: String,
        private val displayName: String?,
        private val authToken: String?
    ) {
        /**
         * Creates the session on the server, keeps its access token and stores the returned user.
         */
        fun submit(): io.reactivex.Completable = login(userId, displayName, authToken).toV2()
    }

    /**
     * One emission of the session stream: the session, or null when logged out.
     */
    internal class Current(val session: AmitySession?)

    companion object {
        private val sessionSubject = BehaviorSubject.createDefault(Current(null))

        @Volatile
        var current: AmitySession? = null
            private set

        /**
         * Emits the session on every login and logout (empty when logged out).
         */
        internal fun observe() = sessionSubject.hide()

        /**
         * The session, waiting for a login under way (the app may query before its login has
         * finished); null when none comes in time.
         */
        internal fun await(): AmitySession? = current ?: sessionSubject.filter { it.session != null }
            .firstElement().timeout(30, java.util.concurrent.TimeUnit.SECONDS).onErrorComplete()
            .blockingGet()?.session

        internal fun login(userId: String, displayName: String?, authToken: String?): Completable {
            // Deferred: the first EkoApi.get reads the endpoint from the database, which must not happen on the caller's (main) thread.
            return Completable.defer { EkoApi.get<AmitySessionApi>()
                .createSession(AmityCoreClient.apiKey, SessionRequest(userId, deviceId(), displayName, authToken, deviceInfo()))
                .flatMapCompletable { response ->
                    val token = response.accessToken
                        ?: throw AmityException.create("session has no access token", null, AmityError.UNKNOWN)
                    val users = UserEntityMapper().map(response.users?.toMutableList() ?: mutableListOf())
                    UserLocalDataStore().saveUsers(users)
                        .andThen(Completable.fromAction {
                            EkoDatabase.get().accountDao().insert(EkoAccount().apply {
                                this.userId = userId
                                this.displayName = displayName
                                this.accessToken = token
                                this.updateAt = System.currentTimeMillis()
                            })
                            start(AmitySession(userId, displayName, token))
                        })
                } }
                .subscribeOn(Schedulers.io())
        }

        /**
         * Drops the session and its stored account.
         */
        internal fun logout(): Completable = Completable.fromAction {
            current?.let { EkoDatabase.get().accountDao().deleteById(it.userId) }
            current = null
            sessionSubject.onNext(Current(null))
        }.subscribeOn(Schedulers.io())

        /**
         * Resumes the session of the account stored last, if its token was kept.
         */
        internal fun restore(): Completable =
            EkoDatabase.get().accountDao().getCurrentAccountSingle()
                .toV3()
                .flatMapCompletable { account ->
                    Completable.fromAction {
                        val token = account.accessToken
                        if (current == null && token != null) {
                            start(AmitySession(account.userId, account.displayName, token))
                        }
                    }
                }
                .onErrorComplete()

        private fun start(session: AmitySession) {
            current = session
            sessionSubject.onNext(Current(session))
        }

        @Suppress("HardwareIds")
        internal fun deviceId(): String =
            Settings.Secure.getString(AppContext.get().contentResolver, Settings.Secure.ANDROID_ID) ?: "unknown"

        private fun deviceInfo() = JsonObject().apply {
            addProperty("kind", "android")
            addProperty("model", Build.MODEL)
            addProperty("sdkVersion", Build.VERSION.SDK_INT.toString())
        }
    }
}
