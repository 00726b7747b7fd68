/*
 * Lists a helpline for each distinct medical condition the user has recorded. initializeViewModels
 * assigns the lateinit view model, and onCreate then subscribes to its userMedicalConditionList.
 * That assignment must already have happened when the observe call runs, or Kotlin throws
 * UninitializedPropertyAccessException. Each emitted response goes to onUserMedicalConditionList.
 * A success is reduced to condition ids, mapped through getHelplineFor and written as one block of
 * text; any other status logs a warning and shows an error dialog.
 */
package com.talveno.android.feature.account.help

import android.os.Bundle
import android.view.MenuItem
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.talveno.android.R
import com.talveno.android.data.models.HelpLine
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.ResponseStatus
import com.talveno.android.data.models.UserMedicalConditionModel
import com.talveno.android.feature.account.medicalconditions.MedicalConditionsViewModel
import com.talveno.android.feature.common.base.BaseActivity
import com.talveno.android.utils.toGoneVisibility
import timber.log.Timber

class HelpAndSupportActivity : BaseActivity() {

    override fun setContentView() = setContentView(R.layout.activity_help_support)

    /**
     * The toolbar lookup is null-safe, so a layout without R.id.toolbar just keeps its default
     * title.
     */
    override fun setupViews() {
        findViewById<Toolbar>(R.id.toolbar)?.apply {
            title = getString(R.string.medical_advice)
        }
    }

    override fun initializeViewModels() {
        medicalConditionsViewModel = ViewModelProviders.of(this, viewModelFactory).get(MedicalConditionsViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Observing with this activity as owner ties delivery to its lifecycle, so updates stop
        // once it is destroyed.
        medicalConditionsViewModel.userMedicalConditionList.observe(this, Observer { onUserMedicalConditionList(it!!) })
    }

    private fun onUserMedicalConditionList(userMedicalConditions: ApiResponse<List<UserMedicalConditionModel>>) {
        if (userMedicalConditions.responseStatus == ResponseStatus.SUCCESS) {
            // One helpline per organisation, even when several conditions share it
            val helpLineList = userMedicalConditions.data?.map { it.medicalCondition?.medicalConditionId!! }?.distinct()?.map { getHelplineFor(it) }?.distinctBy { it.name }
            val message = StringBuilder("")
            // Every entry, the last included, is followed by a blank line; a null or empty list
            // leaves the text empty.
            helpLineList?.forEach {
                message.append(getString(R.string.free_medical_advice, it.name, it.number)).append("\n\n")
            }
            findViewById<TextView>(R.id.helpSupportTv).text = message.toString()
            // The progress bar is hidden only after the text has been set.
            findViewById<ProgressBar>(R.id.progressBar).toGoneVisibility()
        } else {
            Timber.w("SOMETHING HAPPENED WHEN TRYING TO GET THE USERS MEDICAL CONDITIONS")
            // The dialog shows the response's own message, so its wording comes from the response
            // rather than a local string.
            showMessage(
                    title = getString(R.string.error),
                    message = userMedicalConditions.message)
        }
    }

    /**
     * Matches the id by exact string equality against the constants in the sibling file. Several
     * ids can share one branch, and any id not listed there gets the default helpline.
     */
    private fun getHelplineFor(medicalConditionId: String): HelpLine {
        return when (medicalConditionId) {
            stroke -> HelpLine(getString(R.string.stroke_foundation_helpline), getString(R.string.stroke_number))
            kidney -> HelpLine(getString(R.string.kidney_helpline), getString(R.string.kidney_number))
            parkinson -> HelpLine(getString(R.string.parkinsons_australia), getString(R.string.parkinsons_number))
            mentalHealth -> HelpLine(getString(R.string.mental_health_helpline), getString(R.string.mental_health_number))
            COPD -> HelpLine(getString(R.string.lung_foundation_helpline), getString(R.string.copd_number))
            epilepsy -> HelpLine(getString(R.string.epilepsy_australia_helpline), getString(R.string.epilepsy_australia_number))
            diabetes1, diabetes2 -> HelpLine(getString(R.string.diabetes_helpline), getString(R.string.diabetes_number))
            heart1, heart2, heart3, heart4 -> HelpLine(getString(R.string.heart_foundation_helpline), getString(R.string.heart_number))
            arthritis1, arthritis2, arthritis3, arthritis4 -> HelpLine(getString(R.string.arthritis_australia_helpline), getString(R.string.arthritis_number))
            eye -> HelpLine(getString(R.string.vision_helpline), getString(R.string.vision_number))
            asthma -> HelpLine(getString(R.string.asthma_australia_helpline), getString(R.string.asthma_number))
            else -> HelpLine(getString(R.string.default_helpline), getString(R.string.default_helpline_number))
        }
    }

    /**
     * Handles the toolbar up arrow by closing the screen; any other item falls through to the
     * superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    lateinit var medicalConditionsViewModel: MedicalConditionsViewModel
}
