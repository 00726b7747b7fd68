/*
 * Public keys name the intent extras that the card fragment sends to
 * DocumentSubmissionTaskActivity; the private constants are visible only within this file.
 */
package com.talveno.android.feature.today.tasks.detailsupplement

const val ARG_MEMBER_DETAIL_ID = "argMemberDetailID"

const val ARG_SUPPLEMENT_ID = "argSuppId"
const val ARG_SUPPLEMENT_NAME = "argSuppName"
private const val REQUEST_CHOOSE_FILE = 123
private const val FRAGMENT_MEMBER_DETAIL_TAG = "fragmentMemberDetailTag"
private const val FRAGMENT_PHOTOS_PRESENTER = "fragmentPhotosPresenterTag"
