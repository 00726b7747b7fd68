package com.talveno.android.feature.health.hub.documentsubmission

import androidx.fragment.app.Fragment
import com.talveno.android.R
import com.talveno.android.feature.common.base.BaseCommonActivity
import com.talveno.android.feature.health.hub.mydocuments.MyDocumentsListFragment

/**
 * Hub entry for submitting a document: lists what the member has submitted and, from its submit
 * button, lets them pick the document asked for and send it (photos, images or a PDF).
 */
class DocumentSubmissionActivity : BaseCommonActivity() {
    override fun getToolbarTitle(): String = getString(R.string.submit_document)

    override fun getMainFragment(): Fragment = MyDocumentsListFragment.newInstance()
}

/**
 * Argument key, internal so other classes in this module can read it.
 */
internal const val ARG_SHOULD_COMPLETE_PROFILE = "argShouldCompleteProfile"
private const val REQUEST_CAMERA_PERMISSION = 1234
