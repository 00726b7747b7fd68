/*
 * Passes a leaderboard response to LeaderboardFragment.onUserLeaderboardReady. The response must
 * be non-null, because the non-null assertion throws on null.
 */
package com.talveno.android.feature.social.leaderboard

import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.LeaderboardModel

internal class PointsLeaderboardReadyCallback2(private val fragment: LeaderboardFragment) : Function1<ApiResponse<List<LeaderboardModel>>?, Unit> {

    override fun invoke(response: ApiResponse<List<LeaderboardModel>>?) {
        fragment.onUserLeaderboardReady(response!!)
    }
}
