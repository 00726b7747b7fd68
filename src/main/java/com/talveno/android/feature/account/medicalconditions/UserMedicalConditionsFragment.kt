/*
 * Shows the user's medical conditions as loading, empty or list states, driven by an
 * activity-scoped view model. onAttach injects dependencies and takes the host as
 * OnAddConditionListener. onCreateView needs that done first because it reads viewModelFactory.
 * Each list emission swaps the visible views and builds a new adapter sorted by name. Add-button
 * and row taps go to the host listener.
 */
package com.talveno.android.feature.account.medicalconditions

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView
import android.widget.ProgressBar

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.ViewModelFactory
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.MedicalConditionModel
import com.talveno.android.data.models.ResponseStatus
import com.talveno.android.data.models.UserMedicalConditionModel
import com.talveno.android.feature.common.base.BaseFragment
import com.talveno.android.utils.toInvisibleVisibility
import com.talveno.android.utils.toVisibleVisibility

import javax.inject.Inject

import timber.log.Timber

class UserMedicalConditionsFragment: BaseFragment() {

    /**
     * The host activity, assigned in onAttach, receives add and row-click events.
     */
    private var mListener: OnAddConditionListener? = null

    lateinit var medicalConditionsViewModel: MedicalConditionsViewModel

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    private lateinit var userMedicalConditionsLv: ListView
    private lateinit var emptyConditionsLayout: ViewGroup
    private lateinit var progressBar: ProgressBar

    companion object {
        @JvmStatic
        fun newInstance() = UserMedicalConditionsFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_user_medical_conditions, container, false)

        view.findViewById<Button>(R.id.addConditionsBtn).setOnClickListener { onAddConditionsClick() }
        userMedicalConditionsLv = view.findViewById(R.id.userMedicalConditionsLv)
        emptyConditionsLayout = view.findViewById(R.id.emptyConditionsLayout)
        progressBar = view.findViewById(R.id.progressBar)

        // Until the first emission arrives, only the progress bar is visible.
        userMedicalConditionsLv.toInvisibleVisibility()
        emptyConditionsLayout.toInvisibleVisibility()
        progressBar.toVisibleVisibility()

        // The view model is scoped to the activity, so other fragments in that activity get the
        // same instance and data.
        medicalConditionsViewModel = ViewModelProviders.of(requireActivity(), viewModelFactory).get(
            MedicalConditionsViewModel::class.java)
        // Observing with viewLifecycleOwner stops updates once the view is destroyed and avoids
        // duplicate observers when the view is recreated.
        medicalConditionsViewModel.userMedicalConditionList.observe(viewLifecycleOwner, Observer {
            onUserMedicalConditionsList(it!!)
        })

        return view
    }

    private fun onUserMedicalConditionsList(userMedicalConditionList: ApiResponse<List<UserMedicalConditionModel>>) {
        // Both the inline bar and any dialog shown by an earlier REFRESHING state are hidden
        // before the new status is handled.
        progressBar.toInvisibleVisibility()
        hideLoading()

        if (userMedicalConditionList.responseStatus == ResponseStatus.SUCCESS) {

            // Only a non-null empty list shows the empty layout.
            if (userMedicalConditionList.data?.isEmpty() == true) {
                Timber.d("USER MEDICAL CONDITIONS EMPTY")
                userMedicalConditionsLv.toInvisibleVisibility()
                emptyConditionsLayout.toVisibleVisibility()
            } else {
                Timber.d("USER MEDICAL CONDITIONS NOT EMPTY")
                userMedicalConditionsLv.toVisibleVisibility()
                emptyConditionsLayout.toInvisibleVisibility()

                // Each user entry is unwrapped to its medicalCondition and sorted by name, so
                // "Asthma" comes before "Diabetes" and carries the header row.
                userMedicalConditionsLv.adapter = UserMedicalConditionsAdapter(
                    requireContext(),
                    userMedicalConditionList.data!!.map { it.medicalCondition!! }.sortedBy{ it.name},
                    object : OnMedicalConditionSelectedListener {
                        override fun onMedicalConditionSelected(medicalConditionModel: MedicalConditionModel) {
                            mListener?.onConditionClicked(medicalConditionModel)
                        }

                        // Unselecting needs no action on this screen.
                        override fun onMedicalConditionUnSelected(medicalConditionModel: MedicalConditionModel) {
                        }
                    }
                )
            }
        } else if (userMedicalConditionList.responseStatus == ResponseStatus.REFRESHING) {
            // While refreshing, the current list and empty views are left as they are and a
            // progress dialog shows the updating text.
            getProgressDialog()?.setMessage(getString(R.string.updating))
            showLoading()
        } else {
            // Any other status shows the response's message.
            showMessage(null, userMedicalConditionList.message)
        }
    }

    private fun onAddConditionsClick() {
        mListener?.onAddConditionClick()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireActivity().application as TalveNoApplication).appComponent.inject(this)
        try {
            mListener = context as OnAddConditionListener
        } catch (e: ClassCastException) {
            // The cast failure is thrown again with a message naming the host context.
            throw ClassCastException(
                "$context must implement OnAddConditionListener"
            )
        }
    }
}
