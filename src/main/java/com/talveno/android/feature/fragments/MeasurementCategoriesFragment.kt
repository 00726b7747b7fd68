/*
 * Shows the clinical measurement categories as an expandable list and lets the user pick a
 * measurement or, in editing mode, choose and save the set of measurements they track. Loading
 * runs as a chain: the user's own measurements are fetched first, then the categories, and each
 * category's measurements are fetched when the adapter asks for them and merged with the user's
 * records. In editing mode, saving sends the adapter's category-to-measurements map to the view
 * model, shows a confirmation, and then runs a Google Fit step that requests account permissions,
 * records them locally, starts syncs and finishes the activity. A back press checks the same map
 * for unsaved changes. Injection happens in onAttach, which runs before onCreate, so
 * viewModelFactory is ready when the view models are built.
 */
package com.talveno.android.feature.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import android.widget.ProgressBar

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.fitness.FitnessOptions
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.ViewModelFactory
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.ClinicalCategoryModel
import com.talveno.android.data.models.ClinicalMeasurementModel
import com.talveno.android.data.models.MeasurementUnit
import com.talveno.android.data.models.UserClinicalMeasurementModel
import com.talveno.android.feature.common.base.BaseFragment
import com.talveno.android.feature.common.base.OnBackPressedFragmentInterceptor
import com.talveno.android.feature.customviews.ConfirmationDialogFragment
import com.talveno.android.feature.customviews.ConfirmationListener
import com.talveno.android.feature.customviews.DialogStyle
import com.talveno.android.feature.customviews.OptionSelectionDialogFragment
import com.talveno.android.feature.customviews.OptionSelectionListener
import com.talveno.android.feature.customviews.OptionSelectionStyle
import com.talveno.android.feature.health.hub.measurements.GoogleFitViewModel
import com.talveno.android.feature.health.hub.measurements.MeasurementCategoriesAdapter
import com.talveno.android.feature.health.hub.measurements.OnMeasurementInteractionListener
import com.talveno.android.feature.today.tasks.measurement.ClinicalMeasurementViewModel
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.AnalyticsProperty
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toInvisibleVisibility
import com.talveno.android.utils.toVisibleVisibility

import javax.inject.Inject

import kotlinx.android.synthetic.main.fragment_other_measurement.view.*

import timber.log.Timber

/**
 * Passed to GoogleSignIn.requestPermissions in checkGFitPermissions and matched again in
 * onActivityResult to pick out that result.
 */
const val REQUEST_CODE_GOOGLE_FIT = 402
class MeasurementCategoriesFragment : BaseFragment(), OnBackPressedFragmentInterceptor{


    /**
     * Set from the arguments in onCreate; it chooses the header text and save button, is passed to
     * the adapter, and decides whether a tapped measurement goes to the host or stays in the list.
     */
    private var isEditing = false

    /**
     * The adapter on this list owns the measurements map that saving, the Google Fit check and the
     * back-press check all read, and it is set only once the categories arrive.
     */
    private lateinit var measurementCategoriesLv: ExpandableListView
    /**
     * Filled by the component inject call in onAttach and first read in onCreate.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    private lateinit var progressBar: ProgressBar
    lateinit var clinicalMeasurementViewModel: ClinicalMeasurementViewModel
    lateinit var googleFitViewModel: GoogleFitViewModel
    /**
     * Taken from the host context in onAttach; it receives the tapped measurement outside editing
     * mode.
     */
    private lateinit var mListener: OnMeasurementFromCategorySelectedListener


    companion object {

        @JvmStatic
        fun newInstance(isEditing: Boolean = false) =
            MeasurementCategoriesFragment().apply {
                // The key here must match the one read back in onCreate.
                arguments = Bundle().apply {
                    putBoolean("argIsEditing", isEditing)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments, isEditing keeps its default of false.
        arguments?.let {
            isEditing = it.getBoolean("argIsEditing")

        }

         // Both view models are scoped to the host activity, so any other fragment in that
         // activity that asks with the same class gets the same instances.
         clinicalMeasurementViewModel = ViewModelProviders.of(requireActivity(), viewModelFactory)
            .get(ClinicalMeasurementViewModel::class.java)
        googleFitViewModel = ViewModelProviders.of(requireActivity(), viewModelFactory)
            .get(GoogleFitViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_other_measurement, container, false)

        measurementCategoriesLv = view.findViewById(R.id.measurementCategoriesLv)
        progressBar = view.findViewById(R.id.progressBar)

        // The spinner stays up and the list stays invisible until onClinicalCategories runs,
        // whether or not the categories call succeeded.
        progressBar.toVisibleVisibility()
        measurementCategoriesLv.toInvisibleVisibility()

        // Only editing mode shows the save button and wires it to onSaveUserMeasurements;
        // otherwise it is gone and cannot be tapped.
        if (isEditing){
            view.selectMeasurmentsTv.text = getString(R.string.select_measurement_like_track)
            view.tickApplyTV.toVisibleVisibility()
            view.saveBtn.toVisibleVisibility()
            view.saveBtn.setOnClickListener { onSaveUserMeasurements() }

        }
        else{
            view.selectMeasurmentsTv.text = getString(R.string.what_like_measure)
            view.tickApplyTV.toGoneVisibility()
            view.saveBtn.toGoneVisibility()
        }



        // Starts the loading chain; onUserMeasurements asks for the categories only after this
        // succeeds. The same call is made again in onMeasurementSelected to read the value this
        // LiveData has cached.
        clinicalMeasurementViewModel.getUserClinicalMeasurements(false)?.observe(viewLifecycleOwner){response ->
            onUserMeasurements(response)
        }

        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireActivity().application as TalveNoApplication).appComponent.inject(this)

        // If the host does not implement the listener, the cast fails and is rethrown with a
        // message naming the interface it needs.
        try {
            mListener = context as OnMeasurementFromCategorySelectedListener
        } catch (e: ClassCastException) {
            throw ClassCastException(
                context.toString() +
                        " must implement OnMeasurementFromCategorySelectedListener"
            )
        }
    }


    /**
     * Builds the list adapter once the categories arrive. On a failed response the spinner is
     * still hidden and the list shown, but no adapter is set.
     */
    private fun onClinicalCategories(clinicalCategories: ApiResponse<List<ClinicalCategoryModel>>) {
        progressBar.toGoneVisibility()
        measurementCategoriesLv.toVisibleVisibility()

        if (clinicalCategories.isSuccess) {
            val categories = clinicalCategories.data

            categories?.run {

                // Starts empty. The adapter receives this map and onMeasurementForCategory fills
                // it one category at a time, keyed by category id.
                val measuremnets: HashMap<String, List<ClinicalMeasurementModel>> = HashMap()

                this.let {
                    val listAdapter =
                        MeasurementCategoriesAdapter(it, measuremnets, isEditing, requireContext())

                    listAdapter.onMeasurementInteractionListener = object :
                        OnMeasurementInteractionListener {
                        // Each call observes a fresh LiveData for that category, and every
                        // emission is merged and written into the adapter map by
                        // onMeasurementForCategory.
                        override fun onMeasurementsForCategoryNeeded(categoryId: String) {
                            // Outside editing mode, this passes filterOutActivityEnabled as true.
                            clinicalMeasurementViewModel.getClinicalMeasurements(
                                categoryId,
                                filterOutActivityEnabled = !isEditing
                            )
                                .observe(viewLifecycleOwner,
                                    Observer {
                                        onMeasurementForCategory(categoryId, it)
                                    })
                        }

                        // Outside editing mode, looks up the user's own record for the tapped
                        // measurement by clinicalMeasurementId in the cached user data. The result
                        // is null when the user does not track it, and both values go to the host
                        // listener.
                        override fun onMeasurementSelected (cateogry : ClinicalCategoryModel,clinicalMeasurementModel: ClinicalMeasurementModel) {
                            AnalyticsHelper.trackEvent(AnalyticsEvents.MEASUREMENT_SELECT, hashMapOf(AnalyticsProperty.MEASUREMENT to clinicalMeasurementModel.name.orEmpty(), AnalyticsProperty.SUGGESTED to (cateogry.autoExpand ?: false), AnalyticsProperty.MEASUREMENT_CATEGORY to cateogry.name.orEmpty()))
                            if(!isEditing){
                                val userClinicalMeasurement = clinicalMeasurementViewModel.getUserClinicalMeasurements(false)?.value?.data?.firstOrNull { it.clinicalMeasurementId == clinicalMeasurementModel.clinicalMeasurementId }
                                mListener.onMeasurementFromCategorySelected(clinicalMeasurementModel, userClinicalMeasurement)
                            }

                        }
                    }
                    measurementCategoriesLv.setAdapter(listAdapter)

                    // Expands every category whose autoExpand is true, matching list positions to
                    // the order of the categories list.
                    it.forEachIndexed() { i, clinicalCategoryModel ->
                        if (clinicalCategoryModel.autoExpand == true) {
                            measurementCategoriesLv.expandGroup(i)
                        }
                    }

                }
            }
        }
    }


    /**
     * Categories are loaded only after the user's measurements succeed, because
     * onMeasurementForCategory reads that cached value to mark the user's choices. A failure shows
     * its message and leaves the spinner running, since onClinicalCategories never runs.
     */
    private fun onUserMeasurements(userMeasurements: ApiResponse<List<UserClinicalMeasurementModel>>) {
        if (userMeasurements.isSuccess) {

            clinicalMeasurementViewModel.getClinicalMeasurementsCategories()
                ?.observe(viewLifecycleOwner, Observer {
                    onClinicalCategories(it)
                })
        }
        else{
            showMessage(null, userMeasurements.message)
        }
    }


    /**
     * Marks each fetched measurement that the user already tracks, then replaces that category's
     * entry in the adapter map. For example, a user record for measurement id "m1" with display
     * unit "kg" makes the fetched "m1" selected, copies its userClinicalMeasurementId, sets the
     * unit to MeasurementUnit(null, "kg") and sets goalSetting to the record's raw goal value.
     */
    fun onMeasurementForCategory(
        categoryId: String,
        measurementsResponse: ApiResponse<List<ClinicalMeasurementModel>>
    ) {
        if (measurementsResponse.isSuccess) {

            // If no user data is cached yet, nothing is marked and every measurement is shown
            // unselected.
            val userMeasurements =
                clinicalMeasurementViewModel.getUserClinicalMeasurements()?.value?.data
            // The models are changed in place, so the list put into the map below already carries
            // these marks.
            val measurements = measurementsResponse.data
            measurements?.forEach { clinicalMeasurement ->
                if (userMeasurements != null) {
                    val userMeasurement =
                        userMeasurements.firstOrNull { it.clinicalMeasurementId == clinicalMeasurement.clinicalMeasurementId }
                    if (userMeasurement != null) {
                        clinicalMeasurement.isSelected = true
                        clinicalMeasurement.userClinicalMeasurementId =
                            userMeasurement.userClinicalMeasurementId
                        clinicalMeasurement.measurementUnit =
                            MeasurementUnit(null, userMeasurement.displayUnit)
                        clinicalMeasurement.goalSetting = userMeasurement.rawGoalValue
                    }
                }
            }
            (measurementCategoriesLv.expandableListAdapter as MeasurementCategoriesAdapter).measurements?.put(
                categoryId,
                measurementsResponse.data ?: emptyList()
            )
            (measurementCategoriesLv.expandableListAdapter as MeasurementCategoriesAdapter).notifyDataSetChanged()
        }
    }



    /**
     * The save analytics event is sent first, so it is recorded even when the map is empty and
     * nothing is saved.
     */
    private fun onSaveUserMeasurements(){
        AnalyticsHelper.trackEvent(AnalyticsEvents.MEASUREMENT_SAVE)
        val measurements =
            (measurementCategoriesLv.expandableListAdapter as MeasurementCategoriesAdapter).measurements
        // An empty map means no category has loaded its measurements yet, so there is nothing to
        // send.
        if (measurements == null || measurements.isEmpty()) return

        showLoading()

        clinicalMeasurementViewModel
            .updateUserMeasurements(measurements)
            .observe(viewLifecycleOwner, Observer {
                hideLoading()


                // A response carrying a message shows that message. When there is no message, a
                // fixed "updated" text is shown, and only in that case does OK go on to the Google
                // Fit step.
                val confirmationDialog = if (it.message != null)
                    ConfirmationDialogFragment.newInfoInstance(
                        null,
                        it.message,
                        getString(R.string.ok),
                        null
                    ) else ConfirmationDialogFragment.newInfoInstance(
                        null,
                        getString(R.string.measurements_updated),
                        getString(R.string.ok),
                        null
                    )

                confirmationDialog.setConfirmationListener(object : ConfirmationListener {
                    override fun onPositiveClick() {
                        if (it.message != null) return
                        else checkGFitPermissions()
                    }

                    override fun onNegativeClick() {
                    }

                })
                showDialog(confirmationDialog)

            })

    }

    /**
     * Ends the save flow. If no newly added measurement has a Google Fit integration, it finishes
     * the activity at once. Otherwise it asks for Fit read and write access for their data types,
     * and a separate local permission kept by googleFitViewModel, before syncing. Every branch
     * ends by finishing the activity, once a sync emits or the user declines.
     */
    fun checkGFitPermissions() {
        val measurements =
            (measurementCategoriesLv.expandableListAdapter as MeasurementCategoriesAdapter).measurements

        val newMeasurementWithGFitIntegrations =
            clinicalMeasurementViewModel.getNewMeasurementWithGFitIntegration(measurements)
        if (newMeasurementWithGFitIntegrations.isEmpty()) {
            activity?.finish()
            return
        }
        val fitOptionsBuilder = FitnessOptions.builder()

        // The read identifier of each measurement is used to request both read and write access;
        // measurements whose identifier is null add nothing to the options.
        val dataTypes = newMeasurementWithGFitIntegrations
            .map { measurement -> measurement.getGfitIdentifier(toWrite = false) }

        dataTypes.forEach { dataType ->
            dataType?.let {
                fitOptionsBuilder.addDataType(dataType, FitnessOptions.ACCESS_READ)
                fitOptionsBuilder.addDataType(dataType, FitnessOptions.ACCESS_WRITE)
            }

        }

        val fitOptions = fitOptionsBuilder.build()

        // When the last signed-in account lacks these Fit permissions, the user is asked first,
        // and the system result comes back through onActivityResult with REQUEST_CODE_GOOGLE_FIT.
        if (!GoogleSignIn.hasPermissions(
                GoogleSignIn.getLastSignedInAccount(requireContext()),
                fitOptions
            )
        ) {
            val confirmationGoogleFitDialog =
                ConfirmationDialogFragment.newInstance(
                    getString(R.string.google_fit),
                    getString(R.string.google_fit_measurement_read_permission),
                    getString(R.string.next),
                    getString(R.string.no_thanks),
                    R.drawable.ic_google_fit_logo_padding,
                    DialogStyle.INFO
                )

            confirmationGoogleFitDialog.setConfirmationListener(object : ConfirmationListener {
                override fun onPositiveClick() {
                    AnalyticsHelper.trackEvent(AnalyticsEvents.MEASUREMENT_SYNC_NEXT)
                    GoogleSignIn.requestPermissions(
                        this@MeasurementCategoriesFragment,
                        REQUEST_CODE_GOOGLE_FIT,
                        GoogleSignIn.getLastSignedInAccount(requireContext()),
                        fitOptions
                    )
                }

                override fun onNegativeClick() {
                    AnalyticsHelper.trackEvent(AnalyticsEvents.MEASUREMENT_SYNC_SKIP)
                    activity?.finish()
                }

            })
            showDialog(confirmationGoogleFitDialog)
        } else {

            // Only the first new measurement's local permission is checked, and that decides
            // whether the prompt is shown for the whole list.
            if (!googleFitViewModel.hasPermission(newMeasurementWithGFitIntegrations.firstOrNull()?.clinicalMeasurementId!!)) {
                val confirmationGoogleFitDialog =
                    ConfirmationDialogFragment.newInstance(
                        getString(R.string.google_fit),
                        getString(R.string.google_fit_measurement_read_permission),
                        getString(R.string.next),
                        getString(R.string.no_thanks),
                        R.drawable.ic_google_fit_logo_padding,
                        DialogStyle.INFO
                    )

                confirmationGoogleFitDialog.setConfirmationListener(object : ConfirmationListener {
                    override fun onPositiveClick() {
                        AnalyticsHelper.trackEvent(AnalyticsEvents.MEASUREMENT_SYNC_NEXT)
                        progressDialog?.setMessage(getString(R.string.synchronizing))
                        showLoading()
                        // Each new measurement gets a local permission and a first-time sync, but
                        // only the sync for index 0 is observed. Its first emission hides the
                        // loading dialog and finishes the activity.
                        for (index in newMeasurementWithGFitIntegrations.indices) {
                            val measurement = newMeasurementWithGFitIntegrations[index]
                            googleFitViewModel.addPermission(
                                measurement.clinicalMeasurementId!!
                            )
                            if (index == 0) {
                                googleFitViewModel.syncMeasurement(
                                    activity!!,
                                    measurement.clinicalMeasurementId,
                                    isFirstTime = true
                                )
                                    .observe(viewLifecycleOwner,
                                        Observer {
                                            hideLoading()
                                            activity?.finish()
                                        })
                            } else
                                googleFitViewModel.syncMeasurement(
                                    activity!!,
                                    measurement.clinicalMeasurementId,
                                    isFirstTime = true
                                )

                        }

                    }

                    override fun onNegativeClick() {
                        AnalyticsHelper.trackEvent(AnalyticsEvents.MEASUREMENT_SYNC_SKIP)
                        activity?.finish()
                    }

                })
                showDialog(confirmationGoogleFitDialog)

            } else {
                // Account and local permissions are both already present, so the sync starts
                // without asking, following the same first-index rule as the dialog branch above.
                showLoading()
                progressDialog?.setMessage(getString(R.string.synchronizing))
                for (index in newMeasurementWithGFitIntegrations.indices) {
                    val measurement = newMeasurementWithGFitIntegrations[index]
                    googleFitViewModel.addPermission(
                        measurement.clinicalMeasurementId!!
                    )
                    if (index == 0) {
                        googleFitViewModel.syncMeasurement(
                            requireActivity(),
                            measurement.clinicalMeasurementId,
                            isFirstTime = true
                        )
                            .observe(this,
                                Observer {
                                    hideLoading()
                                    activity?.finish()
                                })
                    } else
                        googleFitViewModel.syncMeasurement(
                            requireActivity(),
                            measurement.clinicalMeasurementId,
                            isFirstTime = true
                        )

                }
                return
            }
        }
    }

    /**
     * When permission is granted, each new measurement's local permission is recorded before
     * checkGFitPermissions runs again. That lets the rerun skip the local prompt and sync if the
     * account check now passes. A refusal or cancel finishes the activity.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_GOOGLE_FIT) {
            if (resultCode == Activity.RESULT_OK) {
                val measurements =
                    (measurementCategoriesLv.expandableListAdapter as MeasurementCategoriesAdapter).measurements
                val newMeasurementIntegrations =
                    clinicalMeasurementViewModel.getNewMeasurementWithGFitIntegration(
                        measurements
                    )

                for (index in newMeasurementIntegrations.indices) {
                    val measurement = newMeasurementIntegrations[index]
                    googleFitViewModel.addPermission(
                        measurement.clinicalMeasurementId!!
                    )
                }

                checkGFitPermissions()

            } else {
                activity?.finish()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Returns true only when the adapter is set and the view model reports unsaved changes in its
     * map, after showing the unsaved-changes popup. It returns false in every other case,
     * including before the categories have loaded.
     */
    override fun onBackPressed(): Boolean {
        var goneBack = false

        if (measurementCategoriesLv.expandableListAdapter != null){
            val measurements =
                (measurementCategoriesLv.expandableListAdapter as MeasurementCategoriesAdapter).measurements

            if (clinicalMeasurementViewModel.hasUnsavedChanges(measurements)){
                Timber.w("There are unsaved changes!")
                goneBack = true
                showUnsavedChangedPopup()
            }
            else {
                Timber.w("Nothing to save")
            }
        }
        return goneBack
    }

    /**
     * Offers four options. Save runs the normal save flow, the secondary option only closes the
     * dialog so the user can keep reviewing, the tertiary option finishes the activity without
     * saving, and the last option does nothing.
     */
    private fun showUnsavedChangedPopup(){
        val dialog = OptionSelectionDialogFragment.newOptionsInstance(
            getString(R.string.unsaved_changes),
            getString(R.string.unsaved_measurements_changes_explanation),
            getString(R.string.save),
            getString(R.string.review_changes),
            getString(R.string.dismiss_changes),
            null,
            OptionSelectionStyle(R.drawable.action_button_background, null, null, null, null, null)
        )
        // Positive, negative, cancel and last-option callbacks map to the save, review, dismiss
        // and null labels in the order they were passed to newOptionsInstance.
        dialog.setOptionSelectionListener(object : OptionSelectionListener{
            override fun onPositiveClick() {
                // PRIMARY
                onSaveUserMeasurements()
            }

            override fun onNegativeClick() {
                // SECONDARY --> Just simply back to nothing to do
            }

            override fun onCancelClick() {
                // TERTIARY --> Finish
                requireActivity().finish()
            }

            override fun onlastOptionClick() {
                // QUATERNARY
            }

        })
        showDialog(dialog)
    }
}
