package com.talveno.android.feature.health

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.talveno.android.data.db.PerxDataBase
import com.talveno.android.data.models.MeasurementUnit
import com.talveno.android.data.repositories.ClinicalMeasurementRepository
import com.talveno.android.data.services.ClinicalMeasurementService
import com.talveno.android.feature.HubTestApi
import com.talveno.android.feature.HubTestApi.await
import com.talveno.android.feature.today.tasks.measurement.ClinicalMeasurementViewModel
import com.talveno.android.utils.toStringFormat
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

/** Job 48: add a result to my measurement (in my display unit, stored in the measurement's unit) and read it back. */
@RunWith(RobolectricTestRunner::class)
class ClinicalResultsTest {

    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    private val db = Room.inMemoryDatabaseBuilder(context, PerxDataBase::class.java).allowMainThreadQueries().build()
    private val api = HubTestApi.start()

    @After
    fun tearDown() {
        api.stop(); db.close()
    }

    private val viewModel by lazy {
        val credentials = HubTestApi.signedIn()
        ClinicalMeasurementViewModel(ClinicalMeasurementRepository(
            HubTestApi.retrofit(context, credentials).create(ClinicalMeasurementService::class.java), db.clinicalResultDao(), credentials))
    }

    @Test
    fun glucoseInMgPerDlIsStoredInMmolAndReadBack() {
        val glucoseMolarMass = 180.16f

        val added = viewModel.addClinicalResult("cm-glucose", "me", "mg/dL", listOf("cm-glucose" to 126f), Date(),
            notes = "Fasting", molarMass = glucoseMolarMass).await { !it.isLoading }
        assertTrue(added.message, added.isSuccess)

        val read = viewModel.getUserClinicalMeasurement("cm-glucose", 5).await { !it.isLoading }
        assertTrue(read.message, read.isSuccess)
        val mine = read.data!!.single()
        val latest = mine.clinicalMeasurement!!.clinicalResults!!.first()
        assertEquals("Fasting", latest.notes)
        assertEquals(6.99f, latest.value!!, 0.01f)
        val (_, labels) = mine.clinicalMeasurement!!.getBarGraphResultData(1, "mmol/L")
        assertEquals(listOf(latest.measuredAt.toStringFormat("dd MMM")), labels)  // the graph draws the newest result
    }

    @Test
    fun aLaterPageWithNothingLoadedDoesNotCrash() {
        viewModel.getClinicalResults("cm-glucose", 5, 1)
        assertTrue(viewModel.clinicalResults().await { true }.isSuccess)
    }

    @Test
    fun aUnitChangeStaysUnsavedUntilSavedAndTheSaveSendsIt() {
        viewModel.getUserClinicalMeasurements().await { true }
        val glucose = viewModel.getClinicalMeasurements("cat-diabetes").await { true }.data!!
            .first { it.clinicalMeasurementId == "cm-glucose" }.apply { isSelected = true; measurementUnit = MeasurementUnit(null, "mg/dL") }
        val changes = mapOf("cat-diabetes" to listOf(glucose))
        repeat(2) { assertTrue(viewModel.hasUnsavedChanges(changes)) }

        val saved = viewModel.updateUserMeasurements(changes).await { true }
        assertTrue(saved.message, saved.isSuccess)
        assertEquals("mg/dL", api.col("userClinicalMeasurements")["ucm-glucose"]!!["displayUnit"].asString)
    }
}
