/*
 * Shows a "misc" Today card and turns a tap on it into one action: opening a web page, launching
 * another app through a URI, opening an in-app screen, running a tutorial step, or just completing
 * the task. The card model travels as JSON in the fragment arguments, written by newInstance and
 * read back in onCreate. Most paths end in completeTask, which reports the task to taskViewModel
 * and hands the response to onTaskCompleted. Each launched activity gets its own request code, and
 * onActivityResult maps the code back to completion, a tutorial step or the game reward flow.
 */
package com.talveno.android.feature.today.tasks.misc

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.MiscCardModel
import com.talveno.android.data.models.ReportType
import com.talveno.android.data.models.ResponseStatus
import com.talveno.android.data.models.TaskModel
import com.talveno.android.data.models.TodayCardModel
import com.talveno.android.data.models.TodayCardStatus
import com.talveno.android.feature.account.healthinfoaccess.HealthInformationAccessControlActivity
import com.talveno.android.feature.account.web.WebViewActivity
import com.talveno.android.feature.common.CoordinatedAnimation
import com.talveno.android.feature.common.FakeBottomSheetActivity
import com.talveno.android.feature.customviews.ConfirmationDialogFragment
import com.talveno.android.feature.customviews.ConfirmationListener
import com.talveno.android.feature.customviews.DialogStyle
import com.talveno.android.feature.game.GameActivity
import com.talveno.android.feature.today.tasks.BaseCardFragment
import com.talveno.android.feature.tutorial.TutorialStepActivity
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.AnalyticsProperty
import com.talveno.android.utils.NotificationUtils
import com.talveno.android.utils.TutorialHelper
import com.talveno.android.utils.TutorialStep
import com.talveno.android.utils.setMargins
import com.talveno.android.utils.toInvisibleVisibility
import com.talveno.android.viewmodels.NavigationScreen
import com.talveno.android.viewmodels.NavigationScreen.*
import kotlin.jvm.JvmStatic
import timber.log.Timber

class MiscCardFragment : BaseCardFragment() {

    /**
     * Set only in onCreate when arguments exist, so a fragment built without newInstance throws
     * UninitializedPropertyAccessException on first access.
     */
    private lateinit var miscCardModel: MiscCardModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Rebuilt from the JSON string on every creation, including after recreation, so the
            // card always starts from the state it had when newInstance ran.
            miscCardModel = Gson().fromJson(it.getString(ARG_CARD_MODEL), MiscCardModel::class.java)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = super.onCreateView(inflater, container, savedInstanceState)

        userViewModel.getUserWithBehavior()?.observe(viewLifecycleOwner, {

        })

        // Runs after super.onCreateView so the inflated root is available for the welcome-step
        // layout changes.
        checkTutorialLogic(rootView)

        return rootView
    }

    override fun getCardModel(): TodayCardModel {
        return miscCardModel
    }

    override fun onCardCompleteClicked() {

    }

    /**
     * Ready, not-ready and missed taps all share one handler; a tap on a completed card does
     * nothing.
     */
    override fun onCardReadyClicked() {
        onMiscCardClicked()
    }

    override fun onCardNotReadyClicked() {
        onMiscCardClicked()
    }

    override fun onCardMissedClicked() {
        onMiscCardClicked()
    }

    companion object {
        private const val ARG_CARD_MODEL = "argCardModel"

        /**
         * Each launched activity uses its own code so that onActivityResult can tell which flow
         * returned.
         */
        private const val REQUEST_CODE_GAME = 499
        private const val REQUEST_CODE_USER_NAVIGATION = 501
        private const val REQUEST_CODE_TUTORIAL_ADD_TASK = 502
        private const val REQUEST_CODE_TUTORIAL_ENABLE_NOTIFICATIONS = 503
        private const val REQUEST_CODE_TUTORIAL_SHOW_REWARDS = 504
        private const val REQUEST_CODE_GENERIC_SCHEME = 1262

        /**
         * Compared exactly against Uri.getScheme, so the match is case-sensitive.
         */
        private const val SCHEME_HTTP = "http"
        private const val SCHEME_HTTPS = "https"

        @JvmStatic
        fun newInstance(miscCardModel: MiscCardModel): MiscCardFragment {
            // The model is stored as a JSON string rather than a Parcelable, which keeps it in the
            // Bundle across process death.
            return MiscCardFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_CARD_MODEL, Gson().toJson(miscCardModel))
                }
            }
        }
    }

    override fun getCardIconUrl(): String {
        // Falls back to an empty string when the card has no icon.
        return miscCardModel.cardIcon ?: ""
    }

    private fun onMiscCardClicked() {
        Timber.d("MISC CARD: ${GsonBuilder().setPrettyPrinting().create().toJson(miscCardModel)}")
        // Cards with actions go through the task URL; cards without actions are reported complete
        // at once.
        if (miscCardModel.hasActions()) {
            val contextMessage = miscCardModel.contextMessage
            // A non-blank context message is shown first, and only its Continue button leads on to
            // the URL; the dialog has no negative button, so dismissing it leaves the task
            // untouched.
            if (!contextMessage.isNullOrBlank()) {
                val fragment = ConfirmationDialogFragment.newInstance(title = null, message = contextMessage, positiveButtonText = getString(R.string.string_continue), negativeButtonText = null, iconId = null, style = DialogStyle.INFO)
                fragment.setConfirmationListener(object : ConfirmationListener {
                    override fun onPositiveClick() {
                        consumeTaskUrl()
                    }

                    override fun onNegativeClick() {

                    }
                })
                // Allowing state loss keeps a tap that arrives after onSaveInstanceState from
                // throwing, at the cost that the dialog may not be restored.
                childFragmentManager.beginTransaction().add(fragment, null).commitAllowingStateLoss()
            } else {
                consumeTaskUrl()
            }
        } else {
            completeTask(ReportType.FULL)
        }


    }

    private fun checkTutorialLogic(rootView: View?) {
        val isTutorialTask = localDataManager.getObject("keyFirstTutorialTaskAdded", Boolean::class.java, false)
        // Example: a tutorial add-task card that is not COMPLETE, with the stored
        // "keyFirstTutorialTaskAdded" flag true, is reported complete as soon as its view is
        // created, without a tap.
        val shouldHandleTutorialTask = miscCardModel.isTutorialStep && isTutorialTask && miscCardModel.isTutorialAddTaskStep && miscCardModel.status != TodayCardStatus.COMPLETE

        val isNotificationTutorailFinished = localDataManager.getObject("keyNotificationTutorialFinished", Boolean::class.java, false)
        val shouldHandleNotification = miscCardModel.isTutorialStep && isNotificationTutorailFinished && miscCardModel.isTutorialNotificationStep && miscCardModel.status != TodayCardStatus.COMPLETE

        if (shouldHandleTutorialTask || shouldHandleNotification) {
            completeTask(ReportType.FULL)
        } else if (miscCardModel.isTutorialWelcomeStep) {
            // The welcome card hides its frame but keeps its space, since the view is made
            // invisible rather than gone.
            val hideView = rootView?.findViewById<ViewGroup>(R.id.cardFrame)
            hideView?.toInvisibleVisibility()

            // Converts 48 dp to pixels for the current screen, e.g. 96 px at a density of 2.0.
            val topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48f, resources.displayMetrics).toInt()
            rootView?.findViewById<View>(R.id.cardBlock)?.setMargins(top = topMargin)
        }
    }

    private fun consumeTaskUrl() {
        // Any exception while parsing or starting an activity falls back to completing the task,
        // so the card is not left stuck.
        try {
            val uri = miscCardModel.taskUrl?.let { Uri.parse(it) }
            if (uri != null) {
                // Order matters: http and https open in the in-app web view before the looser
                // "external" and "talveno" scheme checks are tried.
                if (arrayOf(SCHEME_HTTP, SCHEME_HTTPS).contains(uri.scheme)) {
                    val intent = Intent(context, WebViewActivity::class.java)
                    intent.putExtra("argTitle", miscCardModel.title)
                    intent.putExtra("argUrl", miscCardModel.taskUrl)
                    startActivityForResult(intent, REQUEST_CODE_GENERIC_SCHEME)
                } else if (uri.scheme?.startsWith(prefix = "external", ignoreCase = true) == true) {
                    val innerUri = Uri.parse(uri.toString().removePrefix("external:"))
                    Timber.d("Inner uri: $innerUri")
                    handleGenericScheme(innerUri)
                } else if (uri.scheme?.contains("talveno") == true) {
                    handleUserNavigation(uri)
                } else {
                    handleGenericScheme(uri)
                }
            } else {
                // A card with no task URL is simply completed.
                completeTask(ReportType.FULL)
            }
        } catch (e: Exception) {
            completeTask(ReportType.FULL)
        }
    }

    private fun handleUserNavigation(taskUri: Uri) {
        // Takes the text after the first "=" of the first parameter, e.g. "screen=X&k=v" gives "X"
        // and "a=b=c" gives "b"; a missing query or one without "=" gives null, passed on as an
        // empty string.
        val uriRedirectionScreen = taskUri.query?.split("&")?.firstOrNull()?.split("=")?.getOrNull(1)
        Timber.d("REDIRECTION SCREEN: $uriRedirectionScreen")
        // An unknown or empty screen name gives null, and the task is then just completed.
        val navigationScreen = NavigationScreen.getRedirectionScreen(uriRedirectionScreen ?: "")
        when (navigationScreen) {
            null -> {
                completeTask(ReportType.FULL)
            }
            // These screens open inside FakeBottomSheetActivity, which gets the enum name; the
            // task is completed only if that activity returns RESULT_OK.
            POPUP_EDIT_PROFILE,
            POPUP_EDIT_CONDITIONS,
            POPUP_EDIT_INSURERS,
            POPUP_ADD_TASK_MEDICAITON,
            POPUP_ADD_TASK_SCRIPT,
            POPUP_ADD_TASK_HEALTH,
            POPUP_ADD_TASK_BOOKING,
            POPUP_ADD_TASK_PHYSIO,
            POPUP_ADD_TASK_MEASUREMENT,
            POPUP_ADD_TASK_ACTIVITY -> {
                val intent = Intent(context, FakeBottomSheetActivity::class.java).apply {
                    putExtra("argInnerFragment", navigationScreen.name)
                }
                startActivityForResult(intent, REQUEST_CODE_USER_NAVIGATION)
            }
            POPUP_ACCESS_CONTROL -> {
                val intent = Intent(context, HealthInformationAccessControlActivity::class.java)
                startActivityForResult(intent, REQUEST_CODE_USER_NAVIGATION)
            }
            else -> {
                if (NavigationScreen.isTutorialRedirectionStep(navigationScreen)) {
                    handleTutorialStep(navigationScreen)
                } else {
                    // The screen is passed along so that navigation happens only after the server
                    // confirms completion.
                    completeTask(ReportType.FULL, navigationScreen)
                }
            }
        }
    }

    /**
     * Each step is first started through TutorialHelper; welcome completes immediately, while
     * add-task, show-rewards and notifications wait for onActivityResult unless no prompt is
     * needed.
     */
    private fun handleTutorialStep(navigationScreen: NavigationScreen?) {
        when (navigationScreen) {
            TUTORIAL_WELCOME -> {
                TutorialHelper.startStep(TutorialStep.WELCOME)
                TutorialHelper.completeStep(TutorialStep.WELCOME)
                completeTask(ReportType.FULL)
            }
            TUTORIAL_ADD_TASK -> {
                TutorialHelper.startStep(TutorialStep.ADD_TASK)
                val intent = Intent(requireContext(), TutorialStepActivity::class.java)
                startActivityForResult(intent, REQUEST_CODE_TUTORIAL_ADD_TASK)
            }
            TUTORIAL_SHOW_REWARDS     -> {
                TutorialHelper.startStep(TutorialStep.SHOW_REWARDS)
                val intent = Intent(requireContext(), TutorialStepActivity::class.java)
                intent.putExtra("argShowRewards", true)
                startActivityForResult(intent, REQUEST_CODE_TUTORIAL_SHOW_REWARDS)
            }
            TUTORIAL_ENABLE_NOTIFICATIONS -> {
                // Ask the user to exempt the app from battery optimization
                TutorialHelper.startStep(TutorialStep.ENABLE_NOTIFICATIONS)
                // The battery-optimization exemption request exists from API 23; on older devices,
                // or when the app is already exempt, the step completes straight away.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    if (!NotificationUtils.isIgnoringBatteryOptimization(requireContext())) {
                        val intent = Intent()
                        intent.action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
                        intent.data = Uri.parse("package:" + requireContext().packageName)
                        startActivityForResult(intent, REQUEST_CODE_TUTORIAL_ENABLE_NOTIFICATIONS)
                    } else {
                        TutorialHelper.completeStep(TutorialStep.ENABLE_NOTIFICATIONS)
                        completeTask(ReportType.FULL)
                    }
                } else {
                    TutorialHelper.completeStep(TutorialStep.ENABLE_NOTIFICATIONS)
                    completeTask(ReportType.FULL)
                }
                // Saved on every branch, before any settings result comes back.
                localDataManager.saveObject("keyCompletedNotificationCard", true)
            }
            else                      -> {
                // Tutorial screens not handled above are just completed.
                completeTask(ReportType.FULL)
            }
        }
    }

    private fun handleGenericScheme(task: Uri) {
        // If no app can handle the URI, startActivityForResult throws and the task is completed
        // anyway.
        val openScheme = Intent(Intent.ACTION_VIEW, task)
        try {
            startActivityForResult(openScheme, REQUEST_CODE_GENERIC_SCHEME)
        } catch (e: Exception) {
            completeTask(ReportType.FULL)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Generic-scheme and notification-settings returns complete the task whatever the result
        // code; the game, navigation, add-task and show-rewards flows act only on RESULT_OK.
        if (requestCode == REQUEST_CODE_GENERIC_SCHEME) {
            completeTask(ReportType.FULL)
        } else if (requestCode == REQUEST_CODE_GAME) {
            if (resultCode == Activity.RESULT_OK) {
                onCardCompleted(false)
                // A finished game marks the card complete and then passes the returned extras on
                // for further handling.
                checkIntentExtras(data)
            }
        } else if (requestCode == REQUEST_CODE_USER_NAVIGATION && resultCode == Activity.RESULT_OK) { // User finished the task
            completeTask(ReportType.FULL)
        } else if (requestCode == REQUEST_CODE_TUTORIAL_ADD_TASK && resultCode == Activity.RESULT_OK) {
            // The "keyScrollAsNeeded" flag is consumed once: it is removed, and the step is then
            // completed from the dialog's OK button instead of here.
            if (localDataManager.containsObject("keyScrollAsNeeded")) {
                localDataManager.removeObject("keyScrollAsNeeded")
                showAsNeededDescription()
            } else {
                TutorialHelper.completeStep(TutorialStep.ADD_TASK)
                completeTask(ReportType.FULL)
            }
        } else if (requestCode == REQUEST_CODE_TUTORIAL_SHOW_REWARDS && resultCode == Activity.RESULT_OK) {
            TutorialHelper.completeStep(TutorialStep.SHOW_REWARDS)
            completeTask(ReportType.FULL)
        } else if (requestCode == REQUEST_CODE_TUTORIAL_ENABLE_NOTIFICATIONS) {
            TutorialHelper.completeStep(TutorialStep.ENABLE_NOTIFICATIONS)
            completeTask(ReportType.FULL)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun onAnimationEnded(coordinatedAnimation: CoordinatedAnimation?) {
        when (coordinatedAnimation) {
            CoordinatedAnimation.FIRST_SCHEDULE -> {
                animationsViewModel.coordinatedAnimation.removeObservers(this)
                completeTask(ReportType.FULL)
            }
            else -> {}
        }
    }

    /**
     * Shows the loading state, sends the task id with every action id (null ids become empty
     * strings) and observes the result; forceCompletion is set only by the retry popup's negative
     * button. Each call adds a new observer on viewLifecycleOwner.
     */
    private fun completeTask(reportType: ReportType, redirectionScreen: NavigationScreen? = null, forceCompletion : Boolean = false) {
        showLoading()
        miscCardModel.taskModel.run {
            taskViewModel.completeTask(
                taskId,
                taskActions.map { it -> it.taskActionId ?: "" },
                reportType = reportType,
                forceCompletion = forceCompletion,
                complete = true,
            ).observe(viewLifecycleOwner, {
                onTaskCompleted(it, redirectionScreen)
            })
        }

        miscCardModel.trackingGoal?.let {
            // TUTORIAL_MODE is true unless the user is known to have completed the tutorial, so a
            // missing user or a null flag counts as tutorial mode.
            val trackers = hashMapOf(
                AnalyticsProperty.TUTORIAL_MODE to userViewModel.getUserWithBehavior()?.value?.data?.hasCompletedTutorial.let { hasCompletedTutorial -> hasCompletedTutorial != true }
            )
            AnalyticsHelper.trackRawEvent(it, trackers)
        }
    }

    /**
     * Hides the loading state first, then chooses one of three success paths from the result id
     * and the redirection screen, or one of two failure paths from the response status.
     */
    private fun onTaskCompleted(response: ApiResponse<TaskModel>, redirectionScreen: NavigationScreen?) {
        hideLoading()
        if (response.isSuccess) {
            // Example: a null resultId marks the card done and navigates if a screen was given;
            // resultId "r1" with a screen stores "r1" as a pending game reward before navigating;
            // "r1" without a screen opens the game right away.
            if (response.data?.resultId == null) {
                onCardCompleted(false)
                redirectionScreen?.let {
                    userNavigationViewModel.setNavigationScreen(it)
                }
            } else if (redirectionScreen != null) {
                // Keep the result as a pending game reward and navigate first
                Timber.d("Saving Last ResultId")
                localDataManager.saveObject("keyPendingGameReward", response.data?.resultId!!)
                userNavigationViewModel.setNavigationScreen(redirectionScreen)
            } else {
                // Show the game immediately
                val intent = Intent(activity, GameActivity::class.java).apply {
                    putExtra("argResultId", response.data!!.resultId)
                }
                startActivityForResult(intent, REQUEST_CODE_GAME)
            }
        } else {
            // On a connection error the user can retry as before, or decline and retry with
            // forceCompletion set; any other failure only shows the server message.
            if (response.responseStatus == ResponseStatus.CONNECTION_ERROR) {
                showRetryPopup(object : ConfirmationListener {
                    override fun onPositiveClick() {
                        completeTask(ReportType.FULL, redirectionScreen)
                    }

                    override fun onNegativeClick() {
                        completeTask(ReportType.FULL, redirectionScreen, true)
                    }
                })
            } else {
                showMessage(message = response.message)
            }
        }
    }

    private fun showAsNeededDescription() {
        // Shown after the add-task tutorial when "keyScrollAsNeeded" was set; its OK button
        // completes the tutorial step and the task.
        val fragment = ConfirmationDialogFragment.newInstance(title = getString(R.string.reporting_a_dose), message = getString(R.string.reporting_a_dose_message), positiveButtonText = "Ok", negativeButtonText = null, iconId = R.drawable.as_needed_medication_icon, style = DialogStyle.INFO)
        fragment.setConfirmationListener(object : ConfirmationListener {
            override fun onPositiveClick() {
                TutorialHelper.completeStep(TutorialStep.ADD_TASK)
                completeTask(ReportType.FULL)
            }

            override fun onNegativeClick() {

            }
        })
        showDialog(fragment)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Injection runs in onAttach, before onCreate and onCreateView use the injected members;
        // the cast throws ClassCastException if the application is not a TalveNoApplication.
        requireActivity().application.run {
            (this as TalveNoApplication).appComponent.inject(this@MiscCardFragment)
        }
    }
}
