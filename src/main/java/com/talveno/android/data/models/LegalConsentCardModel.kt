/*
 * Reads the consent from the task's first action only, giving null if any step is absent.
 */
package com.talveno.android.data.models

class LegalConsentCardModel(taskModel: TaskModel) : BaseCardModel(taskModel) {

    val legalConsent: LegalConsentModel? get() {
        return taskModel.taskActions.firstOrNull()?.legalConsentAction?.legalConsent
    }

}
