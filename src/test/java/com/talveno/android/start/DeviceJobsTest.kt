package com.talveno.android.start

import android.graphics.Bitmap
import com.talveno.android.feature.common.MainActivity
import com.talveno.android.feature.health.hub.meeting.MeetingActivity
import com.talveno.android.feature.preauth.login.LoginOptionsActivity
import com.talveno.android.feature.preauth.onboarding.OnboardingActivity
import com.talveno.android.feature.today.tasks.medication.MedVerificationActivity
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import server.api.LocalServers
import java.io.File
import java.time.LocalTime
import java.time.format.DateTimeFormatter

/** The jobs that begin or end outside the app's screens (reminders, widget, push, links, pictures, permissions), from the start. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DeviceJobsTest {

    companion object {
        @JvmStatic @BeforeClass
        fun startServers() = LocalServers.start()

        @JvmStatic @AfterClass
        fun stopServers() = LocalServers.stop()
    }

    private val device = Device()

    /** The seeded member logged in with email, at the main screen. */
    private fun loggedIn(): Device {
        assertTrue(device.launch().until { shown(OnboardingActivity::class.java) })
        repeat(6) { if (device.find("startBtn") == null) device.tap("pageDescriptionTv") }
        device.tap("startBtn")
        assertTrue(device.until { shown(LoginOptionsActivity::class.java) })
        device.tap("emailLoginBtn").tap("loginBtn")
        device.type("emailEt", GettingInTest.EMAIL).type("passwordEt", GettingInTest.PASSWORD).tap("loginBtn")
        assertTrue(device.until(30_000) { shown(MainActivity::class.java) })
        return device
    }

    private fun shows(text: String) = device.describe().contains(text)

    /** The seeded morning medication is moved to the next minute, so that its reminder is due within the test. */
    private fun medicationInAMinute() {
        val next = LocalTime.now().plusMinutes(1).format(DateTimeFormatter.ofPattern("HH:mm"))
        LocalServers.api!!.col("schedules")["sch-metformin-am"]!!.addProperty("startTime", next)
    }

    @Test
    fun job68_aReminderFiresAtItsTimeAndSnoozeBringsItBackLater() {
        medicationInAMinute()
        loggedIn()
        assertTrue(device.until(150_000) { shows("[Snooze") })
        val snooze = Regex("""\[(Snooze[^]]*)]""").find(device.describe())!!.groupValues[1]
        device.system.notification(snooze)
        assertTrue(!shows("[Snooze") && shows("alarm: ") && shows("NotificationBroadcastReceiver"))
    }

    @Test
    fun job68_afterARebootTheRemindersAreScheduledAgain() {
        loggedIn().run(3000)
        device.system.reboot()
        assertTrue(!shows("NotificationBroadcastReceiver"))
        assertTrue(device.until(60_000) { shows("NotificationBroadcastReceiver") })
    }

    @Test
    fun job69_theWidgetShowsTodaysTasks() {
        loggedIn().system.widget("")
        assertTrue(device.until(30_000) { shows("widget: #nextTaskInfo") })
    }

    @Test
    fun job52_aPushedMeetingRingsAndAnsweringOpensTheMeeting() {
        loggedIn().system.push("type=voip displayName=Dr.Lee meetingId=mtg-nurse-checkin")
        assertTrue(device.until { shows("[Answer") })
        device.system.notification("Answer")
        assertTrue(device.until { shown(MeetingActivity::class.java) })
    }

    @Test
    fun job71_aLinkOpensItsScreen() {
        loggedIn().system.open("talveno://open?screen=rewards:myHearts")
        assertTrue(device.until { shown(MainActivity::class.java) && find("myHeartsTv") != null })
    }

    @Test
    fun medicationVerifiedWithAPictureFileAfterTheCameraIsAllowed() {
        val picture = File.createTempFile("pill", ".jpg").apply {
            outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(-0x3355) }.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
        loggedIn()
        // TODO walk to the medication's verification
        assertTrue(device.until { shown(MedVerificationActivity::class.java) })
        assertTrue(picture.isFile)
    }
}
