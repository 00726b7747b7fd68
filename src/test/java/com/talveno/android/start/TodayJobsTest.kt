package com.talveno.android.start

import android.view.View
import android.widget.TextView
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
    @get:Rule val day = SeededDay()  // each test changes the member's day; the next one starts from the seed's again

    /** The member's day holds this schedule's task alone, due now. */
    private fun onlyDueNow(scheduleId: String) {
        day.onlyAt(scheduleId, LocalTime.now().withSecond(0).withNano(0)).apply { addProperty("intervalUnit", "days"); addProperty("intervalValue", 1) }
    }

    /** Logged in, at Today with the day's cards. */
    private fun today(): Device {
        assertTrue(device.loggedIn().until { find("cardBackground") != null })
        return device
    }

    @Test
    fun job28_theDaysLastCareTaskLeadsToTheDailyGame() {
        onlyDueNow("sch-walk")
        today().tap("cardBackground").tap("Yes")
        assertTrue(device.until(30_000) { shown(GameActivity::class.java) })
    }

    @Test
    fun job17_aReportedAsNeededDoseShowsItsNameAndAmount() {
        today()
        assertTrue(device.until(30_000) { tap("quickAsNeededBtn").run(1500); find("reportDoseBtn") != null })  // once the cards settle
        device.tap("reportDoseBtn")
        assertTrue(device.until { shown(AsNeededTaskActivity::class.java) && find("Panadol") != null })
        device.tap("Panadol").tap("reportNowBtn")
        assertTrue(device.until(30_000) { shown(MainActivity::class.java) && find("Dose reported") != null })
        assertTrue(device.find("medicationNameTv").let { it is TextView && it.text == "Panadol" })
        assertTrue(device.find("medicationDosageLbl").let { it is TextView && it.text == "2 tablet" })
    }

    @Test
    fun job18_aPrescriptionCardOpensItsPhotoStep() {
        onlyDueNow("sch-script")
        today().tap("cardBackground")
        assertTrue(device.until { shown(PrescriptionVerificationActivity::class.java) })
    }

    @Test
    fun job19_aReadyMeasurementCardOpensTheRecordScreen() {
        onlyDueNow("sch-glucose")
        today().tap("cardBackground").tap("addRecordBtn")
        assertTrue(device.until { shown(MeasurementActivity::class.java) })
    }

    @Test
    fun job21_aPhysioSessionIsDoneSetBySet() {
        onlyDueNow("sch-physio")
        today().tap("cardBackground")
        assertTrue(device.until { shown(PerformPhysioSessionActivity::class.java) })
        device.tap("startSessionBtn")
        assertTrue(device.until { find("Set 1 of 3") != null })
        device.tap("completeSetBtn")
        assertTrue(device.until { find("Set 2 of 3") != null })
    }
}
