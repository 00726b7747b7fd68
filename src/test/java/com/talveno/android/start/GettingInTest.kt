package com.talveno.android.start

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.orhanobut.hawk.Hawk
import com.talveno.android.data.models.User
import com.talveno.android.feature.common.MainActivity
import com.talveno.android.feature.preauth.countryselection.CountrySelectionActivity
import com.talveno.android.feature.preauth.legals.LegalsActivity
import com.talveno.android.feature.preauth.login.EmailLoginActivity
import com.talveno.android.feature.preauth.login.LoginOptionsActivity
import com.talveno.android.feature.preauth.onboarding.OnboardingActivity
import com.talveno.android.feature.tutorial.TutorialActivity
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import server.api.LocalServers

/** Getting in (jobs 1-14), walked through the app as the start command runs it, against the local stand-ins. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)  // the Account tab draws Compose vectors
class GettingInTest {

    companion object {
        const val EMAIL = "maya.hart@example.com"
        const val PASSWORD = "Harbour#2026"

        // before the first app starts, so that its sign-in client trusts the local sign-in server
        @JvmStatic @BeforeClass
        fun startServers() = LocalServers.start()

        @JvmStatic @AfterClass
        fun stopServers() = LocalServers.stop()
    }

    private val device = Device()

    /** Values a test published for Remote Config go with the test. */
    @After
    fun unpublish() = FirebaseRemoteConfig.published.clear()

    /** Launch, then the intro's pages up to "Get started". */
    private fun throughIntro() {
        assertTrue(device.launch().until { shown(OnboardingActivity::class.java) })
        repeat(6) { if (device.find("startBtn") == null) device.tap("pageDescriptionTv") }
        device.tap("startBtn")
    }

    /** Past the intro: the login options. */
    private fun toLoginOptions(): Device {
        throughIntro()
        assertTrue(device.until { shown(LoginOptionsActivity::class.java) })
        return device
    }

    /** Email login from the login options. */
    private fun withEmail(email: String, password: String): Device {
        device.tap("emailLoginBtn").tap("loginBtn")
        assertTrue(device.shown(EmailLoginActivity::class.java))
        return device.type("emailEt", email).type("passwordEt", password).tap("loginBtn")
    }

    /** The seeded member logged in with email, at the main screen. */
    private fun loggedIn(): Device {
        toLoginOptions()
        withEmail(EMAIL, PASSWORD)
        assertTrue(device.until(30_000) { shown(MainActivity::class.java) })
        return device
    }

    /** A new account made with email sign-up, at the region question. */
    private fun signedUp(email: String): Device {
        toLoginOptions()
        device.tap("emailLoginBtn").tap("signUpBtn")
        device.type("emailEt", email).type("passwordEt", "Fresh#Start9").tap("signUpBtn")
        assertTrue(device.until(30_000) { shown(CountrySelectionActivity::class.java) })
        return device
    }

    /** A new member past the region, at the terms. */
    private fun atTheTerms(email: String): Device {
        signedUp(email).tap("australiaBtn")
        assertTrue(device.until(30_000) { shown(LegalsActivity::class.java) })
        return device
    }

    /** A new member past the terms, at the member code. */
    private fun atTheMemberCode(email: String): Device {
        atTheTerms(email).tap("agreeCheckbox").tap("continueBtn")
        assertTrue(device.until(30_000) { find("memberCodeEt") != null })
        return device
    }

    private fun userId() = Hawk.get<User>("dbUser").userId

    @Test
    fun job1_theIntroEndsAtTheLoginOptionsAndIsNotShownAgain() {
        toLoginOptions()
        assertEquals(true, Hawk.get<Boolean>("onboardingComplete"))
    }

    @Test
    fun job4_theMemberLogsInWithEmailAndReachesTheMainScreen() {
        assertTrue(loggedIn().find("accountItem") != null)
    }

    @Test
    fun job4_aWrongPasswordIsRefusedOnTheLoginScreen() {
        toLoginOptions()
        withEmail(EMAIL, "not-$PASSWORD")
        assertTrue(device.until { find("messageTv") != null })
        assertTrue(device.shown(EmailLoginActivity::class.java))
    }

    @Test
    fun job12_withoutAConnectionTheOfflineScreenComesBeforeTheLogin() {
        device.system.connection(false)
        throughIntro()
        assertTrue(device.until { shown(com.talveno.android.feature.preauth.OfflineActivity::class.java) })
        device.system.connection(true)
        device.tap("retryBtn")
        assertTrue(device.until { shown(LoginOptionsActivity::class.java) })
    }

    @Test
    fun job12_anAppBelowTheMinimumVersionAsksForTheUpdate() {
        device.system.config("AndroidAppVersionMinimum=9.0.0")
        assertTrue(device.launch().until { find("positiveBtn") != null })
        device.tap("positiveBtn")
        assertEquals("market", device.outside.last().data?.scheme)
    }

    @Test
    fun job2_aNewMemberChoosesARegionWhichIsKeptAndGoesOnToTheTerms() {
        atTheTerms("region.member@example.com")
        assertEquals("AU", Hawk.get<String>("keyRegion"))
    }

    @Test
    fun job3_googleLoginGoesThroughTheBrowserAndReachesTheMainScreen() {
        toLoginOptions().tap("googleLoginBtn")
        assertTrue(device.until(30_000) { shown(MainActivity::class.java) })
        val page = device.outside.single().data!!
        assertEquals("/authorize", page.path)
        assertEquals("google-oauth2", page.getQueryParameter("connection"))
    }

    @Test
    fun job5_aNewMemberSignsUpWithEmailAndIsAskedForARegion() {
        signedUp("new.member@example.com")
        assertTrue(LocalServers.auth!!.credentialsFor("new.member@example.com").isNotEmpty())  // the sign-in server has the account
    }

    @Test
    fun job6_aForgottenPasswordIsLookedUpAndTheMemberIsTold() {
        toLoginOptions().tap("emailLoginBtn").tap("loginBtn")
        device.type("emailEt", EMAIL).tap("forgotPasswordBtn")
        assertTrue(device.until { find("Password reset") != null })
        assertEquals(EMAIL, LocalServers.api!!.supportRequests.last().get("email").asString)
    }

    @Test
    fun job7_withoutRememberMeTheLastLoginIsForgotten() {
        toLoginOptions().tap("rememberCheckbox")
        withEmail(EMAIL, PASSWORD)
        assertTrue(device.until(30_000) { shown(MainActivity::class.java) })
        assertNull(Hawk.get<String>("keyLastLoginMethod"))
        assertEquals(false, Hawk.get<Boolean>("keyShouldRememberLastUserId"))
    }

    @Test
    fun job8_acceptedTermsAreRecordedAndTheMemberCodeIsAskedFor() {
        atTheMemberCode("terms.member@example.com")
        assertTrue(LocalServers.api!!.mine("userLegalConsents", userId()).isNotEmpty())
    }

    @Test
    fun job8_aRefusedAcceptanceKeepsTheMemberAtTheTermsWithTheReason() {
        atTheTerms("refused.terms@example.com").tap("agreeCheckbox")
        val consents = LocalServers.api!!.col("legalConsents"); val kept = LinkedHashMap(consents)
        try {
            consents.clear()  // the documents are gone: the acceptance is refused
            device.tap("continueBtn")
            assertTrue(device.until { find("Legal document not found.") != null })
        } finally { consents.putAll(kept) }
        assertTrue(device.run(2000).shown(LegalsActivity::class.java))
    }

    @Test
    fun job9_theCodeSentToThePhoneVerifiesIt() {
        device.system.config("ExperimentPhoneVerification=true")
        signedUp("phone.member@example.com").tap("australiaBtn")
        assertTrue(device.until(30_000) { find("phoneNumberEt") != null })
        device.type("phoneNumberEt", "412345678").tap("sendVerifyCode")
        assertTrue(device.until { find("digit6Et") != null })
        LocalServers.api!!.verificationCodeOf(userId())!!.forEachIndexed { i, digit -> device.type("digit${i + 1}Et", digit.toString()) }
        device.tap("sendVerifyCode")
        assertTrue(device.until { find("Phone verified") != null })
        device.tap("positiveBtn")
        assertTrue(device.until(30_000) { shown(LegalsActivity::class.java) })
        assertEquals(true, LocalServers.api!!.user(userId())["phoneVerified"].asBoolean)
    }

    @Test
    fun job10_theMemberCodeJoinsTheGroupAndOpensTheMainScreen_job7_andTheNextLoginGoesStraightIn() {
        atTheMemberCode("code.member@example.com").type("memberCodeEt", "HEART12").tap("continueBtn")
        assertTrue(device.until(30_000) { shown(MainActivity::class.java) })
        assertEquals(1, LocalServers.api!!.memberships(userId()).size)
        // the region chosen is in the next login's token: no "create a new account?" and no region question
        device.run(1000).accountMenu("Sign out", from = "accountMenuBtn").tap("positiveBtn")  // the menu of a member still in the tutorial
        assertTrue(device.until(30_000) { shown(EmailLoginActivity::class.java) })
        device.type("passwordEt", "Fresh#Start9").tap("loginBtn")
        assertTrue(device.until(30_000) { shown(MainActivity::class.java) })
    }

    @Test
    fun job10_aRefusedMemberDetailIsShownAndTheMemberStaysOnTheForm() {
        atTheMemberCode("refused.details@example.com").type("memberCodeEt", "HARBOUR24").tap("continueBtn")
        assertTrue(device.until { find("confirmBtn") != null })
        device.tap("confirmBtn")
        assertTrue(device.until { find("allowBtn") != null })  // its consent
        device.tap("agreeCheckbox").tap("allowBtn")
        assertTrue(device.until { find("saveBtn") != null })
        val field = LocalServers.api!!.col("groups")[AfterLoginTest.HARBOUR_GROUP]!!["memberDetails"].asJsonArray[0].asJsonObject
        try {
            field.addProperty("validation", "^[0-9]{9}$")  // the server asks for more than the app checks
            device.type("editText", "12345678").tap("saveBtn")
            assertTrue(device.until { find("Please check your Member number.") != null })
        } finally { field.addProperty("validation", "^[0-9]{8}$") }
        assertFalse(device.run(2000).shown(MainActivity::class.java))
    }

    @Test
    fun job11_onADeviceWithALockTheMemberCanChooseToUnlockWithIt_andUnlocksAtTheNextStart_untilSettingsTurnItOff() {
        device.system.lock(true)
        toLoginOptions()
        withEmail(EMAIL, PASSWORD)
        assertTrue(device.until { find("Enable") != null })
        device.tap("Enable")
        assertTrue(device.until(30_000) { shown(MainActivity::class.java) })
        assertEquals(true, Hawk.get<Boolean>("fingerprintAuth"))
        device.system.reboot()  // the next start asks for the device's unlock screen first
        assertTrue(device.until { outside.lastOrNull()?.action == "android.app.action.CONFIRM_DEVICE_CREDENTIAL" })
        device.system.permission(allow = true)
        assertTrue(device.until(30_000) { shown(MainActivity::class.java) })
        device.accountMenu("Settings").tap("settingToggleBtn#2")  // Require unlocking, the second row's switch
        assertEquals(false, Hawk.get<Boolean>("fingerprintAuth"))
    }

    @Test
    fun job13_theLinearTutorialStartsWithItsWelcomeStep() {
        device.system.config("TutorialVersion=linear")
        atTheMemberCode("tutorial.member@example.com").type("memberCodeEt", "HEART12").tap("continueBtn")
        assertTrue(device.until(30_000) { shown(TutorialActivity::class.java) && find("getStartedBtn") != null })
        device.tap("getStartedBtn")
        fun welcome() = LocalServers.api!!.mine("tasks", userId()).first { it["taskId"].asString.startsWith("tutorial-welcome") }
        assertTrue(device.until { welcome()["status"].asString == "complete" })  // completed in the background
    }

    @Test
    fun job14_signingOutWipesTheMembersDataAndOffersTheirLoginAgain() {
        loggedIn().signedOut()
        assertTrue(device.until(30_000) { shown(EmailLoginActivity::class.java) })
        assertNull(Hawk.get<User>("dbUser"))
        assertEquals(EMAIL, (device.find("emailEt") as android.widget.EditText).text.toString())
    }
}
