/*
 * Reads the points leaderboard through LeaderboardViewModel and LeaderboardRepository from the hub
 * API started for this class. It then builds a second view model whose client has null
 * credentials. The first fetch leaves a copy in local storage, and the refused second fetch
 * returns that copy as a success equal to the first board. Both fetches wait through
 * HubTestApi.await until the response is no longer loading.
 */
package com.talveno.android.feature.social

import androidx.test.core.app.ApplicationProvider
import com.talveno.android.data.LocalDataManagerHawkImpl
import com.talveno.android.data.repositories.LeaderboardRepository
import com.talveno.android.data.services.LeaderboardService
import com.talveno.android.feature.HubTestApi
import com.talveno.android.feature.HubTestApi.await
import com.talveno.android.feature.social.leaderboard.LEADERBOARD_TYPE_POINTS
import com.talveno.android.feature.social.leaderboard.LeaderboardViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 57: the community leaderboard from the API on this machine; the stored top board stands in when the API refuses. */
@RunWith(RobolectricTestRunner::class)
class LeaderboardViewModelTest {

    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    private val api = HubTestApi.start()

    @After
    fun tearDown() = api.stop()

    @Test
    fun topPointsBoardIsRankedAndShownAgainOffline() {
        val retrofit = HubTestApi.retrofit(context, HubTestApi.signedIn())
        val viewModel = LeaderboardViewModel(
            LeaderboardRepository(retrofit.create(LeaderboardService::class.java), LocalDataManagerHawkImpl(context)))

        // limit = 3 keeps the board to its top three entries, ranked 1 to 3 by falling score.
        val board = viewModel.getUserLeaderboard(LEADERBOARD_TYPE_POINTS, null, limit = 3).await { !it.isLoading }.data!!.single()
        assertEquals(listOf(1, 2, 3), board.list.map { it.rank })
        assertEquals(listOf(640, 410, 390), board.list.map { it.score })
        assertEquals("mayah", board.list[2].user?.username)

        // the API refuses (signed out): the stored top board stands in
        val offlineRetrofit = HubTestApi.retrofit(context, HubTestApi.SignedIn(null))
        val offline = LeaderboardViewModel(LeaderboardRepository(offlineRetrofit.create(LeaderboardService::class.java),
            LocalDataManagerHawkImpl(context))).getUserLeaderboard(LEADERBOARD_TYPE_POINTS, null, limit = 3).await { !it.isLoading }
        assertEquals(true, offline.isSuccess)
        assertEquals(board, offline.data!!.single())
    }
}
