/*
 * Applies a picked photo to EditProfileFragment: previews it, hides the add-photo button, copies
 * it into a cache-dir JPEG file kept in photoFile, then hides loading.
 */
package com.talveno.android.feature.account.editprofile

import android.content.Intent
import com.talveno.android.utils.Constants
import com.talveno.android.utils.FileUtils
import com.talveno.android.utils.toGoneVisibility

suspend fun EditProfileFragment.handlePhotoResult(intent: Intent?) {

    val uri = intent?.data!!
    userProfileIv.setImageURI(uri)
    addPhotoSignBtn.toGoneVisibility()
    val file = FileUtils.getFileFromUri(uri, requireContext().cacheDir, FileUtils.getDefaultFileName(Constants.JPEG_SUFFIX),
        requireContext().contentResolver)
    photoFile = file
    hideLoading()
}
