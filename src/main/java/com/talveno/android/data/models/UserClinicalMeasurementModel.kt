package com.talveno.android.data.models

import com.talveno.android.utils.MeasurementResultHelper
import kotlin.math.abs

data class UserClinicalMeasurementModel(
    val userClinicalMeasurementId: String?,
    val userId: String?,
    val clinicalMeasurementId: String?,
    val clinicalMeasurement: ClinicalMeasurementModel?,
    val childUserClinicalMeasurements: List<UserClinicalMeasurementModel>?,
    var displayUnit: String?,
    private var goal: Float?
) {
    /**
     * Stores the goal in server units, converted from the display unit; passing null clears it.
     */
    fun updateUserGoal(newGoal: Float?) {
        goal = newGoal?.let {
            MeasurementResultHelper.toServerValue(
                userValue = it,
                displayUnit = displayUnit,
                molarMass = clinicalMeasurement?.molarMass
            )
        }
    }

    fun getUserGoalValueInStringFormat(): String? {
        return goal?.let {
            MeasurementResultHelper.toUserDisplayValue(
                serverValue = it,
                displayUnit = displayUnit,
                molarMass = clinicalMeasurement?.molarMass,
                precision = getDefaultPrecision()
            )
        }
    }

    fun getUserGoalValue(): Float? {
        return goal?.let {
            MeasurementResultHelper.toUserValue(
                serverValue = it,
                displayUnit = displayUnit,
                molarMass = clinicalMeasurement?.molarMass
            )
        }
    }

    /**
     * Absolute gap in display units, so the sign is lost; null when either value is missing.
     */
    fun getGoalDifference(): Float? {
        val lastResultValue = clinicalMeasurement?.getLastResultValue(unitChoice = displayUnit)
        val goalUserValue = getUserGoalValue()

        lastResultValue?.let { result ->
            return goalUserValue?.let { abs(it - result) }
        } ?: return null
    }

    /**
     * Returns the stored server-unit value, not converted to displayUnit.
     */
    fun getRawGoalValue(): Float? {
        return goal
    }

    fun hasResults(): Boolean {
        return (clinicalMeasurement?.clinicalResults?.size ?: 0) > 0
    }

    fun hasChildMeasurements(): Boolean {
        return (childUserClinicalMeasurements?.size ?: 0) > 0
    }

    fun isSurvey(): Boolean {
        return (childUserClinicalMeasurements?.any { it.clinicalMeasurement?.questionId != null } == true)
                ||
                (clinicalMeasurement?.questionId != null)
    }

    /**
     * sortedBy places children with a null order first and keeps their existing relative order.
     */
    fun getOrderedChildUserMeasurements(): List<UserClinicalMeasurementModel>? {
        return childUserClinicalMeasurements?.sortedBy { it.clinicalMeasurement?.order }
    }

    /**
     * Falls back to two decimal places when the measurement gives no precision.
     */
    fun getDefaultPrecision(): Int {
        return clinicalMeasurement?.precision ?: 2
    }
}
