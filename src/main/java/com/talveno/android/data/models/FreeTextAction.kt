/*
 * Holds a free-text task with a context message, optional launch link and button text, defaulting
 * to MISC with subCode "freeText".
 */
package com.talveno.android.data.models

data class FreeTextAction(
    val contextMessage: String,
    val freeTextActionId: String? = null,
    val goalEventName: String? = null,
    val launchUrl: String? = null,
    val buttonText: String? = null,
    val code: TaskType = TaskType.MISC,
    val subCode: String = "freeText",
)
