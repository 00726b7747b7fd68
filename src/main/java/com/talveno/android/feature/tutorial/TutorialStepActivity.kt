/*
 * Runs one tutorial step that lets the user add a first task, or, when launched with the rewards
 * flag, shows the hearts rewards screen with a start button instead. Task types come from
 * TutorialStepViewModel and become one colored button each; a tap opens the matching add-task
 * screen for a result. After a task is saved, the schedule (only for as-needed schedules) and then
 * all tasks are refreshed. Notification scheduling is then restarted, and the step either finishes
 * or first opens the enable-notifications screen. Every path that completes the tutorial finishes
 * with RESULT_OK, while leaving through the home button sets no result.
 */
package com.talveno.android.feature.tutorial

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.widget.Button
import android.widget.ImageView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.talveno.android.R
import com.talveno.android.data.models.TaskType
import com.talveno.android.feature.common.base.BaseActivity
import com.talveno.android.feature.health.schedule.ScheduleViewModel
import com.talveno.android.feature.health.schedule.addtask.AddTaskActivity
import com.talveno.android.feature.health.schedule.addtask.activity.AddActivityActivity
import com.talveno.android.feature.health.schedule.addtask.appointment.AddAppointmentActivity
import com.talveno.android.feature.health.schedule.addtask.healthaction.AddHealthActionActivity
import com.talveno.android.feature.health.schedule.addtask.measurement.AddMeasurementActivity
import com.talveno.android.feature.health.schedule.addtask.medication.AddMedicationActivity
import com.talveno.android.feature.health.schedule.addtask.physio.AddPhysioActivity
import com.talveno.android.feature.health.schedule.addtask.prescription.AddPrescriptionActivity
import com.talveno.android.feature.rewards.myhearts.MyHeartsFragment
import com.talveno.android.feature.services.NotificationSchedulerService
import com.talveno.android.feature.today.tasks.TaskViewModel
import com.talveno.android.feature.today.tasks.misc.EnableNotificationsActivity
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.AnalyticsProperty
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toVisibleVisibility

import kotlinx.android.synthetic.main.activity_tutorial_step_add_task.*

import timber.log.Timber

private const val REQUEST_CODE_ADD_TASK = 100
const val SHOW_REWARDS_STEP = "argShowRewards"
private const val REQUEST_CODE_ENABLE_NOTIFICATIONS = 101

class TutorialStepActivity : BaseActivity() {

    private var showRewardsStep: Boolean = false
    /**
     * Button backgrounds cycle by index, so the sixth button (index 5) wraps back to gold.
     */
    private var backgroundBtnColors = listOf(R.drawable.tutorial_button_gold, R.drawable.tutorial_button_pink, R.drawable.tutorial_button_purple, R.drawable.tutorial_button_green, R.drawable.tutorial_button_blue)

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate, so the flag is already set if the base class's onCreate
        // triggers setupViews.
        showRewardsStep = intent.getBooleanExtra(SHOW_REWARDS_STEP, false)
        super.onCreate(savedInstanceState)
    }

    override fun initializeViewModels() {
        taskViewModel = ViewModelProviders.of(this, viewModelFactory)[TaskViewModel::class.java]
        scheduleViewModel = ViewModelProviders.of(this, viewModelFactory)[ScheduleViewModel::class.java]
        tutorialStepViewModel = ViewModelProviders.of(this, viewModelFactory)[TutorialStepViewModel::class.java]
    }

    override fun setContentView() {
        setContentView(R.layout.activity_tutorial_step_add_task)
    }

    override fun setupViews() {
        this.toolbar?.title = getString(R.string.add_task)

        // Buttons are built whenever the allowed task list is delivered, which can happen more
        // than once.
        tutorialStepViewModel.allowedTutorialTasks.observe(this, Observer {
            addSupportedTaskButtons(it)
        })

        // Only visible in rewards mode; it ends this step as completed.
        startBtn.setOnClickListener { setResult(Activity.RESULT_OK); finish() }

        // In rewards mode the task buttons and toolbar are hidden and the hearts fragment fills
        // the container.
        if (showRewardsStep) {
            this.toolbar?.toGoneVisibility()
            btnScroller.toGoneVisibility()
            fragment_container.toVisibleVisibility()
            startBtn.toVisibleVisibility()
            topIndicationTv.toGoneVisibility()
            cardMessageContainer.toVisibleVisibility()
            messageTv.text = getString(R.string.these_rewards_you_can_win)
            loadFragment(MyHeartsFragment.newInstance(true), null)
        } else {
            cardMessageContainer.toGoneVisibility()
        }
    }

    private fun addSupportedTaskButtons(supportedTasks: List<TaskType>) {
        // Buttons are only added once
        if (buttonsContainer.childCount > 0)
            return

        supportedTasks.forEachIndexed { index, tab ->
            val inflatedView = LayoutInflater.from(this).inflate(R.layout.row_tutorial_button, buttonsContainer, false)

            val btnName = inflatedView.findViewById<Button>(R.id.taskNameBtn)
            btnName.setText(tab.title)
            inflatedView.findViewById<ImageView>(R.id.taskIv).setImageResource(tab.icon)
            // For example, the third task (index 2) gets the purple background.
            inflatedView.findViewById<Button>(R.id.taskNameBtn).setBackgroundResource(backgroundBtnColors[index % backgroundBtnColors.size])

            inflatedView.findViewById<Button>(R.id.taskNameBtn).setOnClickListener {
                onAddTaskClicked(tab)
            }
            buttonsContainer.addView(inflatedView)
        }
    }

    private fun onAddTaskClicked(taskType: TaskType) {
        AnalyticsHelper.trackEvent(AnalyticsEvents.TUTORIAL_ADD_TASK_BUTTON, hashMapOf(
                AnalyticsProperty.TASK_TYPE to taskType,
                AnalyticsProperty.TUTORIAL_MODE to true
        ))

        // Booking and appointment share one screen, and any type not listed opens the generic
        // add-task screen.
        val intent = when (taskType) {
            TaskType.MEDICATION -> Intent(this, AddMedicationActivity::class.java)
            TaskType.PHYSIO -> Intent(this, AddPhysioActivity::class.java)
            TaskType.MEASUREMENT -> Intent(this, AddMeasurementActivity::class.java)
            TaskType.HEALTH -> Intent(this, AddHealthActionActivity::class.java)
            TaskType.BOOKING, TaskType.APPOINTMENT -> Intent(this, AddAppointmentActivity::class.java)
            TaskType.ACTIVITY -> Intent(this, AddActivityActivity::class.java)
            TaskType.SCRIPT -> Intent(this, AddPrescriptionActivity::class.java)
            else -> Intent(this, AddTaskActivity::class.java)
        }
        startActivityForResult(intent, REQUEST_CODE_ADD_TASK)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_ADD_TASK && resultCode == Activity.RESULT_OK) {
            // Recorded as soon as any task is added, before the refreshes finish.
            localDataManager.saveObject("keyFirstTutorialTaskAdded", true)

            Timber.d("Task added, refresh all user tasks")
            showLoading()

            // The as-needed extra comes from the add screen's result; the schedule is reloaded
            // first and tasks are refreshed only once it has delivered.
            if (data?.getBooleanExtra("scheduleAddedAsNeeded", false) == true) {
                localDataManager.saveObject("keyScrollAsNeeded", true)

                scheduleViewModel.getSchedule(true)?.observe(this, Observer {
                    taskViewModel.refreshAllTasks()?.observe(this, Observer {
                        // Notifications are rescheduled only after the task list has been
                        // refreshed, so they reflect the new task.
                        startService(NotificationSchedulerService.createIntent(this))
                        hideLoading()
                        showNotificationsActivityIfNeeded()
                    })
                })
            } else {
                taskViewModel.refreshAllTasks()?.observe(this, Observer {
                    startService(NotificationSchedulerService.createIntent(this))
                    hideLoading()
                    showNotificationsActivityIfNeeded()
                })
            }

        } else if (requestCode == REQUEST_CODE_ENABLE_NOTIFICATIONS) {
            // Any result from the notifications screen, including cancel, completes the tutorial.
            localDataManager.saveObject("keyNotificationTutorialFinished", true)

            setResult(Activity.RESULT_OK)
            finish()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Only the key's presence is checked, not its stored value; if it exists, the notifications
     * prompt is skipped.
     */
    private fun showNotificationsActivityIfNeeded() {
        if (localDataManager.containsObject("keyCompletedNotificationCard")) {
            setResult(Activity.RESULT_OK)
            finish()
        } else {
            startActivityForResult(Intent(this, EnableNotificationsActivity::class.java), REQUEST_CODE_ENABLE_NOTIFICATIONS)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Finishing here sets no result, so the caller receives RESULT_CANCELED.
        if (item.itemId == android.R.id.home) {
            finish(); return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Assigned in initializeViewModels; reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var scheduleViewModel: ScheduleViewModel
    lateinit var taskViewModel: TaskViewModel
    lateinit var tutorialStepViewModel: TutorialStepViewModel
}
