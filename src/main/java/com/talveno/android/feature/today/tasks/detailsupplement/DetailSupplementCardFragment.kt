/*
 * A today-task card that asks whether the user has already provided a supplement document, then
 * either completes the task at once or opens a document submission screen first. The card model
 * travels as a JSON string in the fragment arguments: newInstance writes it and onCreate reads it
 * back, so the fragment must be created through newInstance before any click handler touches the
 * model. "Yes" completes the task with no supplement id. "No" starts
 * DocumentSubmissionTaskActivity for a result, and a successful result that carries a group
 * membership detail supplement id completes the task with that id.
 */
package com.talveno.android.feature.today.tasks.detailsupplement

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.google.gson.Gson
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.models.DetailSupplementCardModel
import com.talveno.android.data.models.ReportType
import com.talveno.android.data.models.TodayCardModel
import com.talveno.android.feature.customviews.OptionSelectionDialogFragment
import com.talveno.android.feature.customviews.OptionSelectionListener
import com.talveno.android.feature.today.tasks.BaseCardFragment
import java.util.Locale
import timber.log.Timber

/**
 * Request code that onActivityResult matches to recognise the result of the document submission
 * activity.
 */
private const val SUBMIT_DOCUMENT_TASK_REQUEST = 122

class DetailSupplementCardFragment : BaseCardFragment() {

    /**
     * Assigned only in onCreate from the arguments; if the arguments are missing it stays
     * uninitialized and any later access throws.
     */
    private lateinit var detailSupplementCardModel: DetailSupplementCardModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?. let {
            // The key must match the one newInstance writes, or the string is null and no model is
            // set.
            val cardModelString = it.getString("argCardModel")
            (Gson().fromJson(cardModelString, DetailSupplementCardModel::class.java) as DetailSupplementCardModel).run {
                detailSupplementCardModel = this
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Injection relies on the application being TalveNoApplication; any other Application
        // class makes the cast throw.
        requireActivity().application.run {

            (this as TalveNoApplication).appComponent.inject(this@DetailSupplementCardFragment)
        }
    }

    override fun getCardModel(): TodayCardModel? {
        return detailSupplementCardModel
    }

    override fun onCardReadyClicked() {

        // Both the name and the chosen text are lowercased, so the fallback label is lowercased
        // too; for example "Vitamin D" becomes "vitamin d".
        val doctorSupplementString =  detailSupplementCardModel.supplementName?.toLowerCase(Locale.ROOT)
        val  topText = if (doctorSupplementString == null) {

            // Without a supplement name, fall back to the generic document label
            getString(R.string.document)
        } else {

            doctorSupplementString
        }.toLowerCase(Locale.ROOT)

        // Cancel and the last option are no-ops, so dismissing leaves the card unchanged.
        OptionSelectionDialogFragment.newOptionsInstance(title = null,
            message = getString(R.string.have_you_provided_document_yet, topText),
            positiveOption = getString(R.string.yes),
            negativeOption = getString(R.string.no),
            cancelOption = getString(R.string.cancel),
            lastOption = null).run {


                setOptionSelectionListener(object : OptionSelectionListener {

                    override fun onPositiveClick() {

                        doTaskCompletion(groupMembershipDetailSupplementId = null)
                    }

                    override fun onNegativeClick() {

                        doDocumentSubmission()
                    }

                    override fun onCancelClick() {

                    }

                    override fun onlastOptionClick() {

                    }

                })

            showDialog(this)
        }
    }

    private fun doTaskCompletion(groupMembershipDetailSupplementId: String?) {

        showLoading()
        // A null action id is sent as an empty string, so the list keeps one entry per task
        // action.
        taskViewModel.completeTask(taskId = detailSupplementCardModel.taskModel.taskId,
            taskActionIds = detailSupplementCardModel.taskModel.taskActions.map { action -> action.taskActionId ?: "" },
            complete = true,
            reportType = ReportType.FULL,
            forceCompletion = false,
            groupMembershipDetailSupplementId = groupMembershipDetailSupplementId)
            .observe(this,{

                // Observed against the fragment's lifecycle, so the result check stops once the
                // fragment is destroyed.
                onTaskCompletedCheck(it, false, true, ReportType.FULL, true)
            })
    }

    private fun doDocumentSubmission() {

        // The activity starts only when both the member detail id and the supplement id are
        // non-null; otherwise choosing "No" does nothing.
        detailSupplementCardModel.getMemberDetailId()?.let { memberDetailId ->

            detailSupplementCardModel.getSupplementId()?.let { supplementId ->

                Intent(requireContext(), DocumentSubmissionTaskActivity::class.java).apply {

                    putExtra(ARG_MEMBER_DETAIL_ID, memberDetailId)
                    putExtra(ARG_SUPPLEMENT_ID, supplementId)

                    detailSupplementCardModel.supplementName?.let { putExtra(ARG_SUPPLEMENT_NAME, it) }

                    startActivityForResult(this, SUBMIT_DOCUMENT_TASK_REQUEST)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Other request codes and cancelled results skip completion and only reach super.
        if(requestCode == SUBMIT_DOCUMENT_TASK_REQUEST && resultCode == Activity.RESULT_OK) {

            Timber.d("Done")
            data?.let {

                // A successful result without this extra does not complete the task.
                it.getStringExtra("argGroupMembershipDetailSupplementId")?.let { groupMembershipDetailSupplementId ->

                    doTaskCompletion(groupMembershipDetailSupplementId)
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
    override fun onCardNotReadyClicked() {

    }

    override fun onCardMissedClicked() {

    }

    override fun onCardCompleteClicked() {

    }

    companion object {

        /**
         * Use this factory method to create a new instance of
         * this fragment
         *
         * @return A new instance of fragment DetailSupplementCardFragment
         */
        @JvmStatic
        fun newInstance(detailSupplementCardModel: DetailSupplementCardModel) = DetailSupplementCardFragment().apply {
            arguments = Bundle().apply {
                putString("argCardModel", Gson().toJson(detailSupplementCardModel))
            }
        }
    }
}
