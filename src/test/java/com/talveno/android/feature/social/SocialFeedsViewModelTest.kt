/*
 * Runs SocialFeedsViewModel over a user repository and a communities repository. Both share one
 * signed-in client from HubTestApi, and the user repository also gets an in-memory Room database.
 * The test first loads every feed and expects TECHNICAL_FEED at the end. It then joins one
 * community and checks the server's record for the seeded user. The API starts when the test
 * instance is built and is stopped, together with the database, after the test.
 */
package com.talveno.android.feature.social

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.talveno.android.data.LocalDataManagerHawkImpl
import com.talveno.android.data.db.PerxDataBase
import com.talveno.android.data.repositories.impl.CommunitiesRepositoryImpl
import com.talveno.android.data.repositories.impl.UserRepositoryImpl
import com.talveno.android.data.services.CommunityService
import com.talveno.android.data.services.UserService
import com.talveno.android.feature.HubTestApi
import com.talveno.android.feature.HubTestApi.await
import com.talveno.android.feature.social.communities.SocialFeedsViewModel
import com.talveno.android.feature.social.communities.TECHNICAL_FEED
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 56: the community feeds list (the help feed always last) and joining a community through the API. */
@RunWith(RobolectricTestRunner::class)
class SocialFeedsViewModelTest {

    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    private val db = Room.inMemoryDatabaseBuilder(context, PerxDataBase::class.java).allowMainThreadQueries().build()
    private val api = HubTestApi.start()

    @After
    fun tearDown() {
        api.stop(); db.close()
    }

    @Test
    fun feedsEndWithHelpAndJoiningIsRecorded() {
        val credentials = HubTestApi.signedIn()
        val retrofit = HubTestApi.retrofit(context, credentials)
        val local = LocalDataManagerHawkImpl(context)
        val viewModel = SocialFeedsViewModel(UserRepositoryImpl(retrofit.create(UserService::class.java), local, db, credentials),
            CommunitiesRepositoryImpl(retrofit.create(CommunityService::class.java)), local)

        // Waits until the response reports success rather than just until loading ends.
        val feeds = viewModel.getAllSocialFeeds().await { it.isSuccess }.data!!
        assertEquals(TECHNICAL_FEED, feeds.last().feedId)

        // The server's message is used as the assertion text below, so a refused join shows its
        // reason.
        val joined = viewModel.joinACommunity("c-heart-health").await { !it.isLoading }
        assertTrue(joined.message, joined.isSuccess)
        // For this equality to pass, the seeded user must belong to no other community after the
        // join.
        assertEquals(listOf("c-heart-health"), api.communitiesOf(api.seededUserId))
    }
}
