/*
 * Runs the as-needed dose flow: it opens with a schedule list fragment and, each time the shared
 * view model's selected-schedule event emits, swaps in a report fragment for that schedule. The
 * view model is scoped to this activity, so fragments that request it from their activity get the
 * same instance.
 */
package com.talveno.android.feature.today.tasks.asneeded

import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders
import com.talveno.android.R
import com.talveno.android.feature.common.base.BaseActivity
import com.talveno.android.feature.common.base.FragmentTransitionAnimation

/**
 * Intent extra key under which the report fragment returns the JSON task response to this
 * activity's caller.
 */
const val ARG_TASK_RESULT = "argTaskResult"

@Suppress("LocalVariableName")
class AsNeededTaskActivity : BaseActivity() {

    /**
     * Assigned in initializeViewModels; reading it earlier throws because it is lateinit.
     */
    lateinit var asNeededViewModel: AsNeededViewModel

    override fun initializeViewModels() {
        asNeededViewModel = ViewModelProviders.of(this, viewModelFactory)
            .get(AsNeededViewModel::class.java)
    }

    override fun setContentView() {
        setContentView(R.layout.activity_as_needed_task)
    }

    override fun setupViews() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar?.apply {
            title = getString(R.string.report_a_dose)
        }
        loadFragment(AsNeededSchedulesListFragment.newInstance(), null)
        // Each emitted schedule replaces the current fragment with a report fragment built from
        // it.
        asNeededViewModel.getSelectedAsNeededSchedule().observe(this) {
            replaceFragment(
                AsNeededTaskReportFragment.newInstance(it),
                null,
                true,
                FragmentTransitionAnimation.SLIDE_RIGHT_IN_AND_OUT
            )
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // Respond to the action bar's Up/Home button
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
