/*
 * Shows one physio task as a card on the Today screen and handles taps on it. The card model
 * travels to the fragment as JSON in its arguments and is parsed back in onCreate, before
 * onCreateView picks the card message from its status. Tapping a ready card goes one of three
 * ways. It can launch the guided session, open a self-report dialog, or, when offline, offer a
 * forced offline completion. Results from the launched screens come back through onActivityResult
 * under request codes 390 and 391.
 */
package com.talveno.android.feature.today.tasks.physio

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.Gson
import com.talveno.android.R
import com.talveno.android.data.models.PhysioCardModel
import com.talveno.android.data.models.ReportType
import com.talveno.android.data.models.TodayCardModel
import com.talveno.android.data.models.TodayCardStatus
import com.talveno.android.feature.customviews.ConfirmationDialogFragment
import com.talveno.android.feature.customviews.ConfirmationListener
import com.talveno.android.feature.customviews.DialogStyle
import com.talveno.android.feature.customviews.OptionSelectionDialogFragment
import com.talveno.android.feature.customviews.OptionSelectionListener
import com.talveno.android.feature.customviews.OptionSelectionStyle
import com.talveno.android.feature.health.schedule.addtask.physio.AddPhysioActivity
import com.talveno.android.feature.today.TodayFragment
import com.talveno.android.feature.today.tasks.BaseCardFragment
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.AnalyticsProperty
import com.talveno.android.utils.makeTodayDateWithTime
import java.util.Date
import java.util.Locale
import timber.log.Timber

class PhysioCardFragment : BaseCardFragment() {

    /**
     * Set only in onCreate when arguments exist, so the fragment must be built through
     * newInstance. Otherwise reading it in onCreateView throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var physioCardModel: PhysioCardModel

    companion object {

        @JvmStatic
        fun newInstance(physioCardModel: PhysioCardModel): PhysioCardFragment {

            val args = Bundle()
            // The key "argCardModel" must match the one read in onCreate. Keeping the model in the
            // arguments bundle lets it be parsed again when the system recreates the fragment.
            args.putString("argCardModel", Gson().toJson(physioCardModel))
            val physioCardFragment = PhysioCardFragment()
            physioCardFragment.arguments = args
            return physioCardFragment
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            val stringJson = it.getString("argCardModel")
            // Gson builds a new object here, so later changes to the caller's model do not reach
            // this card.
            physioCardModel = Gson().fromJson(stringJson, PhysioCardModel::class.java)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        userViewModel.getUserWithBehavior(refreshGet = false)
        // The base class inflates the card layout that holds messageTv. The returned view may be
        // null, which is why every lookup below uses safe calls.
        val view = super.onCreateView(inflater, container, savedInstanceState)

        if (physioCardModel.status == TodayCardStatus.NOT_READY) {
            view?.findViewById<TextView>(R.id.messageTv)?.setTextColor(requireContext().resources.getColor(R.color.blue))

            // A NOT_READY card needs a scheduled time, and the !! throws if it is missing.
            val time = physioCardModel.taskModel.time!!
            // Milliseconds between today's occurrence of the scheduled time and now.
            var durationMillis: Long = makeTodayDateWithTime(time).time - Date().time
            val seconds = durationMillis / 1000
            val minutes = seconds / 60
            // Each integer division truncates. With 2h59m left, 10,740,000 ms becomes 10,740 s,
            // then 179 min, then 2 hours. Anything under an hour shows 0.
            val hours = (minutes / 60).toInt()

            var hourStr = "$hours"
            // Only exactly one hour takes the singular word, so 0 and 2 both use the plural.
            if (hours == 1) {
                hourStr += " ${getString(R.string.hour).uppercase(Locale.ROOT)}"
            } else
                hourStr += " ${getString(R.string.hours).uppercase(Locale.ROOT)}"

            // Every status branch falls back to the generic physio session title when the model
            // has none.
            val title: String = physioCardModel.title ?: getString(R.string.physio_session)
            val result = getString(R.string.card_due_in, title, hourStr)
            // Parsed as HTML so the message string resources can carry markup such as emphasis.
            view?.findViewById<TextView>(R.id.messageTv)?.text = Html.fromHtml(result)
        } else if (physioCardModel.status == TodayCardStatus.READY) {
            val title: String = physioCardModel.title ?: getString(R.string.physio_session)
            val result = getString(R.string.card_due, title)
            view?.findViewById<TextView>(R.id.messageTv)?.text = Html.fromHtml(result)

        } else if (physioCardModel.status == TodayCardStatus.MISSED) {
            val title: String = physioCardModel.title ?: getString(R.string.physio_session)
            val result = getString(R.string.card_overdue, title)
            view?.findViewById<TextView>(R.id.messageTv)?.text = Html.fromHtml(result)

        } else if (physioCardModel.status == TodayCardStatus.COMPLETE) {
            val title: String = physioCardModel.title ?: getString(R.string.physio_session)
            val result = getString(R.string.card_complete, title)
            view?.findViewById<TextView>(R.id.messageTv)?.text = Html.fromHtml(result)
        }


        return view
    }

    /**
     * Gives the base class and the dialogs below the parsed model.
     */
    override fun getCardModel(): TodayCardModel {
        return physioCardModel
    }

    /**
     * Tapping a completed card does nothing.
     */
    override fun onCardCompleteClicked() {

    }

    override fun onCardReadyClicked() {
        // Connectivity is checked before deciding between the normal flow and the offline
        // completion dialog.
        val hasInternetConnection = systemResourceProvider.hasInternetConnection()
        if (hasInternetConnection) {
            // Tasks with actions either run the guided session or, if the exercise list is empty,
            // ask for a self report. Tasks without actions go straight to the general self-report
            // popup.
            if (physioCardModel.taskModel.taskActions.isNotEmpty()) {
                if (physioCardModel.hasEmptyExerciseList()) {
                    showSelfReportWithEmptyList()
                } else {
                    val intent = Intent(requireContext(), PerformPhysioSessionActivity::class.java)
                    val gson = Gson()
                    val card = gson.toJson(physioCardModel)
                    // The session screen receives the whole card as JSON under "extraPhysioCard".
                    intent.putExtra("extraPhysioCard", card)
                    // 390: perform physio session request
                    startActivityForResult(intent, 390)
                }
            } else {
                showSelfReportPopup()
            }
        } else {
            // Offline path. Only the positive button acts, completing the task with online = false
            // and forceCompletion = true.
            val confirmationDialog = ConfirmationDialogFragment.newInstance(getString(R.string.sorry), getString(R.string.no_connection_complete_task),
                    getString(R.string.ok), getString(R.string.cancel), R.drawable.no_internet, DialogStyle.INFO)
            confirmationDialog.setConfirmationListener(object : ConfirmationListener {
                override fun onPositiveClick() {

                    Timber.d("POSITIVE")
                    showLoading()
                    val taskId = physioCardModel.taskModel.taskId
                    // The !! throws if any task action lacks an id.
                    val taskActionIds: List<String> = physioCardModel.taskModel.taskActions.map { it.taskActionId!! }
                    // Observed with the fragment as lifecycle owner. A null response makes the !!
                    // throw before onSelfReportFinished runs.
                    taskViewModel.completeTask(taskId, taskActionIds, photoId = null, answerSetId = null,
                            complete = true, reportType = ReportType.FULL, online = false, forceCompletion = true).observe(this@PhysioCardFragment) { response ->
                        onSelfReportFinished(response!!)
                    }


                }

                override fun onNegativeClick() {

                }
            })
            // Adds the dialog at once and does not throw if the fragment's state was already
            // saved.
            childFragmentManager.beginTransaction().add(confirmationDialog, null).commitNowAllowingStateLoss()
        }
    }

    /**
     * Not-ready and missed cards both fall back to the self-report popup.
     */
    override fun onCardNotReadyClicked() {
        showSelfReportPopup()
    }

    override fun onCardMissedClicked() {
        showSelfReportPopup()
    }

    /**
     * Asks whether a session with no listed exercises was done, and lets the user add exercise
     * details instead.
     */
    private fun showSelfReportWithEmptyList() {
        val subTitle = getString(R.string.did_you_complete_physio_name_session, getCardModel().title)

        val dialogStyle = OptionSelectionStyle(
                positiveColorResId = R.drawable.action_button_background,
                negativeColorResId = R.drawable.action_button_gray_background,
                cancelColorResId = R.drawable.action_button_gray_background, lastOptionColorResId = R.drawable.action_button_gray_background
        )

        // The handler names don't match the labels. onCancelClick opens the exercise details
        // screen, while onlastOptionClick records the cancel answer.
        val optionDialog = OptionSelectionDialogFragment.newOptionsInstance(
                null, subTitle,
                getString(R.string.yes),
                getString(R.string.no),
                getString(R.string.add_exercise_details),
                getString(R.string.cancel),
                optionSelectionStyle = dialogStyle
        )

        optionDialog.setOptionSelectionListener(object : OptionSelectionListener {
            override fun onPositiveClick() {
                Timber.d("ON POSITIVE CLICK")
                showLoading()
                val taskId = getCardModel().taskModel.taskId
                val taskActionIds: List<String> = getCardModel().taskModel.taskActions.map { it.taskActionId!! }
                // A "yes" reports the task complete without forcing it. The outcome goes through
                // onTaskCompletedCheck as an online, non-self-reported full report.
                taskViewModel.completeTask(taskId, taskActionIds, photoId = null, answerSetId = null,
                        complete = true, reportType = ReportType.FULL, forceCompletion = false).observe(this@PhysioCardFragment) { response ->
                    onTaskCompletedCheck(response, isSelfReported = false, complete = true, reportType = ReportType.FULL, online = true)
                }

                // Each choice is logged with the question text and the localized label of the
                // chosen answer.
                val dict = hashMapOf(
                        Pair(AnalyticsProperty.SELF_REPORT_QUESTION, subTitle),
                        Pair(AnalyticsProperty.SELF_REPORT_ANSWER, this@PhysioCardFragment.getString(R.string.yes))
                )
                AnalyticsHelper.trackEvent(AnalyticsEvents.SELF_REPORT_CHOICE, dict)
            }

            override fun onNegativeClick() {
                Timber.d("ON NEGATIVE CLICK")
                showLoading()
                val taskId = getCardModel().taskModel.taskId
                val taskActionIds: List<String> = getCardModel().taskModel.taskActions.map { it.taskActionId!! }
                // A "no" sends the same request with complete = false, so the task is reported as
                // not done rather than left untouched.
                taskViewModel.completeTask(taskId, taskActionIds, photoId = null, answerSetId = null,
                        complete = false, reportType = ReportType.FULL, forceCompletion = false).observe(this@PhysioCardFragment) { response ->
                    onTaskCompletedCheck(response, isSelfReported = false, complete = false, reportType = ReportType.FULL, online = true)
                }


                val dict = hashMapOf(
                        Pair(AnalyticsProperty.SELF_REPORT_QUESTION, subTitle),
                        Pair(AnalyticsProperty.SELF_REPORT_ANSWER, this@PhysioCardFragment.getString(R.string.no))
                )
                AnalyticsHelper.trackEvent(AnalyticsEvents.SELF_REPORT_CHOICE, dict)

            }

            // The cancel choice only records analytics and leaves the task as it is.
            override fun onlastOptionClick() {
                Timber.d("ON CANCEL CLICK")
                val dict = hashMapOf(
                        Pair(AnalyticsProperty.SELF_REPORT_QUESTION, subTitle),
                        Pair(AnalyticsProperty.SELF_REPORT_ANSWER, this@PhysioCardFragment.getString(R.string.cancel))
                )
                AnalyticsHelper.trackEvent(AnalyticsEvents.SELF_REPORT_CHOICE, dict)
            }

            override fun onCancelClick() {
                Timber.d("On Go to Exercise Details")
                val intent = Intent(context, AddPhysioActivity::class.java)
                // The schedule id comes from the first task action only. If there is none,
                // AddPhysioActivity starts with no extras.
                val physioTasks = getCardModel().taskModel.taskActions.firstOrNull()
                val scheduleId = physioTasks?.exerciseTherapy?.scheduleId
                if (scheduleId != null) {
                    intent.putExtra("argPhysioScheduleId", scheduleId)
                    intent.putExtra("argShouldAddEx", true)
                }
                // 391: add exercise details request
                startActivityForResult(intent, 391)
            }
        })

        // Unlike the offline dialog, this commit is queued rather than run at once.
        childFragmentManager.beginTransaction().add(optionDialog, null).commitAllowingStateLoss()

        // Logged when the dialog opens, before the user picks anything.
        AnalyticsHelper.trackEvent(getCardModel().taskModel.type.selfReportEvent)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when {
            // A 390 result with any code other than RESULT_OK is dropped and not passed to super.
            requestCode == 390 -> {
                if (resultCode == Activity.RESULT_OK) {
                    Timber.d("RESULT OK MEASUREMENT RESULT")
                    // A finished guided session marks the card completed as a non-self-reported
                    // result.
                    onCardCompleted(isSelfReported = false)
                }
            }
            // A 391 result that is not RESULT_OK falls through to the else branch. A RESULT_OK
            // result is ignored unless the parent is TodayFragment.
            requestCode == 391 && resultCode == Activity.RESULT_OK -> {
                if (parentFragment is TodayFragment) {
                    showLoading()
                    // Reloads every task so the exercise details added in AddPhysioActivity show
                    // up, then hides the loader and asks the parent to rebuild its cards.
                    taskViewModel.refreshAllTasks().observe(this) {
                        Timber.w("everything is updated!")
                        hideLoading()
                        (parentFragment as? TodayFragment)?.refreshCards()
                    }
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }

    }

}
