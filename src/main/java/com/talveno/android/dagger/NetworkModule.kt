/*
 * Builds the app's single Retrofit setup and hands out the REST service interfaces made from it
 * through Dagger. Each service provider takes the Retrofit from provideRetrofitInterface and calls
 * create for one interface. The OkHttp client behind it runs three application interceptors on
 * every call, in the order they are added. The header step adds app, device, locale and
 * API-version headers and rewrites the host by region. The timeout step turns per-request timeout
 * headers into chain timeouts. The auth step adds a bearer token, or returns a local 401 when no
 * token can be obtained.
 */
package com.talveno.android.dagger

import android.os.Build
import android.provider.Settings

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.talveno.android.BuildConfig
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.LocalDataManager
import com.talveno.android.data.PerxCredentialsManager
import com.talveno.android.data.SystemResourceProvider
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.CountryRegion
import com.talveno.android.data.models.ErrorModel
import com.talveno.android.data.models.NullableGsonConverterFactory
import com.talveno.android.data.models.ResponseStatus
import com.talveno.android.data.services.AddressService
import com.talveno.android.data.services.ClientConfigService
import com.talveno.android.data.services.ClinicalMeasurementService
import com.talveno.android.data.services.CommunityService
import com.talveno.android.data.services.GroupAppMenuItemService
import com.talveno.android.data.services.GroupMembershipService
import com.talveno.android.data.services.GroupSupportService
import com.talveno.android.data.services.InsurerService
import com.talveno.android.data.services.InvitationService
import com.talveno.android.data.services.LeaderboardService
import com.talveno.android.data.services.LegalConsentService
import com.talveno.android.data.services.LevelService
import com.talveno.android.data.services.MedicalConditionsService
import com.talveno.android.data.services.MedicationService
import com.talveno.android.data.services.MeetingService
import com.talveno.android.data.services.ParticipationService
import com.talveno.android.data.services.PhotoService
import com.talveno.android.data.services.PrizesService
import com.talveno.android.data.services.ResultService
import com.talveno.android.data.services.ScheduleService
import com.talveno.android.data.services.StoreItemService
import com.talveno.android.data.services.SurveyService
import com.talveno.android.data.services.TaskService
import com.talveno.android.data.services.UserService
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.LocaleHelper

import dagger.Module
import dagger.Provides
import dagger.Reusable

import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.runBlocking

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import timber.log.Timber

@Module
class NetworkModule {

    @Reusable
    @Provides
    fun provideUserService(retrofit: Retrofit) = retrofit.create(UserService::class.java)

    @Reusable
    @Provides
    fun provideResultService(retrofit: Retrofit) = retrofit.create(ResultService::class.java)

    @Reusable
    @Provides
    fun provideScheduleService(retrofit: Retrofit) = retrofit.create(ScheduleService::class.java)

    @Reusable
    @Provides
    fun provideClientConfigService(retrofit: Retrofit) = retrofit.create(ClientConfigService::class.java)

    @Reusable
    @Provides
    fun provideMedicalConditionsService(retrofit: Retrofit) = retrofit.create(MedicalConditionsService::class.java)

    @Reusable
    @Provides
    fun provideGroupMembershipService(retrofit: Retrofit) = retrofit.create(GroupMembershipService::class.java)

    @Reusable
    @Provides
    fun providePhotoService(retrofit: Retrofit) = retrofit.create(PhotoService::class.java)

    @Reusable
    @Provides
    fun provideMedicationService(retrofit: Retrofit) = retrofit.create(MedicationService::class.java)

    @Reusable
    @Provides
    fun provideLeaderboardService(retrofit: Retrofit) = retrofit.create(LeaderboardService::class.java)

    @Reusable
    @Provides
    fun provideParticipationService(retrofit: Retrofit) = retrofit.create(ParticipationService::class.java)

    @Reusable
    @Provides
    fun providePrizesService(retrofit: Retrofit) = retrofit.create(PrizesService::class.java)

    @Reusable
    @Provides
    fun provideAddressService(retrofit: Retrofit) = retrofit.create(AddressService::class.java)

    @Reusable
    @Provides
    fun provideTaskService(retrofit: Retrofit) = retrofit.create(TaskService::class.java)

    @Reusable
    @Provides
    fun provideStoreItemService(retrofit: Retrofit) = retrofit.create(StoreItemService::class.java)

    @Reusable
    @Provides
    fun provideSurveyService(retrofit: Retrofit) = retrofit.create(SurveyService::class.java)

    /**
     * Dagger matches providers by return type, not by method name, so the missing "provide" prefix
     * on these methods has no effect on injection.
     */
    @Reusable
    @Provides
    fun legalConsentService(retrofit: Retrofit) = retrofit.create(LegalConsentService::class.java)

    @Reusable
    @Provides
    fun clinicalMeasurementService(retrofit: Retrofit) = retrofit.create(ClinicalMeasurementService::class.java)

    @Reusable
    @Provides
    fun insurerService(retrofit: Retrofit) = retrofit.create(InsurerService::class.java)

    @Reusable
    @Provides
    fun levelService(retrofit: Retrofit) = retrofit.create(LevelService::class.java)

    @Reusable
    @Provides
    fun invitationService(retrofit: Retrofit) = retrofit.create(InvitationService::class.java)

    @Reusable
    @Provides
    fun meetingService(retrofit: Retrofit) = retrofit.create(MeetingService::class.java)

    @Reusable
    @Provides
    fun groupAppMenuItemService(retrofit: Retrofit) = retrofit.create(GroupAppMenuItemService::class.java)

    @Reusable
    @Provides
    fun groupSupportService(retrofit: Retrofit) = retrofit.create(GroupSupportService::class.java)

    @Reusable
    @Provides
    fun communityService(retrofit: Retrofit) = retrofit.create(CommunityService::class.java)

    /**
     * Returns the response of the rest of the chain for a copy of the request with the extra
     * headers added. The host is swapped according to the region settings stored in
     * localDataManager.
     */
    private fun headerRequestInterceptor(
        chain: Interceptor.Chain,
        localDataManager: LocalDataManager
    ): Response {
        // addHeader appends rather than replaces, so a header that the service method already set
        // would be sent twice.
        val request = chain
            .request()
            .newBuilder()
            .addHeader("app-version", "3.11.0")
            .addHeader("X-ANDROID-VERSION", Build.VERSION.RELEASE)
            .addHeader("time-zone", TimeZone.getDefault().id)
            .addHeader(
                "x-device-identifier", Settings.Secure.getString(
                    TalveNoApplication.instance.contentResolver,
                    Settings.Secure.ANDROID_ID
                )
            )
            .addHeader("perx-client-request-id", UUID.randomUUID().toString())

        // The region matters here only as the fallback source for the locale.
        val region = CountryRegion.getUserRegion(localDataManager)
        // When no language is stored, the !! throws and the catch uses the locale suggested for
        // the region instead.
        val suggestedLocale = try {
            val selectedLanguage = localDataManager.getObject<String?>("keySelectedLanguage", String::class.java)
            Locale.forLanguageTag(selectedLanguage!!)
        } catch (e: Exception) {
            LocaleHelper.getSuggestedLocale(region)
        }
        request
            .addHeader(
                "accept-language",
                suggestedLocale.toLanguageTag()
            )

        // This checks the untouched original request, so an endpoint can declare its own
        // perx-api-version and only the others get "v1".
        if (chain.request().headers["perx-api-version"] == null) {
            request
                .addHeader("perx-api-version", "v1")
        }

        try {
            // This shadows the outer region; it holds the raw override string, not a
            // CountryRegion.
            val region = localDataManager.getObject<String?>("keyRegionOverride", String::class.java)

            // Maps the stored region name, or "AU" when none is stored, to a CountryRegion and
            // replaces only the host, keeping scheme, port and path. An unknown name makes valueOf
            // throw, and the catch below then leaves the base URL unchanged.
            fun setRegionToDefault() {
                Timber.i("Overriding region")
                val regionEnum =
                    CountryRegion.valueOf(localDataManager.getObject("keyRegion", String::class.java, defaultValue = "AU"))
                request.url(chain.request().url.newBuilder().host(regionEnum.baseUrl).build())
            }

            // QA builds may point requests at a custom "host[:port]"; a port switches to plain http
            if (AnalyticsHelper.isQABuild()) {
                // Example: "qa-host:8080" gives host qa-host on port 8080 over http, while
                // "qa-host" gives host qa-host over https.
                if (!region.isNullOrBlank()) {
                    Timber.i("Overriding region by custom address: $region")

                    val baseUrl = region.split(":").firstOrNull() ?: region
                    // A port part that is not a number, as in "qa-host:abc", gives null here, so
                    // that override falls to the https branch.
                    val port = region.split(":").getOrNull(1)?.toIntOrNull()
                    Timber.i("New host: $baseUrl // New port: $port")

                    // The builder starts from the original request URL, so the path and query stay
                    // as the service method made them.
                    val builder = chain.request().url.newBuilder()
                        .host(baseUrl)

                    if (port != null) {
                        builder.scheme("http")
                        builder.port(port)
                    } else {
                        builder.scheme("https")
                    }
                    request.url(builder.build())
                } else {
                    setRegionToDefault()
                }
            } else {
                setRegionToDefault()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Timber.e(e, "Exception on Changing region")
        }

        return chain.proceed(request.build())
    }

    /**
     * Lets a single request change its timeouts through CONNECT_TIMEOUT, READ_TIMEOUT and
     * WRITE_TIMEOUT headers given in whole seconds. For example, "60" becomes 60000 ms, while a
     * non-numeric value is ignored and the current timeout is kept.
     */
    private fun timeoutRequestInterceptor(
        chain: Interceptor.Chain,
    ): Response {
        // These start from the chain's current values, which are the client's 25-second defaults
        // unless an earlier interceptor changed them.
        var connectTimeout = chain.connectTimeoutMillis()
        var readTimeout = chain.readTimeoutMillis()
        var writeTimeout = chain.writeTimeoutMillis()

        chain.request().header("CONNECT_TIMEOUT")?.let { timeout ->
            timeout.toIntOrNull()?.let {
                connectTimeout = it * 1000
                Timber.w("Overriding connecttimeout to $connectTimeout")
            }
        }

        chain.request().header("READ_TIMEOUT")?.let { timeout ->
            timeout.toIntOrNull()?.let {
                readTimeout = it * 1000
                Timber.w("Overriding read timeout to $readTimeout")
            }
        }

        chain.request().header("WRITE_TIMEOUT")?.let { timeout ->
            timeout.toIntOrNull()?.let {
                writeTimeout = it * 1000
                Timber.w("Overriding write timeout to $writeTimeout")
            }
        }

        // The control headers are stripped so that they are never sent to the server.
        val request = chain.request().newBuilder()
        request.removeHeader("CONNECT_TIMEOUT")
        request.removeHeader("READ_TIMEOUT")
        request.removeHeader("WRITE_TIMEOUT")

        // The with...Timeout calls return an adjusted chain for this call only, so the client's
        // defaults stay as they are for other requests.
        return chain
            .withConnectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
            .withReadTimeout(readTimeout, TimeUnit.MILLISECONDS)
            .withWriteTimeout(writeTimeout, TimeUnit.MILLISECONDS)
            .proceed(request.build())
    }

    // Interceptor that adds header, with auth token, to all requests
    private fun authorizationInterceptor(
        chain: Interceptor.Chain,
        credentialsManager: PerxCredentialsManager,
        resourceProvider: SystemResourceProvider
    ): Response {

        // Only the presence of this marker matters, whatever its value, and it must be spelled
        // exactly as written here.
        val omitAuthorization = chain.request().header("OMIT_AUTHENTICATACTION") != null
        // The marker is removed in both branches, so it never reaches the server.
        val request = chain.request().newBuilder().removeHeader("OMIT_AUTHENTICATACTION")

        if (omitAuthorization) {
            Timber.i("Omitting authentication header")
            return chain.proceed(request.build())
        }

        Timber.i("Setting token")
        // runBlocking holds the OkHttp worker thread until the token lookup finishes. Any
        // exception becomes null, which leads to the local error response.
        val token = runBlocking {
            try {
                credentialsManager.getAccesTokenSynchronously()
            } catch (e: Exception) {
                null
            }
        }
        return if (token != null) {
            request.addHeader("Authorization", "Bearer $token")
            chain.proceed(request.build())
        } else {
            // Without a token no network call is made, and a synthetic 401 is built instead.
            val errorString = resourceProvider.getString(R.string.credentials_error)
            // The body is a serialised ApiResponse with CREDENTIALS_ERROR, so callers can parse it
            // the same way as a server error body.
            val bodyJson = Gson().toJson(
                ApiResponse(
                    ErrorModel(errorString, errorString),
                    message = null,
                    responseStatus = ResponseStatus.CREDENTIALS_ERROR
                )
            )
            // Response.Builder requires a request, protocol, code and message, so each is set even
            // though nothing was sent; the body has no media type.
            val responseBuilder = Response.Builder()
            responseBuilder
                .code(401)
                .protocol(Protocol.HTTP_2)
                .body(bodyJson.toResponseBody(null))
                .request(chain.request())
                .message(errorString)
                .build()
        }
    }

    /**
     * Application interceptors run in the order they are added: headers and host first, then
     * timeouts, then auth. A local 401 from the auth step therefore still carries the rewritten
     * request.
     */
    @Reusable
    @Provides
    fun provideRetrofitInterface(
        localDataManager: LocalDataManager,
        credentialsManager: PerxCredentialsManager,
        resourceProvider: SystemResourceProvider
    ): Retrofit {
        val httpClient = OkHttpClient.Builder()
        // These 25-second values are the defaults that the timeout headers can override per
        // request.
        httpClient.connectTimeout(25, TimeUnit.SECONDS)
        httpClient.readTimeout(25, TimeUnit.SECONDS)
        httpClient.writeTimeout(25, TimeUnit.SECONDS)
        httpClient.addInterceptor {
            headerRequestInterceptor(it, localDataManager)
        }
        httpClient.addInterceptor {
            timeoutRequestInterceptor(it)
        }
        httpClient.addInterceptor {
            authorizationInterceptor(it, credentialsManager, resourceProvider)
        }
        // Dates are parsed and written with milliseconds and a numeric zone offset such as +0000.
        val gson = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create()

        // Retrofit asks the converter factories in the order they are added, so
        // NullableGsonConverterFactory gets first chance at each type. Types it declines fall to
        // the Gson factory that uses the date format above.
        val retrofit = Retrofit.Builder()
            // Build setting; the interceptor above swaps in the region's host.
            .baseUrl(BuildConfig.API_BASE_URL)
            .addConverterFactory(NullableGsonConverterFactory())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(httpClient.build())
            .build()
        return retrofit
    }
}
