/*
 * Hosts the add-prescription flow. On creation it shows a medication search list. Each pick
 * reported through onMedicationSelected either opens a narrower search over that entry's
 * sub-medications or opens AddPrescriptionDetailFragment for one concrete medication. Every
 * replacement is pushed onto the back stack, so back returns to the previous search level, while
 * the toolbar home button closes the whole activity. Picks that reach a detail screen are also
 * reported to analytics under the chosen medication's id.
 */
package com.talveno.android.feature.health.schedule.addtask.prescription

import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.widget.Toolbar

import com.talveno.android.R
import com.talveno.android.data.models.MedicationModel
import com.talveno.android.feature.common.base.BaseActivity
import com.talveno.android.feature.health.schedule.addtask.medication.OnMedicationSelectedListener
import com.talveno.android.feature.health.schedule.addtask.medication.SearchMedicationFragment
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.AnalyticsProperty

import timber.log.Timber

class AddPrescriptionActivity : BaseActivity(), OnMedicationSelectedListener {

    /**
     * Back-stack tag for the nested search that opens when a pick groups several sub-medications.
     */
    private val SEARCH_SUB_MEDICATION_FRAGMENT_TAG = "searchSubMedTag"

    override fun initializeViewModels() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadFragment(SearchMedicationFragment.newInstance(), null)
    }

    override fun onMedicationSelected(
        medication: MedicationModel,
        position: Int,
        searchTerm: String,
    ) {
        Timber.d("ON MEDICATION SELECTED: ${medication.shortName} // Position: $position")
        try {
            // Hides the keyboard left open by the search field before the fragments are swapped.
            // Any failure, such as a layout without the toolbar, is ignored so the selection still
            // goes ahead.
            val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(findViewById<Toolbar>(R.id.toolbar).windowToken, 0)
        } catch (exception: Exception) {
            // noop
        }
        // Branch order matters. A group of two or more sub-medications always opens another
        // search, even if the group has its own id. With exactly one sub-medication and a non-null
        // id, the parent itself is used, and the first sub-medication stands in only when the id
        // is null.
        if (medication.medications != null && medication.medications.size > 1) {
            val searchMedicationSubFragment = SearchMedicationFragment.newInstance(
                medication.medications,
                searchTerm
            )
            replaceFragment(
                searchMedicationSubFragment,
                addToBackStack = true,
                tag = SEARCH_SUB_MEDICATION_FRAGMENT_TAG
            )
        } else if (medication.medicationId != null){
            replaceFragment(
                AddPrescriptionDetailFragment.newInstance(
                    medicationModel = medication,
                    scheduleModel = null
                ),
                addToBackStack = true,
                tag = "medDetailTag"
            )
            val eventProperties = hashMapOf(
                AnalyticsProperty.MED_ID to medication.medicationId
            )
            AnalyticsHelper.trackEvent(
                AnalyticsEvents.SEARCH_MEDICATION,
                eventProperties
            )
        } else {
            // If medications is null or empty here, nothing is opened and no event is sent.
            medication.medications?.firstOrNull()?.let {
                replaceFragment(
                    AddPrescriptionDetailFragment.newInstance(
                        medicationModel = it,
                        scheduleModel = null
                    ),
                    addToBackStack = true,
                    tag = "medDetailTag"
                )
                val eventProperties = hashMapOf(
                    AnalyticsProperty.MED_ID to (it.medicationId ?: "")
                )
                AnalyticsHelper.trackEvent(
                    AnalyticsEvents.SEARCH_MEDICATION,
                    eventProperties
                )
            }
        }
    }

    override fun setContentView() {
        setContentView(R.layout.add_prescription_activity)
    }

    override fun setupViews() {
        findViewById<Toolbar>(R.id.toolbar).title = getString(R.string.add_prescription)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

}
