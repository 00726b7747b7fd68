/*
 * Exercises ResultViewModel, LevelViewModel and PrizesViewModel over their repositories, against
 * servers that LocalServers starts before each test and stops after it. setUp asks the auth server
 * for the credentials of a seeded account and takes its access_token. It then builds one Retrofit
 * client with that token and creates the three services from it, so the lateinit fields are only
 * valid after setUp. Every check reads a LiveData through await, which pumps the main looper until
 * a value arrives. The tests cover finishing a daily result's game, marking a reached level seen,
 * unlocking a group prize and a claim the server refuses.
 */
package com.talveno.android.feature.rewards

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.test.core.app.ApplicationProvider
import com.auth0.android.authentication.storage.CredentialsManagerException
import com.auth0.android.callback.Callback
import com.auth0.android.result.Credentials
import com.google.gson.JsonParser
import com.orhanobut.hawk.Hawk
import com.talveno.android.dagger.NetworkModule
import com.talveno.android.data.LocalDataManagerHawkImpl
import com.talveno.android.data.PerxCredentialsManager
import com.talveno.android.data.SystemResourceProviderImpl
import com.talveno.android.data.models.UserLevelModel
import com.talveno.android.data.repositories.PrizesRepository
import com.talveno.android.data.repositories.impl.LevelRepositoryImpl
import com.talveno.android.data.services.LevelService
import com.talveno.android.data.repositories.ResultRepository
import com.talveno.android.data.services.PrizesService
import com.talveno.android.data.services.ResultService
import com.talveno.android.feature.game.ResultViewModel
import com.talveno.android.feature.rewards.mylevel.LevelViewModel
import com.talveno.android.feature.rewards.myrewards.PrizesViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.api.LocalServers
import server.api.Rewards
import java.time.LocalDate
import java.time.LocalTime

/** Games, levels and rewards (jobs 29, 30, 31, 33) through the view models and repositories, against the API on this machine. */
@RunWith(RobolectricTestRunner::class)
class RewardsTest {

    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    private lateinit var resultService: ResultService
    private lateinit var prizesService: PrizesService
    private lateinit var levelService: LevelService

    /**
     * Credential store that always reports a valid login and hands out the token it was built
     * with. getCredentials never answers.
     */
    private class SignedIn(val token: String) : PerxCredentialsManager {
        override fun saveCredentials(credentials: Credentials) {}
        override fun clearCredentials() {}
        override fun hasValidCredentials() = true
        override fun getCredentials(callback: Callback<Credentials, CredentialsManagerException>) {}
        override fun canUseFingerprint() = false
        override suspend fun getAccesTokenSynchronously() = token
    }

    @Before
    fun setUp() {
        Hawk.init(context).build()
        android.provider.Settings.Secure.putString(context.contentResolver, android.provider.Settings.Secure.ANDROID_ID, "device-1")
        // The servers must be running before credentialsFor is asked for a token and before any
        // service call is made.
        LocalServers.start()
        val token = JsonParser.parseString(LocalServers.auth!!.credentialsFor("maya.hart@example.com"))
            .asJsonObject["access_token"].asString
        val retrofit = NetworkModule().provideRetrofitInterface(LocalDataManagerHawkImpl(context), SignedIn(token), SystemResourceProviderImpl(context))
        resultService = retrofit.create(ResultService::class.java)
        prizesService = retrofit.create(PrizesService::class.java)
        levelService = retrofit.create(LevelService::class.java)
    }

    @After
    fun tearDown() = LocalServers.stop()

    /**
     * Attaches its own observer and pumps the main looper every 10 ms for up to 15 seconds until a
     * non-null value is seen. It removes the observer before returning, and a LiveData that never
     * emits fails the test with "no value".
     */
    private fun <T> LiveData<T>.await(): T {
        var value: T? = null
        val observer = Observer<T> { value = it }
        observeForever(observer)
        val end = System.currentTimeMillis() + 15_000
        while (value == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10)
        }
        removeObserver(observer)
        return value ?: error("no value")
    }

    @Test
    fun finishingTheGameOfADailyResultMarksItCompleted() {
        val api = LocalServers.api!!
        // Rewards seeds a daily result for the seeded user at 9:00 today and returns its id, so
        // the game starts unfinished.
        val resultId = Rewards(api).newDailyResult(api.seededUserId, LocalDate.now(), LocalTime.of(9, 0))["resultId"].asString
        val viewModel = ResultViewModel(ResultRepository(resultService))

        // This read happens before finishing, so the later true value can only come from
        // setGameComplete.
        assertEquals(false, viewModel.getResult(resultId).await().data!!.gameInstance!!.completed)
        // Finishing the game also claims the result's voucher, as the assertions below show.
        val done = viewModel.setGameComplete(resultId).await()

        assertTrue(done.isSuccess)
        assertEquals(true, done.data!!.gameInstance!!.completed)
        assertEquals(true, done.data!!.voucher!!.claimed)
        // A fresh read confirms that the completion was stored on the server and was not only
        // returned in the response.
        assertEquals(true, viewModel.getResult(resultId).await().data!!.gameInstance!!.completed)
    }

    @Test
    fun levelsComeInOrderAndAReachedLevelIsMarkedSeen() {
        val viewModel = LevelViewModel(LevelRepositoryImpl(levelService, LocalDataManagerHawkImpl(context)))

        val levels = viewModel.levelsInfo.await().data!!
        assertEquals(listOf("Starter", "Bronze"), levels.take(2).map { it.name })
        // Builds the user-level record by hand from the second level returned, with seen set to
        // false, so markUserLevelAsSeen has a known level to send.
        val reached = UserLevelModel("ul-2", false, LocalServers.api!!.seededUserId, "lvl-2", null, levels[1])
        val marked = viewModel.markUserLevelAsSeen(reached).await()

        // The server's message is used as the assertion text, so a refusal shows its reason.
        assertTrue(marked.message, marked.isSuccess)
        assertEquals(true, marked.data!!.seen)
        assertEquals("Bronze", marked.data!!.level.name)
    }

    @Test
    fun unlockingAGroupPrizeWithHeartsShowsItUnlocked() {
        val viewModel = PrizesViewModel(ResultRepository(resultService), PrizesRepository(prizesService))
        // The group whose prize list is read back after the unlock.
        val groupId = "0c9a4e6d-2b17-4f58-8e3a-6d1f0b2c7a94"

        val unlocked = viewModel.unlockGroupPrize(LocalServers.api!!.seededUserId, "prz-charity").await()

        assertTrue(unlocked.message, unlocked.isSuccess)
        assertEquals("prz-charity", unlocked.data!!.prizeId)
        val charity = viewModel.getGroupPrizes(groupId).await().data!!.single { it.prizeId == "prz-charity" }
        assertTrue(charity.unlocked)
        // Once a prize is unlocked, it is no longer offered for unlocking.
        assertFalse(charity.canBeUnlocked)
    }

    @Test
    fun aRefusedClaimKeepsTheServersMessageAndNoData() {
        val viewModel = PrizesViewModel(ResultRepository(resultService), PrizesRepository(prizesService))

        // the gift card comes in 10, 20 and 50
        val claim = viewModel.claimPrizeWithAmount("prz-giftcard", 15).await()

        assertFalse(claim.isSuccess)
        assertNull(claim.data)
        assertEquals("Please choose an amount.", claim.message)
    }
}
