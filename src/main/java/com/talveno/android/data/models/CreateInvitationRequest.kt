package com.talveno.android.data.models

/**
 * Body of POST invitations: invites a carer by email.
 */
data class CreateInvitationRequest(
    val accessLinkType: String,
    val user: CarerUser
)
