/*
 * One access link from a consenting user to an accessor user or group, with its approval state.
 */
package com.talveno.android.data.models

data class AccessLinkModel(
    val accessLinkId: String,
    val accessorGroupId: String?,
    val consenterUserId: String?,
    val accessorUserId: String? = null,
    val accessorGroup: Group? = null,
    val accessorUser: User? = null,
    val consenterApproved: Boolean,
    val type: String? = null,
)
