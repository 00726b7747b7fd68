/*
 * Shows one health-action task card whose model arrives as a JSON string in the fragment
 * arguments. onCreate decodes it once, and getCardModel hands it back to BaseCardFragment. Tapping
 * a ready card opens a Yes/Cancel dialog. Choosing Yes shows loading, asks taskViewModel to
 * complete the task with all of its action ids, and passes the observed result to
 * onTaskCompletedCheck. Tapping a not-ready or missed card opens the self-report popup instead.
 */
package com.talveno.android.feature.today.tasks.health

import android.os.Bundle
import com.google.gson.Gson
import com.talveno.android.R
import com.talveno.android.data.models.HealthActionCardModel
import com.talveno.android.data.models.ReportType
import com.talveno.android.data.models.TodayCardModel
import com.talveno.android.feature.customviews.OptionSelectionDialogFragment
import com.talveno.android.feature.customviews.OptionSelectionListener
import com.talveno.android.feature.today.tasks.BaseCardFragment

class HealthActionCardFragment : BaseCardFragment() {

    /**
     * Assigned only in onCreate when arguments exist, so a fragment built without newInstance
     * throws on first access here.
     */
    private lateinit var healthActionCardModel: HealthActionCardModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let { args ->
            val jsonCard = args.getString("argCardModel")
            this.healthActionCardModel = Gson().fromJson(jsonCard, HealthActionCardModel::class.java)
        }
    }

    override fun getCardModel(): TodayCardModel {
        return healthActionCardModel
    }

    override fun onCardReadyClicked() {
        val completeTaskActionTitle = getString(R.string.complete_task)
        val completeTaskActionMessage = getString(
            R.string.complete_task_message,
            healthActionCardModel.actionTitle ?: getString(R.string.health_action)
        )

        val completeTaskDialog = OptionSelectionDialogFragment.newOptionsInstance(
            completeTaskActionTitle,
            completeTaskActionMessage,
            getString(R.string.yes),
            null,
            getString(R.string.cancel),
            null
        )
        completeTaskDialog.setOptionSelectionListener(object: OptionSelectionListener {
            override fun onlastOptionClick() {}
            override fun onNegativeClick() {}
            override fun onCancelClick() {}

            override fun onPositiveClick() {
                showLoading()

                taskViewModel
                    .completeTask(healthActionCardModel.taskModel.taskId, healthActionCardModel.taskModel.taskActions.map { it.taskActionId ?: "" }, complete = true, reportType = ReportType.FULL, forceCompletion = false)
                    .observe(this@HealthActionCardFragment) {

                        // The !! throws if the LiveData ever emits null.
                        onTaskCompletedCheck(it!!, isSelfReported = false, complete = true, reportType = ReportType.FULL, online = true)
                    }
            }
        })

        // Allowing state loss lets the dialog be added even after the fragment's state is saved,
        // but then the dialog may not survive recreation.
        childFragmentManager.beginTransaction().add(completeTaskDialog, null).commitAllowingStateLoss()
    }

    /**
     * A completed card does nothing when tapped.
     */
    override fun onCardCompleteClicked() {}

    override fun onCardNotReadyClicked() {
        showSelfReportPopup()
    }

    override fun onCardMissedClicked() {
        showSelfReportPopup()
    }

    companion object {
        @JvmStatic
        fun newInstance(healthActionCardModel: HealthActionCardModel) =
                HealthActionCardFragment().apply {
                    arguments = Bundle().apply {
                        putString("argCardModel", Gson().toJson(healthActionCardModel))
                    }
                }
    }
}
