/*
 * Wraps two result-repository calls in LiveData for the screen: each call to getResult or
 * setGameComplete builds a new liveData block that runs the repository call once observed and
 * emits its one value.
 */
package com.talveno.android.feature.game

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.ResultModel
import com.talveno.android.data.repositories.ResultRepository
import javax.inject.Inject

class ResultViewModel
    /**
     * The repository arrives by constructor injection, and the class holds no other state.
     */
    @Inject
    constructor(private val resultRepository: ResultRepository)
    : ViewModel() {

    fun getResult(resultId: String) =
        liveData {
            emit(resultRepository.getResult(resultId))
        }

    fun setGameComplete(resultId: String) =
            liveData {
                emit(resultRepository.setGameCompleted(resultId))
            }
}
