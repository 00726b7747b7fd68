/*
 * Collects the start date and repeat frequency for a prescription refill task and submits it
 * through PrescriptionScheduleViewModel. The medication arrives as JSON in the fragment arguments,
 * and the frequency spinner is filled from the client configuration LiveData. Two form components
 * hand focus back and forth until the add button is revealed. A successful scheduling response is
 * tracked in analytics and closes the hosting activity with RESULT_OK. Injection in onAttach must
 * come before the view-model lookups in onCreate.
 */
package com.talveno.android.feature.health.schedule.addtask.prescription

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders

import com.google.gson.Gson
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.ViewModelFactory
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.ClientConfig
import com.talveno.android.data.models.MedicationModel
import com.talveno.android.data.models.ResponseStatus
import com.talveno.android.data.models.ScheduleModel
import com.talveno.android.data.models.TaskType
import com.talveno.android.feature.common.ClientConfigViewModel
import com.talveno.android.feature.common.base.BaseFragment
import com.talveno.android.feature.customviews.FormComponentWithDatePickerView
import com.talveno.android.feature.customviews.FormComponentWithSpinnerView
import com.talveno.android.feature.customviews.OnComponentBecameActiveListener
import com.talveno.android.feature.customviews.OnNextClickListener
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.AnalyticsProperty
import com.talveno.android.utils.onlyDate
import com.talveno.android.utils.toStringFormat
import com.talveno.android.utils.toVisibleVisibility

import java.util.Date

import javax.inject.Inject

import timber.log.Timber

class AddPrescriptionDetailFragment : BaseFragment() {

    /**
     * Both models are rebuilt from the arguments in onCreate and stay null when newInstance was
     * given null. The medication's id is required when the script is submitted.
     */
    var medicationModel: MedicationModel? = null
    var scheduleModel: ScheduleModel? = null

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    lateinit var configViewModel: ClientConfigViewModel
    lateinit var prescriptionScheduleViewModel: PrescriptionScheduleViewModel

    private var dateComponent: FormComponentWithDatePickerView? = null
    private var frequencyComponentView: FormComponentWithSpinnerView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            if (it.containsKey(ARG_MEDICATION_MODEL)) {
                val medAsString = it.getString(ARG_MEDICATION_MODEL)
                medicationModel = Gson().fromJson(medAsString, MedicationModel::class.java)
            }
            if (it.containsKey(ARG_SCHEDULE_MODEL)) {
                val schedAsString = it.getString(ARG_SCHEDULE_MODEL)
                scheduleModel = Gson().fromJson(schedAsString, ScheduleModel::class.java)
            }
        }

        // Both view models are scoped to this fragment and built by the injected factory, which
        // onAttach has already set because attach comes before create.
        configViewModel = ViewModelProviders.of(this, viewModelFactory).get(
            ClientConfigViewModel::class.java
        )

        prescriptionScheduleViewModel = ViewModelProviders.of(this, viewModelFactory).get(
            PrescriptionScheduleViewModel::class.java
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.fragment_add_prescription_detail, container, false)
        setupViews(root)
        // Observing with the view lifecycle owner stops updates once the view is destroyed, so
        // onConfigReady is not called for a view that is gone.
        configViewModel.clientConfig.observe(viewLifecycleOwner, this::onConfigReady)

        return root
    }

    private fun setupViews(rootView: View) {
        rootView.findViewById<Toolbar>(R.id.toolbar)?.title = getString(R.string.add_script_refill)
        dateComponent = rootView.findViewById(R.id.dateComponent)
        frequencyComponentView = rootView.findViewById(R.id.frequencyComponentView)

        // The date defaults to today, shown as day, full month name and year, and cannot be set
        // later than today.
        dateComponent?.setComponentValue(Date().toStringFormat("dd MMMM yyyy"))
        dateComponent?.setMaxDate(Date())

        // The four listeners below form a two-step wizard. Finishing the date reveals and
        // activates the frequency, activating either component deactivates the other, and
        // finishing the frequency reveals the add button.
        dateComponent?.setOnNextClickListener(object : OnNextClickListener {
            override fun onNextClick(selectedOption: String) {
                frequencyComponentView?.toVisibleVisibility()
                frequencyComponentView?.changeState(true)
            }

        })
        dateComponent?.setOnComponentBecameActiveListener(object: OnComponentBecameActiveListener {
            override fun onComponentBecameActive() {
                frequencyComponentView?.changeState(false)
            }
        })

        frequencyComponentView?.setOnNextClickListener(object : OnNextClickListener {
            override fun onNextClick(selectedOption: String) {
                rootView.findViewById<Button>(R.id.addScriptBtn).toVisibleVisibility()
            }

        })
        frequencyComponentView?.setOnComponentBecameActiveListener(object:
            OnComponentBecameActiveListener {
            override fun onComponentBecameActive() {
                dateComponent?.changeState(false)
            }
        })

        rootView.findViewById<Button>(R.id.addScriptBtn).setOnClickListener {
            onAddScriptClick()
        }
    }

    private fun onAddScriptClick() {
        Timber.d("ADD SCRIPT")

        // The recurrence is found by matching the spinner's selected display text against the same
        // config list that onConfigReady used to fill the spinner, so the code sent is the one for
        // the label shown.
        val recurrence =
            configViewModel.clientConfig.value?.data?.appointmentRecurrence?.first { it.display == frequencyComponentView?.getComponentValue() }
        Timber.d("Selected Recurrence: $recurrence")

        val startDate = dateComponent?.getComponentValue()
        Timber.d("BeginDate String: $startDate")

        showLoading()
        // The schedule uses one fixed time string, and the start date falls back to the current
        // date when the date value is unavailable.
        prescriptionScheduleViewModel.scheduleScript(
            medicationModel?.medicationId!!,
            recurrence?.code!!,
            listOf("10:30"),
            startDate?.onlyDate() ?: Date().onlyDate()
        )?.observe(viewLifecycleOwner) {
            // Runs on any emitted response; only a successful one logs the event and closes the
            // activity with RESULT_OK.
            hideLoading()
            Timber.d("RESPONSE OF ADDING AN SCRIPT: $it")
            if (it.responseStatus != ResponseStatus.SUCCESS) {
                return@observe
            }

            val eventProperties = mapOf(
                AnalyticsProperty.TASK_TYPE to TaskType.SCRIPT
            )
            AnalyticsHelper.trackEvent(
                AnalyticsEvents.TASK_ADDED,
                eventProperties
            )

            // RESULT_OK is set before finish so the activity that started this flow for a result
            // can see that a task was added. Finishing also drops the search screens on the back
            // stack.
            activity?.setResult(Activity.RESULT_OK)
            activity?.finish()
        }
    }

    private fun onConfigReady(clientConfig: ApiResponse<ClientConfig>) {
        Timber.d("CLIENT CONFIG")
        // Non-success responses leave the spinner as it was, and a successful response with no
        // data yields an empty spinner.
        if (clientConfig.responseStatus == ResponseStatus.SUCCESS) {
            val frequency = clientConfig.data?.appointmentRecurrence?.map { it.display }
                ?: emptyList()
            frequencyComponentView?.setSpinnerData(frequency)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(
            medicationModel: MedicationModel?,
            scheduleModel: ScheduleModel?
        ): AddPrescriptionDetailFragment {
            val fragment = AddPrescriptionDetailFragment()
            val bundle = Bundle()
            // Null models are not written, so the matching containsKey checks in onCreate fail and
            // the fields stay null. For example, newInstance(med, null) stores only the medication
            // key.
            medicationModel?.let {
                bundle.putString(
                    ARG_MEDICATION_MODEL,
                    Gson().toJson(medicationModel)
                )
            }
            scheduleModel?.let {
                bundle.putString(
                    ARG_SCHEDULE_MODEL,
                    Gson().toJson(scheduleModel)
                )
            }

            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onAttach(context: Context) {
        // Injection relies on the application being TalveNoApplication.
        super.onAttach(context)
        (requireActivity().application as TalveNoApplication).appComponent.inject(this)
    }

}
