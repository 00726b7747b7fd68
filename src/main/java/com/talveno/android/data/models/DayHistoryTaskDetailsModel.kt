/*
 * Holds one task row of a day's history, with its status, type, times, an icon as a resource id or
 * URL, and an order.
 */
package com.talveno.android.data.models

/**
 * asNeeded is nullable, but DayHistoryTaskStatus.getStringId takes a non-null Boolean, so callers
 * must pick a default.
 */
class DayHistoryTaskDetailsModel(val taskId: String,
                                 val taskTime: String?,
                                 val title: String?,
                                 val subTitle: String?,
                                 val taskStatus: DayHistoryTaskStatus,
                                 val taskType: TaskType,
                                 val completedTime: String?,
                                 val asNeeded: Boolean?,
                                 val resIconId: Int,
                                 val iconUrl: String?,
                                 val order: Int?)
