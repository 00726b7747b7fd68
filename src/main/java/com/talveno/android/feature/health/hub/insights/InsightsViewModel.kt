/*
 * Holds the selected period mode and task type, and turns each change to either one into a
 * statistics request whose result is emitted through getStats. Both inputs are sources of the
 * stats MediatorLiveData, so setting either one calls requestNewStats, which starts a coroutine
 * only once both have values. Callers set the inputs through the setters and observe getStats for
 * ApiResponse results.
 */
package com.talveno.android.feature.health.hub.insights

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.TaskType
import com.talveno.android.data.models.UserStatistics
import com.talveno.android.data.repositories.UserRepository
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.threeten.bp.LocalDate
import timber.log.Timber

class InsightsViewModel @Inject constructor(private val userRepository: UserRepository) :
    ViewModel() {

    private val livePeriodMode = MutableLiveData<PeriodMode>()
    private val liveInsightsType = MutableLiveData<TaskType>()
    private val liveStats = MediatorLiveData<ApiResponse<UserStatistics>>()
    /**
     * Handle to the latest fetch, kept so that a newer request can cancel it.
     */
    private var statsJob: Job? = null

    init {
        liveStats.addSource(livePeriodMode) {
            requestNewStats()
        }

        liveStats.addSource(liveInsightsType) {
            requestNewStats()
        }
    }

    fun setPeriodMode(periodMode: PeriodMode) {
        Timber.w("Changing period mode to: $periodMode")
        // postValue hands the value to the main thread, so the mediator reacts on a later pass; if
        // two calls come before that pass runs, only the last value may be delivered.
        livePeriodMode.postValue(periodMode)
    }

    fun getPeriodMode(): LiveData<PeriodMode> {
        return livePeriodMode
    }

    fun getInsightsType(): LiveData<TaskType> {
        return liveInsightsType
    }

    fun setInsightsType(type: TaskType) {
        Timber.w("Changing task type to: $type")
        liveInsightsType.postValue(type)
    }

    fun getStats(): LiveData<ApiResponse<UserStatistics>> {
        return liveStats
    }

    private fun requestNewStats() {
        // Both values are read at call time, so a request triggered by a type change uses
        // whichever period mode was last set.
        val periodMode = livePeriodMode.value
        val insightsType = liveInsightsType.value
        Timber.w("Requesting new stats")
        if (periodMode != null && insightsType != null) {
            // Earlier requests are cancelled, so only the latest response is posted.
            statsJob?.cancel()
            statsJob = viewModelScope.launch {
                // Statistics are requested up to yesterday: if today is day 10 of a month, the
                // date passed is day 9.
                val date = LocalDate.now().minusDays(1);
                val response =
                    userRepository.getUserStatistics(date, periodMode, insightsType)
                if (isActive) {
                    liveStats.postValue(response)
                }
            }
        } else {
            Timber.w("Period or task was null")
        }
    }
}
