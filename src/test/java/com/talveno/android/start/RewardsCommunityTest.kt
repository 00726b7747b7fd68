package com.talveno.android.start

import com.talveno.android.feature.common.MainActivity
import com.talveno.android.feature.game.GameActivity
import com.talveno.android.feature.game.levelup.LevelUpActivity
import com.talveno.android.feature.preauth.countryselection.CountrySelectionActivity
import com.talveno.android.feature.preauth.login.LoginOptionsActivity
import com.talveno.android.feature.preauth.onboarding.OnboardingActivity
import com.talveno.android.feature.rewards.myrewards.claim.PrizeClaimWithOptionsActivity
import com.talveno.android.feature.rewards.myrewards.claim.PrizeVoucherActivity
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import server.api.LocalServers
import server.api.Rewards
import java.time.LocalTime

/** Rewards and Community (jobs 30, 32-35), walked through the app as the start command runs it, against the local stand-ins. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RewardsCommunityTest {

    companion object {
        @JvmStatic @BeforeClass
        fun startServers() = LocalServers.start()

        @JvmStatic @AfterClass
        fun stopServers() = LocalServers.stop()
    }

    private val device = Device()
    @get:Rule val day = SeededDay()  // job30 moves the member's day and points; the next test starts from the seed's again

    /** Taps a section of My rewards' list, as a finger on the list does (its header takes no tap of its own). */
    private fun tapRow(text: String) {
        val list = device.find("prizesLv") as android.widget.ExpandableListView
        val position = list.getPositionForView(device.find(text)!!)
        list.performItemClick(list.getChildAt(position - list.firstVisiblePosition), position, list.getItemIdAtPosition(position))
        device.run(1000)
    }

    @Test
    fun job30_theDaysTasksDoneAndItsGameWonRaiseTheLevel() {
        // the member's day holds one task, the walk, due now: done, its points take them to Silver, and its game is the day's
        day.onlyAt("sch-walk", LocalTime.now().withSecond(0).withNano(0))
        assertTrue(device.loggedIn().until { find("Walk for 20 minutes is due now") != null })
        device.tap("cardBackground")
        assertTrue(device.until { find("Yes") != null })
        device.tap("Yes")
        assertTrue(device.until(30_000) { shown(GameActivity::class.java) && find("quickPlayBtn") != null })
        val daysGame = device.top
        device.tap("quickPlayBtn")
        assertTrue(device.until { find("positiveBtn") != null })  // the game's points
        device.tap("positiveBtn")
        assertTrue(device.until { shown(LevelUpActivity::class.java) && find("Level 3") != null && find("actionBtn") != null })
        device.tap("actionBtn")  // Collect reward: Silver's game, which wins a prize
        assertTrue(device.until(30_000) { shown(GameActivity::class.java) && top !== daysGame && find("quickPlayBtn") != null })
        device.tap("quickPlayBtn")
        assertTrue(device.until { find("positiveBtn") != null })
        device.tap("positiveBtn")
        assertTrue(device.until(30_000) { shown(MainActivity::class.java) })
        device.tap("rewardsItem").tap("My level")
        assertTrue(device.until { node("3") != null })
    }

    @Test
    fun jobs32to34_aPrizeWonWithANewLevelIsClaimedWithTheAddressItsVoucherOpensAndIsArchived() {
        device.loggedIn()
        // the points of a finished task (Today shows no task cards in this build): Silver, whose game wins the chosen prize
        val api = LocalServers.api!!
        Rewards(api).earn(api.seededUserId, 10)
        device.run(1000).tap("rewardsItem")
        assertTrue(device.until { find("Ready to claim") != null })
        if (!device.until(3000) { find("Movie ticket") != null }) tapRow("Ready to claim")
        assertTrue(device.until { find("Movie ticket") != null })
        device.tap("Movie ticket")
        assertTrue(device.until { shown(PrizeClaimWithOptionsActivity::class.java) && find("confirmBtn") != null })
        device.tap("confirmBtn")
        assertTrue(device.until { find("positiveBtn") != null })
        device.tap("positiveBtn")  // the amount and option confirmed: claimed
        assertTrue(device.until { find("positiveBtn") != null })
        device.tap("positiveBtn")
        assertTrue(device.until { shown(MainActivity::class.java) && find("Ready to use") != null })
        val claimed = Rewards(api).prizeInstances(api.seededUserId).single { it["clientStatus"].asString == "readyToUse" }
        assertEquals("addr-1", claimed["addressId"].asString)  // sent to the address on file
        if (!device.until(3000) { find("Movie ticket") != null }) tapRow("Ready to use")
        assertTrue(device.until { find("Movie ticket") != null })
        device.tap("Movie ticket")
        assertTrue(device.until { shown(PrizeVoucherActivity::class.java) })
        device.tap("Archive").tap("positiveBtn")  // archived: listed under Archived
        assertTrue(device.until { shown(MainActivity::class.java) && find("Archived") != null })
        if (!device.until(3000) { find("Movie ticket") != null }) tapRow("Archived")
        assertTrue(device.until { find("Movie ticket") != null })
    }

    @Test
    fun job35_aNewMemberJoinsHeartStrongAndHasTheProgressTab() {
        device.toLoginOptions().tap("emailLoginBtn").tap("signUpBtn")
        device.type("emailEt", "heart.member@example.com").type("passwordEt", "Fresh#Start9").tap("signUpBtn")
        assertTrue(device.until(30_000) { shown(CountrySelectionActivity::class.java) })
        device.tap("australiaBtn")
        assertTrue(device.until(30_000) { find("agreeCheckbox") != null })
        device.tap("agreeCheckbox").tap("continueBtn")
        assertTrue(device.until(30_000) { find("memberCodeEt") != null })
        device.type("memberCodeEt", "HEART12").tap("continueBtn")
        assertTrue(device.until(30_000) { shown(MainActivity::class.java) && find("cardBackground") != null && find("Welcome to TalveNo") != null })
        assertEquals(1, LocalServers.api!!.col("groupMemberships").values.count { it["codeId"].asString == "HEART12" })
        // the tutorial's steps as Today's cards: welcome, add a task, notifications (no rewards step: no prizes); then the bar
        device.tap("cardBackground")
        assertTrue(device.until { LocalServers.api!!.col("tasks").values.any { it["taskId"].asString.startsWith("tutorial-welcome") && it["status"].asString == "complete" } })
        device.run(1000).tap("cardBackground")
        assertTrue(device.until { find("Medication") != null })
        device.tap("Medication").tap("search_button").type("search_src_text", "Lipitor")
        assertTrue(device.until { find("Lipitor 20 mg tablet, 1") != null })
        device.tap("Lipitor 20 mg tablet, 1").tap("Every day").tap("1").tap("nextBtn")
        device.tap("timeSelectedTv").type("timePicker", "20:00").tap("button1").tap("nextBtn")
        device.type("numberEt", "1").tap("nextBtn").tap("nextBtn").tap("nextBtn").tap("addMedicationBtn")
        assertTrue(device.until { find("enableNotificationsBtn") != null })
        device.tap("enableNotificationsBtn")
        assertTrue(device.until { shown(MainActivity::class.java) && find("cardBackground") != null })
        assertTrue(device.until { find("You're ready for rewards!") != null })
        device.tap("positiveBtn")
        assertTrue(device.until { find("rewardsItem") != null })
        device.tap("rewardsItem")
        assertTrue(device.until { find("Hearts remaining") != null })  // Progress, not Rewards
        // the link from another app, the app closed: Progress again
        repeat(3) { if (device.top != null) device.back() }
        device.system.open("talveno://open?screen=rewards")
        assertTrue(device.until(30_000) { shown(MainActivity::class.java) && find("Hearts remaining") != null && find("My hearts") == null })
    }
}
