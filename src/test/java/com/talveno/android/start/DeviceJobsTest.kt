/*
 * Runs the app's device-level jobs end to end on a Robolectric device, with a local server whose
 * collections the tests read back to check what the app sent. Each test gets a fresh Device, logs
 * in, and drives it with taps, pushes, links, reboots and picture files. Each step is followed by
 * a bounded `until` wait on the device's text description or its shown screen. The local servers
 * are started once before all tests and stopped after them, so `api` only works while the class
 * runs.
 */
package com.talveno.android.start

import android.graphics.Bitmap
import android.graphics.Color
import com.talveno.android.feature.common.MainActivity
import com.talveno.android.feature.health.hub.meeting.IncomingCallActivity
import com.talveno.android.feature.health.hub.meeting.MeetingActivity
import com.talveno.android.feature.preauth.login.LoginOptionsActivity
import com.talveno.android.feature.preauth.onboarding.OnboardingActivity
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import server.api.LocalServers
import java.io.File
import java.time.LocalTime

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

    /**
     * JUnit builds a new instance for each test, so every test starts from its own Device.
     */
    private val device = Device()
    private val api get() = LocalServers.api!!
    @get:Rule val day = SeededDay()  // a test that moves the member's day leaves the seed's for the next one

    /**
     * Matches a substring anywhere in the device's whole description, so "[Answer]" hits any
     * notification action titled Answer.
     */
    private fun shows(text: String) = device.describe().contains(text)

    /** The seeded member's nurse check-in rung by a push and answered from its notification, or from the call screen that rings on a sleeping screen. */
    private fun callAnswered(asleep: Boolean = false): Device {
        // Only the asleep case turns the screen off, and only after login, so the push arrives on
        // a dark screen.
        if (asleep) device.loggedIn().system.screen(false) else device.loggedIn()
        // The push is parsed as key=value pairs into the data message the messaging service
        // receives.
        device.system.push("type=voip displayName=Nurse meetingId=mtg-nurse-checkin")
        if (asleep) {
            // With the screen off, the system step wakes the screen and starts the call's
            // full-screen intent, which shows IncomingCallActivity.
            assertTrue(device.until { shown(IncomingCallActivity::class.java) && find("Nurse") != null })
            device.tap("answerCallbtn")
        } else {
            assertTrue(device.until { shows("[Answer]") })
            device.system.notification("Answer")
        }
        // Both paths stop at the meeting's permission prompt, so callers decide allow or deny.
        assertTrue(device.until { shown(MeetingActivity::class.java) && shows("permission asked: ") })
        return device
    }

    /**
     * Counts the meeting's attendees on the local server; a missing array counts as 0, so a first
     * join is 0 → 1.
     */
    private fun attendees() = LocalServers.api!!.col("meetings")["mtg-nurse-checkin"]!!.getAsJsonArray("attendees")?.size() ?: 0

    @Test
    fun job52_aPushedMeetingRingsOnTheSleepingScreenAndAnsweringWithTheCameraAllowedJoinsIt() {
        val before = attendees()
        callAnswered(asleep = true).system.permission(true)
        assertTrue(device.until { attendees() == before + 1 })
        assertTrue(device.shown(MeetingActivity::class.java))
    }

    @Test
    fun job52_anAnsweredCallRingsOffAndPostsNoMissedCall() {
        callAnswered()
        // `&&` checks "Missed call" only after the ringing notification is gone.
        assertTrue(device.until { !shows("[Answer]") } && !shows("Missed call"))
    }

    @Test
    fun job52_withTheCameraDeniedTheMeetingIsNotJoined() {
        val before = attendees()
        callAnswered().system.permission(false)
        // A fixed 3 s run, since a denied camera should make nothing appear to wait for.
        device.run(3000)
        assertTrue(!shows("permission asked: ") && attendees() == before)
    }

    @Test
    fun job68_afterARebootTheRemindersAreScheduledAgain() {
        device.loggedIn().system.reboot()
        // The scheduler service must show right after the reboot, then leave the description
        // within 60 s.
        assertTrue(shows("NotificationSchedulerService"))
        assertTrue(device.until(60_000) { !shows("NotificationSchedulerService") })
    }

    @Test
    fun job68_aReminderFiresAtItsTimeAndSnoozeSetsItAgainLater() {
        // The time is two minutes ahead, cut to the minute: at 10:13:27 it is 10:15. LocalTime
        // prints that as "10:15", so ":00" is added to match the alarm line's HH:mm:ss.
        val time = LocalTime.now().plusMinutes(2).withSecond(0).withNano(0)
        day.onlyAt("sch-metformin-am", time)
        device.loggedIn()
        assertTrue(device.until(30_000) { shows("alarm: $time:00") })
        // Alarms fire on the real clock, so this waits up to three minutes for the reminder's
        // notification.
        assertTrue(device.until(180_000) { shows("[Snooze 15 min]") })
        // Fails if the reminder came more than 30 s before its time.
        assertTrue(!LocalTime.now().isBefore(time.minusSeconds(30)))
        device.system.notification("Snooze 15 min")
        // Snoozing reschedules 15 minutes on, so 10:15 becomes an alarm at 10:30:00.
        assertTrue(!shows("[Snooze 15 min]") && shows("alarm: ${time.plusMinutes(15)}:00"))
    }

    @Test
    fun job16_aMedicationIsVerifiedWithAPictureFile() {
        // Due at the current minute, so the card is shown at once.
        day.onlyAt("sch-metformin-am", LocalTime.now().withSecond(0).withNano(0))
        assertTrue(device.loggedIn().until { find("cardBackground") != null })
        device.tap("cardBackground").tap("nextBtn")
        assertTrue(device.until { find("Turn on the camera") != null })
        device.tap("positiveBtn").system.permission(true)
        // The next button is only enabled once the camera preview is bound.
        assertTrue(device.until { shows("the camera is open") && find("nextBtn")?.isEnabled == true })
        device.system.picture(pictureFile().path)  // what the camera sees
        device.tap("nextBtn")
        assertTrue(device.until { find("Yes, submit") != null })
        device.tap("nextBtn").tap("nextBtn")
        assertTrue(device.until(30_000) {
            // A missing token or photoId makes the chain null, not false, so the check also
            // requires a photo id.
            api.col("tasks").values.any { it["scheduleId"]?.asString == "sch-metformin-am" && it["status"].asString == "complete" &&
                it.getAsJsonObject("token")?.get("photoId")?.isJsonNull == false }
        })
    }

    @Test
    fun job26_aDocumentCardsNoLeadsToAPictureSentAndTheTaskDone() {
        day.onlyAt("prg-card-photo", LocalTime.now().withSecond(0).withNano(0))
        assertTrue(device.loggedIn().until { find("cardBackground") != null })
        // Answering No on the card leads to the document upload.
        device.tap("cardBackground").tap("No")
        assertTrue(device.until { find("Select an image") != null })
        device.tap("Select an image")
        assertTrue(device.until { shows("the gallery asks for a picture") })
        // A gallery request is pending here, so the file answers it as the picked image.
        device.system.picture(pictureFile().path)
        assertTrue(device.until { node("Submit") != null })
        device.tap("Submit").tap("Submit")  // the photos, then the confirmation's
        assertTrue(device.until(30_000) {
            api.col("tasks").values.any { it["scheduleId"]?.asString == "prg-card-photo" && it["status"].asString == "complete" }
        })
    }

    @Test
    fun job26_theHubsSubmitADocumentTakesTheMembersOneDetailAndItsSupplement() {
        device.loggedIn().tap("scheduleItem").tap("Hub").tap("Submit a document")
        assertTrue(device.until { find("Please upload a copy of your Photo of your member card.") != null })
        device.tap("Select an image")
        assertTrue(device.until { shows("the gallery asks for a picture") })
        device.system.picture(pictureFile().path)
        assertTrue(device.until { node("Submit") != null })
        device.tap("Submit").tap("Submit")
        assertTrue(device.until(30_000) {
            api.col("groupMembershipDetailSupplements").values.any {
                // Both ids must match the seeded supplement and member detail for the check to
                // pass.
                it["groupMemberDetailSupplementId"].asString == "a7d40c3e-51b9-4e26-8f7a-0b3c9d2e6f11" &&
                    it["groupMembershipDetailId"]?.asString == "9d2c4f7a-3b1e-4a86-b0c5-e6f7a8d9c012"
            }
        })
    }

    @Test
    fun job26_aMemberDetailWithNoValueIsFilledInBeforeTheHubsDocument() {
        api.col("groupMembershipDetails").clear()  // an optional detail that the member left empty
        // Every group's member details are made optional before the hub is opened.
        api.col("groups").values.forEach { g -> g.getAsJsonArray("memberDetails").forEach { it.asJsonObject.addProperty("required", false) } }
        device.loggedIn().tap("scheduleItem").tap("Hub").tap("Submit a document")
        assertTrue(device.until { find("saveBtn") != null })
        // "1234" must be rejected; the error text names the 8-digit format, and after dismissing
        // it an 8-digit number is saved.
        device.type("editText", "1234").tap("saveBtn")
        assertTrue(device.until { find("Member number 8 digits, on the front of your Harbour Health card") != null })
        device.tap("positiveBtn").type("editText", "40718265").tap("saveBtn")
        assertTrue(device.until { find("Your details have been updated.") != null })
        device.tap("positiveBtn")
        assertTrue(device.until { find("Please upload a copy of your Photo of your member card.") != null })
    }

    /**
     * Each call writes a new 200×300 magenta JPEG at quality 90.
     */
    private fun pictureFile() = File.createTempFile("photo", ".jpg").apply {
        outputStream().use { Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.MAGENTA) }.compress(Bitmap.CompressFormat.JPEG, 90, it) }
    }

    @Test
    fun job69_theWidgetShowsTheDayFromTheApp() {
        // An empty key only places the widget and taps nothing.
        device.loggedIn().system.widget("")
        // The widget line is written as "#" plus the view's id name.
        assertTrue(device.until(30_000) { shows("widget: #nextTaskInfo") })
    }

    @Test
    fun job71_aLinkOpensItsScreen() {
        device.loggedIn().system.open("talveno://open?screen=rewards:myHearts")
        assertTrue(device.until { shown(MainActivity::class.java) && find("heartAmountTv") != null })
        device.system.open("talveno://open?screen=account:editProfile&from=mail")  // a second parameter after the screen
        assertTrue(device.until { find("changeProfilePicBtn") != null })
    }

    @Test
    fun aProfilePictureComesFromAPictureFileOnceTheCameraIsAllowed() {
        val picture = pictureFile()
        device.loggedIn().system.open("talveno://open?screen=account:editProfile")
        assertTrue(device.until { find("changeProfilePicBtn") != null && find("addPhotoSignBtn") != null })
        // positiveBtn confirms the dialog that comes before the camera permission request.
        device.tap("changeProfilePicBtn").tap("positiveBtn")
        assertTrue(device.until { shows("permission asked: android.permission.CAMERA") })
        device.system.permission(true)
        // "asks for a picture" matches both the camera's and the gallery's prompt.
        assertTrue(device.until { shows("asks for a picture") })
        device.system.picture(picture.path)
        // The add-photo sign goes away once a picture is set, and the change button stays.
        assertTrue(device.until { find("addPhotoSignBtn") == null && find("changeProfilePicBtn") != null })
    }
}
