/*
 * Drives the main screen's start-up decisions from two repository streams: the user and the user's
 * global statistics. The user stream feeds both the bottom-bar flag and a lazily created action
 * stream. On the first successful user response, the action stream drops that source, hands the
 * user to SocialHelper, may migrate the photo once, and only then starts listening to statistics.
 * Each finished statistics response picks at most one action, in priority order: outstanding
 * consents, sponsor popup, streak popup. Flags and dates kept in LocalDataManager stop one-time
 * work from repeating.
 */
package com.talveno.android.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import com.talveno.android.data.LocalDataManager
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.CountryRegion
import com.talveno.android.data.models.User
import com.talveno.android.data.models.UserLevelModel
import com.talveno.android.data.models.UserStatistics
import com.talveno.android.data.repositories.PhotoRepository
import com.talveno.android.data.repositories.UserRepository
import com.talveno.android.utils.SocialHelper
import com.talveno.android.utils.onlyDate
import java.io.File
import java.util.Date
import javax.inject.Inject
import kotlinx.coroutines.launch
import timber.log.Timber

class MainViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val photoRepository: PhotoRepository,
    private var localDataManager: LocalDataManager
) : ViewModel() {

    /**
     * Created on the first getUserAction call, so checkUserData and checkUserAccount only run once
     * that method has been called.
     */
    private lateinit var liveUserAction: MediatorLiveData<Pair<UserAction, Any?>>

    private val liveUser: LiveData<ApiResponse<User>> = liveData {
        emitSource(userRepository.getUserWithBehaviours(false).asLiveData())
    }

    private val liveUserStats: LiveData<ApiResponse<UserStatistics>> = liveData {
        emitSource(userRepository.getUserGlobalStatistics(false).asLiveData())
    }


    private var liveShouldShowBottomBar = MediatorLiveData<Boolean>()


    fun isFreeVersion(): Boolean {
        return localDataManager.containsObject("keyIsFreeVersion")
    }

    fun getUserAction(): LiveData<Pair<UserAction, Any?>> {
        if (!::liveUserAction.isInitialized) {
            liveUserAction = MediatorLiveData()
            liveUserAction.addSource(liveUser) { response ->
                checkUserData(response)
            }
        }

        return liveUserAction
    }

    fun shouldShowBottomBar(): LiveData<Boolean> = liveShouldShowBottomBar

    private fun checkUserData(userResponse: ApiResponse<User>) {
        if (userResponse.isSuccess) {
            // Removing the source first means only the first successful user response is handled,
            // so the statistics source below is added only once.
            liveUserAction.removeSource(liveUser)
            SocialHelper.setUser(userResponse.data!!)
            // Migrate the user's photo to the social avatar once
            if (!localDataManager.containsObject("keyMigratedSocialAvatar")) {
                if (userResponse.data?.photoId != null) {
                    // syncAmityPhoto saves the migration flag only after the file exists and
                    // setAvatar returns, so an attempt that doesn't get that far is repeated on a
                    // later successful start.
                    viewModelScope.launch {
                        val photoPath = photoRepository.getPhoto(userResponse.data?.photoId!!)
                        syncAmityPhoto(photoPath)
                    }
                }
            }
            liveUserAction.addSource(liveUserStats) {
                // Loading responses are skipped, but the source stays attached, so every later
                // non-loading statistics response is checked again and may post another action.
                if (!it.isLoading) {
                    checkUserAccount(it, userResponse)
                }
            }
        }
    }

    /**
     * The branches are exclusive: consents win over the sponsor popup, which wins over the streak
     * popup, and nothing is posted when none applies.
     */
    private fun checkUserAccount(userStatsResponse: ApiResponse<UserStatistics>, userResponse: ApiResponse<User>) {
        if (userResponse.data?.hasOutstandingConsents() == true) {
            liveUserAction.postValue(Pair(UserAction.OUTSTANDING_CONSENTS, null))

        } else {
            val userLevel = userStatsResponse.data?.userLevel
            val isFreeUser = userResponse.data?.isFreeUser == true
            if (needsToShowSponsorPopup(userLevel, isFreeUser)) {
                liveUserAction.postValue(Pair(UserAction.SHOW_SPONSOR_POPUP, null))
            } else {
                val userStreak = userStatsResponse.data?.streak?.statistics?.currentDaysCompliantStreak ?: 0
                if (needsToShowStreakPopup(userStreak)) {
                    liveUserAction.postValue(Pair(UserAction.SHOW_STREAK, userStatsResponse.data?.streak?.statistics?.currentDaysCompliantStreak))
                }
            }
        }
    }


    private fun needsToShowSponsorPopup(userLevel: UserLevelModel?, isFreeUser: Boolean): Boolean {
        val userSeenFindSponsor = localDataManager.getObject(
            "keyHasSeenFindSponsor",
            Boolean::class.java,
            false
        )

        Timber.w("User has seen find sponsor popup: $userSeenFindSponsor")

        Timber.w("User is free: $isFreeUser")
        // All conditions must hold, for example a level of 5 marked seen, a free user and a stored
        // flag still false; a null level always yields false.
        return userLevel != null && userLevel.level?.level == 5 && userLevel.seen && isFreeUser && !userSeenFindSponsor
    }



    /**
     * Allows the streak popup at most once per calendar day. With streak 3 and a stored date of
     * yesterday, it stores today and returns true, and a second call the same day returns false.
     * Streaks of 0 or 1 never show it and leave the stored date untouched.
     */
    private fun needsToShowStreakPopup(streak: Int): Boolean {
        if (streak <= 1) {
            return false
        } else {
            val lastDate =
                localDataManager.getObject("keyLastStreakPopup", String::class.java)
            Timber.d("LAST DATE POPUP: $lastDate")

            return if (lastDate != Date().onlyDate()) {
                localDataManager.saveObject("keyLastStreakPopup", Date().onlyDate())
                true
            } else {
                false
            }
        }
    }

    /**
     * Kotlin runs initializers in textual order, so this block must stay below liveUser and
     * liveShouldShowBottomBar, which it uses.
     */
    init {
        initializeAmity()
        setUserRegionIfNeeded()
        liveShouldShowBottomBar.addSource(liveUser) { response ->
            if (response.isSuccess && response.data != null) {
                val hasCompleted = response.data?.hasCompletedTutorial == true
                liveShouldShowBottomBar.postValue(hasCompleted)
                // Once true is posted the source is dropped, so a later response can't hide the
                // bar again; while the value is false, updates keep flowing.
                if (hasCompleted) liveShouldShowBottomBar.removeSource(liveUser)
            }

        }
    }

    private fun initializeAmity() {
        val region = CountryRegion.getUserRegion(localDataManager)
        SocialHelper.initialize(region)
    }

    private fun syncAmityPhoto(photoPath: String) {
        try {
            val file = File(photoPath)
            if (file.exists()) {
                SocialHelper.setAvatar(file)
                localDataManager.saveObject("keyMigratedSocialAvatar", true)
            }
        } catch (e: Exception) {
        }
    }

    private fun setUserRegionIfNeeded() {
        Timber.d("Checking if region is set")
        if (!localDataManager.containsObject("keyHasSetRegion")) {
            Timber.d("Setting Region")
            viewModelScope.launch {
                userRepository.setUserRegion()
            }
        } else {
            Timber.d("Already set the region")
        }
    }
}
