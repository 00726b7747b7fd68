package com.talveno.android.feature.today.tasks.measurement

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.ClinicalCategoryModel
import com.talveno.android.data.models.ClinicalMeasurementModel
import com.talveno.android.data.models.ClinicalResultModel
import com.talveno.android.data.models.UserClinicalMeasurementModel
import com.talveno.android.data.repositories.ClinicalMeasurementRepository
import com.talveno.android.utils.GoogleFitHelper
import com.talveno.android.utils.MeasurementResultHelper
import com.talveno.android.utils.onlyDate
import java.util.Date
import javax.inject.Inject
import kotlin.Pair
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

class ClinicalMeasurementViewModel @Inject constructor( private val clinicalMeasurementRepository: ClinicalMeasurementRepository): ViewModel() {

    private var liveClinicalCategories: LiveData<ApiResponse<List<ClinicalCategoryModel>>>? = null
    private var liveClinicalMeasurement: LiveData<ApiResponse<ClinicalMeasurementModel>>? = null
    private var liveUserClinicalMeasurements: LiveData<ApiResponse<List<UserClinicalMeasurementModel>>>? = null
    private var liveUserClinicalMeasurement: LiveData<ApiResponse<List<UserClinicalMeasurementModel>>>? = null
    private var liveEnabledMeasurements: LiveData<ApiResponse<List<ClinicalMeasurementModel>>>? = null
    private val liveClinicalResults = MutableLiveData<ApiResponse<UserClinicalMeasurementModel>>()

    fun getUserClinicalMeasurements(shouldRefresh: Boolean = false, resultLimit: Int = 1): LiveData<ApiResponse<List<UserClinicalMeasurementModel>>> {

        // A refresh swaps in a new LiveData instance, so callers must observe the returned one to
        // see fresh data. resultLimit only takes effect when a new instance is built.
        if (liveUserClinicalMeasurements == null || shouldRefresh == true) {
            liveUserClinicalMeasurements = liveData {
                val response = clinicalMeasurementRepository.getUserClinicalMeasurements(resultLimit)
                emit(response)
            }
        }
        return liveUserClinicalMeasurements!!
    }

    fun getUserClinicalMeasurement(clinicalMeasurementId:String, limitClinicalResults: Int, shouldRefresh: Boolean = false): LiveData<ApiResponse<List<UserClinicalMeasurementModel>>> {

        // The cache ignores clinicalMeasurementId. A different id without shouldRefresh returns
        // the previously requested measurement's data.
        if (liveUserClinicalMeasurement == null || shouldRefresh == true) {
            liveUserClinicalMeasurement = liveData {
                val response = clinicalMeasurementRepository.getUserClinicalMeasurement(clinicalMeasurementId, limitClinicalResults)
                emit(response)
            }
        }
        return liveUserClinicalMeasurement!!
    }

    fun clinicalResults(): LiveData<ApiResponse<UserClinicalMeasurementModel>> {
        return liveClinicalResults
    }
    /**
     * Page 0 replaces the posted result, and later pages are merged into it. The result is
     * delivered through clinicalResults() rather than returned.
     */
    fun getClinicalResults(clinicalMeasurementId:String, pageSize: Int, pageNumber: Int) {

        viewModelScope.launch {

            val response = clinicalMeasurementRepository.getUserClinicalMeasurement(
                clinicalMeasurementId,
                pageSize,
                pageNumber
            )

            if (response.isSuccess == true) {
                // The repository returns a list, but only its first entry is used as the paged
                // result.
                val results = response.data?.firstOrNull()

                // Later pages are appended to the results already loaded, including those of the children
                if (pageNumber > 0) {
                    val currrentData = liveClinicalResults.value?.data
                    appendClinicalResults(currrentData,results)
                    // Children are matched by userClinicalMeasurementId. A child with no match in
                    // the new page keeps its existing results unchanged.
                    currrentData?.childUserClinicalMeasurements?.forEach { userMeasurement ->
                        val child = results?.childUserClinicalMeasurements?.firstOrNull {
                            userMeasurement.userClinicalMeasurementId == it.userClinicalMeasurementId
                        }
                        child?.let {
                            appendClinicalResults(userMeasurement,it)
                        }
                    }
                    // Posts the same mutated object again, so observers get the full accumulated
                    // list rather than only the new page.
                    liveClinicalResults.postValue(ApiResponse.successResponse(currrentData))
                } else {
                    liveClinicalResults.postValue(ApiResponse.successResponse(results))
                }

            } else {
                // A failed page replaces everything loaded so far with an error carrying null
                // data, even when pageNumber is above 0.
                liveClinicalResults.postValue(ApiResponse<UserClinicalMeasurementModel>(
                    null,
                    response.message,
                    response.responseStatus
                ))
            }
        }
    }

    private fun appendClinicalResults(
        currerUserMeasurement: UserClinicalMeasurementModel?,
        newUserMeasurement: UserClinicalMeasurementModel?
    ) {
        // Extends the current results list in place instead of copying it, so the object already
        // held by liveClinicalResults grows. The list must be a java.util.ArrayList for this cast
        // to succeed; a missing list (nothing loaded, or none from the server) starts empty.
        val list = currerUserMeasurement?.clinicalMeasurement?.clinicalResults as java.util.ArrayList? ?: arrayListOf()
        list.addAll(newUserMeasurement?.clinicalMeasurement?.clinicalResults?: arrayListOf())
        currerUserMeasurement?.clinicalMeasurement?.clinicalResults = list
    }

    fun getClinicalMeasurement(clinicalMeasurementId: String, shouldRefresh: Boolean = false): LiveData<ApiResponse<ClinicalMeasurementModel>> {

        if (liveClinicalMeasurement == null || shouldRefresh == true) {
            liveClinicalMeasurement = liveData {
                val response = clinicalMeasurementRepository.getClinicalMeasurement(clinicalMeasurementId)
                emit(response)
            }
        }
        return liveClinicalMeasurement!!
    }

    fun getClinicalMeasurementsCategories() : LiveData<ApiResponse<List<ClinicalCategoryModel>>> {

        // Categories are loaded once per ViewModel and never refreshed.
        if (liveClinicalCategories == null) {
            liveClinicalCategories = liveData {
                val response = clinicalMeasurementRepository.getClinicalCategories()
                emit(response)
            }
        }
        return liveClinicalCategories!!
    }

    fun getClinicalMeasurements(categoryId: String, filterOutActivityEnabled: Boolean = false) : LiveData<ApiResponse<List<ClinicalMeasurementModel>>> {
        // Not cached: each call builds a new LiveData and sends a new request.
        return liveData {
            val response = clinicalMeasurementRepository.getClinicalMeasurements(categoryId)
            // Only entries whose activityEnabled is true are dropped; null is kept. Failures pass
            // through unfiltered.
            if (response.isSuccess && filterOutActivityEnabled == true) {
                 emit(ApiResponse.successResponse(response.data?.filterNot { it.activityEnabled == true}))
            } else {
                emit(response)
            }
        }
    }

    fun activityEnabledMeasurements() : LiveData<ApiResponse<List<ClinicalMeasurementModel>>> {
        if (liveEnabledMeasurements == null) {
            liveEnabledMeasurements = liveData {
                // A null category requests all measurements, then only the step data type is kept.
                // The result is cached for the ViewModel's lifetime.
                val response = clinicalMeasurementRepository.getClinicalMeasurements(null)
                if (response.isSuccess == true ) {
                    emit(
                        ApiResponse.successResponse(
                            response.data?.filter {
                                it.dataTypeIdentifier == GoogleFitHelper.getGFStepId()
                            }
                        )
                    )
                } else {
                    emit(response)
                }
            }
        }
        return liveEnabledMeasurements!!
    }

    fun getNewMeasurementWithGFitIntegration(mapMeasurements: Map<String, List<ClinicalMeasurementModel>>?): List<ClinicalMeasurementModel> {

        // Reads the last loaded user measurements. If they were never loaded, every selected
        // measurement with a Google Fit identifier counts as new.
        val userMeasurements = liveUserClinicalMeasurements?.value?.data
        val measurements = mapMeasurements?.values?.flatten() ?: emptyList()

        val newMeasurements = measurements.filter {
            if (it.isSelected == true) {
                val match = userMeasurements?.firstOrNull { um -> um.clinicalMeasurementId == it.clinicalMeasurementId }
                match == null && it.getGfitIdentifier(false) != null
            } else {
                false
            }
        }

        Timber.d("Measurement that can be synch: ${Gson().toJson(newMeasurements)}")
        return newMeasurements
    }

    fun updateUserMeasurements(mapMeasurements: Map<String, List<ClinicalMeasurementModel>>?): LiveData<ApiResponse<Unit>> {

        // Runs on Dispatchers.Default, since the diff walks both lists for every entry.
        return liveData(Dispatchers.Default) {

            val userMeasurements = liveUserClinicalMeasurements?.value?.data
            val measurements = mapMeasurements?.values?.flatten()

            // Erase only when the catalog entry is present and deselected. A user measurement
            // absent from the map is left alone.
            val measurementsToErase = userMeasurements?.filter { um ->
                measurements?.any {
                    um.clinicalMeasurementId == it.clinicalMeasurementId && it.isSelected == false
                } == true
            }

            // Add when the entry is selected and no user measurement has its id.
            val measurementsToAdd = measurements?.filter {
                if (it.isSelected == true) {
                    val match = userMeasurements?.firstOrNull { um -> um.clinicalMeasurementId == it.clinicalMeasurementId }
                    match == null
                } else {
                    false
                }
            }

            val measurementsToEdit = userMeasurements?.filter { um ->
                val matchMeasurement = measurements?.firstOrNull {
                    um.clinicalMeasurementId == it.clinicalMeasurementId && it.isSelected == true && um.displayUnit != it.measurementUnit?.code
                }
                // Writes the new unit into the cached user measurement while filtering, so each
                // entry in measurementsToEdit already carries its target unit.
                matchMeasurement?.run {
                    um.displayUnit = matchMeasurement.measurementUnit?.code
                }
                matchMeasurement?.let {
                    true
                } ?: false
            }

            val userNames = userMeasurements?.map { it.clinicalMeasurement?.name ?:""}
            Timber.d("User measurements: $userNames")
            val measurementsNames = measurements?.map { it.name ?:""}
            Timber.d("All Measurements: $measurementsNames")
            val eraseMeasurementsNames = measurementsToErase?.map { it.clinicalMeasurement?.name ?:""}
            Timber.d("Measurements to erase: $eraseMeasurementsNames")
            val addMeasurementsNames = measurementsToAdd?.map { it.name ?:""}
            Timber.d("Measurements to add: $addMeasurementsNames")
            val editMeasurementsNames = measurementsToEdit?.map { it.clinicalMeasurement?.name ?:""}
            Timber.d("Measurement to edit: $editMeasurementsNames")
            val totalOperations = (measurementsToErase?.size?:0) + (measurementsToAdd?.size?:0) + (measurementsToEdit?.size?:0)
            Timber.d("Total of operations: $totalOperations")

            // When nothing differs, no request is made and an error response with a message is
            // emitted instead.
            if (totalOperations > 0 ) {

                val response = clinicalMeasurementRepository.batchCangesOnUserClinicalMeasurements(measurementsToErase ?: emptyList(), measurementsToAdd ?: emptyList(), measurementsToEdit ?: emptyList())

                emit(response)

            } else {
                emit(ApiResponse.errorResponse(TalveNoApplication.getInstance().getString(R.string.measurement_nothing_to_update)))
            }
        }
    }

    fun hasUnsavedChanges(mapMeasurements: Map<String, List<ClinicalMeasurementModel>>?): Boolean {

        val userMeasurements = liveUserClinicalMeasurements?.value?.data
        val measurements = mapMeasurements?.values?.flatten()

        val measurementsToErase = userMeasurements?.filter { um ->
            measurements?.any {
                um.clinicalMeasurementId == it.clinicalMeasurementId && it.isSelected == false
            } == true
        }

        val measurementsToAdd = measurements?.filter {
            if (it.isSelected == true) {
                val match = userMeasurements?.firstOrNull { um -> um.clinicalMeasurementId == it.clinicalMeasurementId }
                match == null
            } else {
                false
            }
        }

        val measurementsToEdit = userMeasurements?.filter { um ->
            val matchMeasurement = measurements?.firstOrNull {
                um.clinicalMeasurementId == it.clinicalMeasurementId && it.isSelected == true && um.displayUnit != it.measurementUnit?.code
            }
            matchMeasurement != null
        }
        val totalOperations = (measurementsToErase?.size?:0) + (measurementsToAdd?.size?:0) + (measurementsToEdit?.size?:0)

        return totalOperations > 0
    }

    fun updateUserClinicalMeasurement(userClinicalMeasurementModel: UserClinicalMeasurementModel) = liveData {

        val response = clinicalMeasurementRepository.updateUserClinicalMeasurement(userClinicalMeasurementModel)
        emit(response)
    }

    fun addUserClinicalMeasurement(clinicalMeasurementModel: ClinicalMeasurementModel, userId: String?) : LiveData<ApiResponse<UserClinicalMeasurementModel>> {
        return liveData {
            val userClinicalMeasurModel = UserClinicalMeasurementModel(
                null,
                userId?:"me",
                clinicalMeasurementModel.clinicalMeasurementId,
                null,
                clinicalMeasurementModel.childClinicalMeasurements?.map {
                    UserClinicalMeasurementModel(
                        null,
                        userId?: "me",
                        it.clinicalMeasurementId,
                        null,
                        null,
                        it.measurementUnit?.code,
                        it.goalSetting
                    )
                },
                clinicalMeasurementModel.measurementUnit?.code,
                clinicalMeasurementModel.goalSetting
            )
            // The goal has already been copied into the request, and it is cleared on the caller's
            // catalog model before the request is sent.
            clinicalMeasurementModel.goalSetting = null
            val response = clinicalMeasurementRepository.addUserClinicalMeasurement(userClinicalMeasurModel)
            emit(response)
        }
    }

    fun removeUserClinicalMeasurement(userClinicalMeasurementId: String) : LiveData<ApiResponse<Void>> {
        return liveData {
            val response = clinicalMeasurementRepository.removeUserClinicalMeasurement(userClinicalMeasurementId)
            emit(response)
        }
    }

    fun addClinicalResult(
        clinicalMeasurementId: String,
        userId: String,
        displayUnit: String?,
        values: List<Pair<String,Float>>,
        date: Date,
        notes: String? = null,
        providerId: String? = null,
        molarMass: Float?,
        sync: Boolean = false
    ): LiveData<ApiResponse<ClinicalResultModel>> {
        return liveData(Dispatchers.Default) {

            // With two or more values, each pair becomes a child result keyed by its first element
            // and the parent value stays null. For example, ("a", 120f) and ("b", 80f) give two
            // children. With exactly one value, the parent carries it and has no children.
            val clinicalResults = if (values.size > 1) {
                values.map {
                    ClinicalResultModel(
                        "",
                        userId,
                        it.first,
                        date,
                        MeasurementResultHelper.toServerValue(it.second, displayUnit,molarMass),
                        notes, null,
                        providerId,
                        if (providerId != null) "google" else null,
                        dateOnly = date.onlyDate(),
                        sync = sync
                    )
                }
            } else {
                listOf()
            }

            val clinicalResultModel  =
                     ClinicalResultModel(
                    "",
                    userId,
                    clinicalMeasurementId,
                    date,
                    if (clinicalResults.isEmpty())
                        MeasurementResultHelper.toServerValue(values.first().second, displayUnit,molarMass) else null,
                    notes,
                    clinicalResults,
                    providerId,
                    if (providerId != null) "google" else null,
                    dateOnly = date.onlyDate(),
                    sync = sync
                )

            val response = clinicalMeasurementRepository.addClinicalResult(clinicalResultModel)

            emit(response)
        }
    }

    fun deleteClinicalResult(clinicalResultId:String): LiveData<ApiResponse<Void>> = liveData {
        val response = clinicalMeasurementRepository.deleteClinicalResult(clinicalResultId)
        emit(response)
    }
}
