package com.talveno.android.feature.common.base

import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.talveno.android.R

/**
 * Activity made of a toolbar with a title and a single fragment below it. Subclasses only name
 * the title and the fragment.
 */
abstract class BaseCommonActivity : BaseActivity() {

    abstract fun getToolbarTitle(): String

    abstract fun getMainFragment(): Fragment

    override fun setContentView() {
        setContentView(R.layout.activity_base_common)
    }

    override fun initializeViewModels() {
        // No-op
    }

    override fun setupViews() {
        findViewById<Toolbar>(R.id.toolbar).title = getToolbarTitle()
        // Restored fragments are kept; a new one is only added on the first start.
        if (supportFragmentManager.findFragmentById(R.id.fragment_container) == null) {
            loadFragment(getMainFragment(), null)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
