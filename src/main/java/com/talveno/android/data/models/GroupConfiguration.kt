/*
 * Holds a group's optional task time window, menu and social feed settings.
 */
package com.talveno.android.data.models

data class GroupConfiguration(
        val task: TimeWindow?,
        val group: GroupMenu?,
        val socialFeed: String?
)
