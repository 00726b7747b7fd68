/*
 * Shows one medication task as a Today card whose layout, message and controls depend on the
 * card's status, with the card model carried as JSON in the fragment arguments under
 * "argCardModel" and restored in onCreate before onCreateView reads it. Taps go through the
 * inherited onCardClicked to the per-status overrides: READY opens MedVerificationActivity for a
 * result, while NOT_READY and MISSED open the self-report popup. The quick report button asks for
 * confirmation and then calls completeTask. Both successful paths end in onCardCompleted, which
 * records analytics, marks the card and task complete, and re-creates the view so the complete
 * layout is shown.
 */
package com.talveno.android.feature.today.tasks.medication

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.gson.Gson
import com.talveno.android.R
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.MedCardModel
import com.talveno.android.data.models.ReportType
import com.talveno.android.data.models.ResponseStatus
import com.talveno.android.data.models.TaskModel
import com.talveno.android.data.models.TaskStatus
import com.talveno.android.data.models.TaskType
import com.talveno.android.data.models.TodayCardModel
import com.talveno.android.data.models.TodayCardStatus
import com.talveno.android.feature.common.UserViewModel
import com.talveno.android.feature.customviews.ConfirmationDialogFragment
import com.talveno.android.feature.customviews.ConfirmationListener
import com.talveno.android.feature.customviews.DialogStyle
import com.talveno.android.feature.health.schedule.addtask.medication.MedicationViewModel
import com.talveno.android.feature.today.CardsNavigationViewModel
import com.talveno.android.feature.today.tasks.BaseCardFragment
import com.talveno.android.feature.today.tasks.TaskViewModel
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.AnalyticsProperty
import com.talveno.android.utils.toAMPMformat
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.viewmodels.UserNavigationViewModel
import com.squareup.picasso.Picasso
import java.text.DecimalFormat
import java.util.Locale
import org.threeten.bp.LocalDateTime
import org.threeten.bp.temporal.ChronoUnit
import timber.log.Timber

/**
 * Request code that onActivityResult matches to pick out the verification result; results with any
 * other code go to the superclass.
 */
private const val REQUEST_TAKE_MEDICATION = 1200

class MedCardFragment : BaseCardFragment() {

    companion object {
        @JvmStatic
        fun newInstance(medCard: MedCardModel) = MedCardFragment().apply {
            val bundle = Bundle()
            bundle.putString("argCardModel", Gson().toJson(medCard))
            arguments = bundle
        }
    }

    /**
     * Set only in onCreate when arguments exist; without them, the first read in onCreateView
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var medCard: MedCardModel
    lateinit var medicationViewModel: MedicationViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            val cardString = it.getString("argCardModel")
            // Gson builds a new object here, so later changes to this card do not reach the
            // instance passed to newInstance.
            medCard = Gson().fromJson(cardString, MedCardModel::class.java)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        Timber.d("ONCREATEVIEW MEDCARDFRAGMENT")

        userViewModel = ViewModelProviders.of(this, viewModelFactory).get(UserViewModel::class.java)
        // The observer does nothing; onQuickReportClick reads the LiveData's current value
        // directly.
        userViewModel.getUserWithBehavior(false)?.observe(viewLifecycleOwner, Observer { })

        // The medication view model is scoped to this fragment, while the next three are scoped to
        // the activity and are shared with whatever else uses that activity.
        medicationViewModel = ViewModelProviders.of(this, viewModelFactory).get(MedicationViewModel::class.java)
        cardsNavigationViewModel = ViewModelProviders.of(requireActivity(), viewModelFactory).get(CardsNavigationViewModel::class.java)
        userNavigationViewModel = ViewModelProviders.of(requireActivity(), viewModelFactory).get(UserNavigationViewModel::class.java)
        taskViewModel = ViewModelProviders.of(requireActivity(), viewModelFactory).get(TaskViewModel::class.java)

        // The when covers every TodayCardStatus. It runs again after onCardCompleted re-attaches
        // the fragment, at which point the status is COMPLETE.
        val view = when (medCard.status) {
            TodayCardStatus.NOT_READY -> inflater.inflate(R.layout.fragment_med_card_not_ready, container, false)
            TodayCardStatus.READY -> inflater.inflate(R.layout.fragment_med_card_ready, container, false)
            TodayCardStatus.MISSED -> inflater.inflate(R.layout.fragment_med_card_missed, container, false)
            TodayCardStatus.COMPLETE -> inflater.inflate(R.layout.fragment_med_card_complete, container, false)
        }

        val medsAdapter = MedsAdapter(medCard.taskModel)
        // Action taps inside the list take the same route as a tap on the card background.
        medsAdapter.onTaskActionClickListener = object : OnTaskActionClickListener {
            override fun onTaskActionClick() {
                onCardClicked()
            }
        }
        view.findViewById<ListView>(R.id.medsLv).adapter = medsAdapter

        // Manage time textview
        if (medCard.taskModel.time != null) {
            // The !! is needed because time is a mutable nullable property, so the null check
            // above does not smart-cast it.
            view.findViewById<TextView>(R.id.timeTv).text = toAMPMformat(medCard.taskModel.time!!)
        } else {
            view.findViewById<TextView>(R.id.timeTv).toGoneVisibility()
        }

        // The button and its children don't take clicks; the whole card handles them
        val tapHereBtn = view.findViewById<View?>(R.id.tapHereBtn)
        if (tapHereBtn != null) {
            tapHereBtn.isClickable = false
            if(tapHereBtn is ViewGroup){
                val btn = tapHereBtn as ViewGroup
                // Only direct children are changed; deeper descendants keep their own clickable
                // setting.
                for(i in 0 until btn.childCount){
                    btn.getChildAt(i).isClickable = false
                }
            }
        }

        // Manage message for not ready card
        if (medCard.status == TodayCardStatus.NOT_READY) {
            val now = LocalDateTime.now()
            // until with HOURS truncates toward zero. A task 90 minutes away gives 1, one 59
            // minutes away gives 0 ("0 HOURS"), and a task time in the past gives a negative
            // count.
            val hours = now.until(medCard.taskModel.localDateTime, ChronoUnit.HOURS)
            val hoursText = if (hours == 1L) {
                "1 ${getString(R.string.hour).toUpperCase(Locale.ROOT)}"
            } else {
                "$hours ${getString(R.string.hours).toUpperCase(Locale.ROOT)}"
            }
            view.findViewById<TextView>(R.id.messageTv).text = HtmlCompat.fromHtml(getString(R.string.reward_arrives_in, hoursText), HtmlCompat.FROM_HTML_MODE_LEGACY)
        } else if (medCard.status == TodayCardStatus.COMPLETE) {
            // Comparing with == true treats a null asNeeded as false, so the layout's own message
            // stays in place for such tasks.
            if (medCard.taskModel.asNeeded == true) {
                view.findViewById<TextView>(R.id.messageTv).text = HtmlCompat.fromHtml(getString(R.string.as_needed_reported), HtmlCompat.FROM_HTML_MODE_LEGACY)
            }
        }

        view.findViewById<LinearLayout>(R.id.cardBackground).setOnClickListener { onCardClicked() }

        // Only some layouts have an action layout; when it is absent, nothing is ignored.
        view.findViewById<ViewGroup?>(R.id.cardActionLayout)?.let {
            // Ignoring view to emit submit analytics event
            AnalyticsHelper.ignoreView(it)
        }

        medCard.taskModel.taskActions.forEach {
            // Passing the parent with attachToRoot false gives the item the parent's layout
            // params, and addView below then attaches it, one column per task action.
            val itemLayout = LayoutInflater.from(context).inflate(
                    R.layout.card_column_medication,
                    view.findViewById<LinearLayout>(R.id.horizontalMedsLayout),
                    false
            )
            Picasso.get()
                    .load(it.medicationAction?.medicationIcon?.url3x)
                    .into(itemLayout.findViewById<ImageView>(R.id.medIconIv))
            // The pattern "#.##" keeps at most two decimals and drops trailing zeros, so 2.50
            // shows "2.5" and 1.0 shows "1". A missing dosage shows "0", and the decimal separator
            // follows the default locale.
            val dosageMeasureAmount = DecimalFormat("#.##").format(it.medicationAction?.dosageAmount ?: 0.0)
            itemLayout.findViewById<TextView>(R.id.medDosageTv).text = dosageMeasureAmount
            view.findViewById<LinearLayout>(R.id.horizontalMedsLayout).addView(itemLayout)
        }

        // Only layouts that contain the quick report button get this listener.
        view.findViewById<ImageView?>(R.id.quickReportBtn)?.setOnClickListener { onQuickReportClick() }

        return view
    }

    /**
     * Returns the medCard
     * @return medCard
     */
    override fun getCardModel(): TodayCardModel? {
        // This returns the same instance that onCardCompleted mutates, so callers see the updated
        // status.
        return medCard
    }

    /**
     * Called when the medCard is tapped and the status is READY
     */
    override fun onCardReadyClicked() {
        val intent = Intent(activity, MedVerificationActivity::class.java)
        // The verification screen receives its own JSON copy under "argMedCard". This card changes
        // only through onActivityResult.
        intent.putExtra("argMedCard", Gson().toJson(medCard))
        startActivityForResult(intent, REQUEST_TAKE_MEDICATION)
        // Starts timing the event that onActivityResult tracks when the result is RESULT_OK.
        AnalyticsHelper.trackEventTime(AnalyticsEvents.TAKE_MEDICATION_CYCLE)
    }

    /**
     * Called when the medCard is tapped and the status is NOT_READY
     */
    override fun onCardNotReadyClicked() {
        // NOT_READY and MISSED both lead to the same self-report popup.
        showSelfReportPopup()
    }

    /**
     * Called when the medCard is tapped and the status is MISSED
     */
    override fun onCardMissedClicked() {
        showSelfReportPopup()
    }

    /**
     * Tapping an already completed card does nothing.
     */
    override fun onCardCompleteClicked() {
    }

    private fun onQuickReportClick() {
        // If the user, its data or the flag is null, the user is treated as not free and sees the
        // standard description.
        val isFreeUser = userViewModel.getUserWithBehavior()?.value?.data?.isFreeUser
                ?: false
        val message = getString(R.string.skip_verification_question)
        val description = if (isFreeUser){
            getString(R.string.skip_verification_free_user_description)
        } else {
            getString(R.string.skip_verification_description)
        }

        val confirmationDialog = ConfirmationDialogFragment.newInstance(
            title = message,
            message = description,
            positiveButtonText = getString(R.string.yes),
            negativeButtonText = getString(R.string.cancel),
            iconId = R.drawable.perx_icon,
            style = DialogStyle.WARNING
        )
        confirmationDialog.setConfirmationListener(object: ConfirmationListener {
            override fun onPositiveClick() {
                showLoading()
                // Every task action must have a taskActionId, because the !! throws on a null one
                // before any request is made.
                val apiLiveData = taskViewModel.completeTask(medCard.taskModel.taskId,
                        medCard.taskModel.taskActions.map { taskAction -> taskAction.taskActionId!! },
                        complete = true,
                        reportType = ReportType.QUICK,
                        forceCompletion = false
                )
                // The observer is tied to the view lifecycle, and each emission is handled as a
                // quick report.
                apiLiveData.observe(viewLifecycleOwner, Observer {
                    onSelfReportFinished(it, true)
                })
            }
            override fun onNegativeClick() {} })
        val ft = childFragmentManager.beginTransaction()
        // The dialog is added without a tag. commitAllowingStateLoss lets the commit go through
        // even after the state has been saved, but such a dialog is not restored later.
        ft.add(confirmationDialog, null)
            .commitAllowingStateLoss()
    }

    /**
     * Handles the result of the medication verification activity
     * @param requestCode
     * @param resultCode
     * @param data
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_TAKE_MEDICATION) {
            // A cancelled or failed verification leaves the card unchanged.
            if (resultCode == Activity.RESULT_OK) {
                Timber.d("RESULT OK MEDCARDFRAGMENT")
                // Medication verified successfully. Set medCard and taskModel to completed
                AnalyticsHelper.trackEvent(AnalyticsEvents.TAKE_MEDICATION_CYCLE)
                onCardCompleted(isSelfReported = false, isQuickReport = false)
                checkIntentExtras(data)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Progreso de la tarjeta: Cambia el estado a 'completado'
     */
    private fun onCardCompleted(isSelfReported: Boolean, isQuickReport: Boolean) {
        // The method value is TAKE_MED_NOW for verification, QUICK_REPORT_MEDICATION for (true,
        // true) and SELF_REPORT_MEDICATION for (true, false). CARD_OFFLINE is true when there is
        // no connection, and the due time is empty when the task has none.
        val map = hashMapOf(
            AnalyticsProperty.TODAY_CARD_TASK_TYPE to TaskType.MEDICATION,
            AnalyticsProperty.CARD_OFFLINE to !systemResourceProvider.hasInternetConnection(),
            AnalyticsProperty.TODAY_CARD_METHOD to if (isSelfReported) {
                if (isQuickReport){
                    AnalyticsEvents.QUICK_REPORT_MEDICATION.value
                } else {
                    AnalyticsEvents.SELF_REPORT_MEDICATION.value
                }
            } else {
                AnalyticsEvents.TAKE_MED_NOW.value
            },
            AnalyticsProperty.TODAY_CARD_DUE_TIME to (medCard.taskModel.time ?: "")
        )
        AnalyticsHelper.trackEvent(AnalyticsEvents.COMPLETE_TODAY_CARD, map)
        medCard.status = TodayCardStatus.COMPLETE
        medCard.taskModel.status = TaskStatus.COMPLETE
        // Rewriting the argument JSON means that if the fragment is rebuilt from its arguments, it
        // starts as COMPLETE rather than with its old status.
        arguments?.let {
            it.putString("argCardModel", Gson().toJson(medCard))
        }
        // If the view is already gone, nothing is posted, so the navigation model is not notified.
        view?.postDelayed(
                {
                    Timber.d("MEDCARD FRAGMENT NOTYFING ACTIVITY")
                    cardsNavigationViewModel.notifyCardCompleted(medCard)
                    // Detaching and attaching in one transaction tears down the view and runs
                    // onCreateView again, which inflates the complete layout from the mutated
                    // medCard.
                    fragmentManager?.beginTransaction()?.detach(this)?.attach(this)?.commitAllowingStateLoss()
                }, 500L)
    }

    fun onSelfReportFinished(response: ApiResponse<TaskModel>, isQuickReport: Boolean = false) {
        // The spinner is hidden on both outcomes; this pairs with showLoading in the quick report
        // confirmation.
        hideLoading()
        // Only SUCCESS completes the card. Any other status shows a generic error and leaves the
        // card as it was.
        if (response.responseStatus == ResponseStatus.SUCCESS) {
            onCardCompleted(isSelfReported = true, isQuickReport = isQuickReport)
        } else {
            Timber.d("SOMETHING HAPPENED: ${response.message}")
            showMessage(getString(R.string.error), getString(R.string.generic_error))
        }
    }
}
