package com.talveno.android.utils

import com.talveno.android.BuildConfig

object Constants {
    /** Audience of the Auth0 access tokens: the app's API (build setting BuildConfig.API_BASE_URL). */
    const val AUTH0_URL = BuildConfig.API_BASE_URL

    /** File suffix of photos taken in the app. */
    const val JPEG_SUFFIX = "jpg"
    const val MIME_IMAGE_JPEG = "image/jpeg"

    /** Slug of the group support option behind "request a call back". */
    const val SUPPORT_OPTION_SLUG_REQUEST_CALLBACK = "request-callback"
}
