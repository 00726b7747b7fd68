// The walks that the tests through the started app share.
package com.talveno.android.start

import com.talveno.android.feature.common.MainActivity
import com.talveno.android.feature.preauth.login.EmailLoginActivity
import com.talveno.android.feature.preauth.login.LoginOptionsActivity
import com.talveno.android.feature.preauth.onboarding.OnboardingActivity
import org.junit.Assert.assertTrue

/** Launch, the intro, then the login options. */
fun Device.toLoginOptions(): Device {
    assertTrue(launch().until(45_000) { shown(OnboardingActivity::class.java) })  // a splash after another test's app can take longer
    repeat(6) { if (find("startBtn") == null) tap("pageDescriptionTv") }
    tap("startBtn")
    assertTrue(until { shown(LoginOptionsActivity::class.java) })
    return this
}

/** The seeded member logged in with email, at the main screen. */
fun Device.loggedIn(): Device {
    toLoginOptions().tap("emailLoginBtn").tap("loginBtn")
    assertTrue(shown(EmailLoginActivity::class.java))
    val before = system.started.size
    type("emailEt", GettingInTest.EMAIL).type("passwordEt", GettingInTest.PASSWORD).tap("loginBtn")
    // the days ahead fetched, the reminders scheduled and Today's cards reloaded: then a card can be tapped
    assertTrue(until(30_000) { shown(MainActivity::class.java) && system.started.drop(before).any { it.endsWith("NotificationSchedulerService") } })
    return run(1000)
}

/** The Account tab's menu row [text] tapped, scrolled to as a finger scrolls. */
fun Device.accountMenu(text: String): Device {
    tap("accountItem")
    assertTrue(until { node("Edit profile") != null })
    repeat(6) { if (node(text) == null) scroll("") }
    return tap(text)
}

/** Signed out from the Account tab's menu, confirmed. */
fun Device.signedOut(): Device = accountMenu("Sign out").tap("positiveBtn")
