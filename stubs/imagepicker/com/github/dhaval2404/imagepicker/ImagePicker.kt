// Stand-in for ImagePicker (com.github.dhaval2404.imagepicker, not served): configures and starts
// ImagePickerActivity, which takes a photo or picks one from the gallery, crops and scales it as
// asked and returns it to the caller's onActivityResult under REQUEST_CODE: RESULT_OK with a content
// Uri of the image file as the data, RESULT_ERROR or RESULT_CANCELED with a message for getError.
package com.github.dhaval2404.imagepicker

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import java.io.File

class ImagePicker {

    enum class Source { ANY, CAMERA, GALLERY }

    class Builder internal constructor(private val activity: Activity, private val fragment: Fragment?) {
        private var source = Source.ANY
        private var cropSquare = false
        private var maxWidth = 0
        private var maxHeight = 0

        /** Crops the image to a centred square. */
        fun cropSquare(): Builder { cropSquare = true; return this }

        fun galleryOnly(): Builder { source = Source.GALLERY; return this }

        fun cameraOnly(): Builder { source = Source.CAMERA; return this }

        /** Scales the image down, keeping its proportions, until it fits width x height px. */
        fun maxResultSize(width: Int, height: Int): Builder { maxWidth = width; maxHeight = height; return this }

        /** Starts picking; the result comes to the activity's or fragment's onActivityResult under REQUEST_CODE. */
        fun start() {
            val intent = Intent(activity, ImagePickerActivity::class.java)
                .putExtra(EXTRA_SOURCE, source.name)
                .putExtra(EXTRA_CROP_SQUARE, cropSquare)
                .putExtra(EXTRA_MAX_WIDTH, maxWidth)
                .putExtra(EXTRA_MAX_HEIGHT, maxHeight)
            if (fragment != null) {
                @Suppress("DEPRECATION")
                fragment.startActivityForResult(intent, REQUEST_CODE)
            } else {
                @Suppress("DEPRECATION")
                activity.startActivityForResult(intent, REQUEST_CODE)
            }
        }
    }

    companion object {
        const val REQUEST_CODE = 2404
        const val RESULT_ERROR = 64

        internal const val EXTRA_SOURCE = "extra.source"
        internal const val EXTRA_CROP_SQUARE = "extra.crop_square"
        internal const val EXTRA_MAX_WIDTH = "extra.max_width"
        internal const val EXTRA_MAX_HEIGHT = "extra.max_height"
        internal const val EXTRA_FILE_PATH = "extra.file_path"
        internal const val EXTRA_ERROR = "extra.error"

        @JvmStatic
        fun with(activity: Activity) = Builder(activity, null)

        @JvmStatic
        fun with(fragment: Fragment) = Builder(fragment.requireActivity(), fragment)

        /** The picked image file, or null when the result holds none. */
        @JvmStatic
        fun getFile(data: Intent?): File? = data?.getStringExtra(EXTRA_FILE_PATH)?.let { File(it) }

        /** The message of a failed or cancelled pick. */
        @JvmStatic
        fun getError(data: Intent?): String = data?.getStringExtra(EXTRA_ERROR) ?: "Unknown Error!"
    }
}
