/*
 * Holds the consent screen's state and runs the accept call through LegalConsentRepository. That
 * state is the consent model set by the fragment, the stored logo URL, the consent method and
 * whether the agree button is enabled. Checkbox and signature inputs write the same button flag,
 * so the most recent input decides it.
 */
package com.talveno.android.feature.today.tasks.legalconsent

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData

import com.talveno.android.R
import com.talveno.android.data.LocalDataManager
import com.talveno.android.data.SystemResourceProvider
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.ConsentMethod
import com.talveno.android.data.models.LegalConsentModel
import com.talveno.android.data.models.UserLegalConsent
import com.talveno.android.data.repositories.LegalConsentRepository

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

@HiltViewModel
class LegalConsentTaskViewModel  @Inject constructor(
		private val legalConsentRepository: LegalConsentRepository,
		private val localDataManager: LocalDataManager,
		private val systemResourceProvider: SystemResourceProvider
) : ViewModel() {

	private var legalConsentModel: LegalConsentModel? = null

	/**
	 * Emits only when a logo URL is stored under "keyPoweredLogo"; otherwise its observers never
	 * fire.
	 */
	val groupLogoUrl: LiveData<String> = liveData {
		val url = localDataManager.getObject("keyPoweredLogo", String::class.java)
		if (url != null) {
			emit(url)
		}
	}

	val consentMethod: LiveData<ConsentMethod> = liveData {
		// Evaluated when first observed. It falls back to checkbox if no model, or no method, has
		// been set by then.
		emit(legalConsentModel?.consentMethod ?: ConsentMethod.checkbox)
	}

	private var _buttonEnabled = MutableLiveData(false)
	val buttonEnabled: LiveData<Boolean> = _buttonEnabled

	fun setLegalConsent(legalConsent: LegalConsentModel) {
		this.legalConsentModel = legalConsent
	}

	fun setCheckboxFlag(isChecked: Boolean) {
		// postValue delivers the change on the main thread later, so observers see it after this
		// call returns.
		_buttonEnabled.postValue(isChecked)
	}

	fun setSigningPathCount(pathCount: Int) {
		// Zero paths disable the button; any positive count, e.g. 2, enables it.
		_buttonEnabled.postValue(pathCount > 0)
	}

	fun consentDocument(): LiveData<ApiResponse<UserLegalConsent>> {
		return liveData {
			emit(ApiResponse.loadingResponse())

			// Without a model, the caller gets a generic error right after the loading response,
			// and the repository is never called.
			if (legalConsentModel == null) {
				emit(ApiResponse.errorResponse(systemResourceProvider.getString(R.string.generic_error)))
				return@liveData
			}

			val id = legalConsentModel!!.legalConsentId
			// The repository's response is emitted as is, so its status decides what the fragment
			// shows.
			val result = legalConsentRepository.acceptLegalConsent(id)
			emit(result)
		}
	}
}
