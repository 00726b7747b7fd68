// The walks that the tests through the started app share.
package com.talveno.android.start

import com.google.gson.JsonObject
import com.talveno.android.feature.common.MainActivity
import com.talveno.android.feature.preauth.login.EmailLoginActivity
import com.talveno.android.feature.preauth.login.LoginOptionsActivity
import com.talveno.android.feature.preauth.onboarding.OnboardingActivity
import org.junit.Assert.assertTrue
import org.junit.rules.ExternalResource
import server.api.LocalServers
import java.time.LocalDate
import java.time.LocalTime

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

/** The Account menu's row [text] tapped, scrolled to as a finger scrolls; the menu opened [from] the Account tab, or Today's menu button of a member still in the tutorial. */
fun Device.accountMenu(text: String, from: String = "accountItem"): Device {
    tap(from)
    assertTrue(until { node("Edit profile") != null })
    repeat(6) { if (node(text) == null) scroll("") }
    return tap(text)
}

/** Signed out from the Account tab's menu, confirmed. */
fun Device.signedOut(): Device = accountMenu("Sign out").tap("positiveBtn")

/** The seed's day (schedules, tasks, results), the member's points and levels and the sponsor's settings kept for the next test, for tests that move the member's day. */
class SeededDay : ExternalResource() {
    private val api get() = LocalServers.api!!
    private var kept = emptyMap<String, Map<String, JsonObject>>()

    override fun before() {
        kept = listOf("schedules", "tasks", "results", "accounts", "userLevels", "groups", "groupMembershipDetails").associateWith { name -> api.col(name).mapValues { it.value.deepCopy() } }
    }

    override fun after() = kept.forEach { (name, items) -> api.col(name).apply { clear(); putAll(items) } }

    /** The member's day holds this schedule's task alone, at [time] (the machine's clock can't be moved to a seeded one). */
    fun onlyAt(scheduleId: String, time: LocalTime): JsonObject {
        for (s in api.col("schedules").values) if (s["scheduleId"].asString != scheduleId) s.addProperty("endDate", LocalDate.now().toString())
        return api.col("schedules").values.single { it["scheduleId"].asString == scheduleId }
            .apply { addProperty("startDate", LocalDate.now().toString()); addProperty("startTime", time.toString()) }
    }
}
