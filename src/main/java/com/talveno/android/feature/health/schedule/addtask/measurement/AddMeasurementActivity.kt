/*
 * Hosts the screen flow for adding or editing a measurement task. If the intent carries
 * "argScheduleId", the activity loads that schedule through the view model and opens
 * AddClinicalMeasurementFragment with it. Otherwise it starts on the category list. Picking a
 * category replaces that list with the details fragment, and picking details replaces that with
 * the add fragment, each with a slide animation. setupViews reads the lateinit view model, so it
 * must run after initializeViewModels.
 */
package com.talveno.android.feature.health.schedule.addtask.measurement

import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.talveno.android.R
import com.talveno.android.data.models.ClinicalMeasurementModel
import com.talveno.android.data.models.ScheduleModel
import com.talveno.android.data.models.UserClinicalMeasurementModel
import com.talveno.android.feature.common.base.BaseActivity
import com.talveno.android.feature.common.base.FragmentTransitionAnimation
import com.talveno.android.feature.fragments.MeasurementCategoriesFragment
import com.talveno.android.feature.fragments.OnMeasurementFromCategorySelectedListener
import timber.log.Timber

class AddMeasurementActivity : BaseActivity(), OnMeasurementFromCategorySelectedListener,
    OnMeasurementDetailsSelectedListener {
    
    /**
     * Cleared only when the intent has "argHideBackButton". While it is false, system back does
     * nothing on the first screen.
     */
    private var canGoBack = true
    /**
     * Set only from a successful schedule load and passed to the fragment as its third argument.
     */
    private var editSchedule: ScheduleModel? = null
    lateinit var measurementScheduleViewModel: MeasurementScheduleViewModel

    override fun initializeViewModels() {
        measurementScheduleViewModel =
            ViewModelProviders.of(this, viewModelFactory).get(MeasurementScheduleViewModel::class.java)
    }

    override fun setContentView() {
        setContentView(R.layout.activity_add_measurement)
    }

    override fun setupViews() {
        if (intent.hasExtra("argScheduleId")) {
            // An extra that is present but null becomes an empty id, which is still sent to
            // getScheduleById.
            val scheduleId = intent.getStringExtra("argScheduleId") ?: ""

            val toolbar: Toolbar? = findViewById(R.id.toolbar)
            toolbar?.title = getString(R.string.edit_measurement)

            // A failed response shows a short message and closes the screen. The observer is tied
            // to this activity's lifecycle.
            measurementScheduleViewModel.getScheduleById(scheduleId).observe(this, Observer { response ->
                if (response.isSuccess) {
                    editSchedule = response.data
                    // The !! throws if the loaded schedule lacks an action, measurement or
                    // clinical measurement. The measurement and the schedule themselves are passed
                    // as nullable values.
                    loadFragment(
                        AddClinicalMeasurementFragment.newInstance(
                            editSchedule?.action?.measurement?.clinicalMeasurement!!,
                            editSchedule?.action?.measurement,
                            editSchedule
                        ),
                        null
                    )
                } else {
                    Timber.e("Failed to load schedule %s", scheduleId)
                    Toast.makeText(this, getString(R.string.generic_error), Toast.LENGTH_LONG).show()
                    finish()
                }
            })

        } else {
            val toolbar: Toolbar? = findViewById(R.id.toolbar)
            toolbar?.title = getString(R.string.add_measurement_task)
            loadFragment(MeasurementCategoriesFragment.newInstance(), null)
        }

        // This is checked apart from the edit/add branch, so either mode can hide the back arrow.
        if (intent.hasExtra("argHideBackButton")) {
            Timber.d("HIDING BACK BUTTON")
            supportActionBar?.setDisplayHomeAsUpEnabled(false)
            canGoBack = false
        }
    }

    override fun onMeasurementFromCategorySelected(
        clinicalMeasurementModel: ClinicalMeasurementModel,
        userClinicalMeasurementModel: UserClinicalMeasurementModel?
    ) {
        // The true flag and the animation are passed to replaceFragment, so going back should
        // return to the category list.
        replaceFragment(
            MeasurementDetailsFragment.newInstance(
                clinicalMeasurementModel,
                userClinicalMeasurementModel
            ), null, true, FragmentTransitionAnimation.SLIDE_RIGHT_IN_AND_OUT
        )
    }

    override fun onMeasurementDetailsSelected(
        clinicalMeasurementModel: ClinicalMeasurementModel,
        userClinicalMeasurementModel: UserClinicalMeasurementModel?
    ) {
        // This is the last step of the add flow, reached only from the details fragment's
        // callback.
        replaceFragment(
            AddClinicalMeasurementFragment.newInstance(
                clinicalMeasurementModel,
                userClinicalMeasurementModel
            ), null, true, FragmentTransitionAnimation.SLIDE_RIGHT_IN_AND_OUT
        )
    }

    override fun onBackPressed() {
        // Back is swallowed only when the back stack is empty and canGoBack is false. For example,
        // if replaceFragment added one entry, the count is 1, so back still pops even when the
        // arrow is hidden.
        if (supportFragmentManager.backStackEntryCount > 0 || canGoBack) {
            super.onBackPressed()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar arrow finishes the whole activity instead of popping fragments, unlike
        // system back.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
