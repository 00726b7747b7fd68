/*
 * Optional display text and icon URL for presenting a task's status.
 */
package com.talveno.android.data.models

data class TaskStatusContent (
		val title: String?,
		val subtitle: String?,
		val iconUrl: String?,
		val buttonText: String?
)
