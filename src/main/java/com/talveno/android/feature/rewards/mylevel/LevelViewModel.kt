/*
 * Exposes level data from LevelRepository to the UI as LiveData. The list of levels is fetched
 * once, when the levelsInfo builder first gets an active observer. Marking a level as seen goes
 * through a single cached request.
 */
package com.talveno.android.feature.rewards.mylevel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.LevelModel
import com.talveno.android.data.models.UserLevelModel
import com.talveno.android.data.repositories.LevelRepository
import javax.inject.Inject

class LevelViewModel @Inject constructor(private val levelRepository: LevelRepository) : ViewModel() {
    val levelsInfo: LiveData<ApiResponse<List<LevelModel>>> = liveData {
        emit(levelRepository.getLevelsInfo())
    }

    private var liveMarkUserLevel: LiveData<ApiResponse<UserLevelModel>>? = null

    fun markUserLevelAsSeen(userLevelModel: UserLevelModel): LiveData<ApiResponse<UserLevelModel>> {
        // The first request's LiveData is kept and returned on later calls
        if (liveMarkUserLevel == null) {
            // Later arguments are ignored, so only the first userLevelModel is ever sent to the
            // repository.
            liveMarkUserLevel = liveData { emit(levelRepository.markUserLevelAsSeen(userLevelModel)) }
        }
        return liveMarkUserLevel!!
    }
}
