/*
 * Pairs one approval status with an integer count for that status.
 */
package com.talveno.android.data.models

data class ClientRewardSection(
    val clientAprovalStatus: ClientAprovalStatus,
    val count: Int,
)
