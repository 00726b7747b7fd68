/*
 * Runs a SurveyKit survey built from a SurveyModel that arrives as JSON in the intent. setupViews
 * parses the model, turns it into steps with ResearchStackHelper, wraps them in an OrderedTask
 * keyed by the survey id, and starts the SurveyView with app colours. A completed survey returns
 * its task result as a Parcelable under ARG_SURVEY_RESULT with RESULT_OK. Discarded or failed
 * surveys close without a result, and back presses go to the survey view.
 */
package com.talveno.android.feature.today.tasks.survey

import android.content.Intent
import android.os.Parcelable
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.talveno.android.R
import com.talveno.android.data.models.SurveyModel
import com.talveno.android.feature.common.base.BaseActivity
import com.talveno.android.utils.ResearchStackHelper
import com.quickbirdstudios.surveykit.FinishReason
import com.quickbirdstudios.surveykit.OrderedTask
import com.quickbirdstudios.surveykit.SurveyTheme
import com.quickbirdstudios.surveykit.TaskIdentifier
import com.quickbirdstudios.surveykit.survey.SurveyView
import timber.log.Timber

/**
 * Intent extra key under which callers put the SurveyModel JSON.
 */
const val ARG_SURVEY_TASK = "argSurveyTask"

/**
 * Result extra key for the completed survey's task result.
 */
const val ARG_SURVEY_RESULT = "argSurveyResult"

/**
 * Shows a survey by using the SurveyKit library.
 *
 * The survey is built from the [SurveyModel] passed in the intent, and the
 * task result is returned when the survey is completed.
 */
class SurveyActivity : BaseActivity() {
    
    private var surveyModel: SurveyModel? = null
    
    override fun initializeViewModels() {
    
    }
    
    override fun setContentView() {
        setContentView(R.layout.activity_survey)
    }
    
    override fun setupViews() {
        val json = intent?.getStringExtra(ARG_SURVEY_TASK)
        // A missing extra makes Gson return null, and the !! on the next line then throws.
        surveyModel = Gson().fromJson(json, SurveyModel::class.java)
        // A null step list from the helper becomes an empty survey, not a crash.
        val steps = ResearchStackHelper.createSurvey(surveyModel!!) ?: emptyList()
        val task = OrderedTask(steps, TaskIdentifier(surveyModel!!.surveyId))
        val theme = SurveyTheme(
                themeColor = ContextCompat.getColor(this, R.color.colorPrimary),
                titleColor = ContextCompat.getColor(this, R.color.colorPrimaryDark),
                descriptionColor = ContextCompat.getColor(this, R.color.colorPrimary)
        )
        
        findViewById<SurveyView>(R.id.surveyView).setOnSurveyFinish { taskResult, finishReason ->
            when (finishReason) {
                // No setResult is called, so the caller receives RESULT_CANCELED.
                FinishReason.Discarded -> finish()
                FinishReason.Failed -> finish()
                FinishReason.Completed -> {
                    Timber.w("Finish completed")
                    // return taskResult for completed surveys
                    val resultData = Intent().apply {
                        // Throws ClassCastException if the task result is not Parcelable.
                        putExtra(ARG_SURVEY_RESULT, taskResult as Parcelable)
                    }
                    setResult(RESULT_OK, resultData)
                    finish()
                }
                // A saved survey leaves the activity open.
                FinishReason.Saved -> {
                    Timber.w("Finish saved")
                }
            }
        }
        findViewById<SurveyView>(R.id.surveyView).start(task, theme)
    }
    
    override fun onBackPressed() {
        // super is not called, so back moves within the survey instead of closing the activity.
        findViewById<SurveyView>(R.id.surveyView).backPressed()
    }
}
