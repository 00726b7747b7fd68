/*
 * Holds one prize count for each ClientAprovalStatus, plus a total won, and count() returns the
 * field matching a given status.
 */
package com.talveno.android.data.models

data class PrizeSummaryDetails(
    val declined: Int,
    val readyToUse: Int,
    val needsDetail: Int,
    val pendingApproval: Int,
    val sent: Int,
    val archived: Int,
    val readyToClaim: Int,
    val totalWon: Int
) {
    fun count(forSection: ClientAprovalStatus): Int {
        // This when has no else branch, so adding a ClientAprovalStatus constant breaks
        // compilation until it gets a branch here; totalWon is never returned.
        return when(forSection) {
            ClientAprovalStatus.DECLINED -> declined
            ClientAprovalStatus.READY_TO_USE -> readyToUse
            ClientAprovalStatus.NEEDS_DETAIL -> needsDetail
            ClientAprovalStatus.PENDING_APPROVAL -> pendingApproval
            ClientAprovalStatus.SENT -> sent
            ClientAprovalStatus.ARCHIVED -> archived
            ClientAprovalStatus.READY_TO_CLAIM -> readyToClaim
        }
    }
}
