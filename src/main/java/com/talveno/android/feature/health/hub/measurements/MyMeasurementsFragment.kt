/*
 * Shows the user's clinical measurements in a ListView. A ViewModel scoped to the host activity is
 * fetched in onCreate. The view starts with the list hidden and a spinner showing, and a LiveData
 * observer swaps the two when a response arrives. On a successful response that carries data, a
 * MyMeasurementsAdapter is built from the list and attached. onAttach must inject before onCreate
 * reads viewModelFactory, which the fragment lifecycle order guarantees.
 */
package com.talveno.android.feature.health.hub.measurements

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView
import android.widget.ProgressBar

import androidx.lifecycle.ViewModelProviders

import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.ViewModelFactory
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.ResponseStatus
import com.talveno.android.data.models.UserClinicalMeasurementModel
import com.talveno.android.feature.common.base.BaseFragment
import com.talveno.android.feature.today.tasks.measurement.ClinicalMeasurementViewModel
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toVisibleVisibility

import javax.inject.Inject

@Deprecated("This screen is no longer used")
class MyMeasurementsFragment : BaseFragment() {

    /**
     * Obtained from the activity's ViewModelStore, so any fragment that asks with
     * requireActivity() gets this same instance and its loaded data.
     */
    lateinit var clinicalMeasurementViewModel: ClinicalMeasurementViewModel

    @Inject lateinit var viewModelFactory: ViewModelFactory
    private lateinit var myMeasurementsLv: ListView
    private lateinit var progressBar: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        clinicalMeasurementViewModel = ViewModelProviders.of(requireActivity(), viewModelFactory)
            .get(ClinicalMeasurementViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        var view = inflater.inflate(R.layout.fragment_my_measurements, container, false)
        myMeasurementsLv = view.findViewById(R.id.myMeasurementsLv)
        progressBar = view.findViewById(R.id.progressBar)

        // Loading state, kept until the first observer callback reverses it.
        myMeasurementsLv.toGoneVisibility()
        progressBar.toVisibleVisibility()

        var otherMeasurementBtn: Button = view.findViewById(R.id.otherMeasurementBtn)
        otherMeasurementBtn.setOnClickListener {
        }
        // Tied to viewLifecycleOwner so the observer is removed with the view and a recreated view
        // does not stack observers; the safe call skips observing when the ViewModel returns no
        // LiveData.
        clinicalMeasurementViewModel.getUserClinicalMeasurements()?.observe(viewLifecycleOwner) {
            onUserClinicalMeasurements(it)
        }

        return view
    }

    /**
     * Runs before onCreate, so viewModelFactory is already set when onCreate uses it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireActivity().application as TalveNoApplication).appComponent.inject(this)
    }

    /**
     * Visibility is swapped for every response, success or not; only a success with non-null data
     * replaces the adapter, so otherwise the previous contents stay in the list.
     */
    private fun onUserClinicalMeasurements(userClinicalMeasurements: ApiResponse<List<UserClinicalMeasurementModel>>) {
        myMeasurementsLv.toVisibleVisibility()
        progressBar.toGoneVisibility()
        if (userClinicalMeasurements.responseStatus == ResponseStatus.SUCCESS) {
            userClinicalMeasurements.data?.let {
                var myMeasurementsAdapter = MyMeasurementsAdapter(it, requireContext())
                myMeasurementsAdapter.onMeasurementClickListener = (object: OnMeasurementClickListener {
                    override fun onMeasurementClick(userClinicalMeasurement: UserClinicalMeasurementModel) {

                    }
                })
                myMeasurementsLv.adapter = myMeasurementsAdapter
                it.isEmpty()
            }
        }
    }


    companion object {
        @JvmStatic
        fun newInstance() =
            MyMeasurementsFragment()
    }
}
