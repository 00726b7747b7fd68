package com.talveno.android.data.repositories

import com.auth0.android.authentication.storage.CredentialsManagerException
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.ErrorModel
import com.talveno.android.data.models.ResponseStatus
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.AnalyticsProperty
import retrofit2.Response
import timber.log.Timber
import java.io.IOException
import java.net.UnknownHostException

open class BaseRepository {
    open val TAG = "PERX_HEALTH_TAG_REPO"

    /**
     * Wrapper to use on any request and return a typed ApiResponse
     * @param requestName the request name to use on logs and analytics
     * @param request the request function that returns the Response of typed ApiResponse
     * @param postProcessSuccessfulRequest a code callback executed after a successful 200
     * @param handleException a code callback to handle different kind of exception
     */
    suspend fun <T> executeDefaultRequest(
        requestName: String,
        request: suspend () -> Response<ApiResponse<T>>,
        postProcessSuccessfulRequest: (suspend (response: ApiResponse<T>) -> Unit)? = null,
        handleException: (suspend (ex: Exception) -> ApiResponse<T>)? = null,
    ): ApiResponse<T> {
        return try {
            val response = request()
            // The post-processing runs inside the try, so an exception it throws goes to the same
            // exception handling as a failed request.
            processDefaultResponse(response, requestName).apply {
                if (postProcessSuccessfulRequest != null && isSuccess) {
                    postProcessSuccessfulRequest.invoke(this)
                }
            }
        } catch (e: Exception) {
            // A supplied handleException fully replaces the default handling and its analytics;
            // the default runs only when no handler is given.
            handleException?.invoke(e) ?: handleRequestException(e, "Request $requestName")
        }
    }

    /**
     * Process and return an [ApiResponse] from [response]
     * If the [response] is success, the inner [ApiResponse] will be returned
     * else the error is processed by [checkErrors]
     *
     * @param response The [Response] returned by the request
     * @param requestName The name of the request, used for logs
     */
    @Throws(IOException::class)
    fun <T> processDefaultResponse(response: Response<ApiResponse<T>>, requestName: String): ApiResponse<T> {
        return if (response.isSuccessful) {
            // A successful response with an empty body throws here; executeDefaultRequest then
            // reports it as an internal error.
            response.body()?.apply { responseStatus = ResponseStatus.SUCCESS }!!
        } else {
            checkErrors(response, requestName)
        }
    }

    /**
     * Reads the error body of a failed [response], logs and tracks it, and returns an error [ApiResponse]
     * @param response The failed response
     * @param requestName The name of the request, used for logs
     * @param usedCacheToSaveRequest Whether the offline cache was used for this request
     *
     * @return a credentials error for code 401, otherwise a generic error response.
     */
    @Throws(IOException::class)
    fun <T, U> checkErrors(
        response: Response<T>,
        requestName: String,
        usedCacheToSaveRequest: Boolean = false,
        // No alert is raised here in any case; callers pass true where none may be shown.
        skipAlert: Boolean = false
    ): ApiResponse<U> {
        val errorCode = response.code()
        // The error body can be read only once; a missing body throws.
        var stringError = String(response.errorBody()!!.bytes(), Charsets.UTF_8)

        val requestInfo = "${response.raw().request.method} ${response.raw().request.url}"
        val requestId = response.raw().request.header("perx-client-request-id")
        // Cheap text check before parsing; a malformed body or a missing data or userMessage falls
        // back to the generic error.
        if (stringError.contains("userMessage")) {
            try {
                val type = object : TypeToken<ApiResponse<ErrorModel?>?>() {}.type
                val errorResponse = Gson().fromJson<ApiResponse<ErrorModel?>>(stringError, type)
                stringError = errorResponse.data!!.userMessage!!
            } catch (e: Exception) {
                stringError = TalveNoApplication.instance.getString(R.string.generic_error)
            }
        } else {
            // Server errors without a userMessage are logged raw and shown as the generic error;
            // other codes pass the raw body through as the message.
            if (errorCode in 500..599) {
                Timber.d("Error code: $errorCode // Error body: $stringError")
                stringError = TalveNoApplication.instance.getString(R.string.generic_error)
            }
        }
        Timber.d("Request $requestInfo failed with code $errorCode. String error: $stringError")
        // Tracks the resolved message, not the raw body, unless the raw body was kept above.
        AnalyticsHelper.trackError(errorCode, requestInfo, stringError, requestName, requestId)
        if (usedCacheToSaveRequest) {
            val params = hashMapOf(AnalyticsProperty.REQUEST_NAME to requestName)
            AnalyticsHelper.trackEvent(AnalyticsEvents.OFFLINE_CACHE_FOR_REQUEST, params)
        }
        // Any 401 becomes a credentials error, whatever the body says.
        return if (errorCode == 401) {
            ApiResponse.credentialsError(stringError)
        } else {
            ApiResponse.errorResponse(stringError)
        }
    }

    fun <T> handleRequestException(exception: Exception, requestName: String): ApiResponse<T> {
        Timber.d("FAILURE on $requestName: ${exception.localizedMessage} ||| ${exception.message}")
        // Token storage failures are treated like a 401 so callers see a credentials error.
        if (exception is CredentialsManagerException) {
            Timber.w("######################################################")
            Timber.w("######################################################")
            Timber.e(exception, "Credentials Error: " + exception.message)
            val errorData = hashMapOf(
                AnalyticsProperty.ERROR_TITLE to "Credentials Error",
                AnalyticsProperty.ERROR_DETAIL to (exception.localizedMessage ?: ""),
                AnalyticsProperty.ERROR_MESSAGE to (exception.message ?: ""),
                AnalyticsProperty.ERROR_EXTRA_INFO to exception.javaClass.toString()
            )
            AnalyticsHelper.trackEvent(AnalyticsEvents.CREDENTIALS_ERROR, errorData)
            return ApiResponse.credentialsError<T>(exception.message)
        } else {

            val errorData = hashMapOf(
                AnalyticsProperty.ERROR_MESSAGE to (exception.message ?: ""),
                AnalyticsProperty.ERROR_TITLE to requestName
            )
            when (exception) {
                is UnknownHostException, is IOException -> {
                    AnalyticsHelper.trackEvent(AnalyticsEvents.NETWORK_ERROR, errorData)
                    val errorMessage = TalveNoApplication.instance.getString(R.string.generic_error)
                    return ApiResponse.connectionError(errorMessage)
                }
                else -> {
                    AnalyticsHelper.trackEvent(AnalyticsEvents.INTERNAL_ERROR, errorData)
                    // Any other exception, such as an empty success body, returns its raw message.
                    return ApiResponse.errorResponse(exception.message)
                }
            }
        }
    }
}
