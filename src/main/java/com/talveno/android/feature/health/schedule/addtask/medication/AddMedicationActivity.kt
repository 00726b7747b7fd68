/*
 * Picks the first screen from the intent, then moves between screens as the user makes choices.
 * SearchMedicationFragment reports picks through onMedicationSelected. That method either opens a
 * nested search over a group of medications or puts the detail form on the back stack. When a
 * schedule fails to load, the activity shows a toast and closes, so the user never sees an empty
 * form.
 */
package com.talveno.android.feature.health.schedule.addtask.medication

import android.content.Context
import android.view.MenuItem
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.talveno.android.R
import com.talveno.android.data.models.MedicationModel
import com.talveno.android.feature.common.base.BaseActivity
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.AnalyticsProperty
import timber.log.Timber

/**
 * Adds a medication to the schedule: the medication search first and, once a pick resolves to a
 * single medication, the detail form. With the "argScheduleId" extra the stored schedule is loaded
 * and its detail form is opened for editing instead.
 */
class AddMedicationActivity : BaseActivity(), OnMedicationSelectedListener {

    /**
     * Set in initializeViewModels and read by setupViews, so it has to be assigned before
     * setupViews runs.
     */
    private lateinit var medicationScheduleViewModel: MedicationScheduleViewModel

    override fun initializeViewModels() {
        medicationScheduleViewModel =
            ViewModelProviders.of(this, viewModelFactory).get(MedicationScheduleViewModel::class.java)
    }

    override fun setContentView() {
        setContentView(R.layout.activity_add_medication)
    }

    override fun setupViews() {
        val toolbar: Toolbar? = findViewById(R.id.toolbar)
        if (intent.hasExtra("argScheduleId")) {
            toolbar?.title = getString(R.string.edit_medication)
            showLoading()
            // If the extra exists but holds no string, an empty id is requested.
            medicationScheduleViewModel.getScheduleById(intent.getStringExtra("argScheduleId") ?: "")
                .observe(this, Observer { response ->
                    hideLoading()
                    val schedule = response.data
                    // A failed response and a missing schedule both close the activity. The detail
                    // form may get a null medication when the schedule has no action.
                    if (response.isSuccess && schedule != null) {
                        loadFragment(
                            AddMedicationDetailFragment.newInstance(schedule.action?.medication, schedule),
                            null
                        )
                    } else {
                        Timber.w("Could not load schedule for editing")
                        Toast.makeText(this, getString(R.string.generic_error), Toast.LENGTH_LONG).show()
                        finish()
                    }
                })
        } else {
            toolbar?.title = getString(R.string.add_medication)
            loadFragment(SearchMedicationFragment.newInstance(), null)
        }
    }

    /**
     * Hides the keyboard first. Any error while doing so is swallowed, so the selection still goes
     * ahead.
     */
    override fun onMedicationSelected(medication: MedicationModel, position: Int, searchTerm: String) {
        Timber.d("ON MEDICATION SELECTED: ${medication.shortName} // Position: $position")
        try {
            val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(findViewById<Toolbar>(R.id.toolbar).windowToken, 0)
        } catch (exception: Exception) {
            // noop
        }
        // Picking works like this: more than one sub-medication opens a nested search with the
        // same term and returns, a pick with its own medicationId is used directly, and otherwise
        // the first sub-medication is used. Example: a group of three opens the nested search,
        // while an id-less pick with one sub-medication opens that one entry. With none, nothing
        // happens.
        val medications = medication.medications
        // A group of several medications opens a nested search over the group.
        val selected = when {
            medications != null && medications.size > 1 -> {
                replaceFragment(
                    SearchMedicationFragment.newInstance(medications, searchTerm),
                    addToBackStack = true,
                    tag = SEARCH_SUB_MEDICATION_FRAGMENT_TAG
                )
                return
            }
            medication.medicationId != null -> medication
            else -> medications?.firstOrNull() ?: return
        }
        replaceFragment(
            AddMedicationDetailFragment.newInstance(medicationModel = selected, scheduleModel = null),
            addToBackStack = true,
            tag = MED_DETAIL_FRAGMENT_TAG
        )
        // Tracked only after the detail form has been opened. A pick without an id is sent as an
        // empty string.
        AnalyticsHelper.trackEvent(
            AnalyticsEvents.SEARCH_MEDICATION,
            hashMapOf(AnalyticsProperty.MED_ID to (selected.medicationId ?: ""))
        )
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's home button closes the whole activity instead of popping the nested search
        // or the detail form.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        /**
         * Tags used for the back-stack entries of the nested search and the detail form.
         */
        private const val SEARCH_SUB_MEDICATION_FRAGMENT_TAG = "searchSubMedTag"
        private const val MED_DETAIL_FRAGMENT_TAG = "medDetailTag"
    }
}
