/*
 * Shows InsurersFragment in this activity's layout, under a toolbar titled with the my-insurers
 * string; no view models are created here.
 */
package com.talveno.android.feature.account.insurers

import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import com.talveno.android.R
import com.talveno.android.feature.common.base.BaseActivity

/**
 * Account-menu host for [InsurersFragment]; the fragment sets RESULT_OK and finishes this
 * activity after saving.
 */
class InsurersActivity : BaseActivity() {

    override fun setContentView() {
        setContentView(R.layout.activity_insurers)
    }

    override fun initializeViewModels() {
    }

    override fun setupViews() {
        // With no toolbar in the layout, no title is set.
        findViewById<Toolbar>(R.id.toolbar)?.title = getString(R.string.my_insurers)
        loadFragment(InsurersFragment.newInstance(), null)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up button only closes the screen and sets no result of its own.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
