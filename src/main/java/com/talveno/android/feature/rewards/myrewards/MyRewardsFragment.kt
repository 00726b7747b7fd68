/*
 * Shows the user's rewards grouped by approval status and sends taps on them into claim, voucher,
 * archive and unarchive flows. Loading begins when the user LiveData emits, which starts a
 * statistics request. onUserStats then shows either an empty layout or a MyRewardsAdapter over the
 * prize sections, and observes the prizes LiveData so the list rebinds when prizes load. Screens
 * opened for a result come back through onActivityResult. Archive and unarchive responses go
 * through refreshStatusesAndPrizes, which reloads the affected sections and the statistics,
 * feeding back into onUserStats. viewModelFactory is injected in onAttach, which runs before
 * onCreateView uses it.
 */
package com.talveno.android.feature.rewards.myrewards

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.Button
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.gson.Gson
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.ViewModelFactory
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.ClientAprovalStatus
import com.talveno.android.data.models.PrizeInstanceModel
import com.talveno.android.data.models.ResponseStatus
import com.talveno.android.data.models.ResultModel
import com.talveno.android.data.models.UIRewardPrize
import com.talveno.android.data.models.UserBehaviorType
import com.talveno.android.data.models.UserStatistics
import com.talveno.android.feature.common.UserViewModel
import com.talveno.android.feature.common.base.BaseFragment
import com.talveno.android.feature.customviews.ConfirmationDialogFragment
import com.talveno.android.feature.customviews.ConfirmationListener
import com.talveno.android.feature.customviews.DialogStyle
import com.talveno.android.feature.rewards.myrewards.claim.ClaimRewardActivity
import com.talveno.android.feature.rewards.myrewards.claim.PrizeClaimWithOptionsActivity
import com.talveno.android.feature.rewards.myrewards.claim.PrizeVoucherActivity
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.AnalyticsProperty
import com.talveno.android.utils.startSurveyActivity
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toVisibleVisibility
import com.talveno.android.viewmodels.NavigationScreen
import com.talveno.android.viewmodels.UserNavigationViewModel
import javax.inject.Inject
import timber.log.Timber

/**
 * Each request code is distinct so that onActivityResult can tell which started screen returned.
 */
private const val REQUEST_CLAIM_PRIZE = 103
private const val REQUEST_SHOW_PRIZE = 104
private const val REQUEST_SURVEY = 105
private const val REQUEST_PHONE_VERIFICATION = 106

class MyRewardsFragment : BaseFragment() {
    lateinit var prizesViewModel: PrizesViewModel
    lateinit var userNavigationViewModel: UserNavigationViewModel

    /**
     * These views are bound in setupViews and read by onUserStats, so they must be set before any
     * statistics arrive.
     */
    private lateinit var prizesLv: ExpandableListView
    private lateinit var progressBar: ProgressBar
    private lateinit var emptyRewardsLayout: ViewGroup
    /**
     * Filled by the application component in onAttach.
     */
    @Inject lateinit var viewModelFactory: ViewModelFactory
    lateinit var userViewModel: UserViewModel

    companion object {
        @JvmStatic
        fun newInstance() = MyRewardsFragment()

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_my_rewards, container, false)
        // The view model scopes differ. PrizesViewModel belongs to this fragment,
        // UserNavigationViewModel is shared with the activity, and UserViewModel is shared with
        // the parent fragment when there is one.
        prizesViewModel = ViewModelProviders.of(this, viewModelFactory).get(PrizesViewModel::class.java)
        userNavigationViewModel = ViewModelProviders.of(requireActivity(), viewModelFactory).get(UserNavigationViewModel::class.java)
        userViewModel = ViewModelProviders.of(parentFragment ?: this, viewModelFactory).get(UserViewModel::class.java)

        // Use this as a trigger to know the user is loaded
        userViewModel.getUserWithBehavior(false)?.observe(viewLifecycleOwner, Observer {
            // Statistics are requested only after the user LiveData emits. Each emission registers
            // a statistics observer tied to the view lifecycle.
            userViewModel.getUserStatistics()?.observe(viewLifecycleOwner, Observer { userStatsResponse -> onUserStats(userStatsResponse)})
        })

        // LiveData delivers only once the view lifecycle has started, which is after this method
        // returns. The views bound here are therefore ready before onUserStats runs.
        setupViews(view)
        return view
    }

    private fun setupViews(rootView: View) {
        prizesLv = rootView.findViewById(R.id.prizesLv) as ExpandableListView
        progressBar = rootView.findViewById(R.id.progressBar) as ProgressBar
        emptyRewardsLayout = rootView.findViewById(R.id.emptyRewardsLayout) as ViewGroup
        // The list starts invisible behind the progress bar until statistics decide between the
        // list and the empty layout.
        prizesLv.visibility = View.INVISIBLE
        progressBar.visibility = View.VISIBLE
        emptyRewardsLayout.visibility = View.GONE
    }

    /**
     * Runs on the first load and again after every refresh. A failed response only hides the
     * loading indicators and leaves the rest of the screen as it was. Headers are added only while
     * the list has none, so repeated calls do not stack headers, but each successful call installs
     * a fresh adapter.
     */
    internal fun onUserStats(userStats: ApiResponse<UserStatistics>){
        hideLoading()
        progressBar.toGoneVisibility()
        Timber.d("GOT USER STATS IN MY REWARDS}")

        if (userStats.isSuccess){
            val prizesStats = userStats.data?.prizeStats
            val user = userViewModel.getUserWithBehavior()?.value?.data

            // A null or empty prizeStats list counts as having no rewards.
            if (prizesStats.isNullOrEmpty()){
                prizesLv.toGoneVisibility()
                emptyRewardsLayout.toVisibleVisibility()

                // Free users with no header yet get a find-sponsor header shown above the empty
                // layout.
                if (prizesLv.headerViewsCount == 0 && user?.isFreeUser == true){
                    val inflater = LayoutInflater.from(context)
                    val headerLanding = inflater.inflate(R.layout.header_my_rewards_find_sponsor,
                        prizesLv, false)
                    // A missing level is treated as 0. At level 5 or above the header switches to
                    // the all-free-rewards text, drops its icon and centers the main text. For
                    // example, level 4 keeps the default header, while level 5 changes it.
                    val userReferralLevel = userStats.data?.userLevel?.level?.level ?: 0
                    if (userReferralLevel >= 5) {
                        headerLanding.findViewById<TextView>(R.id.freeRewardsTv).text = getString(R.string.you_earned_all_free_rewards)
                        headerLanding.findViewById<ImageView>(R.id.rewardIconIv).toGoneVisibility()
                        headerLanding.findViewById<TextView>(R.id.mainTextTv).gravity = Gravity.CENTER
                    }
                    headerLanding.findViewById<Button>(R.id.findSponsorBtn).setOnClickListener {
                        onFindSponsorClick()
                    }
                    Timber.w("Adding free user with empty prizes header!")
                    prizesLv.toVisibleVisibility()
                    // The empty adapter has no listener and gives the list something to host under
                    // the header.
                    prizesLv.setAdapter( MyRewardsAdapter(listOf(), mapOf(), requireContext(), null))
                    prizesLv.addHeaderView(headerLanding)
                    // Large top padding pushes the empty layout down, presumably below the header.
                    emptyRewardsLayout.setPadding(
                        0, resources.getDimension(R.dimen.space_large).toInt(),0, 0)
                }
            } else {
                prizesLv.toVisibleVisibility()
                emptyRewardsLayout.toGoneVisibility()

                // Prizes the view model already holds are handed to the adapter, so sections whose
                // lists are loaded do not need a new request. This is null when nothing has loaded
                // yet.
                val viewData = prizesViewModel.getPrizes()?.value
                val preLoadedPrizes = viewData?.data

                // The listener connects the adapter to the view model and the click flows. A
                // section's prizes are requested through getPrizesForSection, and taps go to
                // handlePrizeClick.
                prizesLv.setAdapter( MyRewardsAdapter(prizesStats, preLoadedPrizes, requireContext(), object : OnPrizeClickListener{
                    override fun onRequestGroupPrizes(clientAprovalStatus: ClientAprovalStatus) {
                        prizesViewModel.getPrizesForSection(clientAprovalStatus)
                    }

                    override fun onPrizeClick(
                        reward: UIRewardPrize,
                        groupPosition: Int,
                        childPosition: Int
                    ) {
                        handlePrizeClick(reward)
                    }

                    override fun onDeletePrizeClick(
                        reward: UIRewardPrize,
                        groupPosition: Int,
                        childPosition: Int
                    ) {
                        showDeletePrizeDialog(reward)
                    }

                }))

                if (prizesLv.headerViewsCount == 0) {
                    var inflater = LayoutInflater.from(context)
                    val headerLanding = inflater.inflate(R.layout.header_my_rewards_count,
                        prizesLv, false)

                    // totalWon of exactly 1 switches the label to singular and expands the first
                    // section. Any other non-null count keeps the default label, and a null count
                    // shows "-". For example, a totalWon of 3 shows "3".
                    val prizesCount = userStats.data?.prizeInstance?.statistics?.totalWon
                    if (prizesCount != null) {
                        if (prizesCount == 1){
                            headerLanding.findViewById<TextView>(R.id.rewardLabelTv).text = getString(R.string.reward)
                            // Expanding group 0 makes the adapter bind it as expanded, which
                            // requests that section's prizes if they are missing.
                            prizesLv.expandGroup(0)
                        }
                        headerLanding.findViewById<TextView>(R.id.rewardsWonTv).text =
                            prizesCount.toString()
                    } else {
                        headerLanding.findViewById<TextView>(R.id.rewardsWonTv).text = "-"
                    }

                    prizesLv.addHeaderView(headerLanding)

                    // Free users also get the find-sponsor header, added below the count header.
                    if (user?.isFreeUser == true) {
                        inflater = LayoutInflater.from(context)
                        val headerLanding2 = inflater.inflate(R.layout.header_my_rewards_find_sponsor,
                            prizesLv, false)
                        val userReferralLevel = userStats.data?.userLevel?.level?.level ?: 0
                        if (userReferralLevel >= 5) {
                            headerLanding2.findViewById<TextView>(R.id.freeRewardsTv).text = getString(R.string.you_earned_all_free_rewards)
                            headerLanding2.findViewById<ImageView>(R.id.rewardIconIv).toGoneVisibility()
                            headerLanding2.findViewById<TextView>(R.id.mainTextTv).gravity = Gravity.CENTER
                        }
                        headerLanding2.findViewById<Button>(R.id.findSponsorBtn).setOnClickListener {
                            onFindSponsorClick()
                        }
                        prizesLv.addHeaderView(headerLanding2)
                    }
                }

                // Each prizes emission rebinds the current adapter through onPrizesUpdated. A new
                // observer is registered on every successful non-empty statistics result.
                prizesViewModel.getPrizes()?.observe(viewLifecycleOwner, Observer { updatedPrizeResponse ->
                    onPrizesUpdated(updatedPrizeResponse)
                })
            }
        }
    }

    /**
     * The survey is launched from the activity with REQUEST_SURVEY. Any result for that code moves
     * navigation to the sponsor screen.
     */
    private fun onFindSponsorClick() {
        AnalyticsHelper.trackEvent(AnalyticsEvents.FIND_SPONSOR, mapOf(
            AnalyticsProperty.LOCATION to "MyRewards"
        ))
        requireActivity().startSurveyActivity(REQUEST_SURVEY)
    }

    /**
     * On success the current adapter is only told to rebind, and the rows then read whatever its
     * prize map holds. On failure the response message is shown instead.
     */
    private fun onPrizesUpdated(updatedPrizesResponse : ApiResponse<Map<ClientAprovalStatus, List<UIRewardPrize>>>) {
        Timber.d("PRIZES UPDATED!!!!")
        // refresh the list with the updated prizes
        val success = updatedPrizesResponse.isSuccess
        if (success){
            (prizesLv.expandableListAdapter as BaseExpandableListAdapter?)?.notifyDataSetChanged()
        } else {
            showMessage(null, updatedPrizesResponse.message)
        }
    }

    /**
     * Dispatches on the prize's approval status. When the loaded user lacks canClaimVouchers, the
     * tap is ignored. When no user is loaded yet, the tap still goes through.
     */
    private fun handlePrizeClick(reward: UIRewardPrize) {
        // Verify user has the claim vouchers behavior
        val user = userViewModel.getUserWithBehavior(false)?.value?.data
        if (user != null && !user.hasBehavior(UserBehaviorType.canClaimVouchers)) {
            return
        }

        val analyticsProperties = hashMapOf(
            AnalyticsProperty.PRIZE_TITLE to (reward.prizeName ?: ""),
            AnalyticsProperty.PRIZE_ID to (reward.prizeId ?: "")
        )
        when (reward.clientStatus) {
            // NEEDS_DETAIL and READY_TO_CLAIM both open a claim screen through showRewardBalance.
            // Only READY_TO_CLAIM is tracked, with the prize value added to the event.
            ClientAprovalStatus.NEEDS_DETAIL -> {
                Timber.d("NEEDS DETAIL")
                showRewardBalance(reward)
            }

            ClientAprovalStatus.PENDING_APPROVAL -> {
                ConfirmationDialogFragment.newInstance(
                    getString(R.string.pending_approval),
                    getString(R.string.pending_approval_message),
                    getString(R.string.ok), null, style = DialogStyle.WARNING,
                    iconId = R.drawable.ic_pending_circle
                ).show(childFragmentManager, null)
            }

            ClientAprovalStatus.READY_TO_CLAIM -> {
                analyticsProperties[AnalyticsProperty.TOTAL_PRIZE_AMOUNT] = reward.prizeValue.toString()
                AnalyticsHelper.trackEvent(AnalyticsEvents.READY_TO_CLAIM, analyticsProperties)
                showRewardBalance(reward)
            }

            // A ready-to-use prize with no prizeInstance is tracked but opens nothing.
            ClientAprovalStatus.READY_TO_USE -> {
                AnalyticsHelper.trackEvent(AnalyticsEvents.REWARDS_VOUCHER_OPEN)
                Timber.d("READY TO USE")
                reward.prizeInstance?.let { prizeInstance ->
                    showPrizeVoucher(prizeInstance)
                }
            }

            // For SENT and DECLINED, the negative button is labelled archive and archives the
            // prize through deletePrize with true. The positive button just closes the dialog.
            ClientAprovalStatus.SENT -> {
                ConfirmationDialogFragment.newInstance(
                    getString(R.string.reward_processed_title),
                    getString(R.string.reward_processed_message),
                    getString(R.string.ok), getString(R.string.archive),
                    style = DialogStyle.WARNING,
                    iconId = R.drawable.ic_sent
                ).apply {
                    setConfirmationListener(object : ConfirmationListener {
                        override fun onPositiveClick() {
                        }

                        override fun onNegativeClick() {
                            reward.prizeInstance?.let { deletePrize(it, true) }
                        }

                    })
                }.let { showDialog(it) }
            }

            ClientAprovalStatus.DECLINED -> {
                ConfirmationDialogFragment.newInstance(
                    getString(R.string.reward_not_approved),
                    reward.denyReasonDisplay ?: getString(R.string.reward_not_approved_message),
                    getString(R.string.ok), getString(R.string.archive),
                    style = DialogStyle.INFO,
                    iconId = R.drawable.ic_denied
                ).apply {
                    setConfirmationListener(object : ConfirmationListener {
                        override fun onPositiveClick() {
                        }

                        override fun onNegativeClick() {
                            reward.prizeInstance?.let { deletePrize(it, true) }
                        }

                    })
                }.let { showDialog(it) }
            }

            ClientAprovalStatus.ARCHIVED -> {
                showUnarchiveDialog(reward)
            }

            else -> {}
        }
    }

    /**
     * Remembers the last voucher opened, so a successful phone verification can reopen the voucher
     * screen for the same prize.
     */
    private var showPrizeModel: PrizeInstanceModel? = null
    private fun showPrizeVoucher(model: PrizeInstanceModel) {
        showPrizeModel = model
        val intent = Intent(activity, PrizeVoucherActivity::class.java).apply {
            putExtra("argPrizeModel", Gson().toJson(model))
        }

        startActivityForResult(intent, REQUEST_SHOW_PRIZE)
    }

    /**
     * A null or empty prizeOptions list opens ClaimRewardActivity, and otherwise
     * PrizeClaimWithOptionsActivity. Both paths pass the reward as Gson JSON and use
     * REQUEST_SHOW_PRIZE, so a successful return refreshes the claim and use sections.
     */
    private fun showRewardBalance(reward: UIRewardPrize) {
        val intent: Intent
        if (reward.prizeOptions.isNullOrEmpty()) {
            intent = Intent(activity, ClaimRewardActivity::class.java)
        } else {
            intent = Intent(activity, PrizeClaimWithOptionsActivity::class.java)
        }

        intent.apply {
            putExtra("argReward", Gson().toJson(reward))
        }
        startActivityForResult(intent, REQUEST_SHOW_PRIZE)
    }

    /**
     * Sends a PrizeInstanceModel under the same argReward key used by showRewardBalance. It is
     * started with REQUEST_CLAIM_PRIZE, so a successful return refreshes NEEDS_DETAIL and SENT.
     */
    private fun showPrizeClaim(result: PrizeInstanceModel) {
        Timber.d("ABOUT TO SHOW PRIZE CLAIM WITH THIS RESULT ${result}")
        val intent = Intent(activity, PrizeClaimWithOptionsActivity::class.java).apply {
            putExtra("argReward", Gson().toJson(result))
        }
        startActivityForResult(intent, REQUEST_CLAIM_PRIZE)
    }

    /**
     * Loading stays visible until onPrizeClaimed runs. The observer uses the fragment's lifecycle
     * rather than the view's.
     */
    private fun claimPrize(result: PrizeInstanceModel) {
        showLoading()
        val prizeClaimResponse = prizesViewModel.claimPrize(result, true)
        prizeClaimResponse.observe(this, Observer { response -> onPrizeClaimed(response) })
    }

    /**
     * The first matching branch wins. REQUEST_SHOW_PRIZE is handled for any result code, but only
     * refreshes on RESULT_OK, where it also reloads the archived section.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when {
            requestCode == REQUEST_CLAIM_PRIZE && resultCode == Activity.RESULT_OK -> {
                Timber.d("A PRIZE HAVE BEEN CLAIMED")
                showLoading()
                // A claim moves the prize out of NEEDS_DETAIL and possibly into SENT, so both
                // sections are reloaded along with the statistics.
                refreshStatusesAndPrizes(ClientAprovalStatus.NEEDS_DETAIL, ClientAprovalStatus.SENT)
            }
            requestCode == REQUEST_SHOW_PRIZE -> {
                val testExtra = data?.getIntExtra("testExtra", 0)
                Timber.d("ON SHOWED PRIZE VOUCHER! ${testExtra}")
                if (resultCode == Activity.RESULT_OK) {
                    showLoading()
                    refreshStatusesAndPrizes(ClientAprovalStatus.READY_TO_CLAIM, ClientAprovalStatus.READY_TO_USE)
                    prizesViewModel.getPrizesForSection(ClientAprovalStatus.ARCHIVED)
                }
            }
            requestCode == REQUEST_SURVEY -> {
                userNavigationViewModel.setNavigationScreen(NavigationScreen.ACCOUNT_MY_SPONSOR)
            }
            // After phone verification, the cached user is marked verified and the voucher screen
            // is reopened for showPrizeModel with a flag saying verification just happened.
            requestCode == REQUEST_PHONE_VERIFICATION && resultCode == Activity.RESULT_OK -> {
                val user = userViewModel.getUserWithBehavior()?.value?.data
                user?.phoneVerified = true
                val intent = Intent(activity,
                    PrizeVoucherActivity::class.java).apply {
                    putExtra("argPrizeModel", Gson().toJson(showPrizeModel))
                    putExtra("argJustVerifiedPhone", true)
                }
                startActivityForResult(intent, REQUEST_SHOW_PRIZE)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * A successful claim opens the voucher only if one has already been issued; otherwise it just
     * logs. Any other status is tracked and shown as a warning dialog with the server message.
     */
    private fun onPrizeClaimed(response : ApiResponse<ResultModel>) {
        hideLoading()
        when(response.responseStatus){
            ResponseStatus.SUCCESS -> {
                Timber.d("PRIZE CLAIMED: "+response.data.toString())
                if (response.data?.prizeInstance?.prizeVoucher == null){
                    // no voucher yet
                    Timber.d("STILL NO VOUCHER")
                } else {
                    // got the voucher, show it!
                    response.data?.prizeInstance?.let { showPrizeVoucher(it) }
                }
            }
            else -> {
                AnalyticsHelper.trackEvent(AnalyticsEvents.REWARDS_VOUCHER_ERROR, hashMapOf(
                    AnalyticsProperty.ERROR_TITLE to "Prize Voucher error",
                    AnalyticsProperty.ERROR_MESSAGE to (response.message ?: "")
                ))
                Timber.d("SOMETHING HAPPENED WHEN TRYING TO CLAIM A PRIZE: "+response.message)
                ConfirmationDialogFragment.newInstance(null, response.message,
                    getString(R.string.ok), null,
                    R.drawable.ic_alert, DialogStyle.WARNING)
                    .show(childFragmentManager, null)
            }
        }
    }

    /**
     * Does nothing for prizes that cannot be unarchived. Confirming unarchives through deletePrize
     * with false, the opposite flag from the archive buttons.
     */
    fun showUnarchiveDialog(reward: UIRewardPrize) {
        if (!reward.canUnarchive()) return
        val analyticsProperties = hashMapOf(
            AnalyticsProperty.PRIZE_TITLE to (reward.prizeName ?: ""),
            AnalyticsProperty.PRIZE_ID to (reward.prizeId ?: "")
        )
        val deleteDialog = ConfirmationDialogFragment.newInstance(
            getString(R.string.unarchive_reward),
            getString(R.string.unarchive_reward_message),
            getString(R.string.unarchive), getString(R.string.cancel),
            style = DialogStyle.WARNING, iconId = R.drawable.ic_alert
        )
        deleteDialog.setConfirmationListener(object: ConfirmationListener {
            override fun onPositiveClick() {
                Timber.d("I want to unarchive!")
                AnalyticsHelper.trackEvent(AnalyticsEvents.UNARCHIVE_REWARD, analyticsProperties)
                reward.prizeInstance?.let { deletePrize(it, false) }
            }

            override fun onNegativeClick() {}
        })
        showDialog(deleteDialog)
    }

    /**
     * Shown directly on childFragmentManager instead of through showDialog. Confirming only logs.
     */
    private fun showDeletePrizeDialog(reward: UIRewardPrize) {
        val deleteDialog = ConfirmationDialogFragment.newInstance(
                getString(R.string.archive_reward),
                getString(R.string.archive_reward_message),
                getString(R.string.archive), getString(R.string.cancel),
                style = DialogStyle.WARNING, iconId = R.drawable.ic_alert
        )
        deleteDialog.setConfirmationListener(object: ConfirmationListener {
            override fun onPositiveClick() {
                Timber.d("I want to Delete!")
            }

            override fun onNegativeClick() {}
        })
        deleteDialog.show(childFragmentManager, null)
    }

    /**
     * Loading stays visible until onPrizeDeleteUpdated handles the result. The prize's status from
     * before the request is captured here, with ARCHIVED used when it has none.
     */
    internal fun deletePrize(prize: PrizeInstanceModel, deleteStatus: Boolean){
        showLoading()
        prizesViewModel.deletePrize(prize, deleteStatus).observe(this, Observer { response ->
            onPrizeDeleteUpdated(response, prize.clientStatus ?: ClientAprovalStatus.ARCHIVED)
        })
    }

    /**
     * On success, both the old section and the prize's new section are reloaded, with ARCHIVED
     * used when the response gives no status. For example, archiving a SENT prize reloads SENT and
     * ARCHIVED. The loading indicator is then hidden by onUserStats. On failure it is hidden here
     * and the message is only logged.
     */
    private fun onPrizeDeleteUpdated(response : ApiResponse<ResultModel>?, lastClientStatus: ClientAprovalStatus) {
        if (response?.responseStatus == ResponseStatus.SUCCESS){
            val clientStatus = response?.data?.prizeInstance?.clientStatus ?: ClientAprovalStatus.ARCHIVED
            refreshStatusesAndPrizes(lastClientStatus, clientStatus)
        } else {
            hideLoading()
            Timber.d("SOMETHING HAPPENED WHEN TRYING TO UPDATE A PRIZE: "+response?.message)
        }
    }

    /**
     * Reloads both sections, the same one twice if the statuses match, then forces fresh
     * statistics with true. onUserStats then rebuilds the list and hides the loading indicator.
     * The observer is bound to the fragment lifecycle, so each call adds one that lives beyond the
     * view.
     */
    private fun refreshStatusesAndPrizes(lastClientStatus: ClientAprovalStatus, clientStatus: ClientAprovalStatus) {
        prizesViewModel.getPrizesForSection(lastClientStatus)
        prizesViewModel.getPrizesForSection(clientStatus)
        userViewModel.getUserStatistics(true)?.observe(this, Observer {
            userStatisticsResponse -> onUserStats(userStatisticsResponse)
        })
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.my_rewards_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Injection must happen here because onCreateView reads viewModelFactory right away.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireActivity().application as TalveNoApplication).appComponent.inject(this)
    }


}
