/*
 * Runs the main screen. setupViews wires the bottom bar, observes the activity-scoped view models
 * and opens a tab, and every tab change goes through showTab, which clears the back stack, sets
 * the toolbar title and bar selection, and replaces the container fragment. Navigation orders are
 * mapped onto tabs or onto other activities; orders that start an activity or the first-reward
 * animation are cleared before acting, so they are not carried out again. canSeeRewards decides
 * whether the rewards item shows Rewards or Progress, and onUser corrects the open fragment when
 * the flag changes. Activity results are handled here or passed down to every fragment.
 */
package com.talveno.android.feature.common

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.talveno.android.R
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.User
import com.talveno.android.data.models.UserBehaviorType
import com.talveno.android.feature.account.AccountComposeFragment
import com.talveno.android.feature.account.healthinfoaccess.HealthInformationAccessControlActivity
import com.talveno.android.feature.common.base.BaseActivity
import com.talveno.android.feature.customviews.BottomNavigationBar
import com.talveno.android.feature.customviews.ConfirmationDialogFragment
import com.talveno.android.feature.customviews.ConfirmationListener
import com.talveno.android.feature.customviews.ContextualOverlayView
import com.talveno.android.feature.customviews.DialogStyle
import com.talveno.android.feature.customviews.TargetMessageGravity
import com.talveno.android.feature.health.HealthFragment
import com.talveno.android.feature.health.hub.folder.FolderActivity
import com.talveno.android.feature.health.hub.mydocuments.MyDocumentsActivity
import com.talveno.android.feature.health.hub.requestcallback.RequestCallbackActivity
import com.talveno.android.feature.preauth.legals.LegalsActivity
import com.talveno.android.feature.preauth.splash.SplashActivity
import com.talveno.android.feature.rewards.ProgressFragment
import com.talveno.android.feature.rewards.RewardsFragment
import com.talveno.android.feature.services.NotificationSchedulerService
import com.talveno.android.feature.social.SocialFragment
import com.talveno.android.feature.today.TodayFragment
import com.talveno.android.feature.today.YesterdayFragment
import com.talveno.android.feature.today.tasks.TaskViewModel
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.AnalyticsProperty
import com.talveno.android.utils.NotificationUtils
import com.talveno.android.utils.onlyDate
import com.talveno.android.utils.startSurveyActivity
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toVisibleVisibility
import com.talveno.android.viewmodels.MainViewModel
import com.talveno.android.viewmodels.NavigationScreen
import com.talveno.android.viewmodels.UserAction
import com.talveno.android.viewmodels.UserNavigationViewModel
import java.util.Date
import timber.log.Timber

/**
 * Request code for LegalsActivity; onActivityResult treats RESULT_FIRST_USER from it as refused
 * terms.
 */
private const val REQUEST_TERMS = 103
/**
 * Used as both the fragment tag and the back-stack name of the yesterday screen; GO_BACK looks up
 * this tag to choose between popping and going to Today.
 */
private const val TAG_YESTERDAY = "yesterday"

/**
 * Main screen: a toolbar, the fragment of the selected tab and the bottom bar (Today, Health
 * schedule, Community, Rewards or Progress, Account). It carries out navigation orders set on the
 * activity-scoped [UserNavigationViewModel], the user actions of [MainViewModel] and the
 * coordinated first-time animations of [AnimationsViewModel].
 */
class MainActivity : BaseActivity() {

    /**
     * The five view models are set in initializeViewModels; reading one before that throws,
     * because they are lateinit.
     */
    lateinit var animationsViewModel: AnimationsViewModel
    lateinit var userNavigationViewModel: UserNavigationViewModel
    private lateinit var mainViewModel: MainViewModel
    private lateinit var userViewModel: UserViewModel
    private lateinit var taskViewModel: TaskViewModel

    private lateinit var bottomNavigationBar: BottomNavigationBar
    private lateinit var contextualOverlay: ContextualOverlayView

    /** Users who can win prizes see Rewards, the others Progress, on the same bar item. */
    private var canSeeRewards = true

    override fun setContentView() {
        setContentView(R.layout.activity_main)
    }

    override fun initializeViewModels() {
        // Any ViewModelProviders.of call with this activity and the same class returns the same
        // instance, so every such caller shares these view models.
        animationsViewModel = ViewModelProviders.of(this, viewModelFactory).get(AnimationsViewModel::class.java)
        userNavigationViewModel = ViewModelProviders.of(this, viewModelFactory).get(UserNavigationViewModel::class.java)
        mainViewModel = ViewModelProviders.of(this, viewModelFactory).get(MainViewModel::class.java)
        userViewModel = ViewModelProviders.of(this, viewModelFactory).get(UserViewModel::class.java)
        taskViewModel = ViewModelProviders.of(this, viewModelFactory).get(TaskViewModel::class.java)
    }

    override fun setupViews() {
        // The tabs are top-level screens, so the toolbar shows no up arrow.
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        supportActionBar?.setDisplayShowHomeEnabled(false)

        bottomNavigationBar = findViewById(R.id.bottomNavigationBar)
        contextualOverlay = findViewById(R.id.contextualOverlay)
        // The overlay, dim layer and flying icon start hidden; highlightView and
        // startCoordinatedAnimation show them.
        contextualOverlay.toGoneVisibility()
        contextualOverlay.findViewById<Button>(R.id.okBtn).setOnClickListener { hideOverlayView() }
        findViewById<View>(R.id.transparentOverlay).toGoneVisibility()
        findViewById<View>(R.id.animationIv).toGoneVisibility()

        // The clicked view's id is used as the bar item id.
        bottomNavigationBar.setOnClickListener(View.OnClickListener { onBottomItemClick(it.id) })

        // These observers are tied to this activity's lifecycle: they are removed on destroy, and
        // a recreated activity gets the latest value again.
        userNavigationViewModel.getNavigationScreen().observe(this, Observer { onNavigationScreen(it) })
        animationsViewModel.coordinatedAnimation.observe(this, Observer { onCoordinatedAnimation(it) })
        // A null value hides the bar, just like false.
        mainViewModel.shouldShowBottomBar().observe(this, Observer { show ->
            if (show == true) bottomNavigationBar.toVisibleVisibility() else bottomNavigationBar.toGoneVisibility()
        })
        mainViewModel.getUserAction().observe(this, Observer { onUserAction(it) })
        // When getUserWithBehavior returns null, nothing is observed and canSeeRewards keeps its
        // default of true.
        userViewModel.getUserWithBehavior()?.observe(this, Observer { onUser(it) })

        // A recreated activity keeps its fragments; only a fresh start opens Today.
        val current = supportFragmentManager.findFragmentById(R.id.fragment_container)
        if (current == null) {
            showTab(R.id.todayItem)
        } else {
            // The class of the retained fragment gives the bar item to select; a YesterdayFragment
            // or any other class maps to Today.
            val itemId = when (current) {
                is HealthFragment -> R.id.scheduleItem
                is SocialFragment -> R.id.communityItem
                is RewardsFragment, is ProgressFragment -> R.id.rewardsItem
                is AccountComposeFragment -> R.id.accountItem
                else -> R.id.todayItem
            }
            // A retained ProgressFragment is shown only when canSeeRewards was false, so the flag
            // is restored from it before tabTitle reads it; a RewardsFragment leaves the default
            // of true.
            if (current is ProgressFragment) canSeeRewards = false
            bottomNavigationBar.setSelectedItemId(itemId)
            findViewById<Toolbar>(R.id.toolbar)?.title = tabTitle(itemId)
        }
        handleIntent(intent)
        checkNotificationReminder()
        refreshDaysAhead()
    }

    /**
     * Today, the widget and the reminders read the day's tasks from the local store: it is filled
     * from today to 14 days ahead, then the reminders are scheduled and Today reloads its cards.
     */
    private fun refreshDaysAhead() {
        // The fragment is looked up when the result arrives, so a tab change in between is
        // respected; takeIf skips a TodayFragment that has no view.
        taskViewModel.refreshAllTasks().observe(this, Observer {
            startService(NotificationSchedulerService.createIntent(this))
            (supportFragmentManager.findFragmentById(R.id.fragment_container) as? TodayFragment)
                ?.takeIf { it.view != null }?.refreshCards()
        })
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Makes later getIntent calls return this intent rather than the one the activity was
        // started with.
        setIntent(intent)
        handleIntent(intent)
    }

    /**
     * Clears the notification that opened this screen and follows an in-app link forwarded by
     * LinkDispatcherActivity, e.g. "...?screen=rewards:myHearts".
     */
    private fun handleIntent(intent: Intent?) {
        // -1 stands for no notification, both when the extra is absent and when there is no
        // intent.
        val notificationId = intent?.getIntExtra("notificationId", -1) ?: -1
        if (notificationId != -1) {
            NotificationManagerCompat.from(this).cancel(notificationId)
        }
        val data: Uri = intent?.data ?: return
        Timber.d("Opened with link: $data")
        // Only the value of the first query parameter is read, whatever its key:
        // "screen=rewards:myHearts&x=1" becomes "screen=rewards:myHearts", then ["screen",
        // "rewards:myHearts"], and index 1 gives "rewards:myHearts". With no query, or no "=", the
        // name is null.
        val screenName = data.query?.substringBefore("&")?.split("=")?.getOrNull(1)
        // A name that maps to no screen gives null, and no order is set.
        NavigationScreen.getRedirectionScreen(screenName ?: "")?.let {
            userNavigationViewModel.setNavigationScreen(it)
        }
        // The link is handled once, also when the activity is recreated.
        intent.data = null
    }

    private fun onUser(response: ApiResponse<User>?) {
        // A response without data leaves the flag and the bar unchanged.
        val user = response?.data ?: return
        canSeeRewards = user.hasBehavior(UserBehaviorType.canWinPrizes)
        bottomNavigationBar.setCanSeeRewards(canSeeRewards)
        // The bar item may show the wrong fragment if the user data arrived after it was opened,
        // or while it is still being opened (a link at start): that one is run first.
        supportFragmentManager.executePendingTransactions()
        val current = supportFragmentManager.findFragmentById(R.id.fragment_container)
        // Only a mismatch reopens the tab. For example, canSeeRewards false while a
        // RewardsFragment is open goes through showTab, which now builds a ProgressFragment and
        // drops the back stack.
        if ((canSeeRewards && current is ProgressFragment) || (!canSeeRewards && current is RewardsFragment)) {
            showTab(R.id.rewardsItem)
        }
    }

    private fun onBottomItemClick(itemId: Int) {
        when (itemId) {
            // Only Today is tracked here; the other items just switch tabs.
            R.id.todayItem -> AnalyticsHelper.trackEvent(AnalyticsEvents.CURRENT_DAY)
        }
        showTab(itemId)
    }

    /**
     * Opens the fragment of a bar item. A new fragment is made each time, so it reads the pending
     * navigation order when its view is created.
     */
    private fun showTab(itemId: Int) {
        // Any id not listed, todayItem included, gives Today.
        val fragment: Fragment = when (itemId) {
            R.id.scheduleItem -> HealthFragment.newInstance()
            R.id.communityItem -> SocialFragment.newInstance()
            R.id.rewardsItem -> if (canSeeRewards) RewardsFragment.newInstance() else ProgressFragment.newInstance()
            R.id.accountItem -> AccountComposeFragment.newInstance()
            else -> TodayFragment.newInstance()
        }
        // Leaving a tab drops anything stacked on it, such as the yesterday screen.
        if (!supportFragmentManager.isStateSaved) {
            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry. This is skipped once
            // state is saved, because popping then would throw, and the stack is left as it is.
            supportFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
        findViewById<Toolbar>(R.id.toolbar)?.title = tabTitle(itemId)
        bottomNavigationBar.setSelectedItemId(itemId)
        replaceFragment(fragment, null, false)
    }

    private fun tabTitle(itemId: Int): String = when (itemId) {
        R.id.scheduleItem -> getString(R.string.health)
        R.id.communityItem -> getString(R.string.community)
        // Reads canSeeRewards at call time, so after the flag changes the title is only updated by
        // the next showTab.
        R.id.rewardsItem -> getString(if (canSeeRewards) R.string.rewards else R.string.progress)
        R.id.accountItem -> getString(R.string.account)
        else -> getString(R.string.today)
    }

    private fun onNavigationScreen(screen: NavigationScreen?) {
        // A null order, as set after an order is consumed, does nothing.
        if (screen == null) return
        Timber.d("NAVIGATION ORDER: $screen")
        when (screen) {
            NavigationScreen.TODAY,
            NavigationScreen.AS_NEEDED_TASK,
            NavigationScreen.TUTORIAL_WELCOME,
            NavigationScreen.TUTORIAL_ADD_TASK,
            NavigationScreen.TUTORIAL_ENABLE_NOTIFICATIONS,
            NavigationScreen.TUTORIAL_SHOW_REWARDS -> showTab(R.id.todayItem)
            // Yesterday is stacked on the current fragment, so back or GO_BACK returns to it;
            // commitAllowingStateLoss lets this run even after state is saved.
            NavigationScreen.YESTERDAY -> {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, YesterdayFragment.newInstance(), TAG_YESTERDAY)
                    .addToBackStack(TAG_YESTERDAY)
                    .commitAllowingStateLoss()
            }
            NavigationScreen.GO_BACK -> {
                if (supportFragmentManager.findFragmentByTag(TAG_YESTERDAY) != null) {
                    supportFragmentManager.popBackStack()
                } else {
                    showTab(R.id.todayItem)
                }
            }
            // These orders are not cleared here, unlike the popup ones below, so they stay pending
            // for the fragment that showTab opens.
            NavigationScreen.HEALTH,
            NavigationScreen.HEALTH_SCHEDULE,
            NavigationScreen.HEALTH_ACTIONS,
            NavigationScreen.HEALTH_INSIGHTS,
            NavigationScreen.HEALTH_HISTORY,
            NavigationScreen.HEALTH_MEASUREMENTS,
            NavigationScreen.HEALTH_VIEW_SUMMARY,
            NavigationScreen.HEALTH_ACTION_HELP_LINE,
            NavigationScreen.HEALTH_ACTION_BOOK_APPOINTMENT,
            NavigationScreen.HEALTH_ACTION_VIEW_INSIGHTS,
            NavigationScreen.HEALTH_ACTION_EDIT_INSURERS,
            NavigationScreen.HEALTH_ACTION_RECORD_MEASUREMENT,
            NavigationScreen.HEALTH_ADD_TASK,
            NavigationScreen.HEALTH_ADD_TASK_MEDICATION,
            NavigationScreen.HEALTH_ADD_TASK_MEASUREMENT,
            NavigationScreen.HEALTH_ADD_TASK_BOOKING,
            NavigationScreen.HEALTH_ADD_TASK_PHYSIO,
            NavigationScreen.HEALTH_ADD_TASK_HEALTH,
            NavigationScreen.HEALTH_ADD_TASK_SCRIPT,
            NavigationScreen.HEALTH_ADD_TASK_ACTIVITY -> showTab(R.id.scheduleItem)
            NavigationScreen.SOCIAL,
            NavigationScreen.SOCIAL_NEWSFEED,
            NavigationScreen.SOCIAL_COMMUNITIES,
            NavigationScreen.SOCIAL_LEADERBOARD -> showTab(R.id.communityItem)
            NavigationScreen.REWARDS,
            NavigationScreen.REWARDS_MY_GOLD,
            NavigationScreen.REWARDS_MY_HEARTS,
            NavigationScreen.REWARDS_MY_REWARDS,
            NavigationScreen.REWARDS_MY_LEVEL -> showTab(R.id.rewardsItem)
            NavigationScreen.FIRST_REWARD -> {
                // The order is consumed here: the reward flies to the bar item, which then shows
                // its badge.
                userNavigationViewModel.setNavigationScreen(null)
                startCoordinatedAnimation(CoordinatedAnimation.FIRST_REWARD)
            }
            NavigationScreen.ACCOUNT,
            NavigationScreen.ACCOUNT_FAQ,
            NavigationScreen.ACCOUNT_INVITE_FRIEND,
            NavigationScreen.ACCOUNT_EDIT_PROFILE,
            NavigationScreen.ACCOUNT_CMI,
            NavigationScreen.ACCOUNT_CPXBROCHURE,
            NavigationScreen.ACCOUNT_ABOUT,
            NavigationScreen.ACCOUNT_TERMS,
            NavigationScreen.ACCOUNT_PRIVACY,
            NavigationScreen.ACCOUNT_CONTACT,
            NavigationScreen.ACCOUNT_SETTINGS,
            NavigationScreen.ACCOUNT_SETTING_NOTIFICATION,
            NavigationScreen.ACCOUNT_LOGOUT,
            NavigationScreen.ACCOUNT_MY_SPONSOR,
            NavigationScreen.ACCOUNT_EDIT_CONDITIONS,
            NavigationScreen.ACCOUNT_ACCESS_CONTROL -> showTab(R.id.accountItem)
            NavigationScreen.POPUP_EDIT_PROFILE,
            NavigationScreen.POPUP_EDIT_CONDITIONS,
            NavigationScreen.POPUP_EDIT_INSURERS,
            NavigationScreen.POPUP_ADD_TASK_MEDICAITON,
            NavigationScreen.POPUP_ADD_TASK_SCRIPT,
            NavigationScreen.POPUP_ADD_TASK_HEALTH,
            NavigationScreen.POPUP_ADD_TASK_BOOKING,
            NavigationScreen.POPUP_ADD_TASK_PHYSIO,
            NavigationScreen.POPUP_ADD_TASK_MEASUREMENT,
            NavigationScreen.POPUP_ADD_TASK_ACTIVITY -> {
                // All these popups share one activity, which is told the inner screen by the enum
                // name under ARG_INNER_FRAGMENT.
                userNavigationViewModel.setNavigationScreen(null)
                startActivity(Intent(this, FakeBottomSheetActivity::class.java).apply {
                    putExtra(ARG_INNER_FRAGMENT, screen.name)
                })
            }
            NavigationScreen.POPUP_ACCESS_CONTROL -> {
                userNavigationViewModel.setNavigationScreen(null)
                startActivity(Intent(this, HealthInformationAccessControlActivity::class.java))
            }
            NavigationScreen.REQUEST_CALL_BACK -> {
                userNavigationViewModel.setNavigationScreen(null)
                startActivity(Intent(this, RequestCallbackActivity::class.java))
            }
            NavigationScreen.FOLDER -> {
                // A link names no folder item, so the folder screen opens on its own (blank) page.
                userNavigationViewModel.setNavigationScreen(null)
                startActivity(Intent(this, FolderActivity::class.java))
            }
            NavigationScreen.MY_DOCUMENTS -> {
                userNavigationViewModel.setNavigationScreen(null)
                startActivity(Intent(this, MyDocumentsActivity::class.java))
            }
        }
    }

    private fun onUserAction(action: Pair<UserAction, Any?>?) {
        // A null pair or a null action does nothing; the pair's second value carries the action's
        // data.
        when (action?.first) {
            UserAction.OUTSTANDING_CONSENTS -> {
                startActivityForResult(Intent(this, LegalsActivity::class.java), REQUEST_TERMS)
            }
            UserAction.SHOW_SPONSOR_POPUP -> showSponsorPopup()
            // Anything that is not an Int shows a streak of 0.
            UserAction.SHOW_STREAK -> showStreakPopup(action.second as? Int ?: 0)
            null -> Unit
        }
    }

    private fun showSponsorPopup() {
        // Shown once: the flag is what MainViewModel checks before asking again.
        localDataManager.saveObject("keyHasSeenFindSponsor", true)
        val dialog = ConfirmationDialogFragment.newInfoInstance(
            getString(R.string.find_sponsor_title),
            getString(R.string.find_sponsor_message),
            getString(R.string.find_sponsor),
            getString(R.string.not_now)
        )
        // The positive button records the find-sponsor event and starts the survey under
        // REQUEST_SURVEY_SPONSOR, whose result opens My sponsor; the negative button does nothing.
        dialog.setConfirmationListener(object : ConfirmationListener {
            override fun onPositiveClick() {
                AnalyticsHelper.trackEvent(AnalyticsEvents.FIND_SPONSOR, mapOf(AnalyticsProperty.LOCATION to "LevelFive"))
                startSurveyActivity(REQUEST_SURVEY_SPONSOR)
            }

            override fun onNegativeClick() {
            }
        })
        showDialog(dialog)
    }

    private fun showStreakPopup(streak: Int) {
        AnalyticsHelper.trackEvent(AnalyticsEvents.SHOW_DAILY_STREAK_POPUP)
        // The streak number is formatted into the title; there is one button, with the heart icon
        // and the info style.
        val dialog = ConfirmationDialogFragment.newInstance(
            getString(R.string.streak_popup_title, streak),
            getString(R.string.streak_popup_message),
            getString(R.string.ok),
            null,
            R.drawable.heart_small_padding,
            DialogStyle.INFO
        )
        showDialog(dialog)
    }

    /**
     * Reminds the user, at most once a day, that notifications are off for the app.
     */
    private fun checkNotificationReminder() {
        if (NotificationManagerCompat.from(this).areNotificationsEnabled()) return
        // The stored value is what onlyDate returned on the last reminder day; the same value
        // today returns early.
        val today = Date().onlyDate()
        val lastReminder = localDataManager.getObject("keyLastNotificationReminder", String::class.java)
        if (lastReminder == today) return
        // Saved before the dialog is shown, so the day counts as reminded even if the dialog is
        // dismissed unseen.
        localDataManager.saveObject("keyLastNotificationReminder", today)
        // When nothing is stored yet, this is the first reminder, and the listener is told so.
        val isFirstReminder = lastReminder == null
        // From M on, the battery optimisation screen can also help.
        val powerSavingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
            !NotificationUtils.isIgnoringBatteryOptimization(this)) {
            Intent(android.provider.Settings.ACTION_SETTINGS)
        } else {
            null
        }
        val dialog = ConfirmationDialogFragment.newWarningInstance(
            getString(R.string.notification_reminder_title),
            getString(R.string.notification_reminder_message),
            getString(R.string.settings),
            getString(R.string.dismiss)
        )
        // powerSavingIntent is null below M, or when the app already ignores battery optimisation.
        dialog.setConfirmationListener(NotificationReminderDialogListener(isFirstReminder, this, powerSavingIntent))
        showDialog(dialog)
    }

    private fun onCoordinatedAnimation(animation: CoordinatedAnimation?) {
        // A null value starts nothing.
        animation?.let { startCoordinatedAnimation(it) }
    }

    /**
     * Dims the screen, flies an icon onto the bar item the animation is about and throbs it there.
     * The throb classes hide the views and report the end to [AnimationsViewModel].
     */
    private fun startCoordinatedAnimation(animation: CoordinatedAnimation) {
        val animationIv = findViewById<ImageView>(R.id.animationIv)
        val overlay = findViewById<View>(R.id.transparentOverlay)
        // FIRST_REWARD and FIRST_HEART both land on the rewards item.
        val (iconRes, targetId) = when (animation) {
            CoordinatedAnimation.FIRST_SCHEDULE -> Pair(R.drawable.ic_schedule, R.id.scheduleItem)
            CoordinatedAnimation.FIRST_REWARD -> Pair(R.drawable.reward, R.id.rewardsItem)
            CoordinatedAnimation.FIRST_HEART -> Pair(R.drawable.heart_small, R.id.rewardsItem)
        }
        val target = bottomNavigationBar.getViewWithId(targetId)
        animationIv.setImageResource(iconRes)
        // The scale is reset to 1 before each run, whatever a previous run left.
        animationIv.scaleX = 1f
        animationIv.scaleY = 1f
        overlay.toVisibleVisibility()
        animationIv.toVisibleVisibility()
        // The end action is an object invoked as a function; only FIRST_REWARD uses the reward
        // variant.
        val endAction: () -> Unit = if (animation == CoordinatedAnimation.FIRST_REWARD) {
            RewardCoordinatedThrobAnimation(this, animation)
        } else {
            CoordinatedThrobAnimation(this, animation)
        }
        // Posted so the icon and the root have been laid out, and their sizes are known before
        // positions are computed.
        animationIv.post {
            // Starts in the middle of the screen and lands on the centre of the bar item.
            val root = findViewById<View>(R.id.mainRoot)
            animationIv.x = (root.width - animationIv.width) / 2f
            animationIv.y = (root.height - animationIv.height) / 2f
            // With no target, or with the bar hidden, there is nowhere to fly, so the end action
            // runs at once with the icon in the middle.
            if (target == null || bottomNavigationBar.visibility != View.VISIBLE) {
                endAction()
                return@post
            }
            // Window positions are made relative to the root. For example, a target at x=900 with
            // the root at 0, a target 120 wide and an icon 48 wide give 900 - 0 + (120 - 48) / 2 =
            // 936.
            val targetLocation = IntArray(2)
            target.getLocationInWindow(targetLocation)
            val rootLocation = IntArray(2)
            root.getLocationInWindow(rootLocation)
            animationIv.animate()
                .x(targetLocation[0] - rootLocation[0] + (target.width - animationIv.width) / 2f)
                .y(targetLocation[1] - rootLocation[1] + (target.height - animationIv.height) / 2f)
                .setDuration(700L)
                .withEndAction { endAction() }
                .start()
        }
    }

    /**
     * Shows the contextual overlay pointing at the view with the message; shouldShowOkBtn adds the
     * button that setupViews wired to hide it, and back also hides it.
     */
    fun highlightView(view: View, message: String, iconResId: Int?, shouldShowOkBtn: Boolean = false, gravity: TargetMessageGravity) {
        contextualOverlay.setText(message, gravity, shouldShowOkBtn, iconResId)
        // Posted so the target is set after pending layout, when the view's bounds are known.
        view.post {
            contextualOverlay.setTarget(view)
            contextualOverlay.toVisibleVisibility()
        }
    }

    fun hideOverlayView() {
        contextualOverlay.toGoneVisibility()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_TERMS -> {
                // Any other result from LegalsActivity keeps the user signed in.
                if (resultCode == Activity.RESULT_FIRST_USER) {
                    // The terms were refused: the user is signed out and starts again.
                    userViewModel.clearUserData()
                    // NEW_TASK with CLEAR_TASK removes every activity of the task, so back cannot
                    // return to a signed-in screen.
                    startActivity(Intent(this, SplashActivity::class.java).addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                    finish()
                }
            }
            // Navigates to the sponsor screen whatever the survey returned.
            REQUEST_SURVEY_SPONSOR -> userNavigationViewModel.setNavigationScreen(NavigationScreen.ACCOUNT_MY_SPONSOR)
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
                // Fragments such as My rewards start screens through this activity (e.g.
                // "Find a sponsor", 105) and read the result in their own onActivityResult. Codes
                // above 16 bits are the fragments' own requests, already delivered by super.
                if (requestCode <= 0xffff) handOnResult(supportFragmentManager.fragments, requestCode, resultCode, data)
            }
        }
    }

    /**
     * The deprecated Fragment.onActivityResult is called depth first on each fragment and its
     * children, so every fragment sees every such code, whether it started that request or not.
     */
    @Suppress("DEPRECATION")
    private fun handOnResult(fragments: List<Fragment>, requestCode: Int, resultCode: Int, data: Intent?) {
        fragments.forEach {
            it.onActivityResult(requestCode, resultCode, data)
            handOnResult(it.childFragmentManager.fragments, requestCode, resultCode, data)
        }
    }

    /**
     * Back closes layers from the top: the overlay first, then a stacked screen such as yesterday,
     * then any tab other than Today goes to Today (only while the bar is visible); only from Today
     * does it leave.
     */
    override fun onBackPressed() {
        when {
            contextualOverlay.visibility == View.VISIBLE -> hideOverlayView()
            supportFragmentManager.backStackEntryCount > 0 -> supportFragmentManager.popBackStack()
            bottomNavigationBar.getSelectedItemId() != R.id.todayItem &&
                    bottomNavigationBar.visibility == View.VISIBLE -> showTab(R.id.todayItem)
            else -> super.onBackPressed()
        }
    }

    companion object {
        /** Same value as REQUEST_SURVEY in MainActivityKt.kt. */
        private const val REQUEST_SURVEY_SPONSOR = 104
    }
}
