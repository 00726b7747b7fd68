/*
 * Turns raw statistics JSON into whole-percent values for display; each getter recomputes on every
 * access and yields null when statistics or the map it reads is absent.
 */
package com.talveno.android.data.models

data class TaskStats(val statistics: TaskStatsDetails?) {
    val datesAdherence: List<Pair<String, Int>>?
        get() =
            statistics?.date?.map {
                // Each date's "all" fraction is scaled and truncated to a percent, so 0.756
                // becomes 75.
                Pair(it.key, (it.value.asJsonObject["all"].asJsonObject["value"].asFloat * 100).toInt())
            }?.sortedBy { it.first }

    val rankingByAction: List<Pair<String, Int>>?
        get() =
            statistics?.totals?.filter { it.key != "all" }?.map {
                Pair(it.value.asJsonObject["display"].asString, (it.value.asJsonObject["value"].asFloat * 100).toInt())
            }?.sortedByDescending { it.second }

    val rankingByDay: List<Pair<String, Int>>?
        get() =
            statistics?.days?.map {
                Pair(it.value.asJsonObject["display"].asString, (it.value.asJsonObject["value"].asFloat * 100).toInt())
            }?.sortedByDescending { it.second }

    val totalAdherenceForType: Int?
        get() = statistics?.totals?.get("all")?.asJsonObject?.get("value")?.asFloat?.let { (it * 100).toInt() }
}
