/*
 * Implements the user repository: each public suspend method switches to the injected dispatcher,
 * then calls the remote UserService or reads and writes the local store through LocalDataManager.
 * Results are published through four MutableStateFlows held by this singleton. A successful user
 * update also triggers a refresh of statistics and account. The stored "dbUser" object is the
 * state shared between methods: full fetches write it, partial updates copy its behaviors, menus
 * and task lists onto the server's reply before saving, and failed fetches fall back to it.
 * clearUserData resets credentials, local storage, helpers and all four flows.
 */
package com.talveno.android.data.repositories.impl

import android.annotation.SuppressLint
import com.talveno.android.BuildConfig
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.talveno.android.data.LocalDataManager
import com.talveno.android.data.PerxCredentialsManager
import com.talveno.android.data.db.PerxDataBase
import com.talveno.android.data.models.ApiRequest
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.CountryRegion
import com.talveno.android.data.models.ErrorModel
import com.talveno.android.data.models.ForgotPasswordRequest
import com.talveno.android.data.models.LegalConsentModel
import com.talveno.android.data.models.NotMyPhoneNumberRequest
import com.talveno.android.data.models.NotificationSettings
import com.talveno.android.data.models.ResponseStatus
import com.talveno.android.data.models.TaskType
import com.talveno.android.data.models.User
import com.talveno.android.data.models.UserAccount
import com.talveno.android.data.models.UserBehaviorType
import com.talveno.android.data.models.UserDto
import com.talveno.android.data.models.UserStatistics
import com.talveno.android.data.models.UserStatsExport
import com.talveno.android.data.models.VerifyCodeRequest
import com.talveno.android.data.models.VerifyCodeResponse
import com.talveno.android.data.models.SupportRequest
import com.talveno.android.data.repositories.BaseRepository
import com.talveno.android.data.repositories.UserRepository
import com.talveno.android.data.services.UserService
import com.talveno.android.feature.health.hub.insights.PeriodMode
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.SocialHelper
import com.talveno.android.utils.TutorialHelper

import java.io.IOException

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient

import org.threeten.bp.LocalDate

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import timber.log.Timber

/**
 * A singleton, so every caller shares the same flows and cached state; the dispatcher defaults to
 * Dispatchers.IO and can be swapped through the constructor.
 */
@Singleton
class UserRepositoryImpl @Inject constructor(
    internal val userService: UserService,
    internal val localDataManager: LocalDataManager,
    private val perxDataBase: PerxDataBase,
    private val secureCredentialsManager: PerxCredentialsManager,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : BaseRepository(), UserRepository {

    /**
     * Each flow starts in the loading state and is a var so clearUserData can swap in a new
     * instance; a collector still holding an old instance gets no further emissions from this
     * class.
     */
    private var flowUser: MutableStateFlow<ApiResponse<User>> =
        MutableStateFlow(ApiResponse.loadingResponse())
    /**
     * Holds the user merged with behaviors; setUserHasCompletedTutorial and updateUserInWebService
     * emit to it, and acceptTermsInWebService edits its current value in place.
     */
    internal var flowUserWithBehavior: MutableStateFlow<ApiResponse<User>> =
        MutableStateFlow(ApiResponse.loadingResponse())
    /**
     * Within this class the account and statistics flows are only replaced on clear; nothing here
     * emits to them.
     */
    internal var flowUserAccount: MutableStateFlow<ApiResponse<UserAccount>> =
        MutableStateFlow(ApiResponse.loadingResponse())
    internal var flowUserStats: MutableStateFlow<ApiResponse<UserStatistics>> =
        MutableStateFlow(ApiResponse.loadingResponse())

    /**
     * freshGet is passed through unchanged, together with the current withContext scope.
     */
    override suspend fun getUserWithBehaviours(freshGet: Boolean): StateFlow<ApiResponse<User>> =
        withContext(dispatcher) {
            getUserWithBehavioursFlow(this, freshGet)
        }

    override suspend fun updateUser(
        firstName: String?,
        lastName: String?,
        userName: String?,
        email: String?,
        dob: String?,
        sex: String?,
        photoId: String?
    ) {
        // Every field is nullable, so a caller can change only some of them; all seven are passed
        // on in the same order to updateUserAndEmit.
        withContext(dispatcher) {
            updateUserAndEmit(
                firstName,
                lastName,
                userName,
                email,
                dob,
                sex,
                photoId
            )
        }
    }

    override suspend fun updateNotificationSettings(newNotificationSettings: NotificationSettings): ApiResponse<User> =
        withContext(dispatcher) {
            // The DTO sets only notificationSettings; the call goes through
            // updateUserInWebService, so a success also goes through its saving, emitting and
            // refresh steps.
            val dto =
                UserDto(notificationSettings = newNotificationSettings)
            updateUserInWebService(
                userDto = dto
            )
        }

    override suspend fun setUserHasCompletedTutorial() {
        // Nothing is returned to the caller; a failed response is dropped, and only the flow can
        // change.
        return withContext(dispatcher) {
            val dto = UserDto(hasCompletedTutorial = true)
            val response = updateUserInWebService(userDto = dto)
            // Marking the tutorial complete pushes a successful server response that carries
            // behaviors into flowUserWithBehavior.
            if (response.responseStatus == ResponseStatus.SUCCESS && response.data?.behaviors != null) {
                flowUserWithBehavior.emit(response)
            }
        }
    }

    override suspend fun setUserRegion(): ApiResponse<User> {
        return withContext(dispatcher) {
            // The region field gets a fixed string, not a value from the caller.
            val dto = UserDto(region = "setRegion")
            updateUserInWebService(userDto = dto)
        }
    }

    override suspend fun setPhoneNumber(phoneNumber: String): ApiResponse<User> {
        return withContext(dispatcher) {
            // Only phone is set here; every other UserDto field keeps its default.
            val dto = UserDto(phone = phoneNumber)
            updateUserInWebService(userDto = dto)
        }
    }

    override suspend fun verifyCode(verifyCode: String): ApiResponse<Unit> =
        withContext(dispatcher) {
            verifyCodeInWebService(verifyCode = verifyCode)
        }

    override suspend fun sendFirebaseToken(firebaseToken: String) {
        withContext(dispatcher) {
            val response = sendFirebaseTokenToWebService(firebaseToken = firebaseToken)
            // The reply is emitted whatever its status, so a failed token update also replaces the
            // current flowUser value.
            flowUser.emit(response)
        }
    }

    override suspend fun clearUserData() {
        withContext(dispatcher) {
            // Credentials, analytics, local storage, tutorial and social state are cleared first.
            // Token deletion and the database wipe share one try that catches only IOException, so
            // an IOException from deleteToken skips clearAllTables.
            secureCredentialsManager.clearCredentials()
            AnalyticsHelper.reset()
            clearLocalStorage()
            TutorialHelper.reset()
            SocialHelper.unregisterUser()
            try {
                FirebaseMessaging.getInstance().deleteToken()
                perxDataBase.clearAllTables()
            } catch (e: IOException) {
            }
            // New instances replace the old flows instead of a loading value being emitted into
            // them, so later calls publish to fresh flows.
            flowUser = MutableStateFlow(ApiResponse.loadingResponse())
            flowUserWithBehavior = MutableStateFlow(ApiResponse.loadingResponse())
            flowUserAccount = MutableStateFlow(ApiResponse.loadingResponse())
            flowUserStats = MutableStateFlow(ApiResponse.loadingResponse())
        }
    }

    override suspend fun forgotPassword(email: String): ApiResponse<Unit> {
        return withContext(dispatcher) {
            try {
                // The same forgot-password request goes to both the AU and the US host, each
                // through its own Retrofit client with no bearer token.
                val retrofitAu =
                    createRetrofitInstance(CountryRegion.AU, null).create(UserService::class.java)
                val retrofitUs =
                    createRetrofitInstance(CountryRegion.US, null).create(UserService::class.java)

                val request = ApiRequest<SupportRequest>(ForgotPasswordRequest(email = email))
                val responseAu = retrofitAu.getSupport(request)
                // The US call gets its own request object carrying the same email.
                val responseUs =
                    retrofitUs.getSupport(ApiRequest<SupportRequest>(ForgotPasswordRequest(email = email)))
                // Success requires both replies to succeed; the AU body is then marked SUCCESS and
                // returned. If either fails, checkErrors is given the AU response.
                if (responseAu.isSuccessful && responseUs.isSuccessful) {
                    responseAu.body()?.apply { responseStatus = ResponseStatus.SUCCESS }
                    // body()!! throws when the AU body is null, and that exception ends up in
                    // handleRequestException below.
                    return@withContext responseAu.body()!!
                } else return@withContext checkErrors(responseAu, "ForgotPassword")
            } catch (e: Exception) {
                return@withContext handleRequestException(e, "Request: Get User account")
            }
        }
    }

    override suspend fun notMyPhoneNumberSupport(): ApiResponse<Unit> {
        return withContext(dispatcher) {
            getSupportFromWebService()
        }
    }

    private fun createRetrofitInstance(
        region: CountryRegion,
        bearerToken: String?
    ): Retrofit {
        // Builds a new OkHttp client and Retrofit for a single region instead of using the
        // injected userService; HeadersInterceptor receives the optional bearer token.
        val clientBuilder = OkHttpClient.Builder()

        clientBuilder.addInterceptor(HeadersInterceptor(bearerToken))

        // Gson reads and writes Date fields in this pattern, with milliseconds and a numeric zone
        // offset.
        val gson = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create()
        return Retrofit.Builder()
            // Scheme and port come from the build setting, the host from the region.
            .baseUrl(BuildConfig.API_BASE_URL.toHttpUrl().newBuilder().host(region.baseUrl).build())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(clientBuilder.build())
            .build()
    }

    @SuppressLint("CheckResult")
    private suspend fun clearLocalStorage() {
        // An existing survey key does not keep its value; it is rewritten as false. An absent key
        // stays absent, because null skips the save below.
        val oldSurveyStatus: Boolean? =
            if (localDataManager.containsObject("keyCanTakeSurvey")) {
                false
            } else {
                null
            }
        val lastMethod =
            localDataManager.getObject("keyLastLoginMethod", String::class.java)
        val lastId = localDataManager.getObject("keyLastLoginUserId", String::class.java)
        val lastEmail =
            localDataManager.getObject("keyLastLoginEmail", String::class.java)
        // clearAllObjects is tried once more when it reports failure; the result of the second
        // attempt is not checked.
        if (!localDataManager.clearAllObjects()) {
            localDataManager.clearAllObjects()
        }
        oldSurveyStatus?.let {
            localDataManager.saveObject("keyCanTakeSurvey", it)
        }
        lastMethod?.let {
            localDataManager.saveObject("keyLastLoginMethod", it)
        }
        lastId?.let {
            localDataManager.saveObject("keyLastLoginUserId", it)
        }
        lastEmail?.let {
            localDataManager.saveObject("keyLastLoginEmail", it)
        }
        localDataManager.saveObject("onboardingComplete", true)
    }

    override suspend fun getUserGlobalStatistics(shouldRefresh: Boolean): Flow<ApiResponse<UserStatistics>> =
        withContext(dispatcher) {
            // Builds a UserStatisticsLoader from the refresh flag and this repository, invokes it
            // with the current scope, and returns its Flow.
            UserStatisticsLoader(shouldRefresh, this@UserRepositoryImpl)(this)
        }

    override suspend fun getUserStatistics(
        toDate: LocalDate?,
        periodMode: PeriodMode?,
        taskType: TaskType?
    ): ApiResponse<UserStatistics> =
        withContext(dispatcher) {
            // Nothing is kept in a flow; each call asks the server and falls back to the last
            // stored stats when the request throws.
            fetchUserStatisticsFromWebService(toDate, periodMode, taskType)
        }

    override suspend fun getUserAccount(shouldRefresh: Boolean): Flow<ApiResponse<UserAccount>> =
        withContext(dispatcher) {
            // Same pattern as the statistics loader, built with UserAccountLoader.
            UserAccountLoader(shouldRefresh, this@UserRepositoryImpl)(this)
        }

    override suspend fun acceptTerms(
        legalConsents: List<LegalConsentModel>,
        userId: String
    ): ApiResponse<String> = withContext(dispatcher) {
        acceptTermsInWebService(legalConsents = legalConsents, userId = userId)
    }

    override suspend fun getHealthSummary(toDate: String): ApiResponse<UserStatsExport> =
        withContext(dispatcher) {
            getHealthSummaryFromWebService(toDate)
        }


    internal suspend fun fetchUserWithBehaviorsFromWebService(): ApiResponse<User> {
        try {
            // Both requests run one after the other before either is checked; success needs both,
            // and the user from getMyUser is then enriched with the behavior reply.
            val response = userService.getMyUser()
            val responseBehaviours = userService.getMyBehaviors()
            if (response.isSuccessful && responseBehaviours.isSuccessful) {
                response.body()?.apply { responseStatus = ResponseStatus.SUCCESS }
                response.body()?.apply { cacheTime = 60 }
                val dbUser = response.body()?.data

                val gson = Gson()
                // A key that doesn't name a UserBehaviorType constant, or a value that isn't a
                // Boolean, is logged and skipped, so one bad entry doesn't lose the others.
                val behavioursMap = HashMap<UserBehaviorType, Boolean>()
                responseBehaviours.body()?.data?.behaviors?.keys
                    ?.forEach {
                        try {
                            behavioursMap[UserBehaviorType.valueOf(it)] =
                                responseBehaviours.body()?.data?.behaviors!![it] as Boolean
                        } catch (e: Exception) {
                            Timber.e(e, "Couldnt convert $it, throw exception")
                        }
                    }

                // Gson parses each forbidden-task entry into a TaskType; entries that fail or give
                // null are left out.
                val forbiddenTasks = mutableListOf<TaskType>()
                responseBehaviours.body()?.data?.tasksForbidden
                    ?.forEach {
                        try {
                            val task = gson.fromJson(it, TaskType::class.java)
                            task?.let { t -> forbiddenTasks.add(t) }
                        } catch (e: Exception) {
                        }
                    }

                // Tutorial entries are parsed the same way as forbidden tasks.
                val tutorialTasks = mutableListOf<TaskType>()
                responseBehaviours.body()?.data?.tasksTutorial
                    ?.forEach {
                        try {
                            val task = gson.fromJson(
                                it,
                                TaskType::class.java
                            )
                            task?.let { t -> tutorialTasks.add(t) }
                        } catch (e: Exception) {
                        }
                    }
                // default to medication and physio when no tutorial tasks are given
                if (tutorialTasks.isEmpty()) {
                    tutorialTasks.add(TaskType.MEDICATION)
                    tutorialTasks.add(TaskType.PHYSIO)
                }

                Timber.d("LIST OF FORBIDDEN TASKS: $forbiddenTasks")

                // Every behavior-derived field overwrites the matching field on the user from
                // getMyUser. The merged user is then saved as "dbUser", which the fallbacks and
                // updateUserWithOldUserBehaviors read back.
                dbUser?.apply {
                    behaviors = behavioursMap
                    menuItems = responseBehaviours.body()?.data?.menuItems
                    healthMenuItems = responseBehaviours.body()?.data?.healthMenuItems
                    bookingCodes = responseBehaviours.body()?.data?.bookingCodes
                    this.forbiddenTasks = forbiddenTasks
                    this.tutorialTasks = tutorialTasks
                    socialFeeds = responseBehaviours.body()?.data?.socialFeeds
                }
                Timber.d("USER RESPONSE WITH BEHAVIOURS: $dbUser")
                dbUser?.let {
                    localDataManager.saveObject("dbUser", it)
                }
                return ApiResponse.successResponse(dbUser)
            } else if (response.code() != 403 && response.code() != 401) {
                // This branch also runs when getMyUser succeeds but getMyBehaviors fails, because
                // only the user call's code is tested. For example, a user reply of 200 with a
                // behaviors reply of 500 gives code 200, which is neither 401 nor 403. A stored
                // user with at least one behavior is then returned as success after checkErrors
                // runs with its third argument true.
                if (localDataManager.containsObject("dbUser")) {
                    Timber.d("Exception, switching to Getting Local User with Behaviors")
                    val localDbUser =
                        localDataManager.getObject(
                            "dbUser",
                            User::class.java
                        )
                    localDbUser?.let {
                        return when {
                            (localDbUser.behaviors != null && localDbUser.behaviors!!.size > 0) -> {
                                checkErrors<ApiResponse<User>, User>(response, "GetUserRequest", true)
                                ApiResponse.successResponse(localDbUser)
                            }

                            else -> {
                                checkErrors(response, "GetUserRequest")
                            }
                        }
                    }
                }
                return checkErrors(response, "GetUserRequest")
            } else if (response.code() == 403) {
                // The error body is parsed as ApiResponse<ErrorModel> and only its userMessage is
                // kept, returned as USER_ERROR with no data. errorBody()!! throws when the body is
                // absent, which leads to the fallback in the catch.
                Timber.d("GET USER WITH BEHEVOIR - 403 - NOT SUCCESFUL")
                val errorModelType = object : TypeToken<ApiResponse<ErrorModel>>() {}.type
                val errorResponse: ApiResponse<ErrorModel> =
                    Gson().fromJson(
                        response.errorBody()!!.bytes().toString(Charsets.UTF_8),
                        errorModelType
                    )
                return ApiResponse(
                    null,
                    errorResponse.data?.userMessage,
                    ResponseStatus.USER_ERROR
                )
            } else {
                // A 401 goes straight to checkErrors, without trying the stored user.
                return checkErrors(response, "GetUserRequest")
            }
        } catch (e: Exception) {
            // Every exception from this method, the 403 parsing included, goes to the stored-user
            // fallback.
            return fetchUserWithBehavioursFallback(e)
        }
    }

    /**
     * Returns the stored user only when its behaviors map is non-empty. Otherwise, or when no user
     * is stored, the exception goes to handleRequestException.
     */
    private suspend fun fetchUserWithBehavioursFallback(e: Exception): ApiResponse<User> {
        if (localDataManager.containsObject("dbUser")) {
            Timber.d("Exception, switching to Getting Local User with Behaviors")
            Timber.e(e)
            val localDbUser =
                localDataManager.getObject(
                    "dbUser",
                    User::class.java
                )
            return if (localDbUser?.behaviors != null && localDbUser.behaviors!!.size > 0) {
                ApiResponse.successResponse(localDbUser)
            } else {
                handleRequestException(
                    exception = e,
                    requestName = "Request: Get User With Behaviors"
                )
            }
        } else {
            return handleRequestException(
                exception = e,
                requestName = "Request: Get User With Behaviors"
            )
        }
    }

    /**
     * A response carrying tutorialTasks is taken as a complete user and replaces
     * flowUserWithBehavior. Otherwise behaviors are copied from the stored "dbUser". The value saved
     * and given to flowUser is then the merged user from the response.
     */
    internal suspend fun updateUserInWebService(userDto: UserDto) = executeDefaultRequest(
        "UpdateUserRequest",
        { userService.updateMyUser(ApiRequest(data = userDto)) },
        { response ->
            if (response.data?.tutorialTasks != null) {
                flowUserWithBehavior.emit(ApiResponse.successResponse(response.data!!))
                localDataManager.saveObject("dbUser", response.data!!)
            } else {
                updateUserWithOldUserBehaviors(response.data)
                response.data?.let {
                    localDataManager.saveObject(
                        "dbUser",
                        it
                    )
                }
            }
            // flowUser gets the response only when it includes socialFeeds. Otherwise it gets the
            // response merged with the stored behaviors.
            flowUser.emit(
                if (response.data?.socialFeeds != null) ApiResponse.successResponse(response.data!!)
                else ApiResponse.successResponse(response.data)
            )
            // Statistics and account are refreshed after each successful update; the flows these
            // calls return are discarded.
            getUserGlobalStatistics(true)
            getUserAccount(true)
        }
    )

    /**
     * Copies each non-null stored field onto updatedUser and leaves the server's value where the
     * stored one is null, then saves the result. For example, with stored behaviors set and stored
     * menuItems null, updatedUser keeps its own menuItems but takes the stored behaviors. A null
     * updatedUser changes and saves nothing.
     */
    internal fun updateUserWithOldUserBehaviors(updatedUser: User?) {
        val localDbUser =
            localDataManager.getObject("dbUser", User::class.java)
        localDbUser?.behaviors?.let { updatedUser?.behaviors = it }
        localDbUser?.menuItems?.let { updatedUser?.menuItems = it }
        localDbUser?.bookingCodes?.let { updatedUser?.bookingCodes = it }
        localDbUser?.healthMenuItems?.let { updatedUser?.healthMenuItems = it }
        localDbUser?.forbiddenTasks?.let { updatedUser?.forbiddenTasks = it }
        localDbUser?.tutorialTasks?.let { updatedUser?.tutorialTasks = it }
        localDbUser?.socialFeeds?.let { updatedUser?.socialFeeds = it }
        updatedUser?.let { localDataManager.saveObject("dbUser", it) }
    }

    /**
     * UserStatisticsRequest builds the call from the three optional filters. A success is saved
     * under "dbUserStats" whatever filters were used, so the fallback returns the last stored
     * stats for any filter combination.
     */
    internal suspend fun fetchUserStatisticsFromWebService(
        toDate: LocalDate?,
        periodMode: PeriodMode?,
        taskType: TaskType?
    ) = executeDefaultRequest(
        "GetStatsRequest",
        { UserStatisticsRequest(toDate, periodMode, taskType, this@UserRepositoryImpl)() },
        postProcessSuccessfulRequest = { response ->
            response.data?.let { localDataManager.saveObject("dbUserStats", it) }
        },
        handleException = { exception ->
            val stats = try {
                // The stored read is guarded, so a stored value that can't be read counts as
                // missing.
                localDataManager.getObject(
                    "dbUserStats",
                    UserStatistics::class.java
                )
            } catch (e: Exception) {
                null
            }
            if (stats != null) {
                ApiResponse.successResponse(stats)
            } else {
                handleRequestException(
                    exception = exception,
                    requestName = "Request: Get User Stats"
                )
            }
        }
    )

    /**
     * Same pattern as the stats fetch, keyed on "dbUserAccount"; here the stored read inside
     * handleException has no try of its own.
     */
    internal suspend fun fetchUserAccountFromWebService() = executeDefaultRequest(
        "UserBalanceRequest",
        { userService.getMyUserAccount() },
        postProcessSuccessfulRequest = { response ->
            response.data?.let { localDataManager.saveObject("dbUserAccount", it) }
        },
        handleException = { exception ->
            val userAccount = localDataManager.getObject(
                "dbUserAccount",
                UserAccount::class.java
            )
            if (userAccount != null) {
                ApiResponse.successResponse(userAccount)
            } else {
                handleRequestException(
                    exception = exception,
                    requestName = "Request: Get User account"
                )
            }
        }
    )

    /**
     * sendFirebaseTokenRequest builds the call. On success, the user in the reply gets the stored
     * behaviors copied on and is saved as "dbUser".
     */
    private suspend fun sendFirebaseTokenToWebService(firebaseToken: String) =
        executeDefaultRequest(
            "UpdateTokenRequest",
            { sendFirebaseTokenRequest(firebaseToken) },
            postProcessSuccessfulRequest = { response ->
                response.data?.let { updateUserWithOldUserBehaviors(it) }
            }
        )

    private suspend fun acceptTermsInWebService(
        legalConsents: List<LegalConsentModel>,
        userId: String
    ): ApiResponse<String> {
        try {
            // Sets userId on each consent object in place, so the caller's objects carry it
            // afterwards as well.
            legalConsents.forEach { it.userId = userId }
            val response = userService.acceptTerms(ApiRequest(data = legalConsents))
            return if (response.isSuccessful) {
                // The reply data is read as a JSON array and each element's legalConsentId is
                // taken; an element without that field, or one that isn't an object, becomes an
                // empty string.
                val acceptedIds =
                    response.body()?.data?.asJsonArray?.map {
                        try {
                            it?.asJsonObject?.get("legalConsentId")?.asString.orEmpty()
                        } catch (e: Exception) {
                            ""
                        }
                    }
                try {
                    // Accepted consents are removed by replacing outstandingConsents on the
                    // current flow value, and the edited user is saved as "dbUser". No new value
                    // is emitted. When acceptedIds is null the test is null == false, which is
                    // false, so every outstanding consent is dropped.
                    flowUserWithBehavior.value.data?.outstandingConsents?.let {
                        flowUserWithBehavior.value.data?.outstandingConsents =
                            flowUserWithBehavior.value.data?.outstandingConsents!!.filter { outstandingConsent -> acceptedIds?.contains(outstandingConsent.legalConsentId) == false }
                        flowUserWithBehavior.value.data?.let {
                            localDataManager.saveObject(
                                "dbUser",
                                it
                            )
                        }
                    }
                } catch (e: Exception) {
                }
                // Success always carries an empty string as data, whatever ids came back.
                ApiResponse.successResponse("")
            } else checkErrors(response, "AcceptTermsRequest")
        } catch (e: Exception) {
            return handleRequestException(
                exception = e,
                requestName = "Request: Accepting Terms"
            )
        }
    }

    private suspend fun verifyCodeInWebService(verifyCode: String): ApiResponse<Unit> {
        // A 2xx reply counts as success only when data is present and success is true; otherwise
        // it becomes an error with a fixed message. body()!! throws on an empty body, which ends
        // in handleRequestException.
        try {
            val response = userService.verifyCode(ApiRequest(VerifyCodeRequest(verify = verifyCode)))
            return if (response.isSuccessful) {
                val result = response.body()!!.data
                if (result != null && result.success) {
                    ApiResponse.successResponse(Unit)
                } else {
                    ApiResponse.errorResponse("Invalid verification code")
                }
            } else if (response.code() == 404) {
                // A 404 still goes through checkErrors, but the caller receives USER_ERROR with no
                // data and no message.
                checkErrors<ApiResponse<VerifyCodeResponse>, Unit>(response, "VerifyCodeRequest")
                ApiResponse(
                    null,
                    null,
                    ResponseStatus.USER_ERROR
                )
            } else {
                checkErrors(response, "VerifyCodeRequest")
            }
        } catch (e: Exception) {
            return handleRequestException(
                exception = e,
                requestName = "Request: Verify Code"
            )
        }
    }

    /**
     * This request has no post-processing and no custom exception handling of its own;
     * executeDefaultRequest produces the response unchanged.
     */
    private suspend fun getHealthSummaryFromWebService(toDate: String) = executeDefaultRequest(
        "GetHealthSummary",
        { userService.getHealthSummary(toDate) }
    )

    /**
     * Sent through the injected userService with a default NotMyPhoneNumberRequest, unlike
     * forgotPassword, which builds clients per region.
     */
    private suspend fun getSupportFromWebService() = executeDefaultRequest(
        "GetSupportPhoneNumber",
        { userService.getSupport(ApiRequest(NotMyPhoneNumberRequest())) }
    )
}
