/*
 * Raw date, totals and days JSON maps that TaskStats reads.
 */
package com.talveno.android.data.models

import com.google.gson.JsonElement

data class TaskStatsDetails (
		val date: Map<String, JsonElement>?,
		val totals: Map<String, JsonElement>?,
		val days: Map<String, JsonElement>?
)
