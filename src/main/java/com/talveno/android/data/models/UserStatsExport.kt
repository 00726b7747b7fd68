/*
 * Holds one statistics export entry; only its id is non-null.
 */
package com.talveno.android.data.models

data class UserStatsExport(
    val userStatisticsExportId: String,
    val userId: String?,
    val date: String?,
    val url: String?
)
