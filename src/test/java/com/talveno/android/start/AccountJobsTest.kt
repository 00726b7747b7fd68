package com.talveno.android.start

import android.widget.TextView
import com.google.gson.JsonObject
import com.orhanobut.hawk.Hawk
import com.talveno.android.R
import com.talveno.android.data.models.User
import com.talveno.android.feature.account.editprofile.EditProfileActivity
import com.talveno.android.feature.account.help.HelpAndSupportActivity
import com.talveno.android.feature.account.insurers.InsurersActivity
import com.talveno.android.feature.account.settings.SettingsActivity
import com.talveno.android.feature.common.MainActivity
import com.talveno.android.feature.preauth.login.EmailLoginActivity
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import server.api.LocalServers

/** The Account tab (jobs 58, 60, 64, 66), walked through the started app as a person walks it with the console. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AccountJobsTest {

    companion object {
        @JvmStatic @BeforeClass
        fun startServers() = LocalServers.start()

        @JvmStatic @AfterClass
        fun stopServers() = LocalServers.stop()
    }

    private val device = Device()

    @Test
    fun job58_theWholeProfileFormIsSavedAndTheMemberLogsInAgain() {
        device.loggedIn().accountMenu("Edit profile")
        assertTrue(device.until { shown(EditProfileActivity::class.java) && find("updateBtn") != null })
        device.type("First name", "Mia").type("Surname", "Hartley").type("Username", "miah").type("Year of birth", "1980")
        device.tap("updateBtn")  // below the fold: scrolled into sight
        fun user() = LocalServers.api!!.user(Hawk.get<User>("dbUser").userId)
        assertTrue(device.until { user()["firstName"].asString == "Mia" })
        assertTrue(device.until { Hawk.get<User>("dbUser").firstName == "Mia" })  // the stored profile has the edit too
        assertEquals(listOf("Hartley", "miah"), listOf(user()["lastName"].asString, user()["username"].asString))
        assertTrue(user()["dob"].asString.startsWith("1980"))
        // the saved profile is read back at the next login (a birth date it couldn't read crashed the splash)
        assertTrue(device.until { find("positiveBtn") != null })
        device.tap("positiveBtn")  // "Profile updated": OK closes the form
        assertTrue(device.until { shown(MainActivity::class.java) })
        device.signedOut()
        assertTrue(device.until(30_000) { shown(EmailLoginActivity::class.java) })
        device.type("passwordEt", GettingInTest.PASSWORD).tap("loginBtn")
        assertTrue(device.until(30_000) { shown(MainActivity::class.java) })
    }

    @Test
    fun job60_insurersSavedOnASlowServerAreAllSentBeforeTheScreenCloses() {
        val api = LocalServers.api!!
        val seeded = api.col("userInsurers")
        api.db["userInsurers"] = object : LinkedHashMap<String, JsonObject>(seeded) {  // each add answered after 1.5 s
            override fun put(key: String, value: JsonObject): JsonObject? { Thread.sleep(1500); return super.put(key, value) }
        }
        try {
            device.loggedIn().accountMenu(device.app.getString(R.string.my_insurers))
            assertTrue(device.until { shown(InsurersActivity::class.java) && find("selectedIv") != null })  // Harbour Health ticked
            device.tap("Coastal Mutual").tap("Medicare").tap("saveBtn")  // Coastal Mutual replaces Harbour Health
            assertTrue(device.until { !shown(InsurersActivity::class.java) })
            assertEquals(setOf("ins-coastal", "ins-medicare"), api.mine("userInsurers", Hawk.get<User>("dbUser").userId).map { it["insurerId"].asString }.toSet())
        } finally {
            api.db["userInsurers"] = seeded
        }
    }

    @Test
    fun job62_twoPendingInvitationsBothShow() {
        device.loggedIn().accountMenu("Share my health info")
        assertTrue(device.until { (find("Harbour Health")?.width ?: 0) > 0 })  // the sponsor's row shows its name beside its switch
        for ((email, relation) in listOf("ann.carer@example.com" to "Carer", "bo.family@example.com" to "Family member")) {
            assertTrue(device.until { find("inviteBtn") != null })
            device.tap("inviteBtn").type("textInputEt", email).tap("nextBtn").tap("optionsSpinner").tap(relation).tap("nextBtn")
            assertTrue(device.until { find("sendInvitationBtn") != null })
            device.tap("sendInvitationBtn")
            assertTrue(device.until { find("positiveBtn") != null })
            device.tap("positiveBtn")
        }
        assertTrue(device.until { find("ann.carer@example.com") != null && find("bo.family@example.com") != null })
    }

    @Test
    fun job66_helpAndSupportListsTheHelplinesOfTheMembersConditions() {
        device.loggedIn().tap("scheduleItem").tap("Hub").tap("Help and support")  // a health action: the Hub's
        assertTrue(device.until { shown(HelpAndSupportActivity::class.java) && "Diabetes Australia" in (find("helpSupportTv") as TextView).text })
    }

    @Test
    fun job64_aLanguagePickedFromTheListIsKept() {
        device.loggedIn().accountMenu("Settings")
        assertTrue(device.until { shown(SettingsActivity::class.java) })
        device.tap("Language: English (Australia)").tap("Spanish (United States)").tap("Select")
        assertEquals("es-US", Hawk.get<String>("keySelectedLanguage"))
    }
}
