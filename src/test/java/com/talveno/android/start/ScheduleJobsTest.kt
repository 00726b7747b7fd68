/*
 * Drives the running app through Robolectric against local servers started once for the class. One
 * test checks that daily medications added from My schedule reach the server, the schedule list
 * and Today. Another checks that an as-needed medication shows with no start time. A third checks
 * that a new member who enters a member code gets through the country, legals, sponsor consent and
 * details screens to the main screen. Each test starts from a Device walk, taps and types by view
 * id or visible text, and polls with until before each assertion. Server state is read back
 * through LocalServers.api, keyed by the user id the app keeps in Hawk under dbUser.
 */
package com.talveno.android.start

import android.widget.ExpandableListView
import androidx.viewpager.widget.ViewPager
import com.orhanobut.hawk.Hawk
import com.talveno.android.R
import com.talveno.android.data.models.IntervalUnit
import com.talveno.android.data.models.User
import com.talveno.android.data.models.UserSchedule
import com.talveno.android.feature.account.healthinfoaccess.HealthInformationAccessControlActivity
import com.talveno.android.feature.common.MainActivity
import com.talveno.android.feature.health.schedule.addtask.medication.AddMedicationActivity
import com.talveno.android.feature.preauth.countryselection.CountrySelectionActivity
import com.talveno.android.feature.preauth.legals.LegalsActivity
import com.talveno.android.feature.today.TodayViewPagerAdapter
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.threeten.bp.LocalTime
import server.api.LocalServers

/** Jobs of the schedule and the sponsor's steps, walked through the started app against the local stand-ins. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)  // the Account tab draws Compose vectors
class ScheduleJobsTest {

    /**
     * The servers start before the first test and stop after the last, so every test in this class
     * talks to the same running instance.
     */
    companion object {
        @JvmStatic @BeforeClass
        fun startServers() = LocalServers.start()

        @JvmStatic @AfterClass
        fun stopServers() = LocalServers.stop()
    }

    /**
     * JUnit makes a new instance of the class for each test, so each test gets its own Device.
     */
    private val device = Device()

    /**
     * The user is only in Hawk once the app has logged in or signed up, so this is called only
     * after that point.
     */
    private fun userId() = Hawk.get<User>("dbUser").userId

    /**
     * Reads the titles from the pager adapter's whole card list, not only the visible page; with
     * no top activity, no todaysVP or another adapter type, the result is an empty list.
     */
    private fun todayTitles() = (device.top?.findViewById<ViewPager>(R.id.todaysVP)?.adapter as? TodayViewPagerAdapter)
        ?.cardList.orEmpty().map { it.taskModel.detailTitle }

    /** The rows of My schedule, scrolled away or not. */
    private fun scheduleRows() = device.top?.findViewById<ExpandableListView>(R.id.medsExpanLv)?.expandableListAdapter?.let { a ->
        (0 until a.groupCount).flatMap { g -> (0 until a.getChildrenCount(g)).map { a.getChild(g, it) as UserSchedule } }
    }.orEmpty()

    /**
     * Titles follow group order, then child order within each group, across every group of the
     * list.
     */
    private fun scheduleTitles() = scheduleRows().map { it.title }

    /** From My schedule: Add a task, medication, search, every day once at [time], one each time, the first icon and colour. */
    private fun addMedication(search: String, row: String, time: String) {
        // Each step assumes My schedule is already showing; the caller taps scheduleItem first.
        device.tap("addMedicationBtn").tap("Medication")
        // The search button only exists on AddMedicationActivity, so nothing is tapped until that
        // screen is up.
        assertTrue(device.until { shown(AddMedicationActivity::class.java) })
        device.tap("search_button").type("search_src_text", search)
        // Search results arrive from the server, so the row is polled for before it is tapped.
        assertTrue(device.until { find(row) != null })
        device.tap(row).tap("Every day").tap("1").tap("nextBtn")  // once a day
        // The time is typed in the form the caller built, such as 09:30 for a LocalTime with no
        // seconds, then confirmed with the dialog's button1.
        device.tap("timeSelectedTv").type("timePicker", time).tap("button1").tap("nextBtn")
        device.type("numberEt", "1").tap("nextBtn")  // dosage
        device.tap("nextBtn").tap("nextBtn")  // icon, then its colour
        // The same id, addMedicationBtn, opens the add flow from My schedule and also saves at its
        // end.
        device.tap("addMedicationBtn")
        // Waiting for MainActivity means the next medication or check starts only after this one
        // is saved.
        assertTrue(device.until { shown(MainActivity::class.java) })
    }

    @Test
    fun job37_twoMedicationsAddedEveryDayShowUnderMyScheduleAndOnToday() {
        // Dropping seconds and nanoseconds makes toString give hours and minutes only, for example
        // 09:30 instead of 09:30:12.345.
        val time = LocalTime.now().withSecond(0).withNano(0).toString()  // today, whatever the hour
        device.loggedIn().tap("scheduleItem")
        addMedication("Lipitor", "Lipitor 20 mg tablet, 1", time)
        addMedication("Tritace", "Tritace 5 mg capsule, 1", time)
        // Gathers medicationId from every medicationActions entry of every schedule this user has
        // on the server; a schedule without that array adds nothing.
        val added = LocalServers.api!!.mine("schedules", userId()).flatMap { s -> s.getAsJsonArray("medicationActions")?.map { it.asJsonObject["medicationId"].asString }.orEmpty() }
        // containsAll ignores order and any other ids the user's schedules hold.
        assertTrue(added.containsAll(listOf("med-atorvastatin-20", "med-ramipril-5")))
        assertTrue(device.until { scheduleTitles().containsAll(listOf("Lipitor", "Tritace")) })
        device.tap("Tritace")  // a row below the screen: the list pages down to it
        // The Edit task screen shows that the tap reached the row; Close leaves it before the tab
        // switch.
        assertTrue(device.until { find("Edit task") != null })
        device.tap("Close").tap("todayItem")
        // Today is given a longer bound to load, and each name need only appear somewhere within a
        // card's title.
        assertTrue(device.until(30_000) { todayTitles().any { "Lipitor" in it } && todayTitles().any { "Tritace" in it } })
    }

    @Test
    fun job37_aMedicationAddedAsNeededShowsAsNeededUnderMySchedule() {
        // Unlike addMedication, this path goes straight from As needed to the dosage, with no days
        // or time asked.
        device.loggedIn().tap("scheduleItem").tap("addMedicationBtn").tap("Medication")
        assertTrue(device.until { shown(AddMedicationActivity::class.java) })
        device.tap("search_button").type("search_src_text", "Lipitor")
        assertTrue(device.until { find("Lipitor 20 mg tablet, 1") != null })
        device.tap("Lipitor 20 mg tablet, 1").tap("As needed").type("numberEt", "1").tap("nextBtn")
        device.tap("nextBtn").tap("nextBtn").tap("addMedicationBtn")  // icon, its colour, added
        // A daily row with the same title does not count; only rows whose interval unit is
        // AS_NEEDED do.
        fun added() = scheduleRows().filter { it.title == "Lipitor" && it.intervalUnit == IntervalUnit.AS_NEEDED }
        // Both conditions are checked in the same poll, so it waits until the main screen is back
        // and the row is in the list.
        assertTrue(device.until { shown(MainActivity::class.java) && added().isNotEmpty() })
        // single also fails if there is more than one such row, so exactly one as-needed row with
        // that title is expected.
        assertNull(added().single().startTime)  // its row says "As needed", not the time it was added
    }

    @Test
    fun job10_aNewMemberWithARequiredDetailsCodeGetsInAfterSavingThem() {
        // The test signs up a fresh account instead of logging in the seeded member, so the
        // member-code steps run for a new account.
        device.toLoginOptions().tap("emailLoginBtn").tap("signUpBtn")
        device.type("emailEt", "details.member@example.com").type("passwordEt", "Fresh#Start9").tap("signUpBtn")
        // The country, legals and code screens are waited for in turn; a tap made before its
        // screen shows would land on the previous one.
        assertTrue(device.until(30_000) { shown(CountrySelectionActivity::class.java) })
        device.tap("australiaBtn")
        assertTrue(device.until(30_000) { shown(LegalsActivity::class.java) })
        device.tap("agreeCheckbox").tap("continueBtn")
        assertTrue(device.until(30_000) { find("memberCodeEt") != null })
        // The code typed here decides what follows; the test expects a confirm step, then a
        // consent screen, then a details form, in that order.
        device.type("memberCodeEt", "HARBOUR24").tap("continueBtn")
        assertTrue(device.until { find("confirmBtn") != null })
        device.tap("confirmBtn")  // the sponsor, then its consent
        assertTrue(device.until { shown(HealthInformationAccessControlActivity::class.java) })
        device.tap("agreeCheckbox").tap("allowBtn")
        assertTrue(device.until { find("saveBtn") != null })  // the member details
        // The value typed into the details form is read back from the server below.
        device.type("editText", "12345678").tap("saveBtn")
        assertTrue(device.until(30_000) { shown(MainActivity::class.java) })
        // single fails unless this user has exactly one groupMembershipDetails record, and its
        // value must equal what was typed.
        assertEquals("12345678", LocalServers.api!!.mine("groupMembershipDetails", userId()).single()["value"].asString)
    }
}
