/*
 * Declares the contract for loading and changing the user's data, statistics, consents and
 * settings, with no logic of its own. Most calls return one ApiResponse, while account and global
 * statistics come as a Flow and the user with behaviours as a StateFlow for callers to collect.
 * Some writes, such as updateUser and sendFirebaseToken, return Unit, so their outcome is not
 * passed back through the return value.
 */
package com.talveno.android.data.repositories

import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.LegalConsentModel
import com.talveno.android.data.models.NotificationSettings
import com.talveno.android.data.models.TaskType
import com.talveno.android.data.models.User
import com.talveno.android.data.models.UserAccount
import com.talveno.android.data.models.UserStatistics
import com.talveno.android.data.models.UserStatsExport
import com.talveno.android.feature.health.hub.insights.PeriodMode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import org.threeten.bp.LocalDate

interface UserRepository {
    /**
     * All three filters default to null, so getUserStatistics() may be called with no arguments at
     * all.
     */
    suspend fun getUserStatistics(toDate: LocalDate? = null, periodMode: PeriodMode? = null, taskType: TaskType? = null): ApiResponse<UserStatistics>

    suspend fun getUserGlobalStatistics(shouldRefresh: Boolean): Flow<ApiResponse<UserStatistics>>

    suspend fun getUserAccount(shouldRefresh: Boolean): Flow<ApiResponse<UserAccount>>

    suspend fun notMyPhoneNumberSupport(): ApiResponse<Unit>

    suspend fun acceptTerms(
        legalConsents: List<LegalConsentModel>,
        userId: String
    ): ApiResponse<String>

    suspend fun forgotPassword(email: String): ApiResponse<Unit>

    suspend fun verifyCode(verifyCode: String): ApiResponse<Unit>

    suspend fun getUserWithBehaviours(freshGet: Boolean): StateFlow<ApiResponse<User>>

    suspend fun setPhoneNumber(phoneNumber: String): ApiResponse<User>

    suspend fun setUserHasCompletedTutorial()

    suspend fun setUserRegion(): ApiResponse<User>

    suspend fun updateNotificationSettings(newNotificationSettings: NotificationSettings): ApiResponse<User>

    /**
     * Every field is nullable and has no default, so callers must pass all seven, using null where
     * they have no value.
     */
    suspend fun updateUser(
        firstName: String?,
        lastName: String?,
        userName: String?,
        email: String?,
        dob: String?,
        sex: String?,
        photoId: String?
    )

    suspend fun sendFirebaseToken(firebaseToken: String)

    suspend fun getHealthSummary(toDate: String): ApiResponse<UserStatsExport>

    suspend fun clearUserData()
}
