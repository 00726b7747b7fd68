/*
 * Lists the three ways to submit a document, each mapped to a short analytics property value.
 */
package com.talveno.android.feature.health.hub.documentsubmission

enum class DocumentSubmissionOption {
    TAKE_PHOTO, SELECT_IMAGE, SUBMIT_DOCUMENT;

    fun getAnalyticPropString(): String {
        return when (this) {
            TAKE_PHOTO -> "photo"
            SELECT_IMAGE -> "image"
            SUBMIT_DOCUMENT -> "file"
        }
    }
}
