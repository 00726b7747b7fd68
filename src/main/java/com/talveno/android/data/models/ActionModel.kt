/*
 * Holds the data for one scheduled action, such as a medication dose, task, survey, fun fact or
 * clinical measurement, and derives display text from it. The code field picks which linked object
 * supplies the title and whether a dose subtitle is built.
 */
package com.talveno.android.data.models

import java.io.File
import java.text.DecimalFormat

data class ActionModel(
    var actionId: String?,
    val medicationId: String? = null,
    var medication: MedicationModel? = null,
    var dosageAmount: Double?,
    var medicationIconId: String? = null,
    var medicationIcon: MedicationIcon? = null,
    var icon: MedicationIcon? = null,
    var taskId: String? = null,
    var funFactId: String? = null,
    var surveyId: String? = null,
    val funFact: FunFactModel? = null,
    var task: TaskModel? = null,
    var survey: SurveyModel? = null,
    var title: String? = null,
    var description: String? = null,
    var url: String? = null,
    var userClinicalMeasurementId: String? = null,
    var measurement: UserClinicalMeasurementModel? = null,
    var code: TaskType? = null,
    var subCode: String? = null,
    var repetitions: Int? = null,
    var hold: Int? = null,
    var rest: Int? = null,
    var occurrenceCount: Int? = null,
    var side: String? = null,
    var photoId: String? = null,
    var photoFile: File? = null,
    var contextMessage: String? = null,
    var order: Int? = null,
    var scheduleId: String? = null,
    var clinicalMeasurementId: String? = null,
    val goal: String? = null,
    var clinicalMeasurement: ClinicalMeasurementModel? = null
) {

    /**
     * The url comes from icon, not medicationIcon, and is null when icon is unset.
     */
    val iconUrl: String?
        get() { return icon?.url3x }

    val userTitle: String?
        get() { when (code) {
                TaskType.MEDICATION -> {
                    // Returns null if no medication is attached, without falling back to title.
                    return medication?.shortName
                }
                TaskType.MEASUREMENT -> {
                    return clinicalMeasurement?.name
                }
                else -> {
                    return title
                }
            }
        }

    val userSubTitle: String?
        get() { when (code) {
                TaskType.MEDICATION -> {
                    // The "#.##" pattern keeps at most two decimals and drops trailing zeros, so
                    // 2.0 shows as "2" and 2.5 as "2.5".
                    val df = DecimalFormat("#.##")
                    // A missing dose prints as "0", and the dosage type is appended after a space
                    // only when present, so 2.5 with "mg" gives "2.5 mg".
                    val dose = df.format(dosageAmount ?: 0.0) + (medication?.dosageType?.let { " $it" } ?: "")
                    return dose
                }
                else -> {
                    // Only medication actions have a subtitle.
                    return null
                }
            }
        }
}
