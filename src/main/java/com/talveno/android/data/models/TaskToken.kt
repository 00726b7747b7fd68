/*
 * Record of a completed task's linked ids and report type; completedAt defaults to construction
 * time, and only online can change.
 */
package com.talveno.android.data.models

import java.util.Date

data class TaskToken(val photoId: String?, val answerSetId: String?, val complete: Boolean?, var online: Boolean?, val reportType: ReportType?, val completedAt: Date? = Date(), val completedAtTimeZone: String?, val clinicalResultId: String? = null, val groupMembershipDetailSupplementId: String? = null)
