/*
 * Shows one photo full screen in a zoomable PhotoView, loaded through Picasso. The source comes
 * from intent extras: a local file path if present, otherwise a content Uri.
 */
package com.talveno.android.feature.today.tasks.physio

import android.net.Uri

import com.github.chrisbanes.photoview.PhotoView
import com.talveno.android.R
import com.talveno.android.feature.common.base.BaseActivity
import com.squareup.picasso.Picasso

class FullScreenPhotoActivity : BaseActivity() {

    override fun initializeViewModels() {
    }

    override fun setContentView() {
        setContentView(R.layout.activity_full_screen_photo)
    }

    override fun setupViews() {
        // If both extras are set, the filename wins; if neither is, nothing is loaded.
        val photoFilename = intent.getStringExtra(ARG_PHOTO_FILENAME)
        val photoUri = intent.getParcelableExtra<Uri>(ARG_PHOTO_URI)

        if (photoFilename != null)
            // The file: prefix makes Picasso read the path as a local file.
            Picasso.get().load("file:$photoFilename").into(findViewById<PhotoView>(R.id.photoIv))
        else if (photoUri != null)
            Picasso.get().load(photoUri).into(findViewById<PhotoView>(R.id.photoIv))
    }
}
