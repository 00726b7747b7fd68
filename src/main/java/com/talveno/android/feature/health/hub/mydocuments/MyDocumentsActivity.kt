/*
 * Supplies BaseCommonActivity with a toolbar title from the my_documents string and a new
 * MyDocumentsListFragment as its main screen.
 */
package com.talveno.android.feature.health.hub.mydocuments

import androidx.fragment.app.Fragment
import com.talveno.android.R
import com.talveno.android.feature.common.base.BaseCommonActivity

/**
 * Shows the user's submitted health documents.
 */
class MyDocumentsActivity : BaseCommonActivity() {
    override fun getToolbarTitle(): String = getString(R.string.my_documents)

    override fun getMainFragment(): Fragment = MyDocumentsListFragment.newInstance()
}
