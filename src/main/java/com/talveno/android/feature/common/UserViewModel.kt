/*
 * Exposes user account, profile, statistics and consent operations from UserRepository to the UI,
 * either as LiveData or as coroutines launched in viewModelScope. One-shot calls wrap a single
 * repository result in a new liveData builder, which runs only once something observes it. The
 * account, statistics and user-with-behaviours streams are kept in fields, so repeated calls
 * return the same LiveData until a refresh replaces it.
 */
package com.talveno.android.feature.common

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope

import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.LegalConsentModel
import com.talveno.android.data.models.NotificationSettings
import com.talveno.android.data.models.User
import com.talveno.android.data.models.UserAccount
import com.talveno.android.data.models.UserStatistics
import com.talveno.android.data.models.UserStatsExport
import com.talveno.android.data.repositories.UserRepository

import javax.inject.Inject

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch

import org.threeten.bp.LocalDate

class UserViewModel @Inject constructor(private val userRepository: UserRepository) : ViewModel() {

    private var liveDataUserData: LiveData<ApiResponse<UserStatistics>>? = null
    /**
     * Starts collecting the account flow only when first observed; updateUserAccount replaces this
     * field, so observers of the old instance get no further values.
     */
    var userAccount = liveData {
        emitSource(userRepository.getUserAccount(true).asLiveData())
    }

    /**
     * No result is reported, and the coroutine is cancelled if the ViewModel is cleared before it
     * finishes.
     */
    fun setUserHasCompletedTutorial() {
        viewModelScope.launch {
            userRepository.setUserHasCompletedTutorial()
        }
    }

    fun setUserPhoneNumber(phoneNumber: String) = liveData {
        emit(userRepository.setPhoneNumber(phoneNumber))
    }

    fun verifyCode(verifyCode: String) = liveData {
        emit(userRepository.verifyCode(verifyCode))
    }

    fun clearUserData() {
        viewModelScope.launch {
            userRepository.clearUserData()
        }
    }

    fun fortgotPassowrd(email: String) = liveData {
        emit(userRepository.forgotPassword(email))
    }

    fun notMyPhoneNumberSupport() = liveData { emit(userRepository.notMyPhoneNumberSupport()) }

    internal var liveDataUserWithBehaviors: LiveData<ApiResponse<User>>? = null
    private var userWithBehaviorsJob: Job? = null

    fun getUserWithBehavior(refreshGet: Boolean = false) : LiveData<ApiResponse<User>>? {
        // A refresh creates a new LiveData and cancels the previous collector, so callers must
        // observe the returned instance to see new values.
        if (liveDataUserWithBehaviors == null || refreshGet) {
            liveDataUserWithBehaviors = MutableLiveData()
            userWithBehaviorsJob?.cancel()
            // postValue is used because collection may run off the main thread.
            userWithBehaviorsJob = viewModelScope.launch {
                // Only forward finished (non-loading) responses
                userRepository.getUserWithBehaviours(refreshGet).filter {
                    !it.isLoading
                }.collect {
                    (liveDataUserWithBehaviors as? MutableLiveData)?.postValue(it)
                }
            }
        }
        return liveDataUserWithBehaviors
    }

    fun updateUser(
        firstName: String,
        lastName: String,
        userName: String,
        email: String,
        dob: String?,
        sex: String?,
        photoId: String?
    ) {
        viewModelScope.launch {
            userRepository.updateUser(firstName, lastName, userName, email, dob, sex, photoId)
        }
    }

    fun getUserStatistics(shouldRefresh : Boolean = false) : LiveData<ApiResponse<UserStatistics>>? {
        // Without a refresh the cached LiveData is returned, and its builder does not fetch again.
        if (liveDataUserData == null || shouldRefresh == true) {
            liveDataUserData = liveData {
                emit(userRepository.getUserStatistics())
            }
        }

        return liveDataUserData
    }

    fun updateUserAccount() : LiveData<ApiResponse<UserAccount>> {
        // The returned LiveData is also stored in userAccount, so later calls to
        // updateUserAccountHeartSpent act on it.
        userAccount = liveData {
            emitSource(userRepository.getUserAccount(true).asLiveData())
        }

        return userAccount
    }

    fun updateUserAccountHeartSpent(heartsSpent: Int) {
        // Mutates the current account in place: with 3 allocated and 2 spent, heartsAllocated
        // becomes 5. It does nothing when there is no value or no data yet.
        userAccount.value?.data?.apply {
            this.heartsAllocated = this.heartsAllocated + heartsSpent
        }

        (userAccount as MediatorLiveData).value = userAccount.value
    }

    fun updateUserSettings(newSettings: NotificationSettings) = liveData {
        emit(userRepository.updateNotificationSettings(newSettings))
    }

    fun acceptTerms(legalConsents: List<LegalConsentModel>, userId: String) = liveData {
        emit(userRepository.acceptTerms(legalConsents, userId))
    }

    fun getHealthSummary() = liveData {
        // Passes today's date in the device's time zone, in ISO form (yyyy-MM-dd).
        emit(userRepository.getHealthSummary(LocalDate.now().toString()))
    }

}
