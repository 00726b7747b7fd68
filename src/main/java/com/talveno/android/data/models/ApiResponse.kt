/*
 * Carries either data or a message, plus a status and a creation time used to judge cache
 * freshness. The factory methods set only the status and payload, so each result is stamped with
 * the current time and a ten-minute window.
 */
package com.talveno.android.data.models

import org.threeten.bp.LocalDateTime

data class ApiResponse<T>(
    var data: T? = null,
    var message: String? = null,
    var responseStatus: ResponseStatus = ResponseStatus.LOADING,
    var lastUpdate: LocalDateTime = LocalDateTime.now(),
    var cacheTime: Long = 10
) {
    val isSuccess get() = responseStatus == ResponseStatus.SUCCESS
    val isLoading get() = responseStatus == ResponseStatus.LOADING
    /**
     * Fresh while now is before lastUpdate plus cacheTime minutes. For example, with the defaults
     * a response created at 12:00 stays fresh until 12:10. A cacheTime of zero or less makes it
     * stale at once.
     */
    val isStillFreshResponse get() = LocalDateTime.now() < lastUpdate.plusMinutes(cacheTime)

    companion object {
        fun <T> successResponse(data: T?) =
            ApiResponse<T>(
                data,
                responseStatus = ResponseStatus.SUCCESS
            )

        fun <T> errorResponse(message: String?) =
            ApiResponse<T>(
                message = message,
                responseStatus = ResponseStatus.ERROR
            )

        fun <T> credentialsError(message: String?) =
            ApiResponse<T>(
                message = message,
                responseStatus = ResponseStatus.CREDENTIALS_ERROR
            )

        fun <T> connectionError(message: String?) =
            ApiResponse<T>(
                message = message,
                responseStatus = ResponseStatus.CONNECTION_ERROR
            )

        // Unlike the other error factories, this one keeps data rather than a message.
        fun <T> serverDowntimeError(data: T?) =
            ApiResponse(
                data = data,
                responseStatus = ResponseStatus.SERVER_DOWNTIME
            )

        fun <T> loadingResponse() =
            ApiResponse<T>(
                responseStatus = ResponseStatus.LOADING
            )

        // isLoading does not count REFRESHING, so a check on isLoading alone treats a refreshing
        // response as not loading.
        fun <T> refreshingResponse() =
            ApiResponse<T>(
                responseStatus = ResponseStatus.REFRESHING
            )
    }
}
