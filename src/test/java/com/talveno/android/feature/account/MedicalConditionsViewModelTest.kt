/*
 * Checks that saving a picked set of medical conditions replaces the user's stored set on the
 * server. The view model loads the condition catalogue and the user's current list. The test swaps
 * the one seeded condition for another, then verifies the refreshed list, the cleared
 * unsaved-changes flag and the server's stored records.
 */
package com.talveno.android.feature.account

import androidx.test.core.app.ApplicationProvider
import com.talveno.android.data.LocalDataManagerHawkImpl
import com.talveno.android.data.repositories.MedicalConditionsRepository
import com.talveno.android.data.services.MedicalConditionsService
import com.talveno.android.feature.HubTestApi
import com.talveno.android.feature.HubTestApi.await
import com.talveno.android.feature.account.medicalconditions.MedicalConditionsViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 59: the user's medical conditions: the picked set replaces the stored one (removed ones deleted, new ones added). */
@RunWith(RobolectricTestRunner::class)
class MedicalConditionsViewModelTest {

    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    private val api = HubTestApi.start()

    @After
    fun tearDown() = api.stop()

    @Test
    fun swappingAConditionDeletesTheOldAndAddsTheNew() {
        val credentials = HubTestApi.signedIn()
        val retrofit = HubTestApi.retrofit(context, credentials)
        val viewModel = MedicalConditionsViewModel(MedicalConditionsRepository(
            retrofit.create(MedicalConditionsService::class.java), LocalDataManagerHawkImpl(context), credentials))

        // The catalogue comes in groups, so it is flattened to one list of conditions.
        val catalogue = viewModel.medicalConditions.await { !it.isLoading }.data!!.flatMap { it.medicalConditions }
        val before = viewModel.userMedicalConditionList.await { it.isSuccess }.data!!
        // The seed gives the user exactly one condition, which the swap must remove.
        assertEquals(listOf("80dd4913-8bc4-4909-92b4-37f4bd5a7f1b"), before.map { it.medicalConditionId })

        val picked = listOf(catalogue.first { it.medicalConditionId == "mc-htn" })
        // The picked set differs from the stored one, so unsaved changes are reported before
        // saving.
        assertTrue(viewModel.hasUnsavedChanges(picked))
        viewModel.updateUserMedicalConditionList(picked)

        // The first success seen may still be the old list, so the wait continues until the data
        // differs from before.
        val after = viewModel.userMedicalConditionList.await { it.isSuccess && it.data!! != before }.data!!
        assertEquals(listOf("High blood pressure"), after.map { it.medicalCondition?.name })
        // Once saved, the stored list matches the picked set, so nothing counts as unsaved.
        assertFalse(viewModel.hasUnsavedChanges(picked))
        // Only the new id remains on the server, so the old condition was deleted, not just
        // hidden.
        assertEquals(listOf("mc-htn"), api.mine("userMedicalConditions", api.seededUserId).map { it["medicalConditionId"].asString })
    }
}
