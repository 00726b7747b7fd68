package com.talveno.android.feature.tutorial

import android.view.MenuItem
import com.talveno.android.R
import com.talveno.android.feature.account.AccountComposeFragment
import com.talveno.android.feature.common.base.BaseActivity

/**
 * The account menu opened from the Today toolbar while the tutorial is not completed (the
 * accountMenuBtn item is shown only then). It hosts the same menu as the Account tab, so settings,
 * help and sign out stay reachable during the tutorial.
 */
class TutorialAccountMenuActivity : BaseActivity() {

    override fun initializeViewModels() {
    }

    override fun setContentView() {
        setContentView(R.layout.activity_tutorial_account_menu)
    }

    override fun setupViews() {
        loadFragment(AccountComposeFragment.newInstance(), null)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
