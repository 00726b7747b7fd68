package com.talveno.android.feature.health

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.talveno.android.data.LocalDataManagerHawkImpl
import com.talveno.android.data.SystemResourceProviderImpl
import com.talveno.android.data.db.PerxDataBase
import com.talveno.android.data.repositories.GroupMembershipRepository
import com.talveno.android.data.repositories.impl.GroupSupportRepositoryImpl
import com.talveno.android.data.repositories.impl.UserRepositoryImpl
import com.talveno.android.data.services.GroupMembershipService
import com.talveno.android.data.services.GroupSupportService
import com.talveno.android.data.services.UserService
import com.talveno.android.feature.HubTestApi
import com.talveno.android.feature.HubTestApi.await
import com.talveno.android.feature.health.hub.requestcallback.RequestCallBackViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 51: request a call-back: the sponsor's form, the request sent, and no second request within two business days. */
@RunWith(RobolectricTestRunner::class)
class RequestCallBackViewModelTest {

    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    private val db = Room.inMemoryDatabaseBuilder(context, PerxDataBase::class.java).allowMainThreadQueries().build()
    private val api = HubTestApi.start()

    @After
    fun tearDown() {
        api.stop(); db.close()
    }

    private fun viewModel(): RequestCallBackViewModel {
        val credentials = HubTestApi.signedIn()
        val retrofit = HubTestApi.retrofit(context, credentials)
        val local = LocalDataManagerHawkImpl(context)
        val resources = SystemResourceProviderImpl(context)
        return RequestCallBackViewModel(
            GroupSupportRepositoryImpl(retrofit.create(GroupSupportService::class.java), resources),
            GroupMembershipRepository(retrofit.create(GroupMembershipService::class.java), local),
            UserRepositoryImpl(retrofit.create(UserService::class.java), local, db, credentials),
            local, resources)
    }

    @Test
    fun requestIsSentOnceThenTheWaitApplies() {
        val viewModel = viewModel()

        val form = viewModel.formOptions.await { !it.isLoading }
        assertEquals(listOf("phone", "preferredTime", "notes"), form.data!!.map { it.name })

        val values = mapOf("phone" to "0412 345 678", "preferredTime" to "morning")
        assertEquals(true, viewModel.submitRequest(values)!!.await { true }.isSuccess)
        assertEquals("request-callback", api.supportRequests.single()["type"].asString)

        val again = viewModel.submitRequest(values)!!.await { true }
        assertFalse(again.isSuccess)
        assertEquals(context.getString(com.talveno.android.R.string.request_callback_wait_two_business_days), again.message)
        assertEquals(1, api.supportRequests.size)
    }

    @Test
    fun aRequiredMemberDetailWithoutValueIsReadOnlyAndOutstanding() {
        val group = api.col("groups")["0c9a4e6d-2b17-4f58-8e3a-6d1f0b2c7a94"]!!
        group["supportOptions"].asJsonArray[0].asJsonObject["requestSubmissionProfile"].asJsonArray[0].asJsonObject
            .add("suggestedGroupMemberDetail", group["memberDetails"].asJsonArray[0])
        api.col("groupMembershipDetails").clear()  // the member number has no value yet
        val viewModel = viewModel()

        assertFalse(viewModel.formOptions.await { !it.isLoading }.data!!.first { it.name == "phone" }.isEditable)
        assertTrue(viewModel.hasOutstandingMemberDetails.await { it })
    }
}
