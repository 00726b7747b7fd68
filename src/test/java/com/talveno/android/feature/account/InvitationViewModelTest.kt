package com.talveno.android.feature.account

import androidx.test.core.app.ApplicationProvider
import com.talveno.android.data.models.AccessLinkType
import com.talveno.android.data.repositories.InvitationRepository
import com.talveno.android.data.services.InvitationService
import com.talveno.android.feature.HubTestApi
import com.talveno.android.feature.HubTestApi.await
import com.talveno.android.feature.account.healthinfoaccess.InvitationViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 62: invite a carer by email, then cancel the invitation. */
@RunWith(RobolectricTestRunner::class)
class InvitationViewModelTest {

    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    /**
     * The server starts in a field initialiser, so each test instance gets a fresh one, stopped
     * after the test.
     */
    private val api = HubTestApi.start()

    @After
    fun tearDown() = api.stop()

    @Test
    fun carerIsInvitedThenTheInvitationIsCancelled() {
        val retrofit = HubTestApi.retrofit(context, HubTestApi.signedIn())
        val viewModel = InvitationViewModel(InvitationRepository(retrofit.create(InvitationService::class.java)))

        viewModel.createInvitation("sam.hart@example.com", AccessLinkType("Partner", "partner"))
        // await runs the main looper until the draft appears, since createInvitation posts it
        // asynchronously.
        val draft = viewModel.getInvitation().await { it != null }
        // The first non-loading value is the server's answer, whether it succeeded or failed.
        val sent = viewModel.sendInvitation(draft).await { !it.isLoading }
        assertTrue(sent.message, sent.isSuccess)
        assertEquals("pending", sent.data!!.status)
        assertEquals("sam.hart@example.com", sent.data!!.userEmail)

        // The draft lacks the server-assigned id and status. Copying them in makes the cancel call
        // target the stored invitation.
        val invitation = draft.copy(invitationId = sent.data!!.invitationId, status = sent.data!!.status)
        val cancelled = viewModel.cancelInvitation(invitation).await { !it.isLoading }
        assertEquals("cancelled", cancelled.data!!.status)
        // Reading the server's own collection confirms that the cancellation reached the server,
        // not just the view model.
        assertEquals("cancelled", api.col("invitations")[invitation.invitationId]!!["status"].asString)
    }
}
