/*
 * Hosts EditProfileFragment in either create or update mode, chosen by the ARG_IS_CREATE intent
 * extra. The mode sets the toolbar title and whether back works, and when the fragment reports a
 * saved profile the activity finishes, returning RESULT_OK only in create mode.
 */
package com.talveno.android.feature.account.editprofile

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import com.talveno.android.R
import com.talveno.android.feature.common.base.BaseActivity
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper

class EditProfileActivity : BaseActivity(), OnUserProfileUpdatedListener {

    /**
     * False unless the starting intent carries ARG_IS_CREATE set to true.
     */
    var isCreate = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCreate = intent.getBooleanExtra(ARG_IS_CREATE, false)
    }

    override fun setContentView() {
        setContentView(R.layout.activity_edit_profile)
    }

    override fun setupViews() {
        if (isCreate) {
            findViewById<Toolbar>(R.id.toolbar).title = getString(R.string.create_your_profile)
            AnalyticsHelper.trackEventTime(AnalyticsEvents.CREATE_PROFILE)
        } else {
            findViewById<Toolbar>(R.id.toolbar).title = getString(R.string.update_your_profile)
        }
        loadFragment(EditProfileFragment.newInstance(isCreate), null)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onUserProfileUpdated() {
        if (isCreate) {
            setResult(RESULT_OK)
        }
        finish()
    }

    /**
     * In create mode back is ignored, so the screen closes only after onUserProfileUpdated or the
     * home button.
     */
    override fun onBackPressed() {
        if (!isCreate) {
            super.onBackPressed()
        }
    }

    override fun initializeViewModels() {
    }
}
