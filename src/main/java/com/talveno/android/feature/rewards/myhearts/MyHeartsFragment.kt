/*
 * Shows the user's group prizes as a list where hearts are spent to unlock a prize, and where
 * owned prizes can later be switched off and on again. Loading is a chain of LiveData observers. A
 * successful account starts observing levels, then statistics, then group membership, then the
 * group's prizes, which builds the GroupPrizesAdapter. Last, the user's own prizes mark the
 * unlocked entries and re-sort the list. Prize taps go through onPrizeClicked to one of several
 * PrizeDialogFragment flows, whose confirm buttons call prizesViewModel and then change the
 * GroupPrize objects held by the adapter before redrawing it. Tutorial mode builds a preview with
 * every prize flagged unlocked and no click listener.
 */
package com.talveno.android.feature.rewards.myhearts

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.core.text.HtmlCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.LocalDataManager
import com.talveno.android.data.ViewModelFactory
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.Group
import com.talveno.android.data.models.GroupPrize
import com.talveno.android.data.models.LevelModel
import com.talveno.android.data.models.ResponseStatus
import com.talveno.android.data.models.UserAccount
import com.talveno.android.data.models.UserBehaviorType
import com.talveno.android.data.models.UserPrizeModel
import com.talveno.android.data.models.UserStatistics
import com.talveno.android.feature.account.sponsor.GroupMembershipViewModel
import com.talveno.android.feature.common.UserViewModel
import com.talveno.android.feature.common.base.BaseFragment
import com.talveno.android.feature.customviews.ConfirmationDialogFragment
import com.talveno.android.feature.customviews.ConfirmationListener
import com.talveno.android.feature.customviews.DialogStyle
import com.talveno.android.feature.customviews.PrizeConfirmationListener
import com.talveno.android.feature.customviews.PrizeDialogFragment
import com.talveno.android.feature.customviews.PrizeDialogStyle
import com.talveno.android.feature.rewards.mylevel.LevelViewModel
import com.talveno.android.feature.rewards.myrewards.PrizesViewModel
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.AnalyticsProperty
import com.talveno.android.utils.GameSoundManager
import com.talveno.android.utils.fadeInAnimation
import com.talveno.android.utils.fadeOutAnimation
import com.talveno.android.utils.startSurveyActivity
import com.talveno.android.utils.toInvisibleVisibility
import com.talveno.android.utils.toVisibleVisibility
import com.talveno.android.viewmodels.NavigationScreen
import com.talveno.android.viewmodels.UserNavigationViewModel
import javax.inject.Inject
import kotlin.jvm.JvmStatic
import me.zhanghai.android.materialprogressbar.MaterialProgressBar
import timber.log.Timber

/**
 * Request code for the survey activity; onActivityResult matches it to navigate to the sponsor
 * screen.
 */
private const val REQUEST_SURVEY: Int = 199
/**
 * Bundle key for the tutorial flag; onCreate and newInstance use the same "tutorialMode" literal.
 */
private const val TUTORIAL_MODE = "tutorialMode"

class MyHeartsFragment : BaseFragment() {
    @Inject
    lateinit var viewModelFactory: ViewModelFactory
    @Inject
    lateinit var localDataManager: LocalDataManager

    /**
     * All view models are assigned in onCreateView, so reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var userViewModel: UserViewModel
    lateinit var groupMembershipViewModel: GroupMembershipViewModel
    lateinit var prizesViewModel: PrizesViewModel
    lateinit var levelViewModel: LevelViewModel
    lateinit var userNavigationViewModel: UserNavigationViewModel
    /**
     * Internal so the response handler classes in this package can redraw the list after a toggle.
     */
    internal lateinit var rewardsRv: RecyclerView
    private lateinit var progressBar: ProgressBar
    private lateinit var rootContainer: ViewGroup
    /**
     * Created in prepareSounds during onCreateView; every playSound call in the dialog flows
     * depends on that having run.
     */
    lateinit var gameSoundManager: GameSoundManager
    private lateinit var horizontalProgressBar: MaterialProgressBar
    private lateinit var bottomView: FrameLayout
    /**
     * Read from arguments in onCreate; when true, onGroupPrizesReady builds a preview list with no
     * click listener.
     */
    private var tutorialMode = false

    /**
     * Held in a field so that the same observer instance is registered each time. LiveData ignores
     * a repeated observe with the same observer and owner, so repeated account successes do not
     * stack level observers.
     */
    private val levelsObserver = Observer<ApiResponse<List<LevelModel>>> {
        // Fetch for the user's statistics, groups, user's prizes and group's prizes to show prizes list
        onLevelsReady(it)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing arguments bundle or key leaves tutorialMode false.
        arguments?.let { args ->
            tutorialMode = args.getBoolean("tutorialMode", false)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_my_hearts, container, false)
        setupViews(view)

        // UserViewModel is scoped to the parent fragment when there is one, so other children of
        // that parent get the same instance; otherwise it is scoped to this fragment. The
        // membership, level and navigation models are activity-scoped, while PrizesViewModel
        // belongs to this fragment alone.
        val fragment = this.parentFragment ?: this

        // View Models creation
        userViewModel = ViewModelProviders.of(fragment, viewModelFactory).get(UserViewModel::class.java)
        groupMembershipViewModel = ViewModelProviders.of(requireActivity(), viewModelFactory).get(GroupMembershipViewModel::class.java)
        prizesViewModel = ViewModelProviders.of(this, viewModelFactory).get(PrizesViewModel::class.java)
        levelViewModel = ViewModelProviders.of(requireActivity(), viewModelFactory).get(LevelViewModel::class.java)
        userNavigationViewModel = ViewModelProviders.of(requireActivity(), viewModelFactory).get(UserNavigationViewModel::class.java)

        // Start observing user changes
        userViewModel.userAccount.observe(viewLifecycleOwner, Observer {
            updateUserAccount(it)
        })

        // The thin bar stays visible while the loading chain runs; it is hidden on the first
        // failed step or when the user prizes arrive.
        horizontalProgressBar.toVisibleVisibility()

        prepareSounds()

        // The list is made invisible only when the user data explicitly lacks canWinPrizes; null
        // data leaves it shown, because null == false is false.
        userViewModel.getUserWithBehavior(false)?.observe(viewLifecycleOwner, Observer { response ->
            if (response.data?.hasBehavior(UserBehaviorType.canWinPrizes) == false) {
                rewardsRv.toInvisibleVisibility()
            }
        })

        return view
    }

    private fun setupViews(rootView: View) {
        rewardsRv = rootView.findViewById(R.id.rewardsRv)
        progressBar = rootView.findViewById(R.id.progressBar)
        rootContainer = rootView.findViewById(R.id.rootContainer)
        horizontalProgressBar = rootView.findViewById(R.id.horizontalProgressBar)
        bottomView = rootView.findViewById(R.id.bottomView)

        // Setup main RecyclerView
        rewardsRv.layoutManager = LinearLayoutManager(context)
    }

    /**
     * Loads the three clips used by the unlock flows; the later playSound calls refer to them by
     * the same raw resource ids.
     */
    private fun prepareSounds() {
        gameSoundManager = GameSoundManager(requireActivity())
        gameSoundManager.loadSound(R.raw.get_prize)
        gameSoundManager.loadSound(R.raw.spend_gold)
        gameSoundManager.loadSound(R.raw.game_win_prize)
    }

    /**
     * This method is called when a user's account data is returned or updated
     */
    private fun updateUserAccount(response: ApiResponse<UserAccount>) {
        // Every successful account emission registers the levels observer (a no-op if it is
        // already registered) and refreshes the adapter's heart count and unlock flags.
        if (response.isSuccess) {
            levelViewModel.levelsInfo.observe(viewLifecycleOwner, levelsObserver)

            // Just in case some prize was already loaded
            // The header's heart count follows the account too, as the list is built only once.
            (rewardsRv.adapter as? GroupPrizesAdapter)?.userHearts = response.data?.remainingHearts ?: 0
            (rewardsRv.adapter as? GroupPrizesAdapter)?.prizesList?.forEach {
                // This both sets and clears canBeUnlocked, unlike the first build. With 5
                // remaining hearts, a 5-heart prize becomes unlockable and a 6-heart one does not;
                // missing data counts as 0 hearts.
                it.canBeUnlocked = (response.data?.remainingHearts ?: 0) >= it.prize.heartPrice
            }

            rewardsRv.adapter?.notifyDataSetChanged()
        } else if (!response.isLoading) {
            horizontalProgressBar.toInvisibleVisibility()
            Timber.d("Something happened when trying to get the user's account: ${response.message}")
        }
    }

    /**
     * The levels response is not inspected, so any emission, success or failure, moves on to
     * fetching statistics.
     */
    private fun onLevelsReady(response: ApiResponse<List<LevelModel>>) {
        // Retrieve the user's statistics
        userViewModel.getUserStatistics()?.observe(viewLifecycleOwner, Observer {
            onUserStats(it)
        })
    }

    private fun onUserStats(response: ApiResponse<UserStatistics>) {
        // Taken from the current value of the user LiveData, so it is null if that has not loaded,
        // and null is passed on to the membership request.
        val userId = userViewModel.getUserWithBehavior()?.value?.data?.userId
        val groupObservable = groupMembershipViewModel.getGroupsMembership(userId)

        // A null observable stops the chain here, and the thin bar stays visible.
        groupObservable?.observe(viewLifecycleOwner, Observer {
            onUserGroups(it)
        })
    }

    private fun onUserGroups(response: ApiResponse<List<Group>>) {
        if (response.responseStatus == ResponseStatus.SUCCESS) {
            // A group from getGroupAffiliate takes precedence; otherwise the first group in the
            // response is used.
            val group = groupMembershipViewModel.getGroupAffiliate() ?: response.data?.firstOrNull()
            val prizesObservable = prizesViewModel.getGroupPrizes(group?.groupId ?: "")
            prizesObservable?.observe(viewLifecycleOwner, Observer {
                onGroupPrizesReady(it)
            })
        } else {
            horizontalProgressBar.toInvisibleVisibility()
            Timber.d("Something happened when trying to get the user's group: ${response.message}")
        }
    }

    private fun onGroupPrizesReady(response: ApiResponse<List<GroupPrize>>) {
        if (response.responseStatus == ResponseStatus.SUCCESS) {
            Timber.d("THERE ARE ${response.data?.size.toString()} prizes")
            // Requested now but observed only after the adapter is attached below, because
            // onUserPrizesReady casts rewardsRv.adapter to GroupPrizesAdapter.
            val userPrizesObservable = prizesViewModel.getUserPrizes()

            // All level info
            val levels = levelViewModel.levelsInfo.getValue()?.data ?: emptyList()

            // Get the current highest level
            val maxLevel = userViewModel.getUserStatistics()?.value?.data?.userLevel?.level?.level ?: 0
            // Get the current user's available hearts
            val availableHearts = userViewModel.userAccount.getValue()!!.data!!.remainingHearts

            // In tutorial mode every prize is flagged unlocked, the adapter's preview argument is
            // true and no click listener is set.
            val adapter = if (tutorialMode) {
                // Unlock all rewards to show a preview of how the rewards list looks
                response.data?.forEach {
                    it.isUnlocked = true
                }

                val isFreeUser = userViewModel.getUserWithBehavior()?.value?.data?.isFreeUser == true

                // Here we only show a preview
                GroupPrizesAdapter(response.data!!, availableHearts, maxLevel, isFreeUser, true, levels, requireContext())
            } else {
                // This sets a tag to determine which prizes can be unlocked
                response.data?.forEach {
                    // Only sets the flag, never clears it. With 10 hearts, prices 10 and 3 become
                    // true, and a 12-heart prize keeps whatever value it already had.
                    if (availableHearts >= it.prize.heartPrice) {
                        it.canBeUnlocked = true
                    }
                }

                val isFreeUser = userViewModel.getUserWithBehavior()?.value?.data?.isFreeUser == true

                GroupPrizesAdapter(response.data!!, availableHearts, maxLevel, isFreeUser, false, levels, requireContext()).apply {
                    // Click callbacks are attached only to the interactive list.
                    prizeClickListener = (object : PrizeClickListener {
                        override fun onPrizeClick(groupPrize: GroupPrize, position: Int) {
                            Timber.d("PRESSED ${groupPrize.prize.name}")
                            onPrizeClicked(groupPrize)
                        }

                        override fun onPrizeUnreachableByLevelClick(groupPrize: GroupPrize, level: LevelModel) {
                            onPrizeUnreachableByLevelClicked(groupPrize, level)
                        }

                        // Logs the section the sponsor search started from, then opens the survey;
                        // its result comes back through onActivityResult with REQUEST_SURVEY.
                        override fun onFindSponsorClick(section: String) {
                            AnalyticsHelper.trackEvent(AnalyticsEvents.FIND_SPONSOR, mapOf(
                                    Pair(AnalyticsProperty.LOCATION, section)
                            ))
                            requireActivity().startSurveyActivity(REQUEST_SURVEY)
                        }
                    })
                }
            }

            if (tutorialMode) {
                // The tutorial preview drops all padding on the list.
                rewardsRv.setPadding(0, 0, 0, 0)
            }

            // Assigning a new adapter replaces any earlier one, so each group-prizes emission
            // rebuilds the list from its own data.
            rewardsRv.adapter = adapter
            // The centre spinner goes once the list exists; the thin bar stays until the user
            // prizes arrive.
            progressBar.visibility = View.GONE

            userPrizesObservable?.observe(viewLifecycleOwner, Observer {
                onUserPrizesReady(it)
            })
        } else {
            horizontalProgressBar.toInvisibleVisibility()
            Timber.d("Something happened when trying to get the group prizes: ${response.message}")
        }
    }

    /**
     * This is called when a user's prizes have been loaded,
     * this method marks prizes that are unlocked
     */
    private fun onUserPrizesReady(userPrizesResponse: ApiResponse<List<UserPrizeModel>>) {
        // Hidden whatever the outcome; on failure the list keeps the flags it was built with.
        horizontalProgressBar.toInvisibleVisibility()
        if (userPrizesResponse.responseStatus == ResponseStatus.SUCCESS) {
            Timber.d("#############################################")
            Timber.d("#############################################")
            Timber.d("#############################################")
            // Go through all prizes
            (rewardsRv.adapter as GroupPrizesAdapter).prizesList.forEach { prize ->
                // Check if the UserPrize exists with that prizeId
                // if so, mark the prize unlocked
                userPrizesResponse.data?.find { rec -> rec.prizeId == prize.prize.prizeId }?.let {
                    prize.isUnlocked = true
                    prize.enabled = it.enabled
                }
            }

            (rewardsRv.adapter as GroupPrizesAdapter).sortPrizes()

            rewardsRv.adapter?.notifyDataSetChanged()
        }
    }

    private fun checkUserCanUnlockRewards() {
        Timber.d("ON USER CAN UNLOCK REWARDS: ")
        // A missing user or behaviour list counts as not allowed to choose, through the false
        // default.
        val canChooseGroupPrizes = userViewModel.getUserWithBehavior(false)?.value?.data?.hasBehavior(UserBehaviorType.canChooseGroupPrizes)
                ?: false
        if (!canChooseGroupPrizes) {
            // Find the first prize that isn't unlocked
            val nextPrize = (rewardsRv.adapter as GroupPrizesAdapter).prizesList.find { !it.isUnlocked }
            val remainingHearts = userViewModel.userAccount.value?.data?.remainingHearts
            val prizeHeartPrice = nextPrize?.prize?.heartPrice
        }
    }

    /**
     * Branch order matters: unlocked and enabled gives the lock-back dialog, unlocked but disabled
     * gives unlock-back, not affordable gives the can't-unlock dialog, and anything else the
     * unlock dialog. Because isUnlocked is tested first, an owned prize never reaches the price
     * checks.
     */
    private fun onPrizeClicked(groupPrize: GroupPrize) {
        // If the prize is unlocked when clicked
        when {
            groupPrize.isUnlocked && groupPrize.enabled -> {
                showLockBackDialog(groupPrize)
            }
            groupPrize.isUnlocked -> {
                showUnlockBackDialog(groupPrize)
            }
            !groupPrize.canBeUnlocked -> {
                showCantBeUnlockedDialog(groupPrize)
            }
            else -> {
                showUnlockDialog(groupPrize)
            }
        }
    }

    /**
     * Shows an information dialog with the prize cover and an HTML message built from the prize
     * name and the required level's number.
     */
    fun onPrizeUnreachableByLevelClicked(groupPrize: GroupPrize, level: LevelModel) {
        val title = SpannableStringBuilder(getString(R.string.reward_provider_locked))
        val content = SpannableStringBuilder(HtmlCompat.fromHtml(getString(R.string.earn_more_points_to_access, groupPrize.prize.name, level.level.toString()), HtmlCompat.FROM_HTML_MODE_LEGACY))

        PrizeDialogFragment.newInstance(
                title,
                content,
                groupPrize.prize.cover,
                null,
                getString(R.string.ok),
                null,
                null,
                PrizeDialogStyle.HEART
        ).also {
            // commitAllowingStateLoss does not throw after state is saved, at the cost of the
            // dialog possibly not being restored.
            childFragmentManager.beginTransaction()
                    .add(it, null)
                    .commitAllowingStateLoss()
        }
    }

    /**
     * Confirming looks up the user prize whose prizeId matches this group prize and sends a toggle
     * with false; if no match is cached, nothing is sent. On SUCCESS the entry is marked disabled
     * and the list redrawn.
     */
    private fun showLockBackDialog(groupPrize: GroupPrize) {
        val title = SpannableStringBuilder(getString(R.string.lock_reward_provider))
        val content = SpannableStringBuilder(HtmlCompat.fromHtml(getString(R.string.reward_lock_back_message, groupPrize.prize.name), HtmlCompat.FROM_HTML_MODE_LEGACY))

        PrizeDialogFragment.newInstance(
                title,
                content,
                groupPrize.prize.cover,
                null,
                getString(R.string.lock),
                getString(R.string.no_thanks),
                null,
                PrizeDialogStyle.HEART
        ).apply {
            // This is the user clicks the "lock" button
            confirmationListener = object : PrizeConfirmationListener {
                override fun onPositiveClick() {
                    Timber.d("START LOCK BACK PROCESS")
                    // Retrieve the user's prize that corresponds to the group prize

                    // Get the user's prizes
                    prizesViewModel.getUserPrizes()?.value?.data?.find { it.prizeId == groupPrize.prizeId }?.let {
                        // Show loading dialog
                        this@MyHeartsFragment.showLoading()
                        // Observed with the fragment itself as owner rather than the view owner;
                        // hideLoading runs on every emission, whatever its status.
                        prizesViewModel.toggleUserGroupPrize(it.userPrizeId, false).observe(this@MyHeartsFragment, Observer { prizeResponse ->
                            this@MyHeartsFragment.hideLoading()
                            if (prizeResponse?.responseStatus == ResponseStatus.SUCCESS) {
                                groupPrize.enabled = false
                                rewardsRv.adapter?.notifyDataSetChanged()
                            }
                        })
                    }
                }

                override fun onNegativeClick() {
                }

                override fun onDialogDismissed() {
                }

            }
        }.also {
            it.show(childFragmentManager, null)
        }
    }

    /**
     * Offers to switch a prize the user already owns back on; confirming finds the matching user
     * prize and sends a toggle with true.
     */
    private fun showUnlockBackDialog(groupPrize: GroupPrize) {
        val title = SpannableStringBuilder(getString(R.string.unlock_reward_provider))
        val isFreeUser = userViewModel.getUserWithBehavior()?.value?.data?.isFreeUser == true
        val maxLevel = userViewModel.getUserStatistics()?.value?.data?.userLevel?.level
        // Levels above the current level whose result is true. With current level 3, level 4
        // (true) and level 5 (false), one level is left to win; a missing current level counts as
        // 0.
        val levelsToWin = levelViewModel.levelsInfo.value?.data?.filter { it.level > (maxLevel?.level
                ?: 0) && it.result == true }

        // A free user with no such levels gets the max-won message with a fixed amount of zero
        // hearts instead of the prize text.
        val content = if (isFreeUser && levelsToWin.isNullOrEmpty()) {
            // Free trial that won't get more hearts
            val maxReached = "0 ${getString(R.string.hearts)}"
            SpannableStringBuilder(HtmlCompat.fromHtml(getString(R.string.unlock_reward_max_won, maxReached), HtmlCompat.FROM_HTML_MODE_LEGACY))
        } else SpannableStringBuilder(HtmlCompat.fromHtml(getString(R.string.reward_unlock_back_message, groupPrize.prize.name), HtmlCompat.FROM_HTML_MODE_LEGACY))

        PrizeDialogFragment.newInstance(
                title,
                content,
                groupPrize.prize.cover,
                null,
                getString(R.string.unlock),
                getString(R.string.no_thanks),
                null,
                PrizeDialogStyle.HEART
        ).apply {
            // This is the user clicks the "unlock" button
            confirmationListener = object : PrizeConfirmationListener {
                override fun onPositiveClick() {
                    Timber.d("START UNLOCK BACK PROCESS")
                    // Retrieve the user's prize that corresponds to the group prize

                    // Get the user's prizes
                    prizesViewModel.getUserPrizes()?.value?.data?.find { it.prizeId == groupPrize.prizeId }?.let {
                        // Show loading dialog
                        this@MyHeartsFragment.showLoading()
                        // onUnlockBackFinished runs only for a successful response, and the loading
                        // dialog is hidden when the request ends otherwise.
                        prizesViewModel.toggleUserGroupPrize(it.userPrizeId, true).observe(this@MyHeartsFragment, Observer { prizeResponse ->
                            if (prizeResponse?.responseStatus == ResponseStatus.SUCCESS) {
                                onUnlockBackFinished(groupPrize)
                            } else if (prizeResponse?.isLoading != true) {
                                this@MyHeartsFragment.hideLoading()
                            }
                        })
                    }
                }

                override fun onNegativeClick() {
                }

                override fun onDialogDismissed() {
                }

            }
        }.also {
            showDialog(it)
        }
    }

    /**
     * Counts entries that are both unlocked and enabled; a missing or different adapter yields 0.
     * Three such entries return true, two return false.
     */
    private fun checkMinimumUnlockedPrizes(): Boolean {
        val unlockedPrizes = (rewardsRv.adapter as? GroupPrizesAdapter)?.prizesList?.let {
            var unlockedCount = 0
            for (prize in it) {
                if (prize.isUnlocked && prize.enabled) {
                    unlockedCount += 1
                }
            }

            unlockedCount
        } ?: 0

        // True when more than two prizes are unlocked and enabled
        return unlockedPrizes > 2
    }

    /**
     * This method is called after the user's unlock back operation has finished
     */
    internal fun onUnlockBackFinished(groupPrize: GroupPrize) {
        // Runs after a successful toggle to enabled: it hides loading, dims the screen, plays the
        // spend sound and logs enabled true, then shows the confirmation dialog.
        hideLoading()
        // Faded back in only from onDialogDismissed, so the screen stays dimmed until this dialog
        // is dismissed.
        rootContainer.fadeOutAnimation(500L, 0L, null)
        // Play spend sound
        gameSoundManager.playSound(R.raw.spend_gold, 0)

        val title = SpannableStringBuilder(getString(R.string.you_have_unlocked, groupPrize.prize.name))
        val content = SpannableStringBuilder(getString(R.string.reward_unlocked_message))

        val properties = hashMapOf(
                Pair(AnalyticsProperty.STORE_ITEM_TYPE, AnalyticsProperty.PRIZE.value),
                Pair(AnalyticsProperty.STORE_ITEM_REFERENCE_ID, groupPrize.groupPrizeId),
                Pair(AnalyticsProperty.STORE_ITEM_NAME, groupPrize.prize.name),
                Pair(AnalyticsProperty.STORE_ITEM_PRICE, groupPrize.prize.heartPrice),
                Pair(AnalyticsProperty.STORE_ITEM_CURRENCY, AnalyticsProperty.HEART.value),
                Pair(AnalyticsProperty.STORE_ITEM_ENABLED, true)
        )

        AnalyticsHelper.trackEvent(AnalyticsEvents.TOGGLE_STORE_ITEM, properties)

        PrizeDialogFragment.newInstance(
                title,
                content,
                groupPrize.prize.cover,
                null,
                getString(R.string.ok),
                null,
                null,
                PrizeDialogStyle.PRIZE_UNLOCK
        ).apply {
            // This is the user clicks the "ok" button
            confirmationListener = object : PrizeConfirmationListener {
                // The local entry changes only when OK is pressed, after the server has already
                // accepted the toggle.
                override fun onPositiveClick() {
                    gameSoundManager.playSound(R.raw.get_prize, 0)
                    groupPrize.isUnlocked = true
                    groupPrize.enabled = true
                    rewardsRv.adapter?.notifyDataSetChanged()
                }

                override fun onNegativeClick() {

                }

                override fun onDialogDismissed() {
                    rootContainer.fadeInAnimation(500L, 0L, null)
                }
            }
        }.also {
            childFragmentManager.beginTransaction()
                    .add(it, null)
                    .commitAllowingStateLoss()
        }
    }

    /**
     * Warning dialog whose text is the unlocked message, a blank line, then the prize name.
     */
    private fun showAlreadyUnlockedDialog(groupPrize: GroupPrize) {
        val content = getString(R.string.reward_unlocked_message) + "\n\n" + groupPrize.prize.name
        ConfirmationDialogFragment.newInstance(getString(R.string.reward_unlocked), content, getString(R.string.ok),
                null,
                R.drawable.heart_unlocked_padding,
                DialogStyle.WARNING
        ).also {
            it.show(childFragmentManager, null)
        }
    }

    private fun showCantBeUnlockedDialog(groupPrize: GroupPrize) {
        // Uses the singular string only for a price of exactly 1, so 1 gives "1 " plus heart,
        // while 0 or 3 use the plural string.
        val heartAmount = if (groupPrize.prize.heartPrice == 1) {
            "1 ${getString(R.string.heart)}"
        } else {
            "${groupPrize.prize.heartPrice} ${getString(R.string.hearts)}"
        }

        val title = SpannableStringBuilder(getString(R.string.reward_provider_locked))
        val content = SpannableStringBuilder(HtmlCompat.fromHtml(getString(R.string.reward_locked_message, groupPrize.prize.name, heartAmount), HtmlCompat.FROM_HTML_MODE_LEGACY))

        PrizeDialogFragment.newInstance(
                title,
                content,
                groupPrize.prize.cover,
                null,
                getString(R.string.ok),
                null,
                null,
                PrizeDialogStyle.HEART
        ).also {
            it.show(childFragmentManager, null)
        }
    }

    /**
     * Asks for an unlock without naming a prize (null id); onPrizeUnlocked then finds the list
     * entry from the response's prizeId.
     */
    private fun showUnlockRandomPrizeDialog() {
        ConfirmationDialogFragment.newInstance(
                getString(R.string.unlock_reward_title),
                getString(R.string.unlock_random_reward_message),
                getString(R.string.unlock),
                getString(R.string.no_thanks),
                R.drawable.heart_unlocked_padding,
                DialogStyle.INFO
        ).apply {
            // This is the user clicks the "unlock" button
            setConfirmationListener(object : ConfirmationListener {
                override fun onPositiveClick() {
                    Timber.d("START RANDOM UNLOCK PROCESS")
                    // Call backend to unlock and wait for response
                    val observable = prizesViewModel.unlockGroupPrize(userViewModel.getUserWithBehavior()?.value?.data?.userId!!, null)

                    observable.observe(this@MyHeartsFragment, Observer {
                        onPrizeUnlocked(it, null)
                    })
                }

                override fun onNegativeClick() {
                }
            })
        }.also {
            it.show(childFragmentManager, null)
        }
    }

    private fun showUnlockDialog(groupPrize: GroupPrize) {
        val heartAmount = if (groupPrize.prize.heartPrice == 1) {
            "1 ${getString(R.string.heart)}"
        } else {
            "${groupPrize.prize.heartPrice} ${getString(R.string.hearts)}"
        }

        val title = SpannableStringBuilder(getString(R.string.unlock_reward_provider))
        // Free user that has won all their prizes
        val isFreeUser = userViewModel.getUserWithBehavior()?.value?.data?.isFreeUser == true
        val maxLevel = userViewModel.getUserStatistics()?.value?.data?.userLevel?.level
        val levelsToWin = levelViewModel.levelsInfo.value?.data?.filter { it.level > (maxLevel?.level
                ?: 0) && it.result == true }
        val content = if (isFreeUser && levelsToWin.isNullOrEmpty()) {
            // Free trial that won't get more hearts
            SpannableStringBuilder(HtmlCompat.fromHtml(getString(R.string.unlock_reward_max_won, heartAmount), HtmlCompat.FROM_HTML_MODE_LEGACY))
        } else SpannableStringBuilder(HtmlCompat.fromHtml(getString(R.string.unlock_reward_message, groupPrize.prize.name, heartAmount), HtmlCompat.FROM_HTML_MODE_LEGACY))

        PrizeDialogFragment.newInstance(
                title,
                content,
                groupPrize.prize.cover,
                null,
                getString(R.string.unlock),
                getString(R.string.no_thanks),
                null,
                PrizeDialogStyle.HEART
        ).apply {
            // This is the user clicks the "unlock" button
            confirmationListener = object : PrizeConfirmationListener {
                override fun onPositiveClick() {
                    Timber.d("START UNLOCK PROCESS")
                    // Call backend to unlock and wait for response
                    val observable = prizesViewModel.unlockGroupPrize(userViewModel.getUserWithBehavior()?.value?.data?.userId!!, groupPrize.prizeId)

                    // Every emission, whatever its status, reaches onPrizeUnlocked, which treats
                    // anything but SUCCESS as an error.
                    observable.observe(this@MyHeartsFragment, Observer {
                        onPrizeUnlocked(it, groupPrize)
                    })
                }

                override fun onNegativeClick() {
                    Timber.d("DIALOG DISMISSED")
                }

                override fun onDialogDismissed() {
                }
            }

        }.also {
            showDialog(it)
        }
    }

    /**
     * This method must only be called in the case of an Unlock Operation
     */
    internal fun onPrizeUnlocked(response: ApiResponse<UserPrizeModel>?, prize: GroupPrize?) {
        // On success it resolves the entry, force-refreshes the user prizes (which re-marks and
        // re-sorts the list), logs the unlock, dims the screen, plays the sound and shows the
        // result dialog.
        if (response?.responseStatus == ResponseStatus.SUCCESS) {
            Timber.d("PRIZE UNLOCKED")
            // With no prize given, first throws NoSuchElementException if no list entry has the
            // returned prizeId.
            val groupPrize = prize ?: (rewardsRv.adapter as GroupPrizesAdapter).prizesList.first { it.prizeId == response?.data?.prizeId }

            // Passes true, unlike the initial load, and observes with the fragment as owner;
            // onUserPrizesReady then re-marks flags and re-sorts.
            prizesViewModel.getUserPrizes(true)?.observe(this, Observer {
                onUserPrizesReady(it)
            })

            val properties = hashMapOf(
                    Pair(AnalyticsProperty.STORE_ITEM_TYPE, AnalyticsProperty.PRIZE.value),
                    Pair(AnalyticsProperty.STORE_ITEM_REFERENCE_ID, groupPrize.groupPrizeId),
                    Pair(AnalyticsProperty.STORE_ITEM_NAME, groupPrize.prize.name),
                    Pair(AnalyticsProperty.STORE_ITEM_PRICE, groupPrize.prize.heartPrice),
                    Pair(AnalyticsProperty.STORE_ITEM_CURRENCY, AnalyticsProperty.HEART.value)
            )

            AnalyticsHelper.trackEvent(AnalyticsEvents.UNLOCK_STORE_ITEM, properties)

            rootContainer.fadeOutAnimation(500L, 0L, null)

            // Play spend sound
            gameSoundManager.playSound(R.raw.spend_gold, 0)

            val title = SpannableStringBuilder(getString(R.string.you_have_unlocked, groupPrize.prize.name))
            val content = SpannableStringBuilder(getString(R.string.reward_unlocked_message))

            PrizeDialogFragment.newInstance(
                    title,
                    content,
                    groupPrize.prize.cover,
                    null,
                    getString(R.string.ok),
                    null,
                    null,
                    PrizeDialogStyle.PRIZE_UNLOCK
            ).apply {
                // This is the user clicks the "ok" button
                confirmationListener = object : PrizeConfirmationListener {
                    override fun onPositiveClick() {
                        gameSoundManager.playSound(R.raw.get_prize, 0)
                        groupPrize.isUnlocked = true
                        groupPrize.enabled = true
                        rewardsRv.adapter?.notifyDataSetChanged()
                    }

                    override fun onNegativeClick() {

                    }

                    override fun onDialogDismissed() {
                        rootContainer.fadeInAnimation(500L, 0L, null)
                        // The cached account is reduced by the prize's heart price here, at
                        // dismissal, not when the server confirmed the unlock.
                        userViewModel.updateUserAccountHeartSpent(groupPrize.prize.heartPrice)
                        showLockBackInfoMessage()
                    }
                }
            }.also {
                childFragmentManager.beginTransaction()
                        .add(it, null)
                        .commitAllowingStateLoss()
            }

        } else {
            // Any non-success, a null response included, is logged and shown as an error message.
            Timber.d("SOMETHING HAPPENED WHEN TRYING TO UNLOCK A PRIZE: ${response?.message}")
            showMessage(getString(R.string.error), response?.message)
        }
    }

    /**
     * The first call stores a flag in local data and shows the lock-back hint. Every later call
     * checks instead whether all list entries are unlocked and, if so, shows the all-rewards
     * message. So the call that stores the flag never shows the all-rewards message, even if that
     * unlock completes the set.
     */
    private fun showLockBackInfoMessage() {
        if (!localDataManager.containsObject("keyShowLockBackMessage")) {
            localDataManager.saveObject("keyShowLockBackMessage", true)

            ConfirmationDialogFragment.newInstance(null, getString(R.string.lock_back_info_message), getString(R.string.ok),
                    null,
                    R.drawable.smiley_face,
                    DialogStyle.INFO
            ).also {
                childFragmentManager.beginTransaction()
                        .add(it, null)
                        .commitAllowingStateLoss()
            }
        } else {
            // Check if all prizes are unlocked already
            val allStarsUnlocked = (rewardsRv.adapter as GroupPrizesAdapter).prizesList.all { it.isUnlocked }

            if (allStarsUnlocked) {
                ConfirmationDialogFragment.newInstance(null, getString(R.string.all_rewards_unlocked_message), getString(R.string.ok),
                        null,
                        R.drawable.smiley_face,
                        DialogStyle.INFO
                ).also {
                    childFragmentManager.beginTransaction()
                            .add(it, null)
                            .commitAllowingStateLoss()
                }

            }
        }
    }

    /**
     * Only REQUEST_SURVEY is handled here, and it navigates to the sponsor screen whatever the
     * resultCode; other codes go to the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_SURVEY -> {
                // Navigate to Sponsors section
                userNavigationViewModel.setNavigationScreen(NavigationScreen.ACCOUNT_MY_SPONSOR)
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Injection runs in onAttach, before onCreate and onCreateView, so viewModelFactory and
     * localDataManager are set by the time onCreateView uses them.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireActivity().application as TalveNoApplication).appComponent.inject(this)
    }

    companion object {
        @JvmStatic
        fun newInstance(tutorialMode: Boolean = false) = MyHeartsFragment().apply {
            arguments = Bundle().apply {
                putBoolean("tutorialMode", tutorialMode)
            }
        }
    }
}
