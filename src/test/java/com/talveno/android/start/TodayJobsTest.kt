/*
 * Walks Today's task cards through the running app. Before acting on a card, each test reshapes
 * the seeded member's day on the server so that the chosen schedule's task is due. The SeededDay
 * rule copies the server collections before each test and puts them back after it. Changes such as
 * ended schedules, a shortened time window or reset gold therefore don't reach the next test.
 * Results are checked on screen, through views found by id or text, and in the server's tasks
 * collection, where a done task has status complete.
 */
package com.talveno.android.start

import android.view.View
import android.widget.TextSwitcher
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.talveno.android.R
import com.talveno.android.feature.common.MainActivity
import com.talveno.android.feature.game.GameActivity
import com.talveno.android.feature.preauth.login.EmailLoginActivity
import com.talveno.android.feature.preauth.login.LoginOptionsActivity
import com.talveno.android.feature.preauth.onboarding.OnboardingActivity
import com.talveno.android.feature.today.tasks.measurement.MeasurementActivity
import com.talveno.android.feature.today.tasks.asneeded.AsNeededTaskActivity
import com.talveno.android.feature.today.tasks.physio.PerformPhysioSessionActivity
import com.talveno.android.feature.today.tasks.script.PrescriptionVerificationActivity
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
import java.time.LocalTime

/** Today's cards (jobs 17-28), walked through the app as the start command runs it, as the seeded member. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TodayJobsTest {

    companion object {
        @JvmStatic @BeforeClass
        fun startServers() = LocalServers.start()

        @JvmStatic @AfterClass
        fun stopServers() = LocalServers.stop()
    }

    private val device = Device()
    /**
     * ExternalResource runs after in a finally step, so the edits a test makes through onlyAt or
     * directly on the collections are undone even when it fails.
     */
    @get:Rule val day = SeededDay()  // each test changes the member's day; the next one starts from the seed's again

    /** The member's day holds this schedule's task alone, due now. */
    private fun onlyDueNow(scheduleId: String) {
        // onlyAt ends every other schedule today and starts this one at the given minute. Setting
        // days with interval 1 keeps it due today, whatever repeat it was seeded with.
        day.onlyAt(scheduleId, LocalTime.now().withSecond(0).withNano(0)).apply { addProperty("intervalUnit", "days"); addProperty("intervalValue", 1) }
    }

    /** Logged in, at Today with the day's cards. */
    private fun today(): Device {
        // The first cardBackground shows that Today has loaded; the device is returned so calls
        // can chain.
        assertTrue(device.loggedIn().until { find("cardBackground") != null })
        return device
    }

    @Test
    fun job15_theSecondCardIsSeenBeforeTheFirstIsDone() {
        onlyDueNow("sch-walk")
        // The pager is read only after run(1000), so first is taken once Today has settled on its
        // card.
        val cards = today().run(1000).top!!.findViewById<ViewPager>(R.id.todaysVP)  // at the walk, due now
        val first = cards.currentItem
        // A right swipe must move exactly one page even though the current card is not done, for
        // example from index 2 to 3.
        device.scroll("todaysVP right")
        assertEquals(first + 1, cards.currentItem)
    }

    @Test
    fun job28_theDaysLastCareTaskLeadsToTheDailyGame() {
        onlyDueNow("sch-walk")
        // With the walk as the day's only task, confirming it with Yes completes the day and
        // should open GameActivity.
        today().tap("cardBackground").tap("Yes")
        assertTrue(device.until(30_000) { shown(GameActivity::class.java) })
    }

    @Test
    fun job40_job20_withGoogleFitAllowedAStepGoalIsAddedAndTheStepsCardCompletesOnceWalkedPast() {
        onlyDueNow("sch-steps")  // a goal of 7500
        // The link's screen parameter uses the same colon-separated form as the redirect strings.
        today().system.open("talveno://open?screen=health:schedule:addTask:activity")
        assertTrue(device.until { find("addActivityBtn") != null })
        device.tap("addActivityBtn")
        assertTrue(device.until { find("positiveBtn") != null })
        device.tap("positiveBtn").system.permission(true)  // the device's Google account grants Fit
        assertTrue(device.until { shown(MainActivity::class.java) && find("scheduleGroupTv") != null })  // the goal added, in My schedule
        // The step count is set before switching to Today, so the steps card has it when it loads.
        device.system.fit("steps 8000")  // walked
        device.tap("todayItem")
        // The message reads steps over goal, for example 8000 / 7500; only the prefix is checked.
        assertTrue(device.until { (find("bottomMessageTv") as? TextView)?.text?.startsWith("8000 / ") == true })  // past its goal
        // Counts every complete task on the server. Comparing before and after isolates the one
        // this tap completes, whatever the seed already marked complete.
        fun completed() = LocalServers.api!!.col("tasks").values.count { it["status"]?.asString == "complete" }
        val before = completed()
        device.tap("cardBackground")
        assertTrue(device.until { completed() > before })
    }

    @Test
    fun job17_aReportedAsNeededDoseShowsItsNameAndAmount() {
        today()
        // The quick as-needed button is tapped again on every poll until the report button
        // appears.
        assertTrue(device.until(30_000) { tap("quickAsNeededBtn").run(1500); find("reportDoseBtn") != null })  // once the cards settle
        device.tap("reportDoseBtn")
        assertTrue(device.until { shown(AsNeededTaskActivity::class.java) && find("Panadol") != null })
        device.tap("Panadol").tap("reportNowBtn")
        assertTrue(device.until(30_000) { shown(MainActivity::class.java) && find("Dose reported") != null })
        // The amount text joins quantity and unit, as 2 tablet.
        assertTrue(device.find("medicationNameTv").let { it is TextView && it.text == "Panadol" })
        assertTrue(device.find("medicationDosageLbl").let { it is TextView && it.text == "2 tablet" })
    }

    @Test
    fun job18_aPrescriptionPhotoTakenWithTheCameraIsSentAndLeadsToTheDailyGame() {
        onlyDueNow("sch-script")
        today().tap("cardBackground")
        // The camera permission request must be pending before it is granted below.
        assertTrue(device.until { shown(PrescriptionVerificationActivity::class.java) && describe().contains("permission asked: android.permission.CAMERA") })
        device.system.permission(true)
        assertTrue(device.until { describe().contains("the camera is open") })
        device.tap("captureBtn")
        assertTrue(device.until { find("capturedPictureIv") != null })  // the photo shows
        device.tap("subtmitBtn")
        assertTrue(device.until(30_000) { shown(GameActivity::class.java) })  // the day's last task done
        // The token and photoId are read through safe calls. If either is missing, the chain gives
        // null, which is not equal to false, so the check fails; only a non-null photoId passes.
        assertTrue(LocalServers.api!!.col("tasks").values.any { it["scheduleId"]?.asString == "sch-script" && it["status"].asString == "complete" &&
            it.getAsJsonObject("token")?.get("photoId")?.isJsonNull == false })
        // its points take the seed's 390 to Silver: Level up, whose Collect reward plays Silver's game; then Today again
        val daysGame = device.top
        // Each button is waited for before it is tapped: the day's game, its confirmation, then
        // the level-up's action.
        for (step in listOf("quickPlayBtn", "positiveBtn", "actionBtn")) { assertTrue(device.until { find(step) != null }); device.tap(step) }
        // top !== daysGame tells the reward's game apart from the day's game, which also has
        // quickPlayBtn.
        assertTrue(device.until(30_000) { top !== daysGame && find("quickPlayBtn") != null })
        for (step in listOf("quickPlayBtn", "positiveBtn")) { assertTrue(device.until { find(step) != null }); device.tap(step) }
        assertTrue(device.until(30_000) { shown(MainActivity::class.java) })  // the photo screen closes with the games
    }

    @Test
    fun job15_theFirstTapOnAMissedCardOpensItsDialog() {
        // the walk was due 2 minutes ago and the sponsor gives health actions a 1-minute window: its card is missed
        val window = LocalServers.api!!.col("groups").values.firstNotNullOf { it.getAsJsonObject("configuration")?.getAsJsonObject("task")?.getAsJsonObject("timeWindow") }
        // Two minutes before now, with a one-minute health window, puts the walk outside its
        // window. At 00:01, though, the time becomes 23:59, later today.
        day.onlyAt("sch-walk", LocalTime.now().minusMinutes(2).withSecond(0).withNano(0))
        window.addProperty("health", 1)
        today().tap("cardBackground")
        // Either dialog passes: Report now for the missed card, or Report early when the time
        // wrapped past midnight.
        assertTrue(device.until(3000) { find("Report now") != null || find("Report early") != null })  // just after midnight it is not yet due
    }

    @Test
    fun job19_aReadyMeasurementCardOpensTheRecordScreen() {
        onlyDueNow("sch-glucose")
        // The first tap opens the card; addRecordBtn is tapped on what it shows.
        today().tap("cardBackground").tap("addRecordBtn")
        assertTrue(device.until { shown(MeasurementActivity::class.java) })
    }

    @Test
    fun job21_aPhysioSessionIsDoneSetBySet() {
        onlyDueNow("sch-physio")
        today().tap("cardBackground")
        assertTrue(device.until { shown(PerformPhysioSessionActivity::class.java) })
        device.tap("startSessionBtn")
        // The seeded session has three sets; completing one moves the label from Set 1 of 3 to Set
        // 2 of 3.
        assertTrue(device.until { find("Set 1 of 3") != null })
        device.tap("completeSetBtn")
        assertTrue(device.until { find("Set 2 of 3") != null })
    }

    @Test
    fun job15_theTallysHeartsOnlyRiseWithRewardedTasks() {
        // onlyAt also ends prg-hearts, so removing its endDate below puts it back alongside
        // prg-about.
        day.onlyAt("prg-about", LocalTime.now().withSecond(0).withNano(0))
        LocalServers.api!!.col("schedules").values.single { it["scheduleId"].asString == "prg-hearts" }.remove("endDate")
        LocalServers.api!!.col("accounts").values.forEach { it.addProperty("goldReceived", 0) }  // no level-up screen between the tasks
        val hearts = mutableListOf<Int>()
        // Each call waits, reads the number from the TextSwitcher's current TextView and appends
        // it; toInt fails if the text is not a plain integer.
        fun tally() { hearts += (device.run(3000).top!!.findViewById<TextSwitcher>(R.id.heartsSwitcherTv).currentView as TextView).text.toString().toInt() }
        today()
        tally()
        device.tap("actionButton")  // Your hearts: My hearts, rewarded
        assertTrue(device.until { find("rewardsViewPager") != null })
        device.tap("todayItem")
        tally()
        // back() leaves the program page once its reward is given.
        device.tap("actionButton").tap("Continue").run(1000).back()  // About your program: its page, rewarded
        tally()
        // zipWithNext pairs each reading with the next. Readings like 5, 6, 8 give two pairs, and
        // each must strictly rise; an equal pair fails.
        assertTrue("hearts: $hearts", hearts.zipWithNext().all { (a, b) -> b > a })
    }
}
