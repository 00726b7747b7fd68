/*
 * Turns a task into the title, message and button text a card shows, and text the task supplies
 * comes before generated text. getMessage picks one of four private builders by status. Each
 * builder fills a string resource with the task's card display name and parses the result as HTML,
 * so markup in those resources shows as styled text.
 */
package com.talveno.android.data.models

import androidx.core.text.HtmlCompat
import com.talveno.android.R
import com.talveno.android.data.SystemResourceProvider
import com.talveno.android.utils.toAMPMFormat

open class BaseCardModel(taskModel: TaskModel) : TodayCardModel(taskModel) {
    init {
        calculateStatus()
    }

    /**
     * Tries the content title first, then the start time in AM/PM form, then the first action's
     * title, and is null only if all three are missing.
     */
    override val title: String?
        get() {
        return taskModel.contentTitle
            ?: taskModel.localStartTime?.toAMPMFormat()
            ?: taskModel.taskActions.firstOrNull()?.action?.title
    }

    override fun getMessage(resourceProvider: SystemResourceProvider): CharSequence {
        // A non-null contentSubTitle is returned unchanged, with no status check and no HTML step.
        // The when has no else branch, so adding a status value will not compile until a branch is
        // added here.
        return taskModel.contentSubTitle ?: when (status) {
            TodayCardStatus.READY -> getReadyMessage(resourceProvider)
            TodayCardStatus.COMPLETE -> getCompleteMessage(resourceProvider)
            TodayCardStatus.MISSED -> getMissedMessage(resourceProvider)
            TodayCardStatus.NOT_READY -> getNotReadyMessage(resourceProvider)
        }
    }

    override val buttonText: String?
        get() {
        // If contentButtonText is null, the parent's button text is used.
        return taskModel.contentButtonText ?: return super.buttonText
    }

    private fun getReadyMessage(resourceProvider: SystemResourceProvider): CharSequence {
        // Only APPOINTMENT tasks get appointment wording, and BOOKING and all other types use the
        // generic card strings.
        val message = when (taskModel.type) {
            TaskType.APPOINTMENT -> {
                resourceProvider.getString(R.string.you_have_upcoming_appointment,
                    taskModel.getCardDisplayName(resourceProvider))
            }
            else -> {
                resourceProvider.getString(R.string.card_due,
                    taskModel.getCardDisplayName(resourceProvider))
            }
        }
        // FROM_HTML_MODE_LEGACY puts two newlines between block-level elements.
        return HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_LEGACY)
    }

    private fun getCompleteMessage(resourceProvider: SystemResourceProvider): CharSequence {
        val message = when (taskModel.type) {
            TaskType.APPOINTMENT -> {
                resourceProvider.getString(R.string.appointment_card_complete,
                    taskModel.getCardDisplayName(resourceProvider))
            }
            else -> {
                resourceProvider.getString(R.string.card_complete,
                    taskModel.getCardDisplayName(resourceProvider))
            }
        }
        return HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_LEGACY)
    }

    private fun getMissedMessage(resourceProvider: SystemResourceProvider): CharSequence {
        val message = when (taskModel.type) {
            TaskType.APPOINTMENT -> {
                resourceProvider.getString(R.string.looks_past_appointment_time,
                    taskModel.getCardDisplayName(resourceProvider))
            }
            else -> {
                resourceProvider.getString(R.string.card_overdue,
                    taskModel.getCardDisplayName(resourceProvider))
            }
        }
        return HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_LEGACY)
    }

    private fun getNotReadyMessage(resourceProvider: SystemResourceProvider): CharSequence {
        val estimatedRemainingHours = taskModel.estimatedRemainingHours
        val message = when (estimatedRemainingHours) {
            // Null and 0 share the plain not-due text, so a zero estimate never shows a count.
            null, 0 -> {
                resourceProvider.getString(R.string.card_not_due_yet,
                    taskModel.getCardDisplayName(resourceProvider))
            }
            // Exactly 1 uses the singular hour resource in upper case, giving "1 " followed by
            // that word.
            1 -> {
                val string = resourceProvider.getString(R.string.hour).uppercase()
                resourceProvider.getString(R.string.card_due_in,
                    taskModel.getCardDisplayName(resourceProvider),
                    "1 $string")
            }
            else -> {
                val string = resourceProvider.getString(R.string.hours).uppercase()
                resourceProvider.getString(R.string.card_due_in,
                    taskModel.getCardDisplayName(resourceProvider),
                    "$estimatedRemainingHours $string")
            }
        }
        return HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_LEGACY)
    }
}
