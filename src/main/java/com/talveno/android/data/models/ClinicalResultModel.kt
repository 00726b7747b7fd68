package com.talveno.android.data.models

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

import com.talveno.android.R
import com.talveno.android.TalveNoApplication
import com.talveno.android.utils.MeasurementResultHelper

import java.util.Date

/**
 * One recorded value of a clinical measurement (server values, in the server's unit). Also cached
 * in the local table clinical_results; a result made of several values (e.g. blood pressure) keeps
 * them in childClinicalResults and has no value of its own.
 */
@Entity(tableName = "clinical_results")
data class ClinicalResultModel(
    @PrimaryKey
    @ColumnInfo(name = "id")
    var clinicalResultId: String,
    val userId: String,
    @ColumnInfo(name = "clinicalMeasurementModelId")
    val clinicalMeasurementId: String,
    val measuredAt: Date,
    val value: Float?,
    val notes: String?,
    val childClinicalResults: List<ClinicalResultModel>?,
    /** Id of the result at the external provider (e.g. a Google Fit data point). */
    @ColumnInfo(name = "externalProvider")
    val providerId: String? = null,
    val providerName: String? = null,
    /** Day of measuredAt, yyyy-MM-dd. */
    @ColumnInfo(name = "date")
    val dateOnly: String? = null,
    var sync: Boolean = true,
    /** Recorded automatically (synced from a provider) rather than entered by the user. */
    val isAuto: Boolean? = null,
    val parentClinicalResultId: String? = null
) {
    val date: Date
        get() = measuredAt

    /** Local-storage key that marks this result as already used to complete a task automatically. */
    val autoCompleteId: String
        get() = "keyAutoCompleted_$clinicalResultId"

    /** Where the value came from, for display. */
    val sourceString: String
        get() = TalveNoApplication.instance.getString(
            if (providerName == "google") R.string.source_google_fit else R.string.source_manual_entry
        )

    /** The value in the user's unit; for a multi-value result, the first child's value. */
    fun getUserValue(userDisplayUnit: String?, molarMass: Float?): Float? {
        val serverValue = value ?: childClinicalResults?.firstOrNull()?.value
        return serverValue?.let { MeasurementResultHelper.toUserValue(it, userDisplayUnit, molarMass) }
    }

    /** The value in the user's unit with precision decimals; child values are joined by "/". */
    fun getUserValueInStringFormat(userDisplayUnit: String?, molarMass: Float?, precision: Int): String {
        value?.let {
            return MeasurementResultHelper.toUserDisplayValue(it, userDisplayUnit, molarMass, precision)
        }
        return childClinicalResults.orEmpty()
            .mapNotNull { it.value }
            .joinToString("/") { MeasurementResultHelper.toUserDisplayValue(it, userDisplayUnit, molarMass, precision) }
    }
}
