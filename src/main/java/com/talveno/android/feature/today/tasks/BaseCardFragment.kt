/*
 * Shows one today card: it inflates a complete or available layout from the card's status, fills
 * in the title, message, button and icon, and sends every tap to one of four abstract status
 * handlers that subclasses implement. Task completion goes through a task view model shared with
 * the activity, and its results end in onCardCompleted. That method logs analytics, marks the card
 * COMPLETE, rewrites the fragment arguments, then notifies the shared cards view model and
 * rebuilds the view. A result id sends the user through GameActivity first. onAttach injects
 * dependencies before onCreate reads them.
 */
package com.talveno.android.feature.today.tasks

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.gson.Gson
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.LocalDataManager
import com.talveno.android.data.SystemResourceProvider
import com.talveno.android.data.ViewModelFactory
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.MiscCardModel
import com.talveno.android.data.models.ReportType
import com.talveno.android.data.models.ResponseStatus
import com.talveno.android.data.models.TaskModel
import com.talveno.android.data.models.TaskStatus
import com.talveno.android.data.models.TodayCardModel
import com.talveno.android.data.models.TodayCardStatus
import com.talveno.android.data.models.UserBehaviorType
import com.talveno.android.feature.common.AnimationsViewModel
import com.talveno.android.feature.common.UserViewModel
import com.talveno.android.feature.common.base.BaseFragment
import com.talveno.android.feature.customviews.ConfirmationDialogFragment
import com.talveno.android.feature.customviews.ConfirmationListener
import com.talveno.android.feature.customviews.OptionSelectionDialogFragment
import com.talveno.android.feature.customviews.OptionSelectionListener
import com.talveno.android.feature.game.GameActivity
import com.talveno.android.feature.today.CardsNavigationViewModel
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.AnalyticsProperty
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.viewmodels.NavigationScreen
import com.talveno.android.viewmodels.UserNavigationViewModel
import com.squareup.picasso.Picasso

import javax.inject.Inject

import timber.log.Timber

/**
 * Request code for GameActivity; onActivityResult reacts only when this code comes back with
 * RESULT_OK.
 */
const val REQUEST_PLAY_GAME = 499
/**
 * Argument key for the card model; onCardCompleted writes the completed card back under the same
 * string, spelled out literally.
 */
const val ARG_CARD_MODEL = "argCardModel"

/**
 * Subclasses supply the card through getCardModel and decide what each status tap does; layout
 * selection, completion and self-reporting are shared here.
 */
abstract class BaseCardFragment : BaseFragment() {

    /**
     * Filled by inject in onAttach; onCreate uses it for every view model lookup, so it must not
     * be read earlier.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    /**
     * Used for the card message text, the offline flag in completion analytics and nothing else
     * shown here besides those.
     */
    @Inject
    lateinit var systemResourceProvider: SystemResourceProvider

    @Inject
    lateinit var localDataManager: LocalDataManager

    /**
     * May return null, but cardModel below asserts non-null, so any method that reads the card
     * while this returns null throws.
     */
    protected abstract fun getCardModel(): TodayCardModel?

    protected val cardModel: TodayCardModel
        /**
         * The explicit JVM name keeps this getter from clashing with getCardModel(), since both
         * would otherwise compile to the same signature. Each read calls getCardModel() again;
         * nothing is cached.
         */
        @JvmName("requireCardModel") get() = getCardModel()!!

    /**
     * Assigned in onCreate; all except userViewModel come from the activity, so every card
     * fragment in that activity shares one instance of each.
     */
    lateinit var taskViewModel : TaskViewModel
    lateinit var userViewModel : UserViewModel
    lateinit var cardsNavigationViewModel: CardsNavigationViewModel
    lateinit var userNavigationViewModel : UserNavigationViewModel
    lateinit var animationsViewModel : AnimationsViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        cardsNavigationViewModel = ViewModelProviders.of(requireActivity(), viewModelFactory).get(CardsNavigationViewModel::class.java)
        taskViewModel = ViewModelProviders.of(requireActivity(), viewModelFactory).get(TaskViewModel::class.java)
        // Scoped to this fragment, unlike the others, so each card keeps its own user view model.
        userViewModel = ViewModelProviders.of(this, viewModelFactory).get(UserViewModel::class.java)
        // Loaded here for every card: showSelfReportPopup reads the user without waiting for it.
        userViewModel.getUserWithBehavior(false)
        userNavigationViewModel = ViewModelProviders.of(requireActivity(), viewModelFactory).get(UserNavigationViewModel::class.java)
        animationsViewModel = ViewModelProviders.of(requireActivity(), viewModelFactory).get(AnimationsViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Only COMPLETE gets the complete layout; READY, NOT_READY, MISSED and any other status
        // use the available one. Both layouts must contain cardBackground, which is looked up
        // below without a null check.
        val rootView = when(cardModel.status) {
            TodayCardStatus.COMPLETE -> inflater.inflate(R.layout.fragment_base_card_complete, container, false)
            else -> inflater.inflate(R.layout.fragment_base_card_available, container, false)
        }
        val title = rootView.findViewById<TextView>(R.id.title)
        // A null title hides the view, while a null message below leaves whatever the layout holds
        // in place.
        cardModel.title?.let {
            AnalyticsHelper.ignoreView(title)
            title?.text = it
        } ?: run { title?.toGoneVisibility() }
        val message = rootView.findViewById<TextView>(R.id.message)
        cardModel.getMessage(systemResourceProvider)?.let {
            AnalyticsHelper.ignoreView(message)
            message?.text = it
        }

        // Taps on the card and on the action button both go through onCardClicked, so the status
        // dispatch lives in one place.
        rootView.findViewById<LinearLayout>(R.id.cardBackground).setOnClickListener {
            onCardClicked()
        }

        //Setting callback on buttons
        rootView.findViewById<Button>(R.id.actionButton)?.let {
            // A null buttonText keeps the label from the layout.
            cardModel.buttonText?.run {
                it.text = this   
            }
            it.setOnClickListener {
                onCardClicked()
            }
        }

        rootView.findViewById<ImageView>(R.id.cardIcon)?.let {
            // A blank URL loads the bundled drawable instead. Both paths only shrink: a 1200x800
            // icon is fitted into 600x600 as 600x400 by centerInside, while a 300x300 icon keeps
            // its size.
            if(getCardIconUrl().isNotBlank()) {
                Picasso.get()
                    .load(getCardIconUrl())
                    .resize(600, 600)
                    .onlyScaleDown()
                    .centerInside()
                    .placeholder(R.drawable.perx_icon)
                    .error(R.drawable.perx_icon)
                    .into(it)
            } else {
                Picasso.get()
                    .load(R.drawable.perx_icon)
                    .resize(600, 600)
                    .onlyScaleDown()
                    .centerInside()
                    .into(it)
            }
        }
        return rootView
    }

    /**
     * Dispatches on the status at tap time, so once onCardCompleted sets COMPLETE, taps route to
     * onCardCompleteClicked; any status outside these four is ignored.
     */
    protected fun onCardClicked() {
        when(cardModel.status) {
            TodayCardStatus.COMPLETE -> onCardCompleteClicked()
            TodayCardStatus.READY -> onCardReadyClicked()
            TodayCardStatus.NOT_READY -> onCardNotReadyClicked()
            TodayCardStatus.MISSED -> onCardMissedClicked()
            else -> {}
        }
    }

    protected abstract fun onCardCompleteClicked()
    protected abstract fun onCardReadyClicked()
    protected abstract fun onCardNotReadyClicked()
    protected abstract fun onCardMissedClicked()

    /**
     * Subclasses may override this; a null cardIcon becomes an empty string, which onCreateView
     * treats as blank and answers with the fallback drawable.
     */
    protected open fun getCardIconUrl() : String {
        return cardModel.cardIcon ?: ""
    }

    override fun onAttach(context: Context) {
        // Injection happens here because Fragment.onAttach runs before onCreate, which needs
        // viewModelFactory.
        super.onAttach(context)
        (requireActivity().application as TalveNoApplication).appComponent.inject(this)
    }


    //region Complete Card

    fun onTaskCompletedCheck(
        response: ApiResponse<TaskModel>,
        isSelfReported: Boolean,
        complete: Boolean,
        reportType: ReportType,
        online: Boolean
    ) {
        // Success without a resultId completes the card at once; success with one opens
        // GameActivity, and the card completes only when onActivityResult sees RESULT_OK. A
        // connection error offers the retry popup, and any other failure shows the server's
        // message.
        hideLoading()
        if (response.isSuccess) {
            if (response.data?.resultId == null) {
                onCardCompleted(isSelfReported)
            } else {
                //A result is attached, run the game first
                val intent = Intent(activity, GameActivity::class.java)
                intent.putExtra("argResultId", response.data!!.resultId)
                startActivityForResult(intent, REQUEST_PLAY_GAME)
            }
        } else if (response.responseStatus == ResponseStatus.CONNECTION_ERROR) {
            // Both buttons resend the same task action ids with the same complete, reportType and
            // online values; only the last completeTask argument differs, false for Try again and
            // true for Mark as complete. Each response loops back into this method, so another
            // connection error shows the popup again.
            showRetryPopup(object : ConfirmationListener {
                override fun onPositiveClick() {
                    //Try again
                    showLoading()
                    // Every taskActionId is asserted non-null, so a task action without one throws
                    // here.
                    taskViewModel.completeTask(
                        cardModel.taskModel.taskId,
                        cardModel.taskModel.taskActions.map { it.taskActionId!! },
                        null,
                        null,
                        complete,
                        reportType,
                        online,
                        false
                    ).observe(viewLifecycleOwner, Observer {
                        onTaskCompletedCheck(it, isSelfReported, complete, reportType, online)
                    })
                }

                override fun onNegativeClick() {
                    //Mark as complete
                    showLoading()
                    taskViewModel.completeTask(
                        cardModel.taskModel.taskId,
                        cardModel.taskModel.taskActions.map { it.taskActionId!! },
                        null,
                        null,
                        complete,
                        reportType,
                        online,
                        true
                    ).observe(viewLifecycleOwner, Observer {
                        onTaskCompletedCheck(it, isSelfReported, complete, reportType, online)
                    })
                }
            })
        } else {
            showMessage(null, response.message)
        }
    }

    /**
     * Shared finish step for direct completion, the game result and self-reporting; isSelfReported
     * picks the value recorded as the completion method.
     */
    protected fun onCardCompleted(isSelfReported: Boolean) {
        hideLoading()

        //Track card completed analytics
        val trackingProps = hashMapOf(
            AnalyticsProperty.TODAY_CARD_TASK_TYPE to cardModel.taskModel.type,
            AnalyticsProperty.TODAY_CARD_DUE_TIME to (cardModel.taskModel.time ?: ""),
            AnalyticsProperty.CARD_OFFLINE to !systemResourceProvider.hasInternetConnection(),
            AnalyticsProperty.TODAY_CARD_METHOD to if(isSelfReported) {
												// Self-reports record the task type's
												// selfReportEvent; otherwise the do-now event, which
												// depends on whether the task is asNeeded.
												cardModel.taskModel.type.selfReportEvent.value
											   }else{
												cardModel.taskModel.type.getDoNowEvent(cardModel.taskModel.asNeeded).value
											   }	
        )
        (cardModel as? MiscCardModel)?.let {
            // Only MiscCardModel cards add title, description and order to the event, each only
            // when non-null.
            it.title?.run { trackingProps[AnalyticsProperty.TODAY_CARD_TITLE] = this }
            it.getMessage(systemResourceProvider)?.run { trackingProps[AnalyticsProperty.TODAY_CARD_DESCRIPTION] = this.toString() }
            it.order?.run { trackingProps[AnalyticsProperty.TODAY_CARD_SCORE] = this.toString() }
        }
        AnalyticsHelper.trackEvent(AnalyticsEvents.COMPLETE_TODAY_CARD, trackingProps)

        //update card to complete, and update arguments serialized
        cardModel.status = TodayCardStatus.COMPLETE
        // Both statuses are set before serializing, so the JSON stored in arguments already says
        // COMPLETE and a fragment rebuilt from those arguments inflates the complete layout.
        cardModel.taskModel.status = TaskStatus.COMPLETE
        // The key equals ARG_CARD_MODEL; if arguments is null, nothing is stored.
        arguments?.putString("argCardModel", Gson().toJson(cardModel))
        // The notification and the rebuild wait 500 ms on the view's handler; if the view is
        // already gone, view is null and neither runs. The reattach makes onCreateView run again
        // with the COMPLETE status.
        view?.postDelayed({
            Timber.d("FUN FACT FRAGMENT NOTYFING ACTIVITY")
            cardsNavigationViewModel.notifyCardCompleted(cardModel)
            //Re-attach the fragment so its view is rebuilt
            fragmentManager?.beginTransaction()?.detach(this)?.attach(this)?.commitAllowingStateLoss()
        }, 500)
    }

    /**
     * Only the first matching flag acts: a prize wins over my-level, and my-level over my-hearts,
     * so at most one navigation is scheduled. Null data or no flags does nothing; the prize
     * navigation waits 800 ms, the others 500 ms, and each is skipped if the view is gone.
     */
    protected fun checkIntentExtras(data : Intent?) {
        Timber.d("CHECKING FOR INTENT EXTRAS")
        //Checking if intent args contains a prize
        if(data != null && data.getBooleanExtra("hasPrizeArg", false)) {
            //Go to the rewards page
            Timber.d("THERE IS A PRIZE!")

            view?.postDelayed({
                Timber.d("SETTINGS THE USER NAVIGATION!")
                userNavigationViewModel.setNavigationScreen(NavigationScreen.FIRST_REWARD)
            }, 800)
        } else if(data != null && data.getBooleanExtra("argShouldGoToMyLevel", false)) {
            view?.postDelayed({
                userNavigationViewModel.setNavigationScreen(NavigationScreen.REWARDS_MY_LEVEL)
            }, 500)
        } else if(data != null && data.getBooleanExtra("argShouldGoToMyHearts", false)) {
            view?.postDelayed({
                userNavigationViewModel.setNavigationScreen(NavigationScreen.REWARDS_MY_HEARTS)
            }, 500)
        }
    }

    //endregion

    //region Interactions

    fun showRetryPopup(confirmationListener: ConfirmationListener) {
        // Positive is Try again and negative is Mark as complete, matching how
        // onTaskCompletedCheck wires its listener. commitAllowingStateLoss lets it be shown after
        // state is saved without throwing.
        ConfirmationDialogFragment.newInfoInstance(
            null,
            getString(R.string.task_network_problem),
            getString(R.string.try_again),
            getString(R.string.mark_as_complete)
        ).let {
            it.setConfirmationListener(confirmationListener)
            childFragmentManager.beginTransaction().add(it, null).commitAllowingStateLoss()
        }
    }

    protected fun showSelfReportPopup() {
        // Reads the current LiveData value rather than observing it; if the user hasn't loaded
        // yet, or has neither verify behavior, no dialog opens.
        userViewModel.getUserWithBehavior(false)?.value?.data?.takeIf {
            it.hasBehavior(UserBehaviorType.canVerifyTaken) || it.hasBehavior(UserBehaviorType.canVerifyNotTaken)
        }?.run {
            val yesResponse : String?
            val noResponse : String?
            val message : String
            val title : String?

            val lateReport = cardModel.status != TodayCardStatus.NOT_READY
            val actionText = getString(cardModel.taskModel.type.actionStringId)

            //Defining which action to take particularly
            if(isFreeUser) {
                //Free User
                title = if(cardModel.status == TodayCardStatus.NOT_READY) getString(R.string.report_early) else getString(R.string.report_now)
                // Free users get a title that still reflects earliness, and No appears only when
                // the user can verify not taken and the report is late.
                val freeUserOnTimeReport = getString(R.string.report_free_user_description, actionText, getString(cardModel.taskModel.type.title))
                val freeUserLateReport = getString(R.string.did_you_completed_this_task, actionText, getString(cardModel.taskModel.type.title))

                message = "$freeUserOnTimeReport\n\n$freeUserLateReport"
                yesResponse = if(hasBehavior(UserBehaviorType.canVerifyTaken)) getString(R.string.yes) else null
                noResponse = if(hasBehavior(UserBehaviorType.canVerifyNotTaken) && lateReport) getString(R.string.no) else null

            } else if(cardModel.status == TodayCardStatus.NOT_READY) {
                //User can self report early
                title = getString(R.string.report_early)
                // This lateReport is a string local to the branch that shadows the Boolean only
                // here; the listeners below still see the Boolean. Early reports by non-free users
                // never offer No.
                val onTimeReport = getString(R.string.report_early_description, actionText, getString(cardModel.taskModel.type.title))
                val lateReport = getString(R.string.are_you_sure_report_early, getString(cardModel.taskModel.type.title))

                message = "$onTimeReport\n\n$lateReport"
                yesResponse = if(hasBehavior(UserBehaviorType.canVerifyTaken)) getString(R.string.yes) else null
                noResponse = null
            } else if(hasBehavior(UserBehaviorType.canVerifyNotTaken)) {
                // Late report by a non-free user who can verify not taken: No is always offered,
                // Yes only with canVerifyTaken.
                title = getString(R.string.report_now)
                val onTimeReport = getString(R.string.report_late_description, actionText, getString(cardModel.taskModel.type.title))
                val lateReport = getString(R.string.did_you_completed_this_task, actionText, getString(cardModel.taskModel.type.title))

                message = "$onTimeReport\n\n$lateReport"
                yesResponse = if(hasBehavior(UserBehaviorType.canVerifyTaken)) getString(R.string.yes) else null
                noResponse = getString(R.string.no)
            } else {
                // Remaining case is late, non-free and without canVerifyNotTaken, so only Yes can
                // appear.
                title = getString(R.string.report_now)
                val onTimeReport = getString(R.string.report_late_description, actionText, getString(cardModel.taskModel.type.title))
                message = "$onTimeReport\n\n${getString(R.string.do_you_want_to_log_task)}"
                yesResponse = if(hasBehavior(UserBehaviorType.canVerifyTaken)) getString(R.string.yes) else null
                noResponse = null
            }

            // A null yes or no text leaves that option off. For example, a non-free user with only
            // canVerifyNotTaken on a NOT_READY card passes the check above but gets neither Yes
            // nor No, only Cancel.
            OptionSelectionDialogFragment.newOptionsInstance(title, message,
                yesResponse,
                noResponse,
                getString(R.string.cancel), null).also { dialog ->
                dialog.setOptionSelectionListener(object : OptionSelectionListener {
                    override fun onPositiveClick() {
                        Timber.d("ON POSITIVE CLICK")
                        showLoading()
                        // Yes sends complete = true and No sends complete = false, both with
                        // forceCompletion; results are observed with the fragment itself as owner,
                        // not its view lifecycle, and both end in onSelfReportFinished.
                        taskViewModel.completeTask(
                            cardModel.taskModel.taskId,
                            cardModel.taskModel.taskActions.map { it.taskActionId!! },
                            null,
                            null,
                            complete = true,
                            reportType = if(lateReport) {ReportType.PAST} else {ReportType.QUICK},
                            forceCompletion = true
                        ).observe(this@BaseCardFragment, Observer {
                            onSelfReportFinished(it)
                        })
                        //Analytics: Track the Question, and the Answer chosen
                        AnalyticsHelper.trackEvent(AnalyticsEvents.SELF_REPORT_CHOICE, hashMapOf(
                            AnalyticsProperty.SELF_REPORT_QUESTION to message,
                            AnalyticsProperty.SELF_REPORT_ANSWER to getString(R.string.yes)
                        ))
                    }

                    override fun onNegativeClick() {
                        Timber.d("ON NEGATIVE CLICK")
                        showLoading()
                        //Send Self-report Response
                        taskViewModel.completeTask(
                            cardModel.taskModel.taskId,
                            cardModel.taskModel.taskActions.map { it.taskActionId!! },
                            null,
                            null,
                            complete = false,
                            reportType = if(lateReport) {ReportType.PAST} else {ReportType.QUICK},
                            forceCompletion = true
                        ).observe(this@BaseCardFragment, Observer {
                            onSelfReportFinished(it)
                        })
                        //No
                        AnalyticsHelper.trackEvent(AnalyticsEvents.SELF_REPORT_CHOICE, hashMapOf(
                            AnalyticsProperty.SELF_REPORT_QUESTION to message,
                            AnalyticsProperty.SELF_REPORT_ANSWER to getString(R.string.no)
                        ))

                    }

                    override fun onlastOptionClick() {}

                    override fun onCancelClick() {
                        Timber.d("ON CANCEL CLICK")
                        //Cancel
                        AnalyticsHelper.trackEvent(AnalyticsEvents.SELF_REPORT_CHOICE, hashMapOf(
                            AnalyticsProperty.SELF_REPORT_QUESTION to message,
                            AnalyticsProperty.SELF_REPORT_ANSWER to getString(R.string.cancel)
                        ))
                    }
                })
            }.let {
                childFragmentManager.beginTransaction().add(it, null).commitAllowingStateLoss()
            }
            // Logged each time the dialog is shown, apart from the choice events the buttons log.
            AnalyticsHelper.trackEvent(cardModel.taskModel.type.selfReportEvent)
        }
    }

    /**
     * Success counts as a self-reported completion; any other status shows a generic error instead
     * of the server message.
     */
    fun onSelfReportFinished(response: ApiResponse<TaskModel>) {
        hideLoading()
        when (response.responseStatus) {
            ResponseStatus.SUCCESS -> {
                //Mark Self Report was successful
                onCardCompleted(true)
            }
            else -> {
                Timber.d("SOMETHING HAPPENED: ${response.message}")
                showMessage(getString(R.string.error), getString(R.string.generic_error))
            }
        }
    }

    //endregion

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Other request codes and non-OK results skip completion entirely and only reach super.
        if(requestCode == REQUEST_PLAY_GAME && resultCode == Activity.RESULT_OK) {
            onCardCompleted(false)
            // Completion runs first, so its 500 ms notification and any navigation delay from
            // checkIntentExtras are both scheduled on the same view.
            checkIntentExtras(data)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}
