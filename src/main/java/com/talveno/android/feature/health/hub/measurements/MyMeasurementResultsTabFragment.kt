/*
 * Shows the user's clinical measurements as a list tab and reloads them when a launched
 * ClinicalResultsActivity returns. The view-model factory is injected in onAttach, the view model
 * is built in onCreate, and onCreateView binds the views and observes the first load. Every
 * response goes through onUserClinicalMeasurements, which hides both progress indicators and then
 * shows the list, the empty message or an error message. Tapping a row or the add/remove button
 * opens the same activity under one request code, and onActivityResult reloads with the first
 * argument true instead of false.
 */
package com.talveno.android.feature.health.hub.measurements

import android.content.Context
import android.content.Intent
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
import com.google.gson.Gson
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.ViewModelFactory
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.ResponseStatus
import com.talveno.android.data.models.UserClinicalMeasurementModel
import com.talveno.android.feature.common.base.BaseFragment
import com.talveno.android.feature.today.tasks.measurement.ClinicalMeasurementViewModel
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.AnalyticsProperty
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toInvisibleVisibility
import com.talveno.android.utils.toVisibleVisibility
import javax.inject.Inject
import me.zhanghai.android.materialprogressbar.MaterialProgressBar

/**
 * Both launches of ClinicalResultsActivity use this request code, so returning from either one
 * triggers the same reload.
 */
private const val REQUEST_VIEW_MEASUREMENTS = 150

class MyMeasurementResultsTabFragment : BaseFragment() {

    @Inject
    lateinit var viewModelFactory: ViewModelFactory
    lateinit var clinicalMeasurementViewModel: ClinicalMeasurementViewModel

    private var myMeasurementsLv: ListView? = null
    private var progressBar: ProgressBar? = null
    private var emptyMessageContainer: ViewGroup? = null
    private var horizontalProgressBar: MaterialProgressBar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onAttach runs before onCreate, so viewModelFactory is already injected here; reading it
        // any earlier would throw UninitializedPropertyAccessException.
        clinicalMeasurementViewModel = ViewModelProviders.of(this, viewModelFactory)
            .get(ClinicalMeasurementViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_my_measurements_tab, container, false)
        setupViews(rootView)
        return rootView
    }

    private fun setupViews(rootView: View) {
        myMeasurementsLv = rootView.findViewById(R.id.myMeasurementsLv)
        progressBar = rootView.findViewById(R.id.progressBar)
        emptyMessageContainer = rootView.findViewById<LinearLayout>(R.id.emptyMessageContainer)
        horizontalProgressBar = rootView.findViewById(R.id.horizontalProgressBar)

        rootView.findViewById<Button>(R.id.addOrRemoveMeasurementsBtn).setOnClickListener { onAddOrRemoveClick() }

        // Observing with viewLifecycleOwner ends the subscription when the view is destroyed, so a
        // recreated view does not keep feeding the old views; if the call returns null, nothing is
        // observed.
        clinicalMeasurementViewModel.getUserClinicalMeasurements(false, 5)
            ?.observe(viewLifecycleOwner, Observer { data ->
                onUserClinicalMeasurements(data)
            })
    }

    /**
     * Both progress indicators are hidden before any branch. A success with one or more items
     * shows the list, a success with null or empty data shows the empty message, and a failure
     * leaves the list views as they were.
     */
    private fun onUserClinicalMeasurements(results: ApiResponse<List<UserClinicalMeasurementModel>>) {
        progressBar?.toGoneVisibility()
        horizontalProgressBar?.toInvisibleVisibility()
        if (results.isSuccess) {
            if ((results.data?.size ?: 0) > 0) {
                myMeasurementsLv?.toVisibleVisibility()
                emptyMessageContainer?.toGoneVisibility()

                // The size check above already ensured data is non-empty, so the emptyList
                // fallback only satisfies the nullable type.
                val filteredResults = results.data ?: emptyList()
                // A new adapter replaces the old one on every successful response, so a reload
                // fully redraws the list.
                val adapter = MeasurementResultsAdapter(filteredResults, requireContext())

                adapter.onMeasurementSelectedListener = (object : OnMeasurementSelectedListener {
                    override fun onMeasurementSelected(userMeasurement: UserClinicalMeasurementModel) {
                        showAllResultsForMeasurement(userMeasurement)
                    }
                })
                myMeasurementsLv?.adapter = adapter
            } else {
                myMeasurementsLv?.toGoneVisibility()
                emptyMessageContainer?.toVisibleVisibility()
            }
        } else {
            // Connection errors produce no message from this fragment; every other failure shows
            // the response message.
            if (results.responseStatus != ResponseStatus.CONNECTION_ERROR) {
                showMessage(null, results.message)
            }
        }
    }

    private fun showAllResultsForMeasurement(userMeasurement: UserClinicalMeasurementModel) {
        AnalyticsHelper.trackEvent(
            AnalyticsEvents.VIEW_MEASUREMENT_HISTORY,
            mapOf(AnalyticsProperty.MEASUREMENT to (userMeasurement.clinicalMeasurement?.name ?: ""))
        )

        val intent = Intent(context, ClinicalResultsActivity::class.java)
        // The whole measurement is passed as a Gson JSON string under the key
        // "argUserMeasurement", which the launched activity reads back by that key.
        intent.putExtra("argUserMeasurement", Gson().toJson(userMeasurement))
        startActivityForResult(intent, REQUEST_VIEW_MEASUREMENTS)
    }

    private fun onAddOrRemoveClick() {
        AnalyticsHelper.trackEvent(AnalyticsEvents.EDIT_MEASUREMENT_LIST)
        // This launch carries no measurement extra, unlike the one from a row tap.
        startActivityForResult(
            Intent(context, ClinicalResultsActivity::class.java),
            REQUEST_VIEW_MEASUREMENTS
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The reload runs for every resultCode, so a cancelled activity also triggers a refresh;
        // the horizontal bar shown here is hidden again when onUserClinicalMeasurements handles
        // the response.
        if (requestCode == REQUEST_VIEW_MEASUREMENTS) {
            horizontalProgressBar?.toVisibleVisibility()
            clinicalMeasurementViewModel.getUserClinicalMeasurements(true, 5)
                ?.observe(this, Observer { data ->
                    onUserClinicalMeasurements(data)
                })
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        (requireActivity().application as TalveNoApplication).appComponent.inject(this)
    }

    companion object {

        @JvmStatic
        fun newInstance(): MyMeasurementResultsTabFragment {
            return MyMeasurementResultsTabFragment()
        }
    }
}
