/*
 * Checks that the insights view model only requests statistics after both a period mode and a task
 * type are set. For a month, it checks that the returned statistics are keyed by week starts. The
 * stats LiveData is kept observed throughout, so its derived values are computed. After the first
 * setting, the main looper runs for a second to show that nothing arrives.
 */
package com.talveno.android.feature.health

import android.os.Looper
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.talveno.android.data.LocalDataManagerHawkImpl
import com.talveno.android.data.db.PerxDataBase
import com.talveno.android.data.models.TaskType
import com.talveno.android.data.repositories.impl.UserRepositoryImpl
import com.talveno.android.data.services.UserService
import com.talveno.android.feature.HubTestApi
import com.talveno.android.feature.HubTestApi.await
import com.talveno.android.feature.health.hub.insights.InsightsViewModel
import com.talveno.android.feature.health.hub.insights.PeriodMode
import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalDate
import java.time.Duration

/** Job 46: insights ask for statistics only once both a period and a task type are chosen; a month is grouped by week. */
@RunWith(RobolectricTestRunner::class)
class InsightsViewModelTest {

    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    /**
     * Main-thread queries are allowed so any DAO use on the looper thread does not throw.
     */
    private val db = Room.inMemoryDatabaseBuilder(context, PerxDataBase::class.java).allowMainThreadQueries().build()
    private val api = HubTestApi.start()

    @After
    fun tearDown() {
        api.stop(); db.close()
    }

    @Test
    fun monthOfMedicationStatsComeByWeekOnlyOnceBothAreSet() {
        val credentials = HubTestApi.signedIn()
        val retrofit = HubTestApi.retrofit(context, credentials)
        val viewModel = InsightsViewModel(UserRepositoryImpl(retrofit.create(UserService::class.java),
            LocalDataManagerHawkImpl(context), db, credentials))
        val stats = viewModel.getStats()
        // Derived LiveData only computes while it has an active observer, so an empty one keeps it
        // live.
        stats.observeForever { }

        viewModel.setPeriodMode(PeriodMode.MONTH)
        // Running the looper for a second gives any request a chance to fire. Nothing must arrive
        // with only the period set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertNull(stats.value)

        viewModel.setInsightsType(TaskType.MEDICATION)
        // Setting the type completes both inputs, so a response is now expected.
        val response = stats.await { it != null }
        assertTrue(response.message, response.isSuccess)
        // Keys are ISO date strings, parsed so their weekday can be checked.
        val weeks = response.data!!.task!!.statistics!!.date!!.keys.map { LocalDate.parse(it) }
        assertTrue(weeks.isNotEmpty())
        // Every key being a Monday means the month was grouped into weeks starting on Monday.
        assertTrue(weeks.all { it.dayOfWeek == DayOfWeek.MONDAY })
    }
}
