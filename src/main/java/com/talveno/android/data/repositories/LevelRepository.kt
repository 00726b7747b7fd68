/*
 * Declares suspend calls to load level info and to mark a user level as seen, each wrapped in
 * ApiResponse.
 */
package com.talveno.android.data.repositories

import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.LevelModel
import com.talveno.android.data.models.UserLevelModel

interface LevelRepository {

    suspend fun getLevelsInfo(): ApiResponse<List<LevelModel>>

    suspend fun markUserLevelAsSeen(
        userLevelModel: UserLevelModel
    ): ApiResponse<UserLevelModel>
}
