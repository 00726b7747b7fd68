/*
 * Wraps a single PrizeSummaryDetails object, exposed as statistics.
 */
package com.talveno.android.data.models

data class PrizeSummary(val statistics: PrizeSummaryDetails)
