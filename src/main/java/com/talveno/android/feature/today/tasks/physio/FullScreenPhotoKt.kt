/*
 * Intent extra keys read by FullScreenPhotoActivity; the filename key takes precedence.
 */
package com.talveno.android.feature.today.tasks.physio

const val ARG_PHOTO_FILENAME = "argPhotoFilename"

const val ARG_PHOTO_URI = "argPhotoUri"
