/*
 * Combines user statistics and account responses from the repository into a daily tally of streak,
 * level, prizes won and hearts. At construction, two coroutines collect both streams into private
 * LiveData holders. getTallyStats lazily builds a mediator that rebuilds the tally when either
 * holder receives a finished response. getTotalHeartCount separately exposes the account's heart
 * balance. Once the tally mediator exists, a later getTallyStats call on a new calendar day
 * triggers a refresh.
 */
package com.talveno.android.feature.today.tally

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.TallyStats
import com.talveno.android.data.models.UserAccount
import com.talveno.android.data.models.UserStatistics
import com.talveno.android.data.repositories.UserRepository

import javax.inject.Inject

import kotlinx.coroutines.async
import kotlinx.coroutines.launch

import org.threeten.bp.LocalDate

import timber.log.Timber

class TallyViewModel @Inject constructor(
    private val userRepository: UserRepository
) : ViewModel() {

    private var liveTallyStats: MediatorLiveData<ApiResponse<TallyStats>>? = null
    private var liveTotalHearts: MediatorLiveData<Int?>? = null

    private var userStats = MutableLiveData<ApiResponse<UserStatistics>>()
    private var userAccount = MutableLiveData<ApiResponse<UserAccount>>()

    /**
     * Compared with today in getTallyStats, so same-day calls reuse the mediator without
     * requesting data again.
     */
    private var lastUpdate: LocalDate = LocalDate.now()

    init {
        // Both collectors run concurrently in viewModelScope and post each emission until the
        // ViewModel is cleared.
        viewModelScope.launch {
            async {
                userRepository.getUserGlobalStatistics(true).collect {
                    userStats.postValue(it)

                }
            }
            async {
                userRepository.getUserAccount(true).collect {
                    userAccount.postValue(it)

                }
            }

        }
    }

    fun getTallyStats(): LiveData<ApiResponse<TallyStats>>? {

        if (liveTallyStats == null) {
            Timber.w("Creating new tallyviewmodel")
            liveTallyStats = MediatorLiveData()

            liveTallyStats?.addSource(userStats) {
                // Loading emissions are skipped; updateTallyStats then reads the current values of
                // both holders, not only the one that changed.
                if (!it.isLoading) {
                    updateTallyStats(false)
                }
            }

            liveTallyStats?.addSource(userAccount) {
                if (!it.isLoading) {
                    updateTallyStats(false)
                }
            }

        } else if (lastUpdate.isBefore(LocalDate.now())){
            refreshTallyStats()
        }

        return liveTallyStats

    }

    fun getTotalHeartCount(): LiveData<Int?>? {

        if (liveTotalHearts == null) {
            liveTotalHearts = MediatorLiveData()

            liveTotalHearts?.addSource(userAccount) {
                // Loading or error emissions leave the last posted balance in place.
                if (it.isSuccess) {
                    liveTotalHearts?.postValue(it.data?.heartBalance)
                }
            }
        }

        return liveTotalHearts

    }

    fun refreshTallyStats(needToForceUpdate: Boolean = false) {

        // Stamped first so another getTallyStats call on the same day starts no second refresh.
        lastUpdate = LocalDate.now()

        viewModelScope.launch {
            async {
                userRepository.getUserGlobalStatistics(true)
            }
            async {
                userRepository.getUserAccount(true)
            }
        }
    }

    private fun updateTallyStats(needToForceUpdate: Boolean) {

        var streak: Int? = null
        // Without statistics and with needToForceUpdate, the previously posted streak is
        // incremented, so 4 becomes 5; with false, as the mediator sources pass, it stays null.
        userStats.value?.data?.streak?.statistics?.let {
            streak = it.currentDaysCompliantStreak
        } ?: run {
            if (needToForceUpdate) {
                streak =
                    liveTallyStats?.value?.data?.userStreak?.let { liveTallyStats?.value?.data?.userStreak!! + 1 }
            }
        }

        var heartCount: Int? = null
        userAccount.value?.data?.let {
            heartCount = it.remainingHearts
        } ?: kotlin.run {
            // Without account data, fall back to the last posted heart count
            if (needToForceUpdate) {
                heartCount =
                    liveTallyStats?.value?.data?.userHearts?.let { liveTallyStats?.value?.data?.userHearts!! + 1 }
            }
        }

        val stats = TallyStats(
            streak,
            userStats.value?.data?.userLevel,
            userStats.value?.data?.prizeInstance?.statistics?.totalWon,
            heartCount

        )
        // postValue allows calls off the main thread; the result is wrapped as success even when
        // every field is null.
        liveTallyStats?.postValue(ApiResponse.successResponse(stats))
    }
}
