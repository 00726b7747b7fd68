/*
 * Screen for adding a daily step-goal activity, or for editing one when argScheduleId is in the
 * intent. In add mode it loads activity-enabled clinical measurements, checks Google Fit step
 * permissions, saves through ActivityScheduleViewModel and may start a Google Fit sync before
 * finishing. In edit mode it fetches the schedule, preselects its goal and measurement, and sends
 * a MODIFY edit. Both modes read the goal from stepCountSpinner, or from manualStepNumberView for
 * the last option, and finish with RESULT_OK on success.
 */
package com.talveno.android.feature.health.schedule.addtask.activity

import android.app.Activity
import android.content.Intent
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataType
import com.talveno.android.R
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.ClinicalMeasurementModel
import com.talveno.android.data.models.ResponseStatus
import com.talveno.android.data.models.ScheduleModel
import com.talveno.android.data.models.TaskType
import com.talveno.android.feature.common.base.BaseActivity
import com.talveno.android.feature.customviews.ConfirmationDialogFragment
import com.talveno.android.feature.customviews.ConfirmationListener
import com.talveno.android.feature.customviews.DialogStyle
import com.talveno.android.feature.health.hub.measurements.GoogleFitViewModel
import com.talveno.android.feature.today.tasks.measurement.ClinicalMeasurementViewModel
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.AnalyticsProperty
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toVisibleVisibility

import kotlinx.android.synthetic.main.activity_add_activity.*

import timber.log.Timber

class AddActivityActivity : BaseActivity() {

    companion object {
        /**
         * Passed to GoogleSignIn.requestPermissions and matched in onActivityResult to resume
         * adding once access is granted.
         */
        const val REQUEST_FIT_PERMISSIONS = 1235
        /**
         * Intent extra key: its presence selects edit mode, and its value is the schedule id to
         * fetch.
         */
        const val argScheduleId = "argScheduleId"
    }

    /**
     * Set only from a successful fetch in edit mode. While it is null, an edit is sent with an
     * empty scheduleId and a null action id.
     */
    private var editSchedule: ScheduleModel? = null
    /**
     * Fixed goals followed by a last entry with stepCount -1; onScheduleToEdit relies on that
     * entry being last when it selects size - 1.
     */
    private lateinit var stepOptions: List<StepCountItem>

    lateinit var activityScheduleViewModel: ActivityScheduleViewModel
    lateinit var clinicalMeasurementViewModel: ClinicalMeasurementViewModel
    lateinit var googleFitViewModel: GoogleFitViewModel

    /**
     * Read and write access to step-count deltas; the same options are checked before saving and
     * requested from the dialog.
     */
    private val fitnessOptions: FitnessOptions = FitnessOptions.builder()
        .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
        .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_WRITE)
        .build()

    /**
     * stepOptions is built here because getString needs the activity's resources; setupSpinner
     * reads it, so it must be set before setupViews runs.
     */
    override fun initializeViewModels() {
        activityScheduleViewModel = ViewModelProviders.of(this, viewModelFactory)
            .get(ActivityScheduleViewModel::class.java)

        clinicalMeasurementViewModel = ViewModelProviders.of(this, viewModelFactory)
            .get(ClinicalMeasurementViewModel::class.java)

        googleFitViewModel = ViewModelProviders.of(this, viewModelFactory)
            .get(GoogleFitViewModel::class.java)

        stepOptions = listOf(
            StepCountItem(4000, getString(R.string.step_option, "4,000", "30")),
            StepCountItem(8000, getString(R.string.step_option, "8,000", "60")),
            StepCountItem(10000, getString(R.string.step_option, "10,000", "75")),
            StepCountItem(-1, getString(R.string.other))
        )
    }

    override fun setContentView() {
        setContentView(R.layout.activity_add_activity)
    }

    override fun setupViews() {
        // Only the presence of the extra is checked; a null value still triggers the fetch, with
        // an empty id.
        if (intent.hasExtra(argScheduleId)) {

            // We're on a edit action
            val toolbar: Toolbar? = findViewById(R.id.toolbar)
            toolbar?.title = getString(R.string.edit_activity)
            addActivityBtn.text = getString(R.string.edit_activity)

            activityScheduleViewModel.getScheduleById(intent.getStringExtra(argScheduleId) ?: "").observe(
                this,
                Observer { response: ApiResponse<ScheduleModel> ->
                    onScheduleToEdit(response)
                })

            addActivityBtn.setOnClickListener {
                onEditActivityClick()
            }
        } else {
            val toolbar: Toolbar? = findViewById(R.id.toolbar)
            toolbar?.title = getString(R.string.add_activity)

            addActivityBtn.setOnClickListener {
                onAddActivityClick()
            }

            // The loading indicator stays up until onClinicalMesaurements receives the measurement
            // list.
            showLoading()

            // onAddActivityClick calls activityEnabledMeasurements again and reads its current
            // value, so the index chosen from the list shown here is matched against that value's
            // data.
            clinicalMeasurementViewModel
                .activityEnabledMeasurements()
                ?.observe(this, Observer { response: ApiResponse<List<ClinicalMeasurementModel>> ->
                    onClinicalMesaurements(response)
                })
        }

        // Runs in both modes; in edit mode the selection is set later, from the fetch observer in
        // onScheduleToEdit.
        setupSpinner()
    }

    /**
     * When the clinical measurements are returned
     */
    private fun onClinicalMesaurements(clinicalMeasurements: ApiResponse<List<ClinicalMeasurementModel>>) {
        hideLoading()

        Timber.d("Finished pulling cm enabled:")
        Timber.d(clinicalMeasurements.toString())
        // A response with null data yields an empty list, and unnamed measurements show as empty
        // entries, so spinner positions stay aligned with the data list that selectedIndex
        // indexes.
        measurementTypeComponent.setSpinnerData(clinicalMeasurements.data?.map { it.name ?: "" } ?: listOf())
    }

    private fun setupSpinner() {
        val adapter = ArrayAdapter(this, R.layout.simple_spinner_item, stepOptions)
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item)
        this.stepCountSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // A positive stepCount hides the manual field; the -1 entry shows it so a custom
                // goal can be typed.
                val item = stepCountSpinner.selectedItem as StepCountItem
                Timber.d("Selected item: $item")
                if (item.stepCount > 0) {
                    manualStepNumberView.toGoneVisibility()
                } else {
                    manualStepNumberView.toVisibleVisibility()
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        stepCountSpinner.adapter = adapter
    }

    private fun onScheduleToEdit(scheduleToEdit: ApiResponse<ScheduleModel>) {
        if (scheduleToEdit.isSuccess) {
            editSchedule = scheduleToEdit.data

            val stepCount = editSchedule
                ?.activityActions
                ?.firstOrNull()
                ?.repetitionCountGoal

            if (stepCount != null) {
                // Example: a stored goal of 8000 selects position 1, while 5000 matches nothing,
                // so the last entry is chosen and 5000 is written into the manual field.
                val pos = stepOptions.indexOfFirst { it.stepCount == stepCount }

                if (pos != -1) {
                    stepCountSpinner.setSelection(pos)
                } else {
                    // Set it to manual
                    stepCountSpinner.setSelection(stepOptions.size - 1)
                    manualStepNumberView.componentValue = stepCount.toString()
                    manualStepNumberView.changeState(false)
                }
            }

            // Set the spinner to it.
            measurementTypeComponent.setSpinnerData(
                listOf(
                    editSchedule?.activityActions?.firstOrNull()?.clinicalMeasurement?.name ?: ""
                )
            )
        }
    }

    private fun onAddActivityClick() {
        // getOrNull gives null when selectedIndex is out of range or no data is present, which
        // later stops the save with the generic message.
        val selectedMeasurement = clinicalMeasurementViewModel
            .activityEnabledMeasurements()
            ?.value
            ?.data
            ?.getOrNull(measurementTypeComponent.selectedIndex)

        val selectedItem = stepCountSpinner.selectedItem as StepCountItem
        val stepCount: Int
        // Non-numeric text throws and is caught, and any value at or below zero is rejected; both
        // show the same message and abort.
        if (selectedItem.stepCount > 0) {
            stepCount = selectedItem.stepCount
        } else {
            try {
                stepCount = manualStepNumberView.componentValue.toInt()
                // Check it's greater than 0
                if (stepCount <= 0) {
                    showMessage(message = getString(R.string.enter_valid_step_count))
                    return
                }
            } catch (exception: Exception) {
                showMessage(message = getString(R.string.enter_valid_step_count))
                return
            }
        }

        // The goal is validated before the permission check. Without permission nothing is saved,
        // and onActivityResult calls this method again after access is granted.
        if (!GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(this), fitnessOptions)) {
            askForGoogleFitPermissions()
        } else {
            val selectedMeasurementId = selectedMeasurement?.clinicalMeasurementId
            if (selectedMeasurementId == null) {
                showMessage(message = getString(R.string.sorry))
                return
            }
            showLoading()
            activityScheduleViewModel
                .scheduleActivity(
                    stepCount,
                    selectedMeasurementId)
                ?.observe(this, Observer { response ->
                    val clinicalMeasurementId = selectedMeasurement?.clinicalMeasurementId
                    Timber.w("Added activity, trying to sync")
                    // This branch is taken whether or not the save succeeded. For a measurement
                    // without permission, the permission is recorded and a sync started, and
                    // onActivityAdded runs when the sync LiveData emits.
                    if (clinicalMeasurementId != null && !googleFitViewModel.hasPermission(clinicalMeasurementId)) {
                        showLoading()
                        googleFitViewModel.addPermission(clinicalMeasurementId)
                        googleFitViewModel.syncMeasurement(this, clinicalMeasurementId, true)
                            .observe(this, Observer {
                                // Update and dismiss dialog
                                onActivityAdded(response)
                            })
                    } else {
                        onActivityAdded(response)
                    }
                })
        }
    }

    private fun onEditActivityClick() {
        val selectedItem = stepCountSpinner.selectedItem as StepCountItem
        val stepCount: Int

        if (selectedItem.stepCount > 0) {
            stepCount = selectedItem.stepCount
        } else {
            try {
                stepCount = manualStepNumberView.componentValue.toInt()
                // Check it's greater than 0
                if (stepCount <= 0) {
                    showMessage(message = getString(R.string.enter_valid_step_count))
                    return
                }
            } catch (exception: Exception) {
                showMessage(message = getString(R.string.enter_valid_step_count))
                return
            }
        }

        showLoading()
        // The request changes only the step goal; missing schedule data falls back to an empty id
        // and a null action id.
        activityScheduleViewModel
            .editActivity(
                scheduleId = editSchedule?.scheduleId ?: "",
                activityActionId = editSchedule?.activityActions?.firstOrNull()?.activityActionId,
                newStepCount = stepCount)
            .observe(this, Observer { response ->
                onActivityEdited(response)
            })
    }

    /**
     * The dialog has no negative button; its positive button starts the permission flow, whose
     * result returns to onActivityResult under REQUEST_FIT_PERMISSIONS.
     */
    private fun askForGoogleFitPermissions() {
        val title = getString(R.string.google_fit)
        val message = getString(R.string.google_fit_step_message)
        val positiveButtonLabel = getString(R.string.next)
        val negativeButtonLabel = null
        val confDialog = ConfirmationDialogFragment.newInstance(
            title,
            message,
            positiveButtonLabel,
            negativeButtonLabel,
            R.drawable.ic_google_fit_logo_padding,
            DialogStyle.INFO
        )

        confDialog.setConfirmationListener(object : ConfirmationListener {
            override fun onPositiveClick() {
                GoogleSignIn.requestPermissions(
                    this@AddActivityActivity,
                    REQUEST_FIT_PERMISSIONS,
                    GoogleSignIn.getLastSignedInAccount(this@AddActivityActivity),
                    fitnessOptions
                )
            }

            override fun onNegativeClick() {}
        })

        // commitAllowingStateLoss lets the dialog be added even after the activity state was
        // saved, though the transaction may then be lost on restore.
        supportFragmentManager
            .beginTransaction()
            .add(confDialog, null)
            .commitAllowingStateLoss()
    }

    /**
     * When an activity is added
     */
    fun onActivityAdded(activityResponse: ApiResponse<List<ScheduleModel>>) {
        hideLoading()
        // On success the task-added event is tracked with the ACTIVITY type and RESULT_OK is
        // returned before closing; on failure the screen stays open with the response message.
        if (activityResponse.isSuccess) {
            this.hideLoading()
            val params = mapOf(
                Pair<AnalyticsProperty, TaskType>(
                    AnalyticsProperty.TASK_TYPE,
                    TaskType.ACTIVITY
                )
            )
            AnalyticsHelper.trackEvent(AnalyticsEvents.TASK_ADDED, params)
            this.setResult(Activity.RESULT_OK)
            finish()
        } else {
            showMessage(getString(R.string.sorry), activityResponse.message)
        }
    }

    private fun onActivityEdited(activityResponse: ApiResponse<ScheduleModel>) {
        hideLoading()
        // Checks responseStatus against SUCCESS directly, where onActivityAdded uses isSuccess.
        if (activityResponse.responseStatus == ResponseStatus.SUCCESS) {
            AnalyticsHelper.trackEvent(AnalyticsEvents.ACTIVITY_EDITED)
            setResult(Activity.RESULT_OK)
            finish()
        } else {
            showMessage(getString(R.string.sorry), activityResponse.message)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Respond to the action bar's Up/Home button
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Granted access reruns onAddActivityClick, which re-reads the spinner and manual field,
        // so the user need not press the button again.
        if (requestCode == REQUEST_FIT_PERMISSIONS) {
            if (resultCode == Activity.RESULT_OK) {
                onAddActivityClick()
            } else {
                showMessage(title = getString(R.string.google_fit), message = getString(R.string.google_fit_permissions_rejected_message))
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }
}

private const val GOOGLE_FIT_PERMISSIONS_REQUEST_CODE = 1235
