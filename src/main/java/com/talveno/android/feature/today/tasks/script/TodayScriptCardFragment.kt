/*
 * Shows a script task card whose model arrives as JSON in the fragment arguments under
 * "argCardModel", written by newInstance and read back in onCreate. A ready, not ready or missed
 * click runs the same path. With a connection it opens PrescriptionVerificationActivity and waits
 * for its result. Without one it shows an info dialog, and OK completes the task straight through
 * taskViewModel and passes the outcome to onSelfReportFinished. A RESULT_OK from verification
 * marks the card completed and then hands the returned extras to checkIntentExtras.
 */
package com.talveno.android.feature.today.tasks.script

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.google.gson.Gson
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.models.ReportType
import com.talveno.android.data.models.TodayCardModel
import com.talveno.android.data.models.TodayScriptCardModel
import com.talveno.android.feature.customviews.ConfirmationDialogFragment
import com.talveno.android.feature.customviews.ConfirmationListener
import com.talveno.android.feature.customviews.DialogStyle
import com.talveno.android.feature.today.tasks.BaseCardFragment
import timber.log.Timber

/**
 * Lets onActivityResult recognise the verification result; any other request code is passed to
 * super.
 */
private const val REQUEST_PRESCRIPTION_VERIFICATION = 432

private const val REQUEST_PLAY_GAME = 491

/**
 * TodayScriptCardFragment
 *
 * Shows the script card. The ready, not ready and missed clicks all start
 * the prescription verification; the card handling itself is in
 * [BaseCardFragment].
 */
class TodayScriptCardFragment : BaseCardFragment() {
    
    /**
     * Assigned only when arguments exist, so calling getCardModel or doScriptCard on a fragment
     * created without newInstance throws UninitializedPropertyAccessException.
     */
    private lateinit var scriptCardModel: TodayScriptCardModel
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The key must match the one newInstance writes; JSON is how the model travels through
            // the Bundle.
            scriptCardModel = Gson().fromJson(
                it.getString("argCardModel"),
                TodayScriptCardModel::class.java
            )
        }
    }
    
    override fun getCardModel(): TodayCardModel = scriptCardModel
    
    override fun onCardReadyClicked() {
        doScriptCard()
    }
    
    override fun onCardNotReadyClicked() {
        doScriptCard()
    }
    
    override fun onCardMissedClicked() {
        doScriptCard()
    }
    
    private fun doScriptCard() {
        // Verification is only started when online; offline the user is offered to complete the
        // task directly instead.
        if (systemResourceProvider.hasInternetConnection()) {
            val intent = Intent(activity, PrescriptionVerificationActivity::class.java)
            // The whole card model is passed to the verification screen as JSON.
            intent.putExtra(ARG_SCRIPT, Gson().toJson(scriptCardModel))
            startActivityForResult(intent, REQUEST_PRESCRIPTION_VERIFICATION)
        } else {
            val dialogFragment = ConfirmationDialogFragment.newInstance(
                getString(R.string.sorry),
                getString(R.string.no_connection_complete_task),
                getString(R.string.ok),
                getString(R.string.cancel),
                R.drawable.no_internet,
                DialogStyle.INFO
            )
            dialogFragment.setConfirmationListener(object : ConfirmationListener {
                override fun onPositiveClick() {
                    Timber.d("POSITIVE")
                    showLoading()
                    // Reports a full, non-forced completion with every action id of the task, e.g.
                    // actions with ids 3 and 7 give taskActionIds [3, 7]; a null taskActionId
                    // throws at the !!.
                    val dataObserver =
                        taskViewModel.completeTask(
                            taskId = scriptCardModel.taskModel.taskId,
                            taskActionIds = scriptCardModel.taskModel.taskActions
                                .map { it.taskActionId!! },
                            photoId = null,
                            answerSetId = null,
                            complete = true,
                            reportType = ReportType.FULL,
                            forceCompletion = false
                        )
                    // The observer follows this fragment's lifecycle; a null emission throws at
                    // it!!.
                    dataObserver.observe(this@TodayScriptCardFragment) {
                        onSelfReportFinished(it!!)
                    }
                }
                
                override fun onNegativeClick() {
                    // nothing to do
                }
            })
            // Adds the dialog without a container and commits at once, even if the state was
            // already saved.
            childFragmentManager
                .beginTransaction()
                .add(dialogFragment, null)
                .commitNowAllowingStateLoss()
        }
    }
    
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results other than RESULT_OK from verification are ignored, and the card stays as it
        // was.
        if (requestCode == REQUEST_PRESCRIPTION_VERIFICATION) {
            if (resultCode == Activity.RESULT_OK) {
                Timber.d("RESULT OK PRESCRIPTION")
                // Marks the card completed before reading any extras from the returned intent.
                onCardCompleted(false)
                checkIntentExtras(data)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }
    
    override fun onAttach(context: Context) {
        // Dependencies are injected here, so they are in place before onCreate and any click
        // handler runs.
        super.onAttach(context)
        (requireActivity().application as TalveNoApplication).appComponent.inject(this)
    }
    
    override fun onCardCompleteClicked() {
    }
    
    companion object {
        @JvmStatic
        fun newInstance(scriptCardModel: TodayScriptCardModel) =
            TodayScriptCardFragment().apply {
                arguments = Bundle().apply {
                    // Stored under the same key that onCreate parses.
                    putString("argCardModel", Gson().toJson(scriptCardModel))
                }
            }
    }
}
