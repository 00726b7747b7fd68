/*
 * Builds the query parameters for the user-statistics endpoint from an optional end date, period
 * mode and task type, then calls the user service with them. Missing values are either defaulted
 * or omitted.
 */
package com.talveno.android.data.repositories.impl

import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.TaskType
import com.talveno.android.data.models.UserStatistics
import com.talveno.android.feature.health.hub.insights.PeriodMode
import org.threeten.bp.LocalDate
import retrofit2.Response

internal class UserStatisticsRequest(
    private val toDate: LocalDate?,
    private val periodMode: PeriodMode?,
    private val taskType: TaskType?,
    private val repository: UserRepositoryImpl
) {
    /**
     * Each call builds a fresh map, so the parameters come from the constructor values alone.
     */
    suspend operator fun invoke(): Response<ApiResponse<UserStatistics>> {
        val params = HashMap<String, String>()
        if (toDate == null) {
            // A null date falls back to today in the device's default time zone, in ISO form such
            // as 2024-03-05.
            params["toDate"] = LocalDate.now().toString()
        } else {
            params["toDate"] = toDate.toString()
        }
        if (periodMode != null) {
            // WEEK sets both unit keys to "days" and MONTH sets both to "weeks". Any other mode
            // sets neither key but still sends fromIntervalValue.
            when (periodMode) {
                PeriodMode.WEEK -> {
                    params["fromIntervalUnit"] = "days"
                    params["groupByUnit"] = "days"
                }
                PeriodMode.MONTH -> {
                    params["fromIntervalUnit"] = "weeks"
                    params["groupByUnit"] = "weeks"
                }
                else -> {
                }
            }
            // This key holds the mode's grouping as a string, so it is sent whenever periodMode is
            // non-null.
            params["fromIntervalValue"] = periodMode.grouping.toString()
        }
        if (taskType != null) {
            // Without a task type the key is absent from the query.
            params["taskType"] = taskType.toString()
        }
        // The first parameter keeps its default value
        return repository.userService.getMyUserStatistics(parameters = params)
    }
}
