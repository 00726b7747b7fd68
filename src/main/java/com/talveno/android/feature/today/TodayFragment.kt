/*
 * Shows today's task cards in a swipeable pager, with a tally board, a day progress bar, a daily
 * heart and an options menu with a support button. onCreateView gets the ViewModels and subscribes
 * to user, tally and card-completion data. The first user emission (onUser) starts the initial
 * card load. Every card result then goes through updateUI, which either builds the first
 * TodayViewPagerAdapter or replaces it, picks the page to show and updates progress and tutorial
 * state. Completion events, returning from yesterday, a pending update flag and a stale
 * lastTaskUpdate all reload the cards through updateUI again. One-shot flags kept in
 * localDataManager are read and cleared here, and some of them are written by other screens.
 */
package com.talveno.android.feature.today

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar
import com.github.florent37.expectanim.ExpectAnim
import com.github.florent37.expectanim.core.Expectations
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.LocalDataManager
import com.talveno.android.data.SystemResourceProvider
import com.talveno.android.data.ViewModelFactory
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.ResponseStatus
import com.talveno.android.data.models.TallyStats
import com.talveno.android.data.models.TaskStatus
import com.talveno.android.data.models.TaskType
import com.talveno.android.data.models.TodayBonusCardModel
import com.talveno.android.data.models.TodayCardModel
import com.talveno.android.data.models.TodayCardStatus
import com.talveno.android.data.models.User
import com.talveno.android.data.models.UserBehaviorType
import com.talveno.android.feature.common.MainActivity
import com.talveno.android.feature.common.UserViewModel
import com.talveno.android.feature.common.base.BaseFragment
import com.talveno.android.feature.customviews.ConfirmationDialogFragment
import com.talveno.android.feature.customviews.ConfirmationListener
import com.talveno.android.feature.customviews.DialogStyle
import com.talveno.android.feature.customviews.DotsIndicator
import com.talveno.android.feature.customviews.MenuItemBadge
import com.talveno.android.feature.customviews.TallyClickListener
import com.talveno.android.feature.customviews.TallyView
import com.talveno.android.feature.customviews.TargetMessageGravity
import com.talveno.android.feature.game.GameActivity
import com.talveno.android.feature.services.NotificationSchedulerService
import com.talveno.android.feature.services.WidgetUpdateService
import com.talveno.android.feature.today.tally.TallyViewModel
import com.talveno.android.feature.today.tasks.TaskViewModel
import com.talveno.android.feature.tutorial.TutorialAccountMenuActivity
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.AnalyticsProperty
import com.talveno.android.utils.GameSoundManager
import com.talveno.android.utils.IntercomHelper
import com.talveno.android.utils.RoundCornerProgressBarAnimation
import com.talveno.android.utils.TestHelper
import com.talveno.android.utils.TutorialHelper
import com.talveno.android.utils.throbAnimation
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toInvisibleVisibility
import com.talveno.android.utils.toVisibleVisibility
import com.talveno.android.viewmodels.NavigationScreen
import com.talveno.android.viewmodels.UserNavigationViewModel
import com.squareup.picasso.Picasso

import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.UnreadConversationCountListener

import java.util.Calendar
import java.util.Date

import javax.inject.Inject

import org.threeten.bp.LocalDateTime

import timber.log.Timber

/**
 * Counted in minutes by onStart: if the last update was at 09:00, starting the fragment again
 * after 09:10 reloads the cards.
 */
private const val TIME_BEFORE_FORCING_REFRESH: Long = 10

class TodayFragment : BaseFragment() {
    /**
     * cardViewModel and userViewModel are scoped to this fragment; the other four come from the
     * activity, so other screens share their state.
     */
    lateinit var cardViewModel: CardViewModel
    lateinit var userViewModel: UserViewModel
    lateinit var cardsNavigationViewModel: CardsNavigationViewModel
    lateinit var taskViewModel: TaskViewModel
    lateinit var tallyViewModel: TallyViewModel
    lateinit var userNavigationViewModel: UserNavigationViewModel
    private lateinit var todaysVP: ViewPager
    private lateinit var tallyView: TallyView
    private lateinit var dailyHeartIv: ImageView
    private lateinit var dailyHeartContainer: FrameLayout
    private lateinit var quickAsNeededBtn: ImageView
    private lateinit var dayProgressBar: RoundCornerProgressBar
    private lateinit var dotsPageIndicator: DotsIndicator
    /**
     * Stays null until onCreateOptionsMenu runs; onUser checks it before changing the item's
     * visibility.
     */
    private var accountMenuItem : MenuItem? = null
    /**
     * Kept so the previous listener can be removed from the Intercom client before a new one is
     * added, and again in onDestroy.
     */
    private var unreadListener: UnreadConversationCountListener? = null
    private lateinit var horizontalProgressBar: ProgressBar
    /**
     * Created and loaded in onCreate and released in onDestroy, so it lives as long as the
     * fragment and not just its view.
     */
    lateinit var gameSoundManager: GameSoundManager
    @Inject
    lateinit var viewModelFactory: ViewModelFactory
    @Inject
    lateinit var systemResourceProvider: SystemResourceProvider
    @Inject
    lateinit var localDataManager: LocalDataManager
    /**
     * Null until the first load starts. onUser starts the initial load only while it is null, and
     * onStart compares it against the refresh interval.
     */
    private var lastTaskUpdate: LocalDateTime? = null
    private lateinit var loadingPb: ProgressBar
    private lateinit var progressContainer: LinearLayout
    /**
     * Set just before navigating to yesterday's screen; onResume reads it, clears it and reloads
     * the cards.
     */
    private var returnFromYesterday = false


    companion object {
        @JvmStatic
        fun newInstance() : TodayFragment {
            val fragment = TodayFragment()
            val args = Bundle()
            fragment.arguments = args

            return fragment
        }
    }

    /**
     * The completion sound is loaded here so it is ready before onCardCompleted plays it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val context = requireContext()
        gameSoundManager = GameSoundManager(context)
        gameSoundManager.loadSound(R.raw.card_complete)
    }

    /**
     * Injection has to happen here because onCreateView needs viewModelFactory, and onStart needs
     * systemResourceProvider and localDataManager.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireActivity().application as TalveNoApplication).appComponent.inject(this)
    }

    /**
     * The observers are registered before the view lookups below. LiveData delivers to
     * viewLifecycleOwner only once that lifecycle is started, so the lateinit views are already
     * assigned when onUser and the other callbacks run.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_today, container, false)
        cardViewModel = ViewModelProviders.of(this, viewModelFactory).get(CardViewModel::class.java)
        userViewModel = ViewModelProviders.of(this, viewModelFactory).get(UserViewModel::class.java)
        // The activity scope lets card fragments post completion events that this fragment
        // receives.
        cardsNavigationViewModel = ViewModelProviders.of(requireActivity(), viewModelFactory).get(CardsNavigationViewModel::class.java)
        userNavigationViewModel = ViewModelProviders.of(requireActivity(), viewModelFactory).get(UserNavigationViewModel::class.java)
        taskViewModel = ViewModelProviders.of(requireActivity(), viewModelFactory).get(TaskViewModel::class.java)
        tallyViewModel = ViewModelProviders.of(requireActivity(), viewModelFactory).get(TallyViewModel::class.java)
        // Each user emission runs onUser, which also starts the first card load.
        userViewModel.getUserWithBehavior(false)?.observe(viewLifecycleOwner, Observer {
            onUser(it)
        })
        tallyViewModel.getTallyStats()?.observe(viewLifecycleOwner, Observer {
            onTallyStats(it)
        })
        cardsNavigationViewModel.cardCompleted.observe(viewLifecycleOwner, Observer {
            onCardCompleted(it)
        })
        todaysVP = rootView.findViewById(R.id.todaysVP)
        loadingPb = rootView.findViewById(R.id.loadingPb)
        horizontalProgressBar = rootView.findViewById(R.id.horizontalProgressBar)
        dotsPageIndicator = rootView.findViewById(R.id.dotsPageIndicator)
        dayProgressBar = rootView.findViewById(R.id.dayProgressBar)
        tallyView = rootView.findViewById(R.id.tallyView)
        progressContainer = rootView.findViewById(R.id.progressContainer)
        dailyHeartIv = rootView.findViewById(R.id.dailyHeartIv)
        dailyHeartContainer = rootView.findViewById(R.id.dailyHeartContainer)
        quickAsNeededBtn = rootView.findViewById(R.id.quickAsNeededBtn)
        rootView.findViewById<Button>(R.id.yesterdayBtn).setOnClickListener {
            onYesterdayClick()
        }
        quickAsNeededBtn.setOnClickListener {
            goToAsNeededCard()
        }

        tallyView.setTallyClickListener(object : TallyClickListener{
            override fun onStreaksClick() {
                AnalyticsHelper.trackEvent(AnalyticsEvents.TALLY_BOARD_STREAK)
                userNavigationViewModel.setNavigationScreen(NavigationScreen.HEALTH_HISTORY)
            }

            override fun onLevelClick() {
                AnalyticsHelper.trackEvent(AnalyticsEvents.TALLY_BOARD_LEVEL)
                userNavigationViewModel.setNavigationScreen(NavigationScreen.REWARDS_MY_LEVEL)
            }

            override fun onRewardsClick() {
                AnalyticsHelper.trackEvent(AnalyticsEvents.TALLY_BOARD_REWARDS)
                userNavigationViewModel.setNavigationScreen(NavigationScreen.REWARDS_MY_REWARDS)
            }

            override fun onHeartsClick() {
                AnalyticsHelper.trackEvent(AnalyticsEvents.TALLY_BOARD_HEARTS)
                userNavigationViewModel.setNavigationScreen(NavigationScreen.REWARDS_MY_HEARTS)
            }

        })

        // Tapping the heart only plays the throb animation; it does not navigate anywhere.
        dailyHeartContainer.setOnClickListener {
            dailyHeartIv.throbAnimation(240, 0, null)
        }

        // The progress row and indicators stay hidden until updateUI has data to show.
        progressContainer.toInvisibleVisibility()
        dotsPageIndicator.toGoneVisibility()
        horizontalProgressBar.toInvisibleVisibility()

        // The Yesterday button appears only while the hour is 0: at 00:45 it is visible, at 01:00
        // it is gone. The check runs once each time the view is created.
        if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 1)
            rootView.findViewById<Button>(R.id.yesterdayBtn).toVisibleVisibility()
        else
            rootView.findViewById<Button>(R.id.yesterdayBtn).toGoneVisibility()


        return rootView
    }

    override fun onStart() {
        super.onStart()
        // The flag lives on the application object, so the offline popup appears at most once per
        // process, however often this fragment starts.
        if(!systemResourceProvider.hasInternetConnection() && !TalveNoApplication.getInstance().hasShownOfflinePopupInToday) {
            TalveNoApplication.getInstance().hasShownOfflinePopupInToday = true
            val title = getString(R.string.looks_offline)
            val description = getString(R.string.offline_rewards_message)
            showMessage(title, description)
        }
        // A null lastTaskUpdate makes the chain null, and null == true is false, so nothing is
        // refreshed before the first load. Once a load has run, a start more than ten minutes
        // later reloads the cards.
        if(lastTaskUpdate?.plusMinutes(TIME_BEFORE_FORCING_REFRESH)?.isBefore(LocalDateTime.now()) == true) {
            cardViewModel.updateCards()?.observe(this, Observer {
                updateUI(it)
            })
        }
    }

    /**
     * Stamps lastTaskUpdate and hides every loading indicator before looking at the result. On
     * success it builds or replaces the adapter, sets the empty state, launches any pending game
     * reward, checks the tutorial and toggles the as-needed button. Any other status goes to
     * processDefaultResponse. checkPostTutorialSteps runs in both cases.
     */
    private fun updateUI(resultList: ApiResponse<List<TodayCardModel>>) {
        lastTaskUpdate = LocalDateTime.now()
        loadingPb.toGoneVisibility()
        horizontalProgressBar.toInvisibleVisibility()
        hideLoading()
        when (resultList.responseStatus) {
            ResponseStatus.SUCCESS -> {
                // First load: there is no previous adapter, so there is no bonus state to compare
                // against.
                if (todaysVP.adapter == null) {
                    Timber.d("CREATING NEW ADAPTER FOR CARDS")
                    val adapter = TodayViewPagerAdapter(requireContext(), childFragmentManager, resultList.data!!)
                    todaysVP.adapter = adapter
                    var targetIndex: Int

                    // If the hosting activity was launched with a taskId, that card opens, but
                    // only if it exists and is not complete. For example, a match at index 3 with
                    // status READY shows page 3. A COMPLETE match, or no match at all (-1), falls
                    // back to getNextCardIndex.
                    val taskId = activity?.intent?.extras?.getString("taskId")
                    if (taskId != null) {
                        val currentTaskIndex = resultList.data?.indexOfFirst { it.taskModel.taskId == taskId }
                        targetIndex = if (currentTaskIndex == null || currentTaskIndex == -1) {
                            cardViewModel.getNextCardIndex()
                        } else {
                            if (resultList.data?.get(currentTaskIndex)?.status == TodayCardStatus.COMPLETE) {
                                cardViewModel.getNextCardIndex()
                            } else {
                                currentTaskIndex
                            }
                        }
                    } else {
                        // The keyScrollAsNeeded flag is removed as it is read, so its jump to
                        // getLastCardIndex, the same index goToAsNeededCard uses, happens only
                        // once.
                        targetIndex = if (localDataManager.containsObject("keyScrollAsNeeded")) {
                            localDataManager.removeObject("keyScrollAsNeeded")
                            cardViewModel.getLastCardIndex()
                        } else {
                            cardViewModel.getNextCardIndex()
                        }
                    }

                    // The adapter also acts as the page transformer, so scaling follows the same
                    // card list.
                    todaysVP.setPageTransformer(true, adapter)
                    // The scroll is posted to run after updateUI returns, once the adapter and
                    // dots indicator are attached.
                    todaysVP.postDelayed({
                        todaysVP.setCurrentItem(targetIndex, true)
                         }, 250)

                    dotsPageIndicator.setViewPager(todaysVP)

                    //SHOW FULL HEART IF BONUS ALREADY COMPLETED
                    val bonusStatus = adapter.getBonusTask()?.status
                    if(bonusStatus == TaskStatus.COMPLETE) {
                        val creator = Picasso.get().load(R.drawable.heart_small)
                        creator.into(dailyHeartIv)
                    }

                    // Animates the day bar from its current value to the share of non-as-needed
                    // cards that are complete.
                    animaProgressBar(adapter.getProgressPercentage())

                    // keyCompletedFirstDay is written only once; after that this block never runs
                    // again and the tally board is not re-animated.
                    if (!localDataManager.containsObject("keyCompletedFirstDay")) {
                        if (cardViewModel.isBonusComplete()) {
                            localDataManager.saveObject("keyCompletedFirstDay", true)
                            showTallyBoardWithAnimation()
                        }
                    }

                } else {
                    Timber.d("UPDATING ADAPTER FOR CARDS")
                    //UPDATE ADAPTER
                    val currentTabPosition = todaysVP.currentItem
                    val currentAdapter = todaysVP.adapter as TodayViewPagerAdapter

                    // The old bonus status is read before the adapter is replaced, because only a
                    // change from not COMPLETE to COMPLETE counts. READY followed by COMPLETE
                    // tracks the analytics events and sets the flag. COMPLETE followed by COMPLETE
                    // does nothing, so repeated refreshes do not count the heart twice. A missing
                    // old bonus card (null) followed by COMPLETE also counts.
                    var currentBonusCardStatus = currentAdapter.getBonusTask()?.status
                    var newBonusCardStatus = resultList.data?.firstOrNull{it is TodayBonusCardModel}?.taskModel?.status

                    Timber.d("Current Bonus Status: $currentBonusCardStatus")
                    Timber.d("Current Bonus Status: $newBonusCardStatus")
                    var haveJustCompletedDaily = false
                    if((currentBonusCardStatus != TaskStatus.COMPLETE && newBonusCardStatus == TaskStatus.COMPLETE)) {
                        Timber.d("The bonus task have just been completed")
                        val attributes = hashMapOf(AnalyticsProperty.TODAY_CARD_TASK_TYPE to TaskType.DAILY)
                        AnalyticsHelper.trackEvent(AnalyticsEvents.EARN_HEART)
                        AnalyticsHelper.trackEvent(AnalyticsEvents.COMPLETE_TODAY_CARD, attributes)
                        haveJustCompletedDaily = true
                    }

                    (todaysVP.adapter as TodayViewPagerAdapter).clearAll()
                    val adapter = TodayViewPagerAdapter(requireContext(), childFragmentManager, resultList.data!!)
                    todaysVP.adapter = adapter
                    // Restores the previous page without animation; the delayed call below then
                    // scrolls smoothly to the chosen card.
                    todaysVP.setCurrentItem(currentTabPosition)
                    todaysVP.setPageTransformer(true, adapter)

                    // Priority order: a saved as-needed task id, then the keyScrollAsNeeded flag,
                    // then the next card. Each key is removed when used. A missing stored id is
                    // passed on as an empty string.
                    val targetIndex = if (localDataManager.containsObject("keyLastAsNeededTaskId")) {
                        val taskId = localDataManager.getObject("keyLastAsNeededTaskId", String::class.java)
                        localDataManager.removeObject("keyLastAsNeededTaskId")

                        cardViewModel.getTaskCardIndex(taskId ?: "")
                    } else {
                        if (localDataManager.containsObject("keyScrollAsNeeded")) {
                            localDataManager.removeObject("keyScrollAsNeeded")
                            cardViewModel.getLastCardIndex()
                        } else {
                            cardViewModel.getNextCardIndex()
                        }
                    }

                    // The first-day, tutorial and heart effects run inside the delayed block, so
                    // they follow the scroll to the target card.
                    todaysVP.postDelayed({
                        todaysVP.setCurrentItem(targetIndex, true)
                        if (haveJustCompletedDaily) {
                            if (!localDataManager.containsObject("keyCompletedFirstDay")) {
                                localDataManager.saveObject("keyCompletedFirstDay", true)
                                showTallyBoardWithAnimation()
                            }

                            // Reads the latest user value already in the LiveData; a null user
                            // counts as not finished, so the flag is set.
                            val hasCompletedTutorial = userViewModel.getUserWithBehavior()?.value?.data?.hasCompletedTutorial ?: false
                            if(!hasCompletedTutorial) {
                                Timber.w("Setting complete tutorial flag")
                                userViewModel.setUserHasCompletedTutorial()
                            }

                            //SHOW FULL HEART FOR THE JUST COMPLETED BONUS
                            val creator = Picasso.get().load(R.drawable.heart_small)
                            creator.into(dailyHeartIv)
                            dailyHeartIv.throbAnimation(240, 0, null)
                        }

                    }, 250)


                    dotsPageIndicator.setViewPager(todaysVP)

                    //animaProgressBar will trigger the animation the rounded progress bar animation
                    animaProgressBar(adapter.getProgressPercentage())

                }

                // An empty list replaces the cards area with the no-cards message, overriding the
                // container visibility that onUser chose.
                if (resultList.data!!.isEmpty()) {
                    requireView().findViewById<LinearLayout>(R.id.noRewardsTodayContainer).toVisibleVisibility()
                    requireView().findViewById<LinearLayout>(R.id.cardsContainer).toGoneVisibility()
                    requireView().findViewById<LinearLayout>(R.id.noRewardsTodayContainer).findViewById<TextView>(R.id.noCardsInfoMsgTv).text = getString(R.string.no_cards_today)
                } else {
                    var bonusStatus = resultList.data?.find { it.taskModel.type == TaskType.BONUS}?.status
                    if (bonusStatus == TodayCardStatus.COMPLETE) {

                    } else {

                    }

                    // The progress bar and its container are only revealed once there is at least
                    // one card.
                    dayProgressBar.toVisibleVisibility()
                    progressContainer.toVisibleVisibility()

                    requireView().findViewById<LinearLayout>(R.id.noRewardsTodayContainer).toGoneVisibility()
                    requireView().findViewById<LinearLayout>(R.id.cardsContainer).toVisibleVisibility()
                }

                // Runs after every successful update, so a reward saved elsewhere launches the
                // game on the next refresh.
                checkPendingGameReward()

                // The tutorial-complete check needs three things: the user has not finished the
                // tutorial, tutorial cards exist, and all of them are complete.
                // showTutorialCompleteMessage itself limits the dialog to one showing.
                val hasCompleteTutorial = userViewModel.getUserWithBehavior()?.value?.data?.hasCompletedTutorial ?: false
                if (!hasCompleteTutorial && cardViewModel.hasTutorialCards() && cardViewModel.allTutorialCardsCompleted()) {
                    TutorialHelper.trackTutorialComplete()
                    showTutorialCompleteMessage()
                }

                // The quick button is shown only while the ViewModel reports an as-needed task.
                if (cardViewModel.hasAsNeededTask()) {
                    quickAsNeededBtn.toVisibleVisibility()
                }
                else {
                    quickAsNeededBtn.toGoneVisibility()
                }

            }
            else -> processDefaultResponse(resultList)
        }

        checkPostTutorialSteps()
    }

    /**
     * The popup flag is saved before the dialog is shown, so the dialog appears at most once, even
     * if it is dismissed without tapping. Confirming marks the tutorial done, then reloads the
     * cards and refreshes the tally stats on every result.
     */
    private fun showTutorialCompleteMessage() {
        if (localDataManager.containsObject("keyTutorialCompletePopup")) return
        localDataManager.saveObject("keyTutorialCompletePopup", true)

        val title = getString(R.string.you_ready_to_rewards)
        val description = getString(R.string.you_ready_to_rewards_message)
        val positiveText = getString(R.string.got_it)

        val dialogFragment = ConfirmationDialogFragment.newInfoInstance(title, description, positiveText, null)
        dialogFragment.setConfirmationListener(object : ConfirmationListener {
            override fun onPositiveClick() {
                showLoading()
                userViewModel.setUserHasCompletedTutorial()
                cardViewModel.updateCards().observe(viewLifecycleOwner, Observer {
                    updateUI(it)
                    tallyViewModel.refreshTallyStats()
                })
            }

            override fun onNegativeClick() {

            }

        })
        showDialog(dialogFragment)
    }

    /**
     * Uses the same 250 ms post as updateUI, so it behaves the same way when tapped during a
     * refresh.
     */
    private fun goToAsNeededCard() {
        val targetIndex = cardViewModel.getLastCardIndex()
        todaysVP.postDelayed({
            todaysVP.setCurrentItem(targetIndex, true)
        }, 250)
    }

    /**
     * Animates over 300 ms from whatever the bar shows now, so consecutive updates continue from
     * the last value instead of restarting at zero.
     */
    private fun animaProgressBar(toValue: Float) {
        var progress = dayProgressBar.progress
        val anim = RoundCornerProgressBarAnimation(dayProgressBar, progress, toValue)
        anim.duration = 300
        dayProgressBar.startAnimation(anim)
    }

    /**
     * The first call with no stored firstLaunchTime saves the current time, so the three days
     * count from that call. The seen flag is saved before the button lookup. If the support button
     * is missing, or the activity is not MainActivity, the highlight is skipped for good. For
     * example, a first launch on Monday at 10:00 becomes eligible after Thursday at 10:00.
     */
    private fun checkPostTutorialSteps() {
        val firstLaunchTime = localDataManager.getObject("firstLaunchTime", Long::class.java) ?: Date().time.also { localDataManager.saveObject("firstLaunchTime", it) }
        val user = userViewModel.getUserWithBehavior(false)?.value?.data
        Timber.d("SIGN UP DATE: " + Date(firstLaunchTime))
        // The feedback popup is shown once, three days after the first launch
        if (!localDataManager.containsObject("keyHasSeenFeedbackPopup") &&
                firstLaunchTime + 259200000L < Date().time &&
                user?.hasBehavior(UserBehaviorType.canContactSupport) == true) {
            localDataManager.saveObject("keyHasSeenFeedbackPopup", true)
            val intercomBtn = activity?.findViewById<View>(R.id.intercom_btn)
            Timber.d("INTERCOM BTN: $intercomBtn")
            if (intercomBtn != null && activity is MainActivity) {
                val activity: MainActivity = activity as MainActivity
                activity.highlightView(intercomBtn, getString(R.string.intercom_intro_message), null, true, TargetMessageGravity.BOTTOM)
            }
        }


    }

    /**
     * Returning from yesterday takes priority over the shouldUpdateCards flag. That flag is
     * cleared even when there is no adapter yet, and in that case no reload starts.
     */
    override fun onResume() {
        super.onResume()
        Timber.d(returnFromYesterday.toString())
        if (returnFromYesterday) {
            returnFromYesterday = false
            horizontalProgressBar.toVisibleVisibility()
            refreshCards()
        }
        else if(localDataManager.getObject("shouldUpdateCards", Boolean::class.java, false) == true) {
            Timber.d("SHOULD UPDATE CARD FROM NOTIFICAITON")
            localDataManager.saveObject("shouldUpdateCards", false)
            if(todaysVP.adapter != null) {
                showLoading()
                cardViewModel.updateCards()?.observe(this, Observer {
                    updateUI(it)
                })
                horizontalProgressBar.toVisibleVisibility()
            }
        }
    }

    /**
     * Hides the loading state so it does not stay on screen if a load is still running when the
     * fragment stops.
     */
    override fun onStop() {
        hideLoading()
        super.onStop()


    }

    /**
     * The reward id is removed before the game starts, so each saved reward opens GameActivity
     * only once.
     */
    private fun checkPendingGameReward() {
        val rewardId = localDataManager.getObject("keyPendingGameReward", String::class.java)
        if(rewardId !=  null) {
            localDataManager.removeObject("keyPendingGameReward")
            val gameIntent = Intent(activity, GameActivity::class.java)
            gameIntent.putExtra("argResultId", rewardId)
            startActivity(gameIntent)
        }
    }

    /**
     * Enabling the options menu here means onCreateOptionsMenu runs once a user emission has
     * arrived, so it can read the behaviors. If data is null, the participate check is not false,
     * so the cards container is shown.
     */
    private fun onUser(it: ApiResponse<User>) {
        setHasOptionsMenu(true)
        if (it.data?.hasBehavior(UserBehaviorType.canParticipate) == false) {
            requireView().findViewById<LinearLayout>(R.id.noRewardsTodayContainer).toVisibleVisibility()
            requireView().findViewById<LinearLayout>(R.id.cardsContainer).toGoneVisibility()
        } else {
            requireView().findViewById<LinearLayout>(R.id.noRewardsTodayContainer).toGoneVisibility()
            requireView().findViewById<LinearLayout>(R.id.cardsContainer).toVisibleVisibility()
        }

        if (accountMenuItem != null) {
            //SET VISIBILITY OF ITEM DEPENDING IF THE TUTORIAL IS COMPLETE OR NOT
            accountMenuItem!!.isVisible = it.data?.hasCompletedTutorial == false
        }

        // Unlike checkPostTutorialSteps, this fallback is not saved. Until a launch time is
        // stored, the user counts as being under a day. With a launch at day 0, 10:00, the check
        // is false at day 1, 09:59 and true from day 1, 10:00.
        val firstLaunchTime = (localDataManager.getObject("firstLaunchTime", Long::class.java) ?: Date().time)
        val isOneDaySinceSignup = firstLaunchTime + (1000*60*60*24) <= Date().time

        val hasCompletedTutorial = it.data?.hasCompletedTutorial ?: false
        // The tally board stays hidden while the tutorial is unfinished. It also stays hidden
        // while the first day is not done and less than a day has passed since the first launch.
        if((!localDataManager.containsObject("keyCompletedFirstDay") && !isOneDaySinceSignup) || !hasCompletedTutorial) {
            hideTallyBoard()
            //If the user have completed the tutorial but have not finished th first day we will need to query if for
            //hasFinishedTheFirstDay but only if they have finished the tutorial

            if (hasCompletedTutorial) {
                tallyViewModel?.getTotalHeartCount()?.observe(viewLifecycleOwner, Observer {
                    Timber.d("The total heart count for this user is: $it")
                    //TRIGGER ANIMATION
                    if ((it ?: 0) > 0) {
                        localDataManager.saveObject("keyCompletedFirstDay", true)
                        showTallyBoardWithAnimation()
                    }
                })
            }
        }
        // lastTaskUpdate is set before the response arrives, so later user emissions do not start
        // another initial load.
        if (lastTaskUpdate == null) {
            lastTaskUpdate = LocalDateTime.now()
            cardViewModel.updateCards().observe(viewLifecycleOwner, Observer {
                Timber.d("RESULTS UPDATED")
                updateUI(it)
            })
        }
    }

    /**
     * setNow applies the end positions at once without animation: the tally goes off the top, the
     * progress row sits 32 dp from the top, and the cards sit 32 dp below it.
     */
    private fun hideTallyBoard() {
        tallyView.toInvisibleVisibility()
        ExpectAnim()
                .expect(tallyView)
                .toBe(Expectations.outOfScreen(Gravity.TOP))
                .expect(progressContainer)
                .toBe(Expectations.topOfParent().withMarginDp(32f))
                .expect(requireView().findViewById<LinearLayout>(R.id.cardsContainer))
                .toBe(Expectations.belowOf(progressContainer).withMarginDp(32f))
                .toAnimation()
                .setNow()
    }

    /**
     * Moves the three views back to their layout positions over 500 ms, reversing hideTallyBoard.
     */
    private fun showTallyBoardWithAnimation() {
        tallyView.toVisibleVisibility()
        ExpectAnim()
                .expect(tallyView)
                .toBe(Expectations.atItsOriginalPosition())
                .expect(progressContainer)
                .toBe(Expectations.atItsOriginalPosition())
                .expect(requireView().findViewById<LinearLayout>(R.id.cardsContainer))
                .toBe(Expectations.atItsOriginalPosition())
                .toAnimation()
                .setDuration(500)
                .start()
    }

    /**
     * The tally view updates only on success. The widget service starts on every emission, failed
     * or not, whenever keyWidgetActive is true.
     */
    private fun onTallyStats(tallyStats: ApiResponse<TallyStats>) {
        Timber.w("Tally stats updated in fragment")
        if (tallyStats.isSuccess) {
            tallyStats.data?.let {
                tallyView.updateTallyValues(it)
            }
        }

        val isWidgetActive = localDataManager.getObject("keyWidgetActive", Boolean::class.java, false)?: false
        if (isWidgetActive) {
            Timber.w("Calling startservice widget")
            val intent = Intent(context, WidgetUpdateService::class.java)
            intent.putExtra("argCanSkipNotification", true)
            context?.startService(intent)
        }
        else {
            Timber.w("There is no widget!")
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // If the menu already holds the support item, inflating again would duplicate it, so
        // nothing is rebuilt.
        if (menu.findItem(R.id.intercom_btn) != null) return
        // Full support needs both canContactSupport and canAccessPremiumFeatures. Otherwise the
        // question icon is shown and the unread badge is forced to 0. The value is fixed when the
        // menu is built, and the listener keeps using it.
        var canIntercom = userViewModel.getUserWithBehavior(false)?.value?.data?.hasBehavior(UserBehaviorType.canContactSupport) == true
        var hasPremiumFeatures = userViewModel.getUserWithBehavior(false)?.value?.data?.hasBehavior(UserBehaviorType.canAccessPremiumFeatures) == true
        canIntercom = canIntercom && hasPremiumFeatures

        inflater.inflate(R.menu.todays_menu, menu)
        val intercomBtn = menu.findItem(R.id.intercom_btn)
        MenuItemBadge.update(
                activity,
                intercomBtn,
                MenuItemBadge.Builder().iconDrawable(ContextCompat.getDrawable(requireContext(), if (canIntercom) R.drawable.new_intercom else R.drawable.ic_question_white))
        )

        accountMenuItem = menu.findItem(R.id.accountMenuBtn)
        accountMenuItem?.icon?.let { DrawableCompat.setTint(it, ContextCompat.getColor(requireContext(), R.color.white)) }

        val hasCompletedTutorial = userViewModel.getUserWithBehavior()?.value?.data?.hasCompletedTutorial
        if (hasCompletedTutorial != null) accountMenuItem?.isVisible = !hasCompletedTutorial

        // The old listener is removed before registering a new one, so rebuilding the menu leaves
        // only one listener on the Intercom client.
        unreadListener?.let { Intercom.client().removeUnreadConversationCountListener(it) }
        unreadListener = UnreadConversationCountListener {
            val badgeTextView = MenuItemBadge.getBadgeTextView(intercomBtn)
            badgeTextView?.setBadgeCount(if(!canIntercom) 0 else it, true)
        }.also { Intercom.client().addUnreadConversationCountListener(it) }



        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.testBtn -> {
                TestHelper.executeTestCase(requireContext())
                true
            }

            R.id.accountMenuBtn -> {
                startActivity(Intent(requireContext(), TutorialAccountMenuActivity::class.java))
                true
            }

            // The same two-behavior check is run again at tap time, against the latest user value.
            // Without both behaviors, the help center opens instead of a conversation.
            R.id.intercom_btn -> {
                var canIntercom = userViewModel.getUserWithBehavior(false)?.value?.data?.hasBehavior(UserBehaviorType.canContactSupport) == true
                var hasPremiumFeatures = userViewModel.getUserWithBehavior(false)?.value?.data?.hasBehavior(UserBehaviorType.canAccessPremiumFeatures) == true
                canIntercom = canIntercom && hasPremiumFeatures
                if (canIntercom) {
                    IntercomHelper.show()
                } else {
                    IntercomHelper.showHelpCenter()
                }

                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Builds an info-style dialog with the heart image and a single OK button, and shows it
     * through the child fragment manager.
     */
    private fun onWeeklyHeartsViewClick() {
        val title = getString(R.string.hearts)
        val description = getString(R.string.weekly_hearts_message)
        val negativeText = getString(R.string.ok)
        ConfirmationDialogFragment.newInstance(
                title,
                description,
                negativeText,
                null,
                R.drawable.heart_small_padding,
                DialogStyle.INFO
        ).show(childFragmentManager, null)
    }

    /**
     * The flag is set before navigating, so onResume reloads the cards when the user comes back.
     */
    private fun onYesterdayClick() {
        AnalyticsHelper.trackEvent(AnalyticsEvents.PREVIOUS_DAY)
        returnFromYesterday = true
        userNavigationViewModel.setNavigationScreen(NavigationScreen.YESTERDAY)
    }

    /**
     * Plays the sound, reloads the cards, restarts notification scheduling and shows the thin
     * progress bar, which updateUI hides when the new cards arrive.
     */
    private fun onCardCompleted(cardModel: TodayCardModel) {
        Timber.d("TODAY FRAGMENT: CARD COMPLETED")
        gameSoundManager.playSound(R.raw.card_complete, 0)

        refreshCards()

        val intent = NotificationSchedulerService.createIntent(requireContext())
        requireContext().startService(intent)

        horizontalProgressBar.toVisibleVisibility()
    }

    /**
     * Frees the sound resources and detaches the unread listener, matching what onCreate and
     * onCreateOptionsMenu set up.
     */
    override fun onDestroy() {
        gameSoundManager.release()
        unreadListener?.let { Intercom.client().removeUnreadConversationCountListener(it) }
        unreadListener = null
        super.onDestroy()
    }

    /**
     * Each card result refreshes the tally stats as well, so hearts and levels follow the new
     * completion state.
     */
    fun refreshCards(forceUpdate: Boolean = false) {
        showLoading()
        cardViewModel.updateCards().observe(viewLifecycleOwner, Observer {
            updateUI(it)
            tallyViewModel.refreshTallyStats()
        })
    }
}
