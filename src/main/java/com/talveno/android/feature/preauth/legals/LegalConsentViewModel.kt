/*
 * Exposes a single legal consent, looked up by id, as LiveData; the repository fetch runs inside
 * the liveData builder when the result gains an active observer.
 */
package com.talveno.android.feature.preauth.legals

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData

import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.LegalConsentModel
import com.talveno.android.data.repositories.LegalConsentRepository

import javax.inject.Inject

class LegalConsentViewModel @Inject constructor(
        private val legalConsentRepository: LegalConsentRepository
) : ViewModel() {

    fun getLegalConsent(legalConsentId: String): LiveData<ApiResponse<LegalConsentModel>> {
        return liveData {
            // The whole ApiResponse is emitted once, so callers check its success or error state
            // themselves.
            emit(legalConsentRepository.getLegalConsent(legalConsentId))
        }
    }
}
