/*
 * Exposes leaderboard fetches to the UI. Each getUserLeaderboard call returns a new LiveData whose
 * block runs once it gains an active observer, then emits the single ApiResponse returned by the
 * repository.
 */
package com.talveno.android.feature.social.leaderboard

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.LeaderboardModel
import com.talveno.android.data.repositories.LeaderboardRepository
import javax.inject.Inject

class LeaderboardViewModel @Inject constructor(private val leaderboardRepository: LeaderboardRepository): ViewModel() {


    fun getUserLeaderboard(
        type: String,
        userId: String?,
        offset: Int? = null,
        limit: Int? = null,
        level: Int? = null
    ): LiveData<ApiResponse<List<LeaderboardModel>>> = liveData {
        // The optional offset, limit and level are passed to the repository unchanged, including
        // null.
        emit(leaderboardRepository.getLeaderboard(type, userId, offset, limit, level))
    }

}


const val LEADERBOARD_TYPE_POINTS = "points"
const val LEADERBOARD_TYPE_STREAKS = "streak"
