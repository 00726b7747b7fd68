/*
 * Hosts the add-task grid: it sets the toolbar title, reads an optional screen name from the
 * launching intent and hands the matching NavigationScreen, or null, to a new AddTasksFragment,
 * while the toolbar home button closes the activity.
 */
package com.talveno.android.feature.health.schedule.addtask

import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import com.talveno.android.R
import com.talveno.android.feature.common.base.BaseActivity
import com.talveno.android.viewmodels.NavigationScreen
import timber.log.Timber

class AddTaskActivity : BaseActivity() {
    override fun setContentView() {
        setContentView(R.layout.activity_add_task)
    }

    override fun setupViews() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar?.title = getString(R.string.add_task)
        if (intent.getStringExtra(ARG_NAVIGATION_SCREEN) != null) {
            Timber.w("There is a new navigation to add: " + intent.getStringExtra(ARG_NAVIGATION_SCREEN))
            // The name is matched against enum names, so an unknown string yields null and the
            // fragment opens on the plain grid with no task preselected.
            val navigationScreen = NavigationScreen.values()
                .firstOrNull { it.name == intent.getStringExtra(ARG_NAVIGATION_SCREEN) }
            loadFragment(AddTasksFragment.newInstance(navigationScreen), null)
        } else {
            Timber.w("There is no new navigation")
            loadFragment(AddTasksFragment.newInstance(null), null)
        }
    }

    override fun initializeViewModels() {
    }

    /**
     * Home closes this activity directly instead of going through the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
