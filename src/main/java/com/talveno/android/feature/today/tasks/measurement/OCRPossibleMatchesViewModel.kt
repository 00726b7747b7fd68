/*
 * Holds the latest OCR match set as LiveData, so the capturing fragment can publish and observers
 * sharing the same owner can read it. postValue allows setting from any thread, and quick
 * successive posts may deliver only the last.
 */
package com.talveno.android.feature.today.tasks.measurement

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.talveno.android.data.models.OCRMeasurementPossibleMatches
import javax.inject.Inject

class OCRPossibleMatchesViewModel @Inject constructor() : ViewModel() {

    private val livePossibleMatches = MutableLiveData<OCRMeasurementPossibleMatches>()
    fun getLivePossibleMatches(): LiveData<OCRMeasurementPossibleMatches> {
        return livePossibleMatches
    }

    fun setPossibleMatches(matches: OCRMeasurementPossibleMatches) {
        livePossibleMatches.postValue(matches)
    }

}
