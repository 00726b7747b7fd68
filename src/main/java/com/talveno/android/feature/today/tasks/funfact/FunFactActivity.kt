/*
 * Shows one fun fact passed in as JSON, lets the user rate it, then asks TaskViewModel to complete
 * the matching task and closes with a result code. setupViews decodes the intent extra into
 * funFactCardModel, which every later step reads. The two rating buttons lead to rateFunFact, and
 * the LiveData it observes delivers the server answer to onFunFactCompleted. A connection error
 * there opens a retry dialog whose buttons call rateFunFact again with no rating, so the analytics
 * event is sent only on the first tap.
 */
package com.talveno.android.feature.today.tasks.funfact

import android.app.Activity
import android.view.MenuItem
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.gson.Gson
import com.talveno.android.R
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.FunFactCardModel
import com.talveno.android.data.models.ReportType
import com.talveno.android.data.models.ResponseStatus
import com.talveno.android.data.models.TaskModel
import com.talveno.android.data.models.TodayCardStatus
import com.talveno.android.feature.common.base.BaseActivity
import com.talveno.android.feature.customviews.ConfirmationDialogFragment
import com.talveno.android.feature.customviews.ConfirmationListener
import com.talveno.android.feature.today.tasks.TaskViewModel
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.AnalyticsProperty

class FunFactActivity : BaseActivity() {
    /**
     * Assigned in initializeViewModels; because it is lateinit, reading it before then throws.
     */
    lateinit var taskViewModel: TaskViewModel

    /**
     * Stays null when the intent has no ARG_FUN_FACT extra; the screen then shows no text, and a
     * tap still calls completeTask with null ids.
     */
    private var funFactCardModel: FunFactCardModel? = null

    override fun initializeViewModels() {
        taskViewModel = ViewModelProviders.of(this, viewModelFactory)[TaskViewModel::class.java]
    }

    override fun setContentView() {
        setContentView(R.layout.activity_fun_fact)
    }

    override fun setupViews() {
        findViewById<Toolbar>(R.id.toolbar).title = getString(R.string.fun_fact)

        // FunFactCardFragment.onFunFactClicked writes this extra as the Gson form of its card
        // model.
        val funFactJson = intent.getStringExtra(ARG_FUN_FACT)
        if (funFactJson != null) {
            funFactCardModel = Gson().fromJson(funFactJson, FunFactCardModel::class.java)
        }

        funFactCardModel?.funFact?.apply {
            findViewById<TextView>(R.id.funFactTv).text = this.text
        }

        findViewById<Button>(R.id.interestingBtn).setOnClickListener {
            rateFunFact(true, false)
        }

        findViewById<Button>(R.id.notInterestingBtn).setOnClickListener {
            rateFunFact(false, false)
        }

        // The card colour is derived from the task id
        val themeColorRes = when (funFactCardModel?.taskModel?.taskId.hashCode() % 3) {
            0 -> R.color.blue
            1 -> R.color.darkPink
            else -> R.color.gold
        }

        findViewById<LinearLayout>(R.id.cardBackground).setBackgroundColor(ResourcesCompat.getColor(resources, themeColorRes, null))
    }

    /**
     * A null isInteresting marks a retry from the dialog and skips analytics. isForceComplete is
     * true only when the dialog's negative button is tapped.
     */
    private fun rateFunFact(isInteresting: Boolean?, isForceComplete: Boolean) {
        if (isInteresting != null) {
            val params = hashMapOf(
                AnalyticsProperty.INTERESTING to isInteresting
            )
            AnalyticsHelper.trackEvent(AnalyticsEvents.FUN_FACT_INTERESTING, params)
        }
        // An already complete card closes with no server call and no setResult; the fragment
        // opened it without a request code, so no result is expected.
        if (funFactCardModel?.status == TodayCardStatus.COMPLETE) {
            finish()
        } else {
            showLoading()
            val taskId = funFactCardModel?.taskModel?.taskId
            // Actions with a null id are sent as an empty string, so the list keeps one entry per
            // task action.
            val actionIds = funFactCardModel?.taskModel?.taskActions?.map { it.taskActionId ?: "" }
            val taskResponseLiveData = taskViewModel.completeTask(
                taskId = taskId,
                taskActionIds = actionIds,
                complete = true,
                reportType = ReportType.FULL,
                forceCompletion = isForceComplete
            )
            // Each call, retries included, observes the new LiveData returned by completeTask,
            // tied to this activity's lifecycle.
            taskResponseLiveData.observe(this, Observer<ApiResponse<TaskModel>> { taskModelApiResponse ->
                onFunFactCompleted(taskModelApiResponse)
            })
        }
    }

    private fun onFunFactCompleted(taskResponse: ApiResponse<TaskModel>) {
        hideLoading()
        // Only SUCCESS returns RESULT_OK, which makes the fragment mark its card completed. Any
        // status other than SUCCESS or CONNECTION_ERROR closes with RESULT_CANCELED.
        if (taskResponse.responseStatus == ResponseStatus.SUCCESS) {
            setResult(Activity.RESULT_OK)
            finish()
        } else if (taskResponse.responseStatus == ResponseStatus.CONNECTION_ERROR) {
            showRetryPopup(object : ConfirmationListener {
                override fun onPositiveClick() {
                    rateFunFact(null, false)
                }

                override fun onNegativeClick() {
                    rateFunFact(null, true)
                }
            })
        } else {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    private fun showRetryPopup(confirmationListener: ConfirmationListener) {
        val message = getString(R.string.task_network_problem)
        val positiveTitle = getString(R.string.try_again)
        val negativeTitle = getString(R.string.mark_as_complete)
        val fragment = ConfirmationDialogFragment.newInfoInstance(null, message,
                positiveTitle, negativeTitle)
        fragment.setConfirmationListener(confirmationListener)
        // commitAllowingStateLoss does not throw if the response arrives after the activity's
        // state was saved.
        supportFragmentManager.beginTransaction()
                .add(fragment, null)
                .commitAllowingStateLoss()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar's up arrow closes the screen without setting a result.
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
