/*
 * Runs the app's linear onboarding flow as a single screen that redraws itself for each tutorial
 * step. Setup subscribes to the view model's LiveData streams (allowed task types, the prize flag,
 * the end flag and the next step), and each step handler swaps in a ConstraintSet layout with an
 * animated transition, new text, images and click handlers. User actions report completion twice,
 * to TutorialHelper and to the view model. The activity never picks the following step itself; it
 * waits for whatever step the getNextStep observer delivers and redraws. Adding a task goes
 * through a child activity whose OK result advances the flow.
 */
package com.talveno.android.feature.tutorial

import android.app.Activity
import android.content.Intent
import android.transition.TransitionManager
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.talveno.android.R
import com.talveno.android.data.models.TaskType
import com.talveno.android.feature.common.MainActivity
import com.talveno.android.feature.common.base.BaseActivity
import com.talveno.android.feature.customviews.BottomSheetConfirmationListener
import com.talveno.android.feature.customviews.BottomSheetFragmentContainerFragment
import com.talveno.android.feature.customviews.PopupInnerFragment
import com.talveno.android.feature.health.schedule.ScheduleFragment
import com.talveno.android.feature.health.schedule.addtask.AddTaskActivity
import com.talveno.android.feature.health.schedule.addtask.activity.AddActivityActivity
import com.talveno.android.feature.health.schedule.addtask.appointment.AddAppointmentActivity
import com.talveno.android.feature.health.schedule.addtask.healthaction.AddHealthActionActivity
import com.talveno.android.feature.health.schedule.addtask.measurement.AddMeasurementActivity
import com.talveno.android.feature.health.schedule.addtask.medication.AddMedicationActivity
import com.talveno.android.feature.health.schedule.addtask.physio.AddPhysioActivity
import com.talveno.android.feature.health.schedule.addtask.prescription.AddPrescriptionActivity
import com.talveno.android.feature.rewards.myhearts.MyHeartsFragment
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.AnalyticsProperty
import com.talveno.android.utils.TutorialHelper
import com.talveno.android.utils.TutorialStep
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toVisibleVisibility
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.activity_tutorial.*
import kotlinx.android.synthetic.main.row_tutorial_button.view.*
import timber.log.Timber

class TutorialActivity : BaseActivity(){

    /**
     * Must be assigned in initializeViewModels before setupViews reads it, otherwise Kotlin throws
     * UninitializedPropertyAccessException on first access.
     */
    lateinit var linearTutorialViewModel: LinearTutorialViewModel

    override fun initializeViewModels() {
        linearTutorialViewModel = ViewModelProviders.of(this, viewModelFactory).get(LinearTutorialViewModel::class.java)
    }

    override fun setContentView() {
        setContentView(R.layout.activity_tutorial)
        // Picasso fetch warms the cache without a target, so the later into(perxMascotIv) and
        // into(tutorialIv) calls for these drawables can load from memory.
        Picasso.get().load(R.drawable.platypus_top).fetch()
        Picasso.get().load(R.drawable.big_perxy).fetch()
        Picasso.get().load(R.drawable.tutorial_notifications_no_reward).fetch()
    }

    override fun setupViews() {
        rewardsBtn.setOnClickListener { onOverviewClick(it) }
        statsBtn.setOnClickListener { onOverviewClick(it) }
        firstTaskBtn.setOnClickListener {
            AnalyticsHelper.trackEvent(AnalyticsEvents.TUTORIAL_EXPLORE)
            finishTutorial()
        }
        todaysTab.setOnClickListener {
            AnalyticsHelper.trackEvent(AnalyticsEvents.TUTORIAL_EXPLORE_TODAY)
            finishTutorial()
        }
        // The toolbar shows a back label; its home button is handled in onOptionsItemSelected by
        // repeating the welcome completion.
        toolbar.title = getString(R.string.back)

        Timber.d("CHECKING USER BEHAVIORS FROM TUTORIAL")
        linearTutorialViewModel.allowedTutorialTasks.observe(this, Observer { addSupportedTaskButtons(it)})
        linearTutorialViewModel.canWinPrizes.observe(this, Observer { onCanWinPrizesFlag(it)})
        linearTutorialViewModel.tutorialEnded.observe(this, Observer { onTutorialEnded(it)})
        // The spinner stays up until the first step arrives, because onNextTutorialStep calls
        // hideLoading as its first action.
        showLoading()
        linearTutorialViewModel.getNextStep().observe(this, Observer { onNextTutorialStep(it) })
    }

    /** Shows buttons on the tutorial to add supported tasks */
    private fun addSupportedTaskButtons(supportedTasks: List<TaskType>){
        // If the container already has children, a later emission of the task list changes
        // nothing. The first non-empty list wins, while an empty list adds no buttons and leaves
        // room for a later one.
        if(taskButtonsContainer.childCount > 0) return

        supportedTasks.forEachIndexed { index, taskType ->
            val taskButton = LayoutInflater.from(this).inflate(R.layout.row_tutorial_button, taskButtonsContainer, false)

            taskButton.taskNameBtn.setText(taskType.title)
            taskButton.taskIv.setImageResource(taskType.icon)
            // Colours cycle through the five drawables by position, for example index 6 gives 6 %
            // 5 = 1, the pink button, so any number of tasks gets a colour.
            taskButton.taskNameBtn.setBackgroundResource(backgroundBtnColors[index%backgroundBtnColors.size])

            taskButton.taskNameBtn.setOnClickListener { onAddTaskClicked(taskType) }

            taskButtonsContainer.addView(taskButton)
        }
    }

    /**
     * Only the third label of the step indicator and, when prizes are off, the mascot image depend
     * on this flag; the step screens read the same flag separately.
     */
    private fun onCanWinPrizesFlag(canWinPrizes: Boolean){
        Timber.d("ON USER BEHAVIORS FROM TUTORIAL")
        if (canWinPrizes){
            stepIndicator.setLabels(arrayOf("Create\nAccount", "Schedule\nTask", "Get your\nReward!"))
        }else{
            Picasso.get().load(R.drawable.big_perxy).into(perxMascotIv)
            stepIndicator.setLabels(arrayOf("Create\nAccount", "Schedule\nTask", "Ready to Go!"))
        }
    }

    /** Shows a different screen with a message depending on the step */
    private fun onNextTutorialStep(tutorialStep: TutorialStep){
        hideLoading()
        Timber.w("Starting step $tutorialStep")

        // A flag that has not emitted yet reads as null and counts as false, so the no-reward
        // texts and images are used.
        val canWinPrizes = linearTutorialViewModel.canWinPrizes.value == true

        when(tutorialStep){
            TutorialStep.WELCOME ->{
                // A stored welcome message is shown when localDataManager has one under this key;
                // otherwise the bundled string resource is the default.
                messageTv.setText(
                    localDataManager.getObject("keyWelcomeMessage", String::class.java,
                    getString(R.string.tutorial_welcome_message))
                )
                getStartedBtn.setText(R.string.get_started)
                getStartedBtn.setOnClickListener { onGetStartedClick() }
                // Tapping anywhere on the root layout also advances, not just the button.
                rootConstraintLayout.setOnClickListener { onGetStartedClick() }
            }

            TutorialStep.ADD_TASK ->{
                TutorialHelper.startStep(TutorialStep.ADD_TASK)

                val constraintSet = ConstraintSet()
                constraintSet.clone(this, R.layout.activity_tutorial_first_step)
                // beginDelayedTransition must come before applyTo so the constraint change is
                // animated rather than applied instantly.
                TransitionManager.beginDelayedTransition(rootConstraintLayout)
                constraintSet.applyTo(rootConstraintLayout)

                messageTv.setText(R.string.choose_one_goal)
                messageContainer.background = ContextCompat.getDrawable(this, R.drawable.top_center_bubble)

                Picasso.get().load(R.drawable.platypus_top).into(perxMascotIv)
                Picasso.get().load(R.drawable.tutorial_notifications).into(tutorialIv)

                rootConstraintLayout.setOnClickListener {  } //Replaces the previous step's click handler

                // The indicator moves to step 1 half a second later through a posted runnable on
                // the indicator view.
                stepIndicator.postDelayed({ stepIndicator.currentStep = 1 }, 500)
            }

            TutorialStep.SHOW_SCHEDULE ->{
                val congratulationsMsg = getString(if (canWinPrizes) R.string.congratulations_task_added else R.string.congratulations_task_added_no_reward)
                // The congratulations strings are parsed as HTML, so any markup in them renders as
                // styled text.
                messageTv.text = HtmlCompat.fromHtml(congratulationsMsg, HtmlCompat.FROM_HTML_MODE_LEGACY)
                getStartedBtn.setText(R.string.string_continue)
                // This button reports only to the view model, not to TutorialHelper, unlike the
                // other continue handlers.
                getStartedBtn.setOnClickListener { linearTutorialViewModel.completeStep(TutorialStep.SHOW_SCHEDULE) }

                messageContainer.background = ContextCompat.getDrawable(this, R.drawable.right_top_bubble)
                taskButtonsContainer.toGoneVisibility()
                rewardsBtn.toGoneVisibility()
                statsBtn.toGoneVisibility()
                stepIndicator.currentStep = 1

                val constraintSet = ConstraintSet()
                Picasso.get().load(R.drawable.platypus_top).into(perxMascotIv)
                constraintSet.clone(this, R.layout.activity_tutorial_schedule_step)
                TransitionManager.beginDelayedTransition(rootConstraintLayout)
                constraintSet.applyTo(rootConstraintLayout)

                // Insert the fragment by replacing any existing fragment
                supportFragmentManager.beginTransaction().replace(R.id.rootFrame, ScheduleFragment.newInstance(true)).commit()
                // An empty listener keeps the root clickable, so taps on the background still do
                // nothing instead of reaching the welcome handler.
                rootConstraintLayout.setOnClickListener {  }
            }

            TutorialStep.ENABLE_NOTIFICATIONS ->{
                TutorialHelper.startStep(TutorialStep.ENABLE_NOTIFICATIONS)
                val constraintSet = ConstraintSet()
                constraintSet.clone(this, R.layout.activity_tutorial_second_step)
                TransitionManager.beginDelayedTransition(rootConstraintLayout)
                constraintSet.applyTo(rootConstraintLayout)
                stepIndicator.currentStep = 2
                // From this step on the toolbar is hidden, so the home button in
                // onOptionsItemSelected can no longer be used.
                toolbar.toGoneVisibility()

                messageTv.setText(R.string.tutorial_enable_notifications)
                messageTv.invalidate()
                messageContainer.background = ContextCompat.getDrawable(this, R.drawable.bottom_left_bubble)
                if (canWinPrizes) {
                    Picasso.get().load(R.drawable.tutorial_notifications).into(tutorialIv)
                } else {
                    Picasso.get().load(R.drawable.tutorial_notifications_no_reward).into(tutorialIv)
                }
                // With prizes the button says continue, leading on to the rewards step; without
                // them it shows the ready-to-go text.
                if(canWinPrizes) getStartedBtn.setText(R.string.string_continue) else getStartedBtn.setText(R.string.ready_to_go)
                getStartedBtn.setOnClickListener { onEnableNotificationsContinue() }
                rootConstraintLayout.setOnClickListener { onEnableNotificationsContinue() }
            }

            TutorialStep.SHOW_REWARDS ->{
                TutorialHelper.startStep(TutorialStep.SHOW_REWARDS)

                messageTv.setText(R.string.these_rewards_you_can_win)
                getStartedBtn.setText(R.string.start_winning_rewards)
                getStartedBtn.setOnClickListener { onShowRewardsContinue() }

                // Hides the task and overview buttons in case they were left visible from the
                // add-task screen.
                taskButtonsContainer.toGoneVisibility()
                rewardsBtn.toGoneVisibility()
                statsBtn.toGoneVisibility()
                stepIndicator.currentStep = 2

                val constraintSet = ConstraintSet()
                constraintSet.clone(this, R.layout.activity_tutorial_third_step)
                TransitionManager.beginDelayedTransition(rootConstraintLayout)
                constraintSet.applyTo(rootConstraintLayout)

                // Insert the fragment by replacing any existing fragment
                supportFragmentManager.beginTransaction().replace(R.id.rootFrame, MyHeartsFragment.newInstance(true)).commit()
                rootConstraintLayout.setOnClickListener {  }
            }

            TutorialStep.TUTORIAL_END ->{
                // Loading stays shown until onTutorialEnded starts MainActivity or another step
                // arrives and hides it.
                showLoading()
                TutorialHelper.trackTutorialComplete()
                linearTutorialViewModel.completeStep(TutorialStep.TUTORIAL_END)
            }

            else -> {
                // Any step value not listed above only resets TutorialHelper to WELCOME; the
                // screen keeps its current content.
                TutorialHelper.setCurrentStep(TutorialStep.WELCOME)
            }
        }
    }

    private fun onTutorialEnded(tutorialEnded: Boolean){
        Timber.w("Tutorial ended: $tutorialEnded")
        if(tutorialEnded){
            startActivity(Intent(this, MainActivity::class.java))
            // Passing 0, 0 turns off the transition animation, and finish removes the tutorial
            // from the back stack so back cannot return to it.
            overridePendingTransition(0, 0)
            finish()
        }
    }

    private fun onGetStartedClick(){
        AnalyticsHelper.trackEvent(AnalyticsEvents.TUTORIAL_WELCOME_OK_BUTTON)
        // Completion goes to TutorialHelper first, then to the view model, which decides the next
        // step the observer will emit.
        TutorialHelper.completeStep(TutorialStep.WELCOME)
        linearTutorialViewModel.completeStep(TutorialStep.WELCOME)
    }

    private fun onAddTaskClicked(taskType: TaskType){
        AnalyticsHelper.trackEvent(AnalyticsEvents.TUTORIAL_ADD_TASK_BUTTON, hashMapOf(Pair(AnalyticsProperty.TASK_TYPE, taskType)))
        // The welcome button's text is changed before the child activity opens, so it reads
        // continue when the user returns.
        getStartedBtn.text = getString(R.string.string_continue) //Dynamically changes text to continue

        // BOOKING and APPOINTMENT share one screen; any task type not listed falls back to the
        // generic AddTaskActivity.
        val intent = when(taskType){
            TaskType.MEDICATION -> Intent(this, AddMedicationActivity::class.java)
            TaskType.PHYSIO -> Intent(this, AddPhysioActivity::class.java)
            TaskType.MEASUREMENT -> Intent(this, AddMeasurementActivity::class.java)
            TaskType.HEALTH -> Intent(this, AddHealthActionActivity::class.java)
            TaskType.BOOKING, TaskType.APPOINTMENT -> Intent(this, AddAppointmentActivity::class.java)
            TaskType.ACTIVITY -> Intent(this, AddActivityActivity::class.java)
            TaskType.SCRIPT -> Intent(this, AddPrescriptionActivity::class.java)
            else -> Intent(this, AddTaskActivity::class.java)
        }
        // The extra is read by the opened screen under this exact key, so both sides must keep the
        // same spelling.
        intent.putExtra("argHideBackButton", true)
        startActivityForResult(intent, REQUEST_CODE_ADD_TASK)
    }

     private fun onOverviewClick(btn: View){
         // The pressed view is compared with the two buttons by identity to pick the analytics
         // event and the popup content.
         var bottomFragment = if(btn == rewardsBtn){
             AnalyticsHelper.trackEvent(AnalyticsEvents.TUTORIAL_CHECK_REWARDS)
             BottomSheetFragmentContainerFragment.newInstance(getString(R.string.tutorial_rewards), null, false, PopupInnerFragment.REWARDS)
         }else if (btn == statsBtn){
             AnalyticsHelper.trackEvent(AnalyticsEvents.TUTORIAL_HEALTH_STATS)
             BottomSheetFragmentContainerFragment.newInstance(getString(R.string.tutorial_stats), null, false, PopupInnerFragment.STATS)
         }else{
             BottomSheetFragmentContainerFragment.newInstance(getString(R.string.tutorial_rewards), null, false, PopupInnerFragment.REWARDS)
         }

         // On a positive answer the pressed button disappears and, 250 ms later, firstTaskBtn
         // becomes visible.
         bottomFragment.confirmationListener = object : BottomSheetConfirmationListener{
             override fun onPositiveClick() {
                 btn.toGoneVisibility()
                 firstTaskBtn.postDelayed({ firstTaskBtn.toVisibleVisibility() }, 250)
             }
         }
         // Show the bottom sheet
         supportFragmentManager.beginTransaction().add(bottomFragment, null).commitAllowingStateLoss()
     }

    /**
     * With no call to super, the system back key never finishes this activity.
     */
    override fun onBackPressed() {
        //do nothing, don't allow the user to exit by hitting the back button.
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                AnalyticsHelper.trackEvent(AnalyticsEvents.TUTORIAL_ADD_TASK_BACK)
                messageTv.setText(R.string.choose_one_goal)
                // Going back from the add-task screen sends the welcome completion again and sets
                // the prompt text first.
                onGetStartedClick()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // If the user adds a task, let's move forward.
        if(requestCode == REQUEST_CODE_ADD_TASK && resultCode == Activity.RESULT_OK){
            Timber.d("Task added")
            TutorialHelper.completeStep(TutorialStep.ADD_TASK)
            linearTutorialViewModel.completeStep(TutorialStep.ADD_TASK)
        }else{
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun onEnableNotificationsContinue(){
        AnalyticsHelper.trackEvent(AnalyticsEvents.TUTORIAL_ENABLE_NOTIFICATIONS)
        TutorialHelper.completeStep(TutorialStep.ENABLE_NOTIFICATIONS)
        linearTutorialViewModel.completeStep(TutorialStep.ENABLE_NOTIFICATIONS)
    }

    private fun onShowRewardsContinue(){
        TutorialHelper.completeStep(TutorialStep.SHOW_REWARDS)
        linearTutorialViewModel.completeStep(TutorialStep.SHOW_REWARDS)
    }

    private fun finishTutorial(){
        // Both explore buttons finish by reporting SHOW_REWARDS complete, the same calls as the
        // rewards continue button.
        TutorialHelper.completeStep(TutorialStep.SHOW_REWARDS)
        linearTutorialViewModel.completeStep(TutorialStep.SHOW_REWARDS)
    }

    /**
     * Read by index modulo its size in addSupportedTaskButtons, so the list must not be empty or
     * that division throws.
     */
    private var backgroundBtnColors = listOf(
        R.drawable.tutorial_button_gold,
        R.drawable.tutorial_button_pink,
        R.drawable.tutorial_button_purple,
        R.drawable.tutorial_button_green,
        R.drawable.tutorial_button_blue)
}

/**
 * Private to this file and matched only in onActivityResult against the code passed to
 * startActivityForResult.
 */
private const val REQUEST_CODE_ADD_TASK = 100
