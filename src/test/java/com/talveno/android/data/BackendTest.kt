/*
 * Checks that a seeded account signs in against servers started on this machine, and that the
 * app's own injected repositories then return that account's user, client config, group
 * memberships, schedules and today's tasks. Objects come from the app's Dagger component, either
 * by injecting a hand-made activity and service or through the activity's view model factory, so
 * the wiring under test is the app's own. Expected values are read from the same seed file
 * wherever the seed holds them, so most assertions follow the seed rather than fixed ids.
 */
package com.talveno.android.data

import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import com.auth0.android.authentication.AuthenticationException
import com.google.gson.JsonParser
import com.talveno.android.TalveNoApplication
import com.talveno.android.dagger.AuthenticationModule
import com.talveno.android.data.models.UserBehaviorType
import com.talveno.android.feature.health.schedule.addtask.healthaction.HealthActionScheduleViewModel
import com.talveno.android.feature.preauth.login.EmailLoginActivity
import com.talveno.android.feature.preauth.splash.SplashViewModel
import com.talveno.android.feature.services.WidgetUpdateService
import com.talveno.android.utils.Constants
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.api.LocalServers
import java.io.File

/** Sign-in and the app's repositories (as the app's Dagger graph joins them) against the servers on this machine. */
@RunWith(RobolectricTestRunner::class)
class BackendTest {

    /**
     * Runs before each test, so every test gets freshly started local servers.
     */
    @Before
    fun start() = LocalServers.start()

    /**
     * Runs after each test, so the next test can start the servers again on the same ports.
     */
    @After
    fun stop() = LocalServers.stop()

    @Test
    fun seededAccountSignsInAndItsDataComesThroughTheAppsRepositories() = runBlocking {
        // The Robolectric application is the app's own class, which is what exposes appComponent
        // below.
        val app = ApplicationProvider.getApplicationContext<TalveNoApplication>()
        // The device id is set before any repository call, so anything that reads it finds a
        // value.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        // A relative path, so it resolves against the working directory of the test run.
        val seed = JsonParser.parseString(File("stubs/server-api/account.json").readText()).asJsonObject
        val email = seed.getAsJsonObject("login")["email"].asString
        // what EmailLoginActivity and WidgetUpdateService get injected; the sign-in client is built anew, as the
        // app builds it, now that this JVM trusts the local sign-in server's certificate (the app's was built before)
        val login = EmailLoginActivity().also { app.appComponent.inject(it) }
        // Injecting a service built by hand gives the test the same credentials manager and
        // repositories the app injects there.
        val widget = WidgetUpdateService().also { app.appComponent.inject(it) }
        val authClient = AuthenticationModule(app).provideAPIClient()
        // execute() blocks and either returns Credentials or throws an AuthenticationException,
        // which the next lines rely on.
        fun signIn(password: String) = authClient.login(email, password, "Username-Password-Authentication")
            .setScope("openid profile email offline_access").setAudience(Constants.AUTH0_URL).execute()

        // Prefixing "not-" makes a password that always differs from the seeded one. If sign-in
        // succeeded, refused would be null and the cast would fail the test.
        val refused = runCatching { signIn("not-" + seed.getAsJsonObject("login")["password"].asString) }.exceptionOrNull()
        assertTrue((refused as AuthenticationException).isInvalidCredentials)
        // Credentials are saved before any repository call, so the network layer finds a token for
        // the requests that follow.
        widget.secureCredentialsManager.saveCredentials(signIn(seed.getAsJsonObject("login")["password"].asString))
        assertTrue(widget.secureCredentialsManager.hasValidCredentials())

        // The flow emits loading states first. The first non-loading emission is the result, and
        // the timeout turns a hang into a failure.
        val user = withTimeout(20_000) { widget.userRepository.getUserWithBehaviours(true).first { !it.isLoading } }
        assertEquals(seed.getAsJsonObject("user")["userId"].asString, user.data!!.userId)
        assertEquals("Maya", user.data!!.firstName)
        assertEquals(true, user.data!!.behaviors[UserBehaviorType.canParticipate])

        // The factory builds the view model with its injected repositories; only those
        // repositories are used here.
        val splash = login.viewModelFactory.create(SplashViewModel::class.java)
        val config = splash.clientConfigRepository.getClientConfig()
        assertEquals("DAY_1", config.data!!.recurrence.first().code)
        val groups = withTimeout(20_000) { splash.groupMembershipRepository.getGroupsMembership(null, true).first { !it.isLoading } }
        // This compares lists, so group ids must also come back in the seed's order.
        assertEquals(seed.getAsJsonArray("groupMemberships").map { it.asJsonObject["groupId"].asString }, groups.data!!.map { it.groupId })

        val schedules = login.viewModelFactory.create(HealthActionScheduleViewModel::class.java).scheduleRepository.getUserSchedule()
        // Seeded schedules marked as program are left out. The comparison uses sets, so order does
        // not matter.
        assertEquals(seed.getAsJsonArray("schedules").map { it.asJsonObject }.filter { it["program"]?.asBoolean != true }.map { it["scheduleId"].asString }.toSet(),
            schedules.data!!.map { it.scheduleId }.toSet())

        // today's tasks come from the daily schedules (and any other that falls on today)
        val today = org.threeten.bp.LocalDate.now().toString()
        // LocalDate.toString gives an ISO yyyy-MM-dd string, the same form as the date part of the
        // task ids below.
        val tasks = widget.taskRepository.getTasks(today)
        assertTrue(tasks.isSuccess)
        // Task ids are the schedule id, an underscore and the date, e.g. "sch-walk_" followed by
        // today's date. containsAll allows extra tasks that fall on today.
        assertTrue(tasks.data!!.map { it.taskId }.containsAll(
            listOf("sch-metformin-am", "sch-metformin-pm", "sch-glucose", "sch-walk").map { "${it}_$today" }))
        // A task action without an action maps to null, which would make this list differ.
        assertEquals(listOf("med-metformin-500", "med-atorvastatin-20"),
            tasks.data!!.first { it.taskId == "sch-metformin-pm_$today" }.taskActions.map { it.action?.medicationId })
    }
}
