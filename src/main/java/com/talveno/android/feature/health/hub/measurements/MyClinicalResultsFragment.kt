/*
 * Shows the user's clinical measurements in a list, and lets a row delete an entry after the user
 * confirms. Dependency injection in onAttach supplies the factory that onCreate uses to get a
 * ViewModel shared with the host activity. onCreateView shows a spinner and subscribes to the
 * measurement list. On every response the spinner is hidden, and on success the list adapter is
 * replaced. A confirmed delete removes the entry, then subscribes again so the same kind of
 * observer redraws the list.
 */
package com.talveno.android.feature.health.hub.measurements

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.ViewModelFactory
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.ResponseStatus
import com.talveno.android.data.models.UserClinicalMeasurementModel
import com.talveno.android.feature.common.base.BaseFragment
import com.talveno.android.feature.customviews.ConfirmationDialogFragment
import com.talveno.android.feature.customviews.ConfirmationListener
import com.talveno.android.feature.today.tasks.measurement.ClinicalMeasurementViewModel
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.AnalyticsProperty
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toInvisibleVisibility
import com.talveno.android.utils.toVisibleVisibility
import javax.inject.Inject

@Deprecated("No longer used. Replaces with MyMeasurementResultsTabFragment")
class MyClinicalResultsFragment : BaseFragment() {

    companion object {

        @JvmStatic
        fun newInstance(): MyClinicalResultsFragment = MyClinicalResultsFragment()

    }

    /**
     * This is obtained from requireActivity(), so it is shared with other fragments of the same
     * activity and outlives this fragment's view.
     */
    lateinit var clinicalMeasurementViewModel: ClinicalMeasurementViewModel

    /**
     * The inject call in onAttach fills this in, and it must be set before onCreate reads it.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    /**
     * These views are bound in onCreateView, and reading them earlier throws because they are
     * lateinit.
     */
    lateinit var myMeasurementsLv: ListView
    lateinit var progressBar: ProgressBar
    lateinit var emptyMessageContainer: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        clinicalMeasurementViewModel =
            ViewModelProviders.of(requireActivity(), viewModelFactory).get(ClinicalMeasurementViewModel::class.java)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_my_clinical_results, container, false)

        myMeasurementsLv = view.findViewById(R.id.myMeasurementsLv)
        progressBar = view.findViewById(R.id.progressBar)
        emptyMessageContainer = view.findViewById(R.id.emptyMessageContainer)

        view.findViewById<Button>(R.id.addMeasurementBtn).setOnClickListener {

        }

        // This is the loading state: the list is hidden but keeps its space, the spinner shows,
        // and the empty message takes no space until a result arrives.
        myMeasurementsLv.toInvisibleVisibility()
        progressBar.toVisibleVisibility()
        emptyMessageContainer.toGoneVisibility()

        // If the returned LiveData is null, nothing is observed and the spinner stays visible.
        // Observing with viewLifecycleOwner ends the subscription when the view is destroyed.
        clinicalMeasurementViewModel.getUserClinicalMeasurements(true)?.observe(viewLifecycleOwner, onUserClinicalMeasurements())

        return view
    }

    /**
     * Each call builds a new observer, used both for the first load and for the reload after a
     * delete.
     */
    private fun onUserClinicalMeasurements(): Observer<ApiResponse<List<UserClinicalMeasurementModel>>> {

        return Observer { response ->

            progressBar.toGoneVisibility()
            // Any status ends the loading state. On a non-success status the list stays visible
            // with its previous adapter, and no message is shown.
            myMeasurementsLv.toVisibleVisibility()
            emptyMessageContainer.toGoneVisibility()

            // This clears the loading indicator started by showLoading in the delete path.
            hideLoading()

            if (response.responseStatus == ResponseStatus.SUCCESS) {

                val adapter = ClinicalResultsAdapter(requireContext(), response.data!!)
                // Add and view-stats only record an analytics event, while delete also opens the
                // confirmation dialog.
                adapter.mListener = (object : OnUserClinicalResultSelectedListener {
                    override fun onUserClinicalResultAdd(userClinicalMeasurementModel: UserClinicalMeasurementModel) {
                        AnalyticsHelper.trackEvent(
                            AnalyticsEvents.MEASUREMENT_ACTION,
                            hashMapOf(
                                AnalyticsProperty.ACTION to "AddNewRecord"
                            )
                        )
                    }

                    override fun onUserClinicalResultViewStats(userClinicalMeasurementModel: UserClinicalMeasurementModel) {
                        AnalyticsHelper.trackEvent(
                            AnalyticsEvents.MEASUREMENT_ACTION,
                            hashMapOf(
                                AnalyticsProperty.ACTION to "ViewGraph"
                            )
                        )
                    }

                    override fun onUserClinicalResultDelete(userClinicalMeasurementModel: UserClinicalMeasurementModel) {
                        AnalyticsHelper.trackEvent(
                            AnalyticsEvents.MEASUREMENT_ACTION,
                            hashMapOf(
                                AnalyticsProperty.ACTION to "DeleteMeasurement"
                            )
                        )
                        showDeleteDialog(userClinicalMeasurementModel)
                    }

                })

                myMeasurementsLv.adapter = adapter

                // For example, a successful response with 0 items sets an empty adapter and shows
                // the empty message, while 3 items leave the message gone.
                if ((response.data?.size ?: 0) == 0) {
                    emptyMessageContainer.toVisibleVisibility()
                }
            }
        }

    }

    /**
     * Only a positive click deletes the entry, and a negative click does nothing.
     */
    private fun showDeleteDialog(userClinicalMeasurementModel: UserClinicalMeasurementModel) {

        val dialogFragment = ConfirmationDialogFragment.newWarningInstance(
            getString(R.string.delete_measurement), getString(R.string.sure_cannot_undone),
            getString(R.string.delete), getString(R.string.cancel)
        )

        dialogFragment.setConfirmationListener(object : ConfirmationListener {
            override fun onPositiveClick() {
                showLoading()

                // Reload the list once the measurement has been removed
                clinicalMeasurementViewModel.removeUserClinicalMeasurement(userClinicalMeasurementModel.userClinicalMeasurementId ?: "")
                    .observe(viewLifecycleOwner, Observer {

                    // Observers this view owner added to the returned LiveData are removed first,
                    // so that one response does not update the screen twice.
                    clinicalMeasurementViewModel.getUserClinicalMeasurements(true)?.let { measurements ->
                        measurements.removeObservers(viewLifecycleOwner)
                        measurements.observe(viewLifecycleOwner, onUserClinicalMeasurements())
                    }
                    })
            }

            override fun onNegativeClick() {

            }

        })
        // commitAllowingStateLoss lets the dialog be added even after the state was saved, but the
        // add may then be lost if the activity is recreated.
        childFragmentManager.beginTransaction().add(dialogFragment, null).commitAllowingStateLoss()

    }


    /**
     * Injection runs here because onAttach comes before onCreate, so viewModelFactory is set when
     * the ViewModel is created.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireActivity().application as TalveNoApplication).appComponent.inject(this)
    }
}
