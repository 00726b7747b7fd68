/*
 * Shows one survey task as a card, opens SurveyActivity when the ready card is tapped, uploads the
 * returned answers, and then marks the task complete. The card model is carried as JSON in the
 * fragment arguments: newInstance writes it and onCreate reads it back, so onCreate must run
 * before onCreateView, getCardModel or any click handler reads surveyCardModel. The survey
 * definition goes to SurveyActivity as JSON under "argSurveyTask", and the answers come back as a
 * TaskResult parcelable under "argSurveyResult". After a successful upload, the answer set id the
 * server returns is passed to completeTask, which links the completed task to the stored answers.
 */
package com.talveno.android.feature.today.tasks.survey

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.models.AnswerSetModel
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.ReportType
import com.talveno.android.data.models.ResponseStatus
import com.talveno.android.data.models.SurveyCardModel
import com.talveno.android.data.models.TodayCardModel
import com.talveno.android.data.models.TodayCardStatus
import com.talveno.android.data.models.User
import com.talveno.android.feature.today.tasks.BaseCardFragment
import com.talveno.android.utils.ResearchStackHelper
import com.talveno.android.utils.toVisibleVisibility
import com.quickbirdstudios.surveykit.result.TaskResult
import timber.log.Timber

/**
 * Bundle key for the JSON form of SurveyCardModel, written by newInstance and read in onCreate.
 */
private const val ARG_SURVEY = "argSurvey"
/**
 * onActivityResult matches this code to tell survey results apart from results that go to the
 * superclass.
 */
private const val REQUEST_SURVEY = 1259

class SurveyCardFragment : BaseCardFragment() {

    /**
     * Set in onCreate only when arguments exist; without them any later read throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var surveyCardModel: SurveyCardModel
    /**
     * Taken from the activity's provider, so fragments in the same activity share one
     * SurveyViewModel.
     */
    private lateinit var surveyViewModel: SurveyViewModel

    companion object {
        @JvmStatic
        fun newInstance(surveyCardModel: SurveyCardModel): SurveyCardFragment {
            val args = Bundle().apply {
                val gson = Gson()
                val json = gson.toJson(surveyCardModel)
                putString(ARG_SURVEY, json)
            }
            return SurveyCardFragment().apply { arguments = args }
        }
    }

    override fun getCardModel(): TodayCardModel? {
        return surveyCardModel
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            val json = it.getString(ARG_SURVEY)
            val gson = Gson()
            surveyCardModel = gson.fromJson(json, SurveyCardModel::class.java)
        }
        // viewModelFactory is injected in onAttach, which runs before onCreate, so it is already
        // set here.
        surveyViewModel = ViewModelProviders.of(requireActivity(), viewModelFactory)
            .get(SurveyViewModel::class.java)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireActivity().application as TalveNoApplication)
            .appComponent.inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Setup common ui components for tasks in BaseCardFragment
        val contentView = super.onCreateView(inflater, container, savedInstanceState)

        // The time label is made visible and reused to show the survey label instead of a time.
        contentView?.findViewById<TextView?>(R.id.timeTv)?.toVisibleVisibility()
        contentView?.findViewById<TextView?>(R.id.timeTv)?.text = getString(R.string.survey)

        // A completed card shows the HTML completion message, and every other status shows the
        // survey's name in bold.
        if (surveyCardModel.status == TodayCardStatus.COMPLETE) {
            contentView?.findViewById<TextView?>(R.id.messageTv)?.apply {
                text = HtmlCompat.fromHtml(
                    getString(R.string.task_complete),
                    HtmlCompat.FROM_HTML_MODE_LEGACY
                )
            }
        } else {
            // Falls back from displayName to name to an empty string, so a survey with a null
            // displayName and the name "Sleep" shows "Sleep".
            contentView?.findViewById<TextView?>(R.id.messageTv)?.text =
                surveyCardModel.survey?.displayName ?: surveyCardModel.survey?.name ?: ""
            contentView?.findViewById<TextView?>(R.id.messageTv)?.setTypeface(
                contentView.findViewById<TextView?>(R.id.messageTv)?.typeface,
                Typeface.BOLD
            )
        }

        // Observed for the view's lifetime; onActivityResult later reads this LiveData's current
        // value to get the user id.
        userViewModel.getUserWithBehavior()
            ?.observe(
                viewLifecycleOwner,
                Observer { userWithBehaviorResponse: ApiResponse<User> ->

                })

        return contentView
    }

    /**
     * Only the ready state opens the survey; the not-ready, missed and complete handlers below do
     * nothing.
     */
    override fun onCardReadyClicked() {
        val intent = Intent(context, SurveyActivity::class.java)
        val gson = Gson()
        intent.putExtra("argSurveyTask", gson.toJson(surveyCardModel.survey))
        startActivityForResult(intent, REQUEST_SURVEY)
    }

    override fun onCardNotReadyClicked() {
    }

    override fun onCardMissedClicked() {
    }

    override fun onCardCompleteClicked() {
    }

    /**
     * Only RESULT_OK with REQUEST_SURVEY starts an upload, so a cancelled survey leaves the card
     * as it was.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_SURVEY) {
            if (resultCode == Activity.RESULT_OK) {
                Timber.d("RESULT OK SURVEY")
                val bundle = data?.extras
                // Null when the result intent or its extras are missing, and in that case null
                // results are passed to surveyResponse.
                val results = bundle?.getParcelable<TaskResult>("argSurveyResult")

                //Results have determined completed survey, now send it out to server...
                Timber.w("The task results are:")
                results?.apply {
                    for (stepResult in this.results) {
                        Timber.w("Printing some step result row")
                        for (questionResult in stepResult.results) {
                            Timber.w("Question Result is: $questionResult")
                        }
                    }
                }

                // The user id is the last value the user LiveData holds, so it is null if that
                // value has not loaded yet.
                val surveyResponse =
                    ResearchStackHelper.surveyResponse(
                        surveyCardModel.survey,
                        userViewModel.getUserWithBehavior()?.value?.data?.userId,
                        results?.results
                    )

                val prettyGson = GsonBuilder().setPrettyPrinting().create()
                Timber.d("Survey questions: " + prettyGson.toJson(surveyCardModel.survey))
                Timber.d("Survey responses: " + prettyGson.toJson(surveyResponse))

                // The matching hideLoading runs in onSurveySent when the upload response arrives.
                showLoading()
                surveyViewModel.sendSurveyResponses(surveyResponse)
                    .observe(this, Observer(::onSurveySent))
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Hides the upload spinner. On SUCCESS it shows a new spinner while the task is completed; a
     * null response or any other status shows the response message instead.
     */
    private fun onSurveySent(surveyResponse: ApiResponse<AnswerSetModel>?) {
        hideLoading()
        Timber.d("ON SURVEY SENT: $surveyResponse")
        if (surveyResponse?.responseStatus == ResponseStatus.SUCCESS) {
            showLoading()
            // Actions with a null taskActionId become "", which keeps one list entry for each
            // action.
            this.taskViewModel.completeTask(
                surveyCardModel.taskModel.taskId,
                surveyCardModel.taskModel.taskActions.map { it.taskActionId ?: "" },
                null,
                surveyResponse.data?.answerSetId,
                true,
                ReportType.FULL,
                forceCompletion = false
            ).observe(this, Observer {
                Timber.d("FUN FACT FRAGMENT NOTYFING ACTIVITY")
                onTaskCompletedCheck(
                    it,
                    false,
                    true,
                    ReportType.FULL,
                    true
                )
            })
        } else {
            showMessage(null, surveyResponse?.message)
        }
    }
}
