/*
 * Wraps PhotoRepository calls in liveData builders. Each call returns a new LiveData that runs the
 * repository call once it is observed and emits its single result.
 */
package com.talveno.android.feature.today.tasks.medication

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.PhotoModel
import com.talveno.android.data.repositories.PhotoRepository
import com.talveno.android.utils.Constants
import java.io.File
import javax.inject.Inject

class PhotoViewModel @Inject constructor(
    private val photoRepository: PhotoRepository
) : ViewModel() {

    /**
     * Always uploads with the JPEG MIME type, whatever the file holds; asyncRequest is passed
     * through to the repository unchanged.
     */
    fun uploadPhoto(photoFile: File, asyncRequest: Boolean = false): LiveData<ApiResponse<PhotoModel>> = liveData {
        emit(
            photoRepository.uploadPhoto(
                photoFile,
                asyncRequest,
                Constants.MIME_IMAGE_JPEG
            )
        )
    }

    fun getPhoto(photoId: String): LiveData<String> = liveData {
        emit(photoRepository.getPhoto(photoId))
    }

}
