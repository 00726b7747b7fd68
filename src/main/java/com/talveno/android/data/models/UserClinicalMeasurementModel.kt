/*
 * Holds one user's tracking of a clinical measurement and its goal. updateUserGoal stores the goal
 * through MeasurementResultHelper.toServerValue. The getters convert it back using displayUnit and
 * molar mass, so displayUnit should be set before either. Children support grouped or survey
 * entries.
 */
package com.talveno.android.data.models

import com.talveno.android.utils.MeasurementResultHelper
import kotlin.math.abs

data class UserClinicalMeasurementModel(
    val userClinicalMeasurementId: String? = null,
    val userId: String? = null,
    val clinicalMeasurementId: String? = null,
    val clinicalMeasurement: ClinicalMeasurementModel? = null,
    val childUserClinicalMeasurements: List<UserClinicalMeasurementModel>? = null,
    var displayUnit: String? = null,
    private var goal: Float? = null
) {
    /**
     * A null goal clears it, and changing displayUnit afterwards changes how the stored value is
     * read back.
     */
    fun updateUserGoal(newGoal: Float?) {
        goal = newGoal?.let {
            MeasurementResultHelper.toServerValue(
                it,
                displayUnit,
                clinicalMeasurement?.molarMass
            )
        }
    }

    val userGoalValueInStringFormat: String?
        get() = goal?.let {
            MeasurementResultHelper.toUserDisplayValue(
                it,
                displayUnit,
                clinicalMeasurement?.molarMass,
                defaultPrecision
            )
        }

    fun getUserGoalValue(): Float? {
        return goal?.let {
            MeasurementResultHelper.toUserValue(
                it,
                displayUnit,
                clinicalMeasurement?.molarMass
            )
        }
    }

    /**
     * Compares the goal and the last result, both in displayUnit, and returns null if either is
     * missing; for example, a goal of 5 and a result of 7.5 give 2.5.
     */
    fun getGoalDifference(): Float? {
        val lastResultValue = clinicalMeasurement?.getLastResultValue(userDisplayUnit = displayUnit)
        val goalUserValue = getUserGoalValue()

        lastResultValue?.let { result ->
            return goalUserValue?.let { abs(it - result) }
        } ?: return null
    }

    val rawGoalValue: Float?
        get() = goal

    fun hasResults(): Boolean {
        return (clinicalMeasurement?.clinicalResults?.size ?: 0) > 0
    }

    fun hasChildMeasurements(): Boolean {
        return (childUserClinicalMeasurements?.size ?: 0) > 0
    }

    val isSurvey: Boolean
        get() {
        // True if this measurement or any child carries a questionId.
        return (childUserClinicalMeasurements?.any { it.clinicalMeasurement?.questionId != null } == true)
                ||
                (clinicalMeasurement?.questionId != null)
    }

    /**
     * The sort is stable, and children with a null order come first.
     */
    val orderedChildUserMeasurements: List<UserClinicalMeasurementModel>?
        get() = childUserClinicalMeasurements?.sortedBy { it.clinicalMeasurement?.order }

    /**
     * Falls back to 2 decimals when no precision is given.
     */
    val defaultPrecision: Int
        get() = clinicalMeasurement?.precision ?: 2
}
