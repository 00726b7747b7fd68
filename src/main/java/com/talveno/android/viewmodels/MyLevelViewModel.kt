/*
 * Loads the signed-in user's level, points and hearts once, when the view model is created, and
 * exposes them to the UI as LiveData. The init coroutine waits for the first finished result of
 * the user-with-behaviours flow and posts the prize flag. It then fetches statistics and the
 * account, and posts the hearts state whatever the outcome. Only when both of those calls succeed
 * does it post the level and next-level states. getNextLevelMessage turns the next-level data into
 * the styled text that the next-level state carries.
 */
package com.talveno.android.viewmodels

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import com.talveno.android.R
import com.talveno.android.data.SystemResourceProvider
import com.talveno.android.data.models.LevelModel
import com.talveno.android.data.models.LevelUpType
import com.talveno.android.data.models.UserBehaviorType
import com.talveno.android.data.repositories.LevelRepository
import com.talveno.android.data.repositories.UserRepository
import java.text.NumberFormat
import javax.inject.Inject
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch
import timber.log.Timber

class MyLevelViewModel @Inject constructor(
        private val levelRepository: LevelRepository,
        private val userRepository: UserRepository,
        private val resourceProvider: SystemResourceProvider
) : ViewModel() {

    /**
     * The liveData builder runs its block once an observer becomes active. It emits the level
     * count only on success, so a failed call leaves levelsCount without any value.
     */
    val levelsCount = liveData {
        val resource = levelRepository.getLevelsInfo()
        if (resource.isSuccess) {
            val levels = resource.data!!
            emit(levels.size)
        }
    }

    private val _userLevelState = MutableLiveData<UserLevelState>()
    val userLevelState: LiveData<UserLevelState> = _userLevelState

    private val _nextLevelState = MutableLiveData<NextLevelState>()
    val nextLevelState: LiveData<NextLevelState> = _nextLevelState

    private val _heartsState = MutableLiveData<HeartsState>()
    val heartsState: LiveData<HeartsState> = _heartsState

    private val _canWinPrizes = MutableLiveData<Boolean>()
    val canWinPrizes: LiveData<Boolean> = _canWinPrizes

    init {
        viewModelScope.launch {
            // firstOrNull skips loading emissions. If the flow ends without a finished result,
            // response is null, and both flags below fall back to false.
            val response = userRepository.getUserWithBehaviours(false)
                    .firstOrNull { !it.isLoading }
            val user = response?.data
            val canWinPrizes = user?.hasBehavior(UserBehaviorType.canWinPrizes) ?: false
            val isFreeUser = user?.isFreeUser ?: false
            _canWinPrizes.postValue(canWinPrizes)
            val userStatisticsResponse = userRepository.getUserStatistics()
            val userAccountResponse = userRepository.getUserAccount(false)
                    .firstOrNull { !it.isLoading }
            val userAccount = userAccountResponse?.data
            // The hearts state is posted before the success check. If the account call fails or
            // yields nothing, heartsCount is null but isLoading is still false.
            _heartsState.postValue(HeartsState(
                    isLoading = false,
                    heartsCount = userAccount?.remainingHearts
            ))
            // Both calls must succeed. If either fails, the user-level and next-level states are
            // never posted, and their observers keep whatever they held before.
            if (userStatisticsResponse.isSuccess &&
                    userAccountResponse?.isSuccess == true) {
                Timber.w("User flags: Can Win Prizes ($canWinPrizes) // isFreeUser $isFreeUser")

                val userStatistics = userStatisticsResponse.data
                val currentUserLevel = userStatistics?.userLevel?.level
                val nextLevel = userStatistics?.nextLevel

                // The points shown come from the account's goldReceived, not from the statistics,
                // and default to 0 when the account has no data.
                val points = userAccount?.goldReceived ?: 0
                val pointsNeeded = nextLevel?.points
                val nextLevelMessage = getNextLevelMessage(points, canWinPrizes, isFreeUser, nextLevel)

                _userLevelState.postValue(UserLevelState(
                        isLoading = false,
                        logoUrl = currentUserLevel?.image,
                        level = currentUserLevel?.level,
                        points = points
                ))

                _nextLevelState.postValue(NextLevelState(
                        isLoading = false,
                        userPoints = points,
                        nextLevelPoints = pointsNeeded,
                        nextLevelMessage = nextLevelMessage
                ))
            }
        }
    }

    /**
     * A null nextLevel is treated as the user being at the highest level, so the message praises
     * them instead of counting points.
     */
    private fun getNextLevelMessage(userPoints: Int, canWinPrizes: Boolean, isFreeUser: Boolean, nextLevel: LevelModel?): AnnotatedString {
        val message: AnnotatedString

        if (nextLevel == null) {
            message = buildAnnotatedString {
                // Wrapping the bold text in try/finally pops the style even if getString throws,
                // which keeps the builder's style stack balanced.
                pushStyle(SpanStyle(fontWeight = FontWeight.Bold))
                try {
                    append(resourceProvider.getString(R.string.amazing_maximum_level))
                } finally {
                    pop()
                }

                append("\n\n")
                append(resourceProvider.getString(R.string.you_can_still_win_rewards))
            }
        } else {

            // format the amount of points left with locale-specific formatting
            val numberFormat = NumberFormat.getInstance()
            // For example, if nextLevel.points is 5000 and userPoints is 3200, pointsToGo is 1800.
            // With the default locale's grouping this formats as "1,800" in a US locale.
            val pointsToGo = nextLevel.points - userPoints
            val formattedPointsLeft = numberFormat.format(pointsToGo)

            message = buildAnnotatedString {
                pushStyle(SpanStyle(fontWeight = FontWeight.Bold))
                try {
                    append(resourceProvider.getString(R.string.earn_x_more_points, formattedPointsLeft))
                } finally {
                    pop()
                }
                append(" ")

                append(resourceProvider.getString(R.string.to_move_to))
                append(" ")
                // Only the level number and name are bold. The "to move to" text and the spaces
                // around it stay in the plain style.
                pushStyle(SpanStyle(fontWeight = FontWeight.Bold))
                try {
                    append(resourceProvider.getString(R.string.level_number_name, nextLevel.level.toString(), nextLevel.name))
                } finally {
                    pop()
                }

                // Only paid users can win prizes
                if (isFreeUser.not() && canWinPrizes) {
                    append(" ")
                    when (nextLevel.levelUpType) {
                        LevelUpType.NEW_PRIZES -> {
                            // next level has new retailers
                            append(resourceProvider.getString(R.string.next_level_new_retailers_message))
                        }
                        LevelUpType.NEW_DENOMINATIONS -> {
                            // When voucherThreshold is null, the text falls back to 10, giving
                            // "$10" in the message.
                            append(
                                    resourceProvider.getString(
                                            R.string.next_level_new_denominations_message,
                                            "$${nextLevel.voucherThreshold ?: 10}"
                                    )
                            )
                        }
                        LevelUpType.WON_REWARD -> {
                            append(resourceProvider.getString(R.string.next_level_reward_message))
                        }
                        else -> {
                            // other level-up types add no message
                        }
                    }
                }
            }
        }

        // message is assigned exactly once in each branch, so it can be a val without a default
        // value.
        return message
    }
}
