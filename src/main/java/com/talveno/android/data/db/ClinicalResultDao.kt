/*
 * Room access to stored clinical results, each keyed by id and grouped under a
 * clinicalMeasurementModelId. Rows with a non-null externalProvider are kept apart from the
 * others: two queries return only those rows, and deleteAll leaves them in place. Every method
 * suspends, so callers run them from a coroutine.
 */
package com.talveno.android.data.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.talveno.android.data.models.ClinicalResultModel

@Dao
interface ClinicalResultDao {

    @Query("SELECT * FROM clinical_results WHERE id = :clinicalResultId")
    suspend fun findById(clinicalResultId: String): ClinicalResultModel?

    @Insert
    suspend fun insert(clinicalResult: ClinicalResultModel)

    /**
     * A result already stored (same id) is replaced by the fetched one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(results: List<ClinicalResultModel>)

    @Update
    suspend fun update(clinicalResult: ClinicalResultModel)

    @Delete
    suspend fun delete(clinicalResult: ClinicalResultModel)

    /**
     * Rows come back in ascending order of the date column, so the first item is the earliest
     * result.
     */
    @Query("SELECT * FROM clinical_results WHERE clinicalMeasurementModelId = :clinicalMeasurementModelId ORDER BY date ASC")
    suspend fun getClinicalResultsFromMeasurementId(clinicalMeasurementModelId: String): List<ClinicalResultModel>

    /**
     * The date is matched exactly, so forDate must be in the same form as the stored value.
     */
    @Query("SELECT * FROM clinical_results WHERE clinicalMeasurementModelId = :clinicalMeasurementModelId AND date = :forDate")
    suspend fun getClinicalResultsFromMeasurementIdAndDate(
        clinicalMeasurementModelId: String,
        forDate: String): List<ClinicalResultModel>

    @Query("SELECT * FROM clinical_results WHERE clinicalMeasurementModelId = :clinicalMeasurementModelId AND externalProvider IS NOT NULL")
    suspend fun getClinicalResultsFromMeasurementIdAndExternalProvider(clinicalMeasurementModelId: String): List<ClinicalResultModel>

    /**
     * Only rows with no externalProvider are removed, so provider-supplied results for this
     * measurement survive.
     */
    @Query("DELETE  FROM clinical_results WHERE clinicalMeasurementModelId = :measurementId AND externalProvider IS NULL")
    suspend fun deleteAll(measurementId: String)

    @Query("SELECT * FROM clinical_results WHERE externalProvider IS NOT NULL")
    suspend fun getResultsFromExternalProvider(): List<ClinicalResultModel>


}
