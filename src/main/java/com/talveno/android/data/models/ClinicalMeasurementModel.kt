/*
 * Holds one clinical measurement definition with its results, stored bounds and child
 * measurements, and turns stored values into the user's display unit through
 * MeasurementResultHelper.toUserValue with molarMass. Range checks, range text, maximum, latest
 * value and bar-chart data all go through that conversion. The first element of clinicalResults is
 * treated as the latest result.
 */
package com.talveno.android.data.models

import com.github.mikephil.charting.data.BarEntry
import com.google.android.gms.fitness.data.DataType
import com.talveno.android.utils.toStringFormat
import com.talveno.android.utils.GoogleFitHelper
import com.talveno.android.utils.MeasurementResultHelper
import kotlin.ranges.ClosedFloatingPointRange
import timber.log.Timber
import java.util.Date

data class ClinicalMeasurementModel(
        val clinicalMeasurementId: String?,
        val displayUnits: List<String>?,
        var measurementUnit: MeasurementUnit?,
        val name: String?,
        var clinicalResults: List<ClinicalResultModel>,
        val childClinicalMeasurements: List<ClinicalMeasurementModel>?,
        var isSelected: Boolean = false,
        var userClinicalMeasurementId: String? = null,
        var goalSetting: Float? = null,
        var dataTypeIdentifier: String? = null,
        var score: String? = null,
        var questionId: String? = null,
        var question: SurveyQuestion? = null,
        var minValue: Float?,
        var maxValue: Float?,
        var molarMass: Float?,
        var activityEnabled: Boolean?,
        var order: Int?,
        var precision: Int?
) {
    fun getGfitIdentifier(toWrite: Boolean): DataType? {
        // Passes dataTypeIdentifier and the toWrite flag straight to GoogleFitHelper.
        return GoogleFitHelper.getDataTypeFromName(dataTypeIdentifier, toWrite)
    }

    fun isValidResult(result: Float, userDisplayUnit: String?): Boolean {
        // Returns false when either bound is missing, since getValueRange then gives null.
        return getValueRange(userDisplayUnit)?.contains(result) ?: false
    }

    fun hasChildMeasurements(): Boolean {
        // A single child gives false; two or more are needed.
        return (this.childClinicalMeasurements?.size ?: 0) > 1
    }

    fun canReadFromPhoto(): Boolean {
        // The match is case-sensitive, and a null name gives false.
        return name?.contains("A1C") ?: false
    }

    fun getValueRangeInUserStringFormat(userDisplayUnit: String?): String {
        Timber.d("Getting range for unit $userDisplayUnit")
        // A missing bound is converted as 0, unlike getValueRange, which returns null.
        val min = MeasurementResultHelper.toUserValue(minValue ?: 0f, userDisplayUnit, molarMass)
        val max = MeasurementResultHelper.toUserValue(maxValue ?: 0f, userDisplayUnit, molarMass)
        // Both ends are rounded to whole numbers, so 4.5 to 6.5 prints as "4 - 6" or "5 - 7"
        // depending on rounding, never with decimals.
        return "%.0f - %.0f".format(min, max)
    }

    fun getValueRange(userDisplayUnit: String?): ClosedFloatingPointRange<Float>? {
        return if (minValue != null && maxValue != null) {
            val min = MeasurementResultHelper.toUserValue(minValue ?: 0f, userDisplayUnit, molarMass)
            val max = MeasurementResultHelper.toUserValue(maxValue ?: 0f, userDisplayUnit, molarMass)
            min.rangeTo(max)
        } else null
    }

    fun getBarGraphResultData(resultCount: Int, userDisplayUnit: String?): Pair<MutableList<BarEntry>, MutableList<String>> {
        // Get bar chart of results and labels
        val barGraphResults = mutableListOf<BarEntry>()
        val barGraphLabels = mutableListOf<String>()
        // Zero results or a resultCount of 0 gives max = -1, so the loop is skipped and both lists
        // come back empty.
        val max = minOf(resultCount, clinicalResults.size) - 1
        // Entry i reads clinicalResults[max-i]. With 5 results and resultCount 3, x=0,1,2 take
        // indices 2,1,0, the first three in the list.
        for (i in 0..max) {
            // A result without a user value still gets a bar, at height 0, so labels stay aligned
            // with entries.
            barGraphResults.add(BarEntry(i.toFloat(),
                    clinicalResults.getOrNull(max - i)?.getUserValue(userDisplayUnit, molarMass)
                            ?: 0f))
            barGraphLabels.add(clinicalResults.getOrNull(max - i)?.measuredAt?.toStringFormat("dd MMM")
                    ?: "")
        }
        return Pair(barGraphResults, barGraphLabels)
    }

    fun getMaxValueResult(userDisplayUnit: String?): Float? {
        // Null user values rank as 0 when choosing the maximum. An empty list returns null.
        return clinicalResults.maxByOrNull { it.getUserValue(userDisplayUnit, molarMass) ?: 0f }
                ?.getUserValue(userDisplayUnit, this.molarMass)
    }

    fun getLastResultValue(userDisplayUnit: String?): Float? {
        return lastResult?.getUserValue(userDisplayUnit, molarMass)
    }

    val lastResult: ClinicalResultModel?
        get() = clinicalResults.firstOrNull()

    val lastMeasurementDate: Date?
        get() {
        return clinicalResults.firstOrNull()?.measuredAt
    }

    fun getOrderedChildMeasurements(): List<ClinicalMeasurementModel>? {
        // Children with a null order sort before all numbered ones.
        return childClinicalMeasurements?.sortedBy { it.order }
    }
}
