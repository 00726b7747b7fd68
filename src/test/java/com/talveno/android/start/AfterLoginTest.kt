package com.talveno.android.start

import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.SwitchCompat
import androidx.viewpager.widget.ViewPager
import com.google.gson.JsonObject
import com.orhanobut.hawk.Hawk
import com.talveno.android.R
import com.talveno.android.data.models.MedCardModel
import com.talveno.android.data.models.User
import com.talveno.android.feature.account.settings.ConnectedAppsActivity
import com.talveno.android.feature.account.sponsor.MySponsorActivity
import com.talveno.android.feature.common.MainActivity
import com.talveno.android.feature.health.hub.healthsummary.HealthSummaryActivity
import com.talveno.android.feature.health.hub.healthsummary.PdfVisualizerActivity
import com.talveno.android.feature.health.hub.measurements.ClinicalResultsActivity
import com.talveno.android.feature.health.hub.mydocuments.MyDocumentsActivity
import com.talveno.android.feature.preauth.login.LoginOptionsActivity
import com.talveno.android.feature.preauth.onboarding.OnboardingActivity
import com.talveno.android.feature.today.TodayViewPagerAdapter
import com.talveno.android.feature.today.tasks.measurement.MeasurementActivity
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import server.api.LocalServers

/** What the seeded member finds right after login, and Find a sponsor, walked through the started app. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)  // the Account tab draws Compose vectors
class AfterLoginTest {

    companion object {
        const val HARBOUR_GROUP = "0c9a4e6d-2b17-4f58-8e3a-6d1f0b2c7a94"

        @JvmStatic @BeforeClass
        fun startServers() = LocalServers.start()

        @JvmStatic @AfterClass
        fun stopServers() = LocalServers.stop()
    }

    private val device = Device()


    private fun userId() = Hawk.get<User>("dbUser").userId

    /** Opens an in-app link, as a notification or a web page would. */
    private fun open(screen: String): Device {
        device.app.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("talveno://open?screen=$screen")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        return device.run()
    }

    /** Health → add a measurement task: Weight, every day, at the offered time, up to its add button. */
    private fun toAWeightScheduleReadyToAdd() {
        open("health:schedule:addTask:measurement")
        assertTrue(device.until { find("Body") != null })
        device.tap("Body").tap("Weight")
        assertTrue(device.until { find("saveSettings") != null })
        device.tap("saveSettings").tap("Every day").tap("nextBtn").tap("nextBtn")
        assertTrue(device.until { find("addClinicalMeasurementBtn") != null })
    }

    /** Scrolls the view with [id] into the screen, as a finger would. */
    private fun scrollTo(id: Int): Device {
        val view = device.top!!.findViewById<View>(id)
        view.requestRectangleOnScreen(Rect(0, 0, view.width, view.height), true)
        return device.run(300)
    }

    private fun todayCards() = (device.top?.findViewById<ViewPager>(R.id.todaysVP)?.adapter as? TodayViewPagerAdapter)?.cardList.orEmpty()

    @Test
    fun todayShowsTheDaysMedicationCardsRightAfterLogin() {
        device.loggedIn()
        assertTrue(device.until(30_000) { todayCards().any { it is MedCardModel } })
    }

    @Test
    fun aLinkToMyDocumentsOpensItAsDoesTheAccountMenu() {
        device.loggedIn()
        open("myDocuments")
        assertTrue(device.until { shown(MyDocumentsActivity::class.java) })
        device.back()
        assertTrue(device.until { shown(MainActivity::class.java) })
        device.accountMenu("FAQ and documents")  // a folder of the Account menu
        assertTrue(device.until { find("My documents") != null })
        device.tap("My documents")
        assertTrue(device.until { shown(MyDocumentsActivity::class.java) })
    }

    @Test
    fun googleFitConnectedThroughGoogleSignInSyncsAFitMeasurementUnderMyMeasurements() {
        device.loggedIn()
        open("account:settings").tap("Connected apps")
        assertTrue(device.shown(ConnectedAppsActivity::class.java))
        device.tap("settingToggleBtn")
        device.system.permission(false)  // the sign-in cancelled: the switch goes off again
        assertTrue(device.until { !(find("settingToggleBtn") as SwitchCompat).isChecked })
        device.tap("settingToggleBtn").system.permission(true)  // the device's Google account grants Fit
        device.back().tap("Connected apps")  // opened again, its switch shows the grant
        assertTrue((device.find("settingToggleBtn") as SwitchCompat).isChecked)
        device.system.fit("weight 72.5")  // the scales' app records a weight in Fit
        toAWeightScheduleReadyToAdd()
        device.tap("addClinicalMeasurementBtn")
        assertTrue(device.until { find("positiveBtn") != null })
        device.tap("positiveBtn").system.permission(true)  // Fit's body data too: the weight is synced
        assertTrue(device.until { LocalServers.api!!.mine("clinicalResults", userId()).any { it["value"].asDouble == 72.5 && it["providerName"].asString == "google" } })
        assertTrue(open("health:measurements").until { find("measurementNameTv") != null })
        assertTrue(device.scroll("Weight").until { find("72.5") != null })  // under My measurements, its list paged to Weight
    }

    @Test
    fun theHealthSummaryAsksForItsPermissionAndAllowedIsDownloadedShownAndShared() {
        device.loggedIn()
        open("health:viewSummary")
        assertTrue(device.until { shown(HealthSummaryActivity::class.java) })
        device.tap("downloadSummaryBtn")
        val activity = device.top!!
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0])
        shadowOf(device.app).grantPermissions(*request.requestedPermissions)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size))
        assertTrue(device.until { LocalServers.api!!.mine("exports", userId()).isNotEmpty() })
        assertTrue(device.until { find("positiveBtn") != null })  // downloaded: shown from the Downloads folder?
        device.tap("positiveBtn")
        assertTrue(device.until { shown(PdfVisualizerActivity::class.java) })
        device.tap("Share")  // the chooser offers the PDF by the app's FileProvider
        assertTrue(device.describe().contains("sent out: android.intent.action.SEND application/pdf content://com.talveno.android.provider/downloads/"))
    }

    @Test
    fun aResultIsAddedAndDeletedOnMyMeasurements() {
        device.loggedIn()
        open("health:measurements")
        assertTrue(device.until { find("measurementNameTv") != null })  // loaded: the tap pages the list to Weight
        device.tap("Weight")
        assertTrue(device.until { shown(ClinicalResultsActivity::class.java) })
        scrollTo(R.id.addRecordBtn).tap("addRecordBtn")
        assertTrue(device.until { shown(MeasurementActivity::class.java) })
        device.type("measurementInputEt", "81.5").tap("saveBtn").system.permission(false)  // not written to Google Fit
        fun added() = LocalServers.api!!.mine("clinicalResults", userId()).filter { it["value"].asDouble == 81.5 }
        assertTrue(device.until { added().isNotEmpty() && shown(ClinicalResultsActivity::class.java) })
        assertTrue(scrollTo(R.id.measurementResultsRV).until { find("81.5") != null })
        device.tap("81.5").tap("negativeBtn")  // the result's Delete
        assertTrue(device.until { find("positiveBtn") != null })
        device.tap("positiveBtn")  // confirmed
        assertTrue(device.until { added().isEmpty() })
    }

    @Test
    fun job53_aPostcodePickedFromItsSuggestionsOpensTheProvidersBookingPage() {
        device.loggedIn().tap("scheduleItem").tap("Hub").tap("Online appointment booking")
        device.type("locationEt", "2000")
        assertTrue(device.until { find("Sydney, 2000, NSW") != null })
        device.tap("Sydney, 2000, NSW").tap("searchBtn")
        assertTrue(device.until { device.outside.any { sent -> listOf("SYDNEY", "sydney", "NSW", "nsw", "2000").all { it in sent.data.toString() } } })  // the booking type's address, filled in
    }

    @Test
    fun findASponsorOnMyRewardsLeadsToTheSponsorScreen() {
        // a member without premium features (the sponsor's premium behaviour taken away for this test)
        val behaviors = LocalServers.api!!.col("groups")[HARBOUR_GROUP]!!.getAsJsonArray("behaviors")
        val premium = behaviors.first { it.asJsonObject["type"].asString == "canAccessPremiumFeatures" }
        behaviors.remove(premium)
        try {
            device.loggedIn().tap("rewardsItem")
            assertTrue(device.until { find("findSponsorBtn") != null })
            device.tap("findSponsorBtn")
            assertTrue(device.until { shown(MySponsorActivity::class.java) })
        } finally {
            behaviors.add(premium)
        }
    }

    @Test
    fun aMeasurementWhoseScheduleIsNotSavedStaysOpenWithTheError() {
        device.loggedIn()
        toAWeightScheduleReadyToAdd()
        val db = LocalServers.api!!.db
        val schedules = db["schedules"]!!
        db["schedules"] = object : LinkedHashMap<String, JsonObject>(schedules) { override fun put(key: String, value: JsonObject) = error("schedules are down") }
        try {
            val screen = device.tap("addClinicalMeasurementBtn").top!!
            assertTrue(device.until { find("Bad request: schedules are down") != null })
            assertTrue(device.top == screen && !screen.isFinishing)
        } finally {
            db["schedules"] = schedules
        }
    }

    @Test
    fun aClearedMemberDetailWhoseDeleteFailsShowsWhyNotThatItWasUpdated() {
        val api = LocalServers.api!!
        val field = api.col("groups")[HARBOUR_GROUP]!!.getAsJsonArray("memberDetails")[0].asJsonObject
        val pattern = field["validation"]
        val details = api.col("groupMembershipDetails").toMap()
        field.addProperty("validation", "")  // the member number may be left blank
        try {
            device.loggedIn()
            open("account:viewSponsor")
            assertTrue(device.until { (find("editText") as? EditText)?.text?.isNotEmpty() == true })
            api.col("groupMembershipDetails").clear()  // the stored number is gone: its delete answers 404
            device.type("editText", "").tap("saveBtn")
            assertTrue(device.until { find("Item not found.") != null })
            assertNull(device.find("Your details have been updated."))
        } finally {
            field.add("validation", pattern)
            api.col("groupMembershipDetails").putAll(details)
        }
    }
}
