package com.talveno.android.start

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.orhanobut.hawk.Hawk
import com.talveno.android.feature.common.MainActivity
import com.talveno.android.feature.preauth.login.EmailLoginActivity
import com.talveno.android.feature.preauth.login.LoginOptionsActivity
import com.talveno.android.feature.preauth.onboarding.OnboardingActivity
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.api.LocalServers

/** Getting in (jobs 1, 4 and 12), walked through the app as the start command runs it, against the local stand-ins. */
@RunWith(RobolectricTestRunner::class)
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

    @Test
    fun job1_theIntroEndsAtTheLoginOptionsAndIsNotShownAgain() {
        toLoginOptions()
        assertEquals(true, Hawk.get<Boolean>("onboardingComplete"))
    }

    @Test
    fun job4_theMemberLogsInWithEmailAndReachesTheMainScreen() {
        toLoginOptions()
        withEmail(EMAIL, PASSWORD)
        assertTrue(device.until(30_000) { shown(MainActivity::class.java) })
        assertTrue(device.find("accountItem") != null)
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
        val connectivity = device.app.getSystemService(android.net.ConnectivityManager::class.java)
        org.robolectric.Shadows.shadowOf(connectivity).setActiveNetworkInfo(null)
        throughIntro()
        assertTrue(device.until { shown(com.talveno.android.feature.preauth.OfflineActivity::class.java) })
    }

    @Test
    fun job12_anAppBelowTheMinimumVersionAsksForTheUpdate() {
        FirebaseRemoteConfig.published["AndroidAppVersionMinimum"] = "9.0.0"
        try {
            assertTrue(device.launch().until { find("positiveBtn") != null })
            device.tap("positiveBtn")
            assertEquals("market", device.outside.last().data?.scheme)
        } finally {
            FirebaseRemoteConfig.published.clear()
        }
    }
}
