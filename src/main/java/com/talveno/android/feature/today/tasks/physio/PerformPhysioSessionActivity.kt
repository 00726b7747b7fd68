/*
 * Runs a physio session from a card passed in as JSON: a presentation fragment first, then one
 * exercise fragment per task action, then the presentation again in its completed state. The
 * fragments call back into onStartSession, onExerciseComplete, skipExercise and onFinishSession,
 * which all work from the single physioCard field. The completion paths fill in physioCard's
 * resultId. Finishing opens GameActivity when a resultId exists and passes a successful game
 * result back to the caller.
 */
package com.talveno.android.feature.today.tasks.physio

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.gson.Gson
import com.talveno.android.R
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.PhysioCardModel
import com.talveno.android.data.models.ReportType
import com.talveno.android.data.models.TaskActionModel
import com.talveno.android.data.models.TaskModel
import com.talveno.android.feature.common.base.BaseActivity
import com.talveno.android.feature.common.base.FragmentTransitionAnimation
import com.talveno.android.feature.game.GameActivity
import com.talveno.android.feature.today.tasks.TaskViewModel

/**
 * Request code tying the GameActivity launch in onFinishSession to the check in onActivityResult.
 */
private const val REQUEST_PLAY_GAME = 499

/**
 * Intent extra key for the card as a Gson JSON string, read in setupViews.
 */
const val EXTRA_PHYSIO_CARD = "extraPhysioCard"

class PerformPhysioSessionActivity : BaseActivity(), OnStartSessionListener,
    OnExerciseCompleteListener {


    lateinit var taskViewModel: TaskViewModel

    /**
     * Set once in setupViews; later handlers walk its taskActions and write its resultId when the
     * session ends.
     */
    var physioCard: PhysioCardModel? = null

    override fun initializeViewModels() {
        taskViewModel =
            ViewModelProviders.of(this, viewModelFactory).get(TaskViewModel::class.java)
    }

    override fun setContentView() {
        setContentView(R.layout.activity_perform_physio_session)
    }

    override fun setupViews() {
        findViewById<Toolbar>(R.id.toolbar)?.title = getString(R.string.your_session)

        // Without this extra no fragment is loaded and physioCard stays null. The false flag is
        // the opening state; both completion paths reopen this fragment with true.
        intent.getStringExtra(EXTRA_PHYSIO_CARD)?.let { json ->
            physioCard = Gson().fromJson(json, PhysioCardModel::class.java)
            loadFragment(
                PhysioSessionPresentationFragment.newInstance(physioCard!!, false),
                null
            )
        }

        // -1 is the default when no id was passed, so only a real id cancels a notification.
        val notificationId = intent.getIntExtra("notificationId", -1)
        if (notificationId != -1) {
            val notificationManager: NotificationManager =
                applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancel(notificationId)

        }

    }

    override fun onStartSession() {


        physioCard?.let {
            // first() throws on a card with no task actions. The session always starts at set 1.
            val firstAction = it.taskModel.taskActions.first()

            val fragment = PerformPhysioExerciseFragment.newInstance(firstAction, 1)
            val args: String? = null
            replaceFragment(
                fragment,
                args,
                true,
                FragmentTransitionAnimation.SLIDE_RIGHT_IN_AND_OUT
            )

            updateTitle(firstAction)
        }
    }


    /**
     * Not calling super leaves the system back button without effect, so the toolbar home item is
     * the way out.
     */
    override fun onBackPressed() {

    }

    override fun onFinishSession() {

        // With a resultId a game is played before returning; otherwise the activity finishes with
        // RESULT_OK at once.
        val gameId = physioCard?.taskModel?.resultId
        if (gameId != null) {
            val intent = Intent(this, GameActivity::class.java)
            intent.putExtra(
                "argResultId",
                physioCard?.taskModel?.resultId
            )
            startActivityForResult(
                intent, REQUEST_PLAY_GAME
            )
        } else {
            setResult(RESULT_OK)
            finish()
        }
    }


    // Exercises are grouped by action; the title shows the position of the current group
    private fun updateTitle(currentExercise: TaskActionModel) {
        // groupBy keeps first-seen actionId order and the stable sortedBy then orders groups by
        // the first member's taskId. Example: A,A,B gives two groups, so a B exercise shows
        // "Exercise 2 of 2"; an exercise in no group gets index -1 and "Exercise 0 of N".
        val groupedTasks: List<List<TaskActionModel>>? =
            physioCard?.taskModel?.taskActions?.groupBy {
                it.action?.actionId
            }?.values?.toList()?.sortedBy { it.firstOrNull()?.taskId }

        val totalExercises = groupedTasks?.size
        val currentIndex = groupedTasks?.indexOfFirst { taskList ->
            taskList.any { it.taskActionId == currentExercise.taskActionId }
        }


        if (totalExercises != null && currentIndex != null) {
            findViewById<Toolbar>(R.id.toolbar)?.title = "Exercise ${currentIndex + 1} of $totalExercises"
        }
    }

    override fun onExerciseComplete(
        physioTask: TaskModel,
        physioExercise: TaskActionModel,
        setNumberCompleted: Int
    ) {

        var currentIndex =
            physioCard?.taskModel?.taskActions?.indexOfFirst { it.taskActionId == physioExercise.taskActionId }

        // The session ends when the finished set is the last entry or is not found; the task's
        // resultId is kept for onFinishSession.
        if (currentIndex == -1 || currentIndex == (physioCard?.taskModel?.taskActions?.size ?: -1) - 1) {
            physioCard?.taskModel?.resultId = physioTask.resultId
            replaceFragment(
                PhysioSessionPresentationFragment.newInstance(physioCard!!, true),
                null,
                true,
                FragmentTransitionAnimation.SLIDE_RIGHT_IN_AND_OUT
            )
            findViewById<Toolbar>(R.id.toolbar)?.title = getString(R.string.exercises_complete)
        } else {
            val nextAction =
                physioCard?.taskModel?.taskActions?.get(currentIndex!! + 1)!!
            // Consecutive entries with one actionId are sets of one exercise. Example: for A,A,B,
            // finishing entry 0 as set 1 opens entry 1 as set 2, and finishing entry 1 opens B as
            // set 1.
            val nextSetNumber =
                if (nextAction.action?.actionId == physioExercise.action?.actionId) {
                    setNumberCompleted + 1
                } else {
                    1
                }

            updateTitle(nextAction)

            val fragment =
                PerformPhysioExerciseFragment.newInstance(nextAction, nextSetNumber)
            val args: String? = null
            replaceFragment(
                fragment,
                args,
                true,
                FragmentTransitionAnimation.SLIDE_RIGHT_IN_AND_OUT
            )
        }
    }


    override fun skipExercise(physioExercise: TaskActionModel) {

        // Every entry sharing the skipped actionId, so all its sets are completed in one call.
        val tasks =
            physioCard?.taskModel?.taskActions?.filter { it.action?.actionId == physioExercise.action?.actionId }

        // hideLoading in onExerciseSkipped ends this, once per value the LiveData emits.
        showLoading()
        taskViewModel.completeTask(
            taskId = physioExercise.taskId,
            taskActionIds = tasks?.map { it.taskActionId!! },
            photoId = null,
            answerSetId = null,
            complete = true,
            reportType = ReportType.QUICK,
            forceCompletion = false
        ).observe(this, Observer {
            onExerciseSkipped(it, physioExercise)
        })
    }

    private fun onExerciseSkipped(
        response: ApiResponse<TaskModel>?,
        physioExercise: TaskActionModel
    ) {
        hideLoading()

        // A failed skip keeps the exercise on screen, as a failed completion does.
        if (response?.isSuccess != true) {
            showMessage(getString(R.string.error), response?.message ?: getString(R.string.generic_error))
            return
        }

        var currentIndex = physioCard?.taskModel?.taskActions?.indexOfFirst {
            it.taskActionId == physioExercise.taskActionId
        } ?: -1

        val count = physioCard?.taskModel?.taskActions?.count() ?: 0
        var nextTaskAction: TaskActionModel? = null

        // The scan starts at the skipped entry, which always matches its own actionId, and stops
        // at the first entry with a different one. Example: skipping entry 0 of A,A,B passes both
        // A entries and lands on B at set 1.
        for (i in currentIndex until count) {
            val nextActionId = physioCard?.taskModel?.taskActions?.get(i)?.action?.actionId

            // Find the next distinct action (actionId) in the list
            if (nextActionId != physioExercise.action?.actionId) {
                nextTaskAction = physioCard?.taskModel?.taskActions?.get(i)!!
                break
            }
        }

        // No different action left means the session is over, so the resultId comes from the
        // response's task.
        if (nextTaskAction != null) {
            updateTitle(nextTaskAction)
            val fragment =
                PerformPhysioExerciseFragment.newInstance(nextTaskAction, 1)
            val args: String? = null
            replaceFragment(
                fragment,
                args,
                true,
                FragmentTransitionAnimation.SLIDE_RIGHT_IN_AND_OUT
            )
        } else {
            physioCard?.taskModel?.resultId = response?.data?.resultId
            replaceFragment(
                PhysioSessionPresentationFragment.newInstance(
                    physioCard!!,
                    true
                ),
                null,
                true,
                FragmentTransitionAnimation.SLIDE_RIGHT_IN_AND_OUT
            )
            findViewById<Toolbar>(R.id.toolbar)?.title = getString(R.string.exercises_complete)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow leaves mid-session without setting a result.
        return if (item.itemId == android.R.id.home) {
            finish()
            return true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful game ends the session, forwarding its data to this activity's caller;
        // a cancelled game leaves the completed presentation showing.
        if (requestCode == REQUEST_PLAY_GAME && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data)
            finish()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }
}
