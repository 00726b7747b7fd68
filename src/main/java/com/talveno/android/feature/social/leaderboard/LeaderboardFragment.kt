/*
 * Shows the user's level, points and streak figures above a scrollable rank list, which switches
 * between a points list and a streaks list and loads more rows as the user scrolls to either end.
 * Statistics observed from UserViewModel drive the screen. The first successful result fills the
 * header and asks LeaderboardViewModel for both lists with the "me" argument; later results only
 * refresh the header and re-show the selected list. Each list response builds its adapter the
 * first time, and after that it adds a page while keeping the top visible rank in place. Four
 * flags, one for each end of each list, block a repeat page request until the handlers clear them.
 */
package com.talveno.android.feature.social.leaderboard

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.shimmer.ShimmerFrameLayout
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.LocalDataManager
import com.talveno.android.data.ViewModelFactory
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.LeaderboardModel
import com.talveno.android.data.models.ResponseStatus
import com.talveno.android.data.models.UserStatistics
import com.talveno.android.feature.common.UserViewModel
import com.talveno.android.feature.common.base.BaseFragment
import com.talveno.android.feature.customviews.MenuItemBadge
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.AnalyticsProperty
import com.talveno.android.utils.IntercomHelper
import com.talveno.android.utils.onlyDate
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toOrdinal
import com.talveno.android.utils.toVisibleVisibility
import com.squareup.picasso.Picasso
import info.hoang8f.android.segmented.SegmentedGroup
import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.UnreadConversationCountListener
import java.text.NumberFormat
import java.util.Date
import javax.inject.Inject
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import timber.log.Timber

class LeaderboardFragment : BaseFragment() {
    /**
     * Kept so the same Intercom unread-count listener can be removed before a new one is
     * registered and again in onDestroy, which stops listeners from stacking up.
     */
    private var unreadListener: UnreadConversationCountListener? = null

    /**
     * Injected in onAttach, which runs before onCreate, so it is ready when onCreate builds the
     * view models.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelFactory
    /**
     * Read only for the stored first launch time that decides whether to hide the streak "since
     * yesterday" row.
     */
    @Inject lateinit var localDataManager: LocalDataManager

    //Views
    private lateinit var levelBadgeIv : ImageView //R.id.levelBadgeIv
    private lateinit var progressBar  : ProgressBar //R.id.progressBar,
    private lateinit var levelNumberTv  : TextView //R.id.levelNumberTv,
    private lateinit var pointsRankTv  : TextView //R.id.pointsRankTv,
    private lateinit var pointsTv  : TextView //R.id.pointsTv,
    private lateinit var leaderboardRv  : RecyclerView //R.id.leaderboardRv,
    private lateinit var streaksRankTv  : TextView //R.id.streaksRankTv,
    private lateinit var streaksTv  : TextView //R.id.streaksTv,
    private lateinit var yesterdaysStreaksTv  : TextView //R.id.yesterdaysStreaksTv,
    private lateinit var yesterdaysPointsTv  : TextView //R.id.yesterdaysPointsTv,
    private lateinit var yesterdayRankTv  : TextView // R.id.yesterdayRankTv,
    private lateinit var yesterdayRankIv  : ImageView // R.id.yesterdayRankIv,
    private lateinit var yesterdaysPointsIv  : ImageView // R.id.yesterdaysPointsIv,
    private lateinit var yesterdaysStreaksIv  : ImageView // R.id.yesterdaysStreaksIv,
    private lateinit var sinceYesterdayPointsContainer : LinearLayout // R.id.sinceYesterdayPointsContainer,
    private lateinit var sinceYesterdayStreakContainer : LinearLayout // R.id.sinceYesterdayStreakContainer,
    private lateinit var bestStreakTv  : TextView //R.id.bestStreakTv,

    private lateinit var pointsLeaderboardInfoContainer  : LinearLayout //R.id.pointsLeaderboardInfoContainer,
    private lateinit var streaksLeaderboardInfoContainer  : LinearLayout //R.id.streaksLeaderboardInfoContainer,
    private lateinit var segmentedControl : SegmentedGroup //R.id.segmentedControl, //Points vs Streaks
    /**
     * Its shimmer runs until the first successful statistics result calls hideShimmer.
     */
    private lateinit var topShimmerContainer: ShimmerFrameLayout // R.id.topShimmerContainer,

    lateinit var leaderboardViewModel : LeaderboardViewModel
    lateinit var userViewModel: UserViewModel

    /**
     * Stays null until the first successful points response. onUserStats reads null as "lists not
     * loaded yet", so it fetches both lists instead of re-showing one.
     */
    private var pointsAdapter: LeaderboardPointsAdapter? = null
    /**
     * Stays null until the first successful streak response; while it is null,
     * showStreaksLeaderboard switches the toggle back to points.
     */
    private var streaksAdapter: LeaderboardStreaksAdapter? = null

    // Flags
    private var isRequestingTopLeaderboardEntries = false
    /**
     * Each flag is set when a scroll listener starts a page request for that end and is cleared by
     * the matching ready handler. The top flag is checked before the bottom one, because only one
     * of them is expected to be pending for a list at a time.
     */
    private var isRequestingBottomLeaderboardEntries = false
    private var isRequestingTopStreaks = false
    private var isRequestingBottomStreaks = false

    companion object {
        @JvmStatic
        fun newInstance() = LeaderboardFragment()
    }

    /**
     * The view models are scoped to this fragment, so they live as long as the fragment instance
     * and not just its view.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // viewModelFactory must already be injected here, which onAttach takes care of.
        leaderboardViewModel = ViewModelProviders.of(this, viewModelFactory).get(LeaderboardViewModel::class.java)
        userViewModel = ViewModelProviders.of(this, viewModelFactory).get(UserViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_leaderboard, container, false)

        setupViews(rootView)
        // The observer does nothing with the value. It only keeps this LiveData observed, because
        // the ready handlers later read the user id from getUserWithBehavior().value.
        userViewModel.getUserWithBehavior(false)?.observe(viewLifecycleOwner) { }

        // Every statistics emission runs through onUserStats, including later refreshes after the
        // lists exist.
        userViewModel.getUserStatistics()?.observe(viewLifecycleOwner) { onUserStats(it) }

        // The progress bar stays up until a points list response arrives or statistics fail.
        progressBar.toVisibleVisibility()

        return rootView
    }

    /**
     * Binds every view field once. The lateinit fields are used by all later methods, so this must
     * run before any observer callback.
     */
    private fun setupViews(rootView: View) {
        pointsLeaderboardInfoContainer = rootView.findViewById(R.id.pointsLeaderboardInfoContainer)
        streaksLeaderboardInfoContainer = rootView.findViewById(R.id.streaksLeaderboardInfoContainer)
        segmentedControl = rootView.findViewById(R.id.segmentedControl)
        topShimmerContainer = rootView.findViewById(R.id.topShimmerContainer)
        levelBadgeIv = rootView.findViewById(R.id.levelBadgeIv)
        progressBar = rootView.findViewById(R.id.progressBar)
        levelNumberTv = rootView.findViewById(R.id.levelNumberTv)
        pointsRankTv = rootView.findViewById(R.id.pointsRankTv)
        pointsTv = rootView.findViewById(R.id.pointsTv)
        yesterdaysPointsTv = rootView.findViewById(R.id.yesterdaysPointsTv)
        yesterdaysPointsIv = rootView.findViewById(R.id.yesterdaysPointsIv)
        leaderboardRv = rootView.findViewById(R.id.leaderboardRv)
        streaksRankTv = rootView.findViewById(R.id.streaksRankTv)
        streaksTv = rootView.findViewById(R.id.streaksTv)
        bestStreakTv = rootView.findViewById(R.id.bestStreakTv)
        yesterdaysStreaksTv = rootView.findViewById(R.id.yesterdaysStreaksTv)
        yesterdayRankIv = rootView.findViewById(R.id.yesterdayRankIv)
        yesterdayRankTv = rootView.findViewById(R.id.yesterdayRankTv)
        yesterdaysStreaksIv = rootView.findViewById(R.id.yesterdaysStreaksIv)
        sinceYesterdayPointsContainer = rootView.findViewById(R.id.sinceYesterdayPointsContainer)
        sinceYesterdayStreakContainer = rootView.findViewById(R.id.sinceYesterdayStreakContainer)


        leaderboardRv.layoutManager = LinearLayoutManager(context)

        // SegmentedGroup works like a RadioGroup, so this also fires when code calls check(), as
        // showStreaksLeaderboard does. Each toggle logs an analytics event with the chosen list
        // type before swapping the list.
        segmentedControl.setOnCheckedChangeListener { _, checkedId ->
            val props = mapOf(AnalyticsProperty.LOCATION to if (checkedId == R.id.pointsLeaderboard) "points" else "streak")
            AnalyticsHelper.trackEvent(AnalyticsEvents.LEADERBOARD_TYPE_TOGGLE, props)
            if (checkedId == R.id.pointsLeaderboard) {
                showPointsLeaderboard()
            } else {
                showStreaksLeaderboard()
            }
        }
    }

    /**
     * Attaches the points adapter, scrolls to the user's own rank and replaces the scroll listener
     * with one that pages the points list. It is called after the first points response, after
     * each later statistics refresh, and when the toggle selects points.
     */
    private fun showPointsLeaderboard() {
        pointsLeaderboardInfoContainer.toVisibleVisibility()
        streaksLeaderboardInfoContainer.toGoneVisibility()

        // May still be null if statistics refreshed before the points list arrived, in which case
        // the list is empty until onUserLeaderboardReady sets it.
        leaderboardRv.adapter = pointsAdapter


        // If the statistics have no points rank, the list keeps whatever scroll position it had.
        userViewModel.getUserStatistics()?.value?.data?.leaderboard?.points?.rank?.let { pointsRank ->
            val scrollToPosition = pointsAdapter?.getRankPosition(pointsRank) ?: 0

            leaderboardRv.scrollToPosition(scrollToPosition)
        }


        // Clearing first leaves only one listener, so the streaks listener cannot page the wrong
        // list after a toggle.
        leaderboardRv.clearOnScrollListeners()
        leaderboardRv.addOnScrollListener(object: RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                Timber.d("SCROLLING!")
                // The top branch runs when the adapter reports rows above its first loaded rank
                // and the first row is on screen; otherwise it checks whether the last row is
                // visible.
                if ((pointsAdapter?.shouldHaveLoadingHeader() == true)
                    && (leaderboardRv.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() == 0
                ) {
                    if (!isRequestingTopLeaderboardEntries) {
                        isRequestingTopLeaderboardEntries = true
                        // This is the best rank already loaded. A missing adapter falls back to 1,
                        // which skips the request below.
                        var upperRankLimit = pointsAdapter?.getHigherRank() ?: 1

                        if (upperRankLimit > 1) {
                            // Example: a higher rank of 60 gives 35 and 25, and a higher rank of
                            // 10 gives 1 and 9. The first value never drops below 1, and the
                            // second never exceeds 25 or the number of ranks above.
                            val lowerRankLimit = max(upperRankLimit - 25, 1)
                            upperRankLimit = min(upperRankLimit - 1, 25)
                            val userLevel = userViewModel.getUserStatistics()?.value?.data?.userLevel?.level?.level
                            leaderboardViewModel.getUserLeaderboard("points", null, lowerRankLimit, upperRankLimit, userLevel)?.observe(viewLifecycleOwner) {
                                onUserLeaderboardReady(it)
                            }
                        }

                    }
                    Timber.d("Should load more elements")
                } else if (pointsAdapter?.shouldHaveMoreItemsToLoad == true &&
                    (leaderboardRv.layoutManager as LinearLayoutManager).findLastVisibleItemPosition() == ((pointsAdapter?.itemCount ?: 0) - 1)) {
                    Timber.d("LAST SPINNING IS VISIBLE")
                    if (!isRequestingBottomLeaderboardEntries) {
                        isRequestingBottomLeaderboardEntries = true
                        // This is the worst rank already loaded. The request starts one rank past
                        // it and passes 25, the same page size that onUserLeaderboardReady
                        // compares against to stop paging.
                        val upperRankLimit = pointsAdapter?.getLowerRank() ?: 1

                        if (upperRankLimit > 1) {
                            val lowerRankLimit = upperRankLimit + 1

                            val userLevel = userViewModel.getUserStatistics()?.value?.data?.userLevel?.level?.level
                            leaderboardViewModel.getUserLeaderboard("points", null, lowerRankLimit, 25, userLevel)?.observe(viewLifecycleOwner) {
                                onUserLeaderboardReady(it)
                            }
                        }
                    }
                }

            }
        })

    }

    /**
     * Mirrors showPointsLeaderboard for the streak list. It differs in one guard: if streak data
     * has not arrived, it re-checks the points button, and that fires the toggle listener to show
     * points again.
     */
    private fun showStreaksLeaderboard() {
        // The early return keeps the points container visible, so the header never shows streak
        // info over an empty list.
        if (streaksAdapter == null) {
            segmentedControl.check(R.id.pointsLeaderboard)
            return
        }

        pointsLeaderboardInfoContainer.toGoneVisibility()
        streaksLeaderboardInfoContainer.toVisibleVisibility()

        leaderboardRv.adapter = streaksAdapter

        // The scroll target is the user's streak rank, taken from the same statistics value as the
        // header.
        userViewModel.getUserStatistics()?.value?.data?.leaderboard?.streak?.rank?.let { streaksRank ->
            val scrollToPosition = streaksAdapter?.getRankPosition(streaksRank) ?: 0

            leaderboardRv.scrollToPosition(scrollToPosition)
        }


        leaderboardRv.clearOnScrollListeners()
        leaderboardRv.addOnScrollListener( object: RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                Timber.d("SCROLLING!")
                // Same paging rule as the points listener, but it uses the streak adapter and
                // flags and the "streak" list type.
                if ((streaksAdapter?.shouldHaveLoadingHeader() == true)
                    && (leaderboardRv.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() == 0
                ) {
                    if (!isRequestingTopStreaks) {
                        isRequestingTopStreaks = true
                        var upperRankLimit = streaksAdapter?.getHigherRank() ?: 1

                        if (upperRankLimit > 1) {
                            // Same arithmetic as the points case: a higher rank of 30 gives 5 and
                            // 25.
                            val lowerRankLimit = max(upperRankLimit - 25, 1)
                            upperRankLimit = min(upperRankLimit - 1, 25)

                            val userLevel = userViewModel.getUserStatistics()?.value?.data?.userLevel?.level?.level
                            leaderboardViewModel.getUserLeaderboard("streak", null, lowerRankLimit, upperRankLimit, userLevel)?.observe(viewLifecycleOwner) {
                                onUserLeaderboardStreaksReady(it)
                            }
                        }

                    }
                    Timber.d("Should load more elements")
                } else if (streaksAdapter?.shouldHaveMoreItemsToLoad == true &&
                    (leaderboardRv.layoutManager as LinearLayoutManager).findLastVisibleItemPosition() == ((streaksAdapter?.itemCount ?: 0) - 1)) {
                    Timber.d("LAST SPINNING IS VISIBLE")
                    if (!isRequestingBottomStreaks) {
                        isRequestingBottomStreaks = true
                        // The request starts one rank past the worst loaded streak rank and passes
                        // 25; fewer than 25 results will turn off bottom paging.
                        val upperRankLimit = streaksAdapter?.getLowerRank() ?: 1

                        if (upperRankLimit > 1) {
                            val lowerRankLimit = upperRankLimit + 1

                            val userLevel = userViewModel.getUserStatistics()?.value?.data?.userLevel?.level?.level
                            leaderboardViewModel.getUserLeaderboard("streak", null, lowerRankLimit, 25, userLevel)?.observe(viewLifecycleOwner) {
                                onUserLeaderboardStreaksReady(it)
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * Fills the header from one statistics response and, on the first success, starts both list
     * requests. On failure it shows a generic error and hides the progress bar without touching
     * the lists.
     */
    private fun onUserStats(userStatsResponse: ApiResponse<UserStatistics>) {
        val responseStatus = userStatsResponse.responseStatus

        if (responseStatus == ResponseStatus.SUCCESS) {
            topShimmerContainer.hideShimmer()

            val userLevel = userStatsResponse.data?.userLevel
            if (userLevel != null) {
                userLevel.level?.image?.let {
                    Picasso.get().load(it).into(levelBadgeIv)
                }

                // A level object with a null level number shows the word "null" after the label.
                levelNumberTv.text = "${getString(R.string.level).uppercase()} ${userLevel.level?.level}"
            }

            val points = userStatsResponse.data?.leaderboard?.points
            if (points != null) {
                // NumberFormat.getInstance() formats with the device locale's grouping, so 12500
                // may show as 12,500 or 12.500. A missing points entry shows 0.
                pointsTv.text = NumberFormat.getInstance().format(points.score)
            } else {
                pointsTv.text = "0"
            }

            userStatsResponse.data?.leaderboard?.points?.rank?.let {
                pointsRankTv.text = it.toOrdinal()
            }

            userStatsResponse.data?.leaderboard?.streak?.rank?.let {
                streaksRankTv.text = it.toOrdinal()
            }


            // Fill Details
            val prevPointsLeaderboard = userStatsResponse.data?.leaderboard?.pointsPrevious

            if (prevPointsLeaderboard != null) {
                val currentPointsLeaderboard = userStatsResponse.data?.leaderboard?.points
                // Points earned since the previous entry are clamped at zero: 1200 now against
                // 1150 before gives 50, and 100 against 150 gives 0, which hides the earned row.
                val earnedPoints = max((currentPointsLeaderboard?.score ?: 0) - prevPointsLeaderboard.score, 0)
                yesterdaysPointsTv.text = HtmlCompat.fromHtml(getString(R.string.earned_x_points, "$earnedPoints"), HtmlCompat.FROM_HTML_MODE_LEGACY)

                if (earnedPoints == 0) {
                    yesterdaysPointsTv.toGoneVisibility()
                    yesterdaysPointsIv.toGoneVisibility()
                }

                // A missing current rank counts as 0, so the difference comes out negative and
                // reads as moving up.
                val currentPointsRank = userStatsResponse.data?.leaderboard?.points?.rank ?: 0
                // A lower rank number is a better place: rank 5 now against 8 before gives -3,
                // which shows "moved up" with 3. Rank 8 against 5 gives 3, which shows "moved
                // down".
                val pointsDifference = currentPointsRank - prevPointsLeaderboard.rank
                if (pointsDifference == 0) {
                    yesterdayRankIv.setImageResource(R.drawable.rank_no_change)
                    yesterdayRankTv.text = getString(R.string.no_change_rank)
                } else if (pointsDifference < 0) {
                    yesterdayRankIv.setImageResource(R.drawable.rank_moved_up)
                    yesterdayRankTv.text = HtmlCompat.fromHtml(getString(R.string.rank_moved_up, "${abs(pointsDifference)}"), HtmlCompat.FROM_HTML_MODE_LEGACY)
                } else {
                    yesterdayRankIv.setImageResource(R.drawable.rank_moved_down)
                    yesterdayRankTv.text = HtmlCompat.fromHtml(getString(R.string.rank_moved_down, "$pointsDifference"), HtmlCompat.FROM_HTML_MODE_LEGACY)
                }

                // A level 1 user with zero points has no points progress to report, so the whole
                // since-yesterday points row is hidden.
                if (userStatsResponse.data?.userLevel?.level?.level == 1) {
                    if (userStatsResponse.data?.leaderboard?.points?.score == 0) {
                        sinceYesterdayPointsContainer.toGoneVisibility()
                    }
                }

            } else {
                // With no previous points entry, the rank shows no change and the earned-points
                // text and icon are hidden.
                yesterdayRankIv.setImageResource(R.drawable.rank_no_change)
                yesterdayRankTv.text = getString(R.string.no_change_rank)

                yesterdaysPointsTv.toGoneVisibility()
                yesterdaysPointsIv.toGoneVisibility()
            }

            // The streak figures come from the statistics block, not the leaderboard entries, and
            // a null value leaves the old text in place.
            userStatsResponse.data?.streak?.statistics?.currentDaysCompliantStreak?.let {
                streaksTv.text = it.toString()
            }

            userStatsResponse.data?.streak?.statistics?.longestDaysCompliantStreak?.let {
                bestStreakTv.text = it.toString()
            }


            // Stays false when there is no previous streak entry. In that case the block below
            // sets the icon and text to the no-change state.
            var streaksHandled = false
            val prevStreakLeaderboard = userStatsResponse.data?.leaderboard?.streakPrevious
            if (prevStreakLeaderboard != null) {
                val currentStreakRank = userStatsResponse.data?.leaderboard?.streak?.rank ?: 0
                // Same sign rule as the points rank: a negative difference means the user moved up
                // by its absolute value.
                val streakDifference = currentStreakRank - prevStreakLeaderboard.rank
                if (streakDifference == 0) {
                    yesterdaysStreaksIv.setImageResource(R.drawable.rank_no_change)
                    yesterdaysStreaksTv.text = getString(R.string.no_change_rank)
                } else if (streakDifference < 0) {
                    yesterdaysStreaksIv.setImageResource(R.drawable.rank_moved_up)
                    yesterdaysStreaksTv.text = HtmlCompat.fromHtml(getString(R.string.rank_moved_up, "${abs(streakDifference)}"), HtmlCompat.FROM_HTML_MODE_LEGACY)
                } else {
                    yesterdaysStreaksIv.setImageResource(R.drawable.rank_moved_down)
                    yesterdaysStreaksTv.text = HtmlCompat.fromHtml(getString(R.string.rank_moved_down, "$streakDifference"), HtmlCompat.FROM_HTML_MODE_LEGACY)
                }

                // The first launch time is stored as epoch milliseconds, which is what Date(Long)
                // expects.
                val firstLaunchTime = localDataManager.getObject("firstLaunchTime", Long::class.java)
                if (firstLaunchTime != null) {
                    val currentTime = Date()
                    // Both dates go through onlyDate before comparing, so the check is for the
                    // same calendar day, not the same moment.
                    if (currentTime.onlyDate() == Date(firstLaunchTime).onlyDate()) {
                        if (userStatsResponse.data?.userLevel?.level?.level == 1) {
                            Timber.d("Its first day!")
                            sinceYesterdayStreakContainer.toGoneVisibility()
                        }
                    }
                }
                // The streak change shown above is kept, with or without a stored first launch time
                streaksHandled = true
            }

            if (!streaksHandled) {
                yesterdaysStreaksIv.setImageResource(R.drawable.rank_no_change)
                yesterdaysStreaksTv.text = getString(R.string.no_change_rank)
            }


            // A null points adapter means the lists were never loaded, so both are requested now.
            // A later statistics emission takes the else branch instead.
            if (pointsAdapter == null) {

                leaderboardViewModel.getUserLeaderboard("points", "me").observe(viewLifecycleOwner) {
                    onUserLeaderboardReady(it)
                }

                leaderboardViewModel.getUserLeaderboard("streak", "me").observe(viewLifecycleOwner) {
                    onUserLeaderboardStreaksReady(it)
                }
            } else {
                // The lists already exist, so the progress bar is hidden and the selected list is
                // shown again. This re-scrolls it to the refreshed rank and replaces its scroll
                // listener.
                progressBar.toGoneVisibility()

                // If neither button is checked, no list is re-shown.
                if (segmentedControl.checkedRadioButtonId == R.id.pointsLeaderboard) {
                    showPointsLeaderboard()
                } else if (segmentedControl.checkedRadioButtonId == R.id.streakLeaderboard) {
                    showStreaksLeaderboard()
                }
            }
        } else {
            Timber.d("Something happened when trying to get the user stats: ${userStatsResponse.message}")
            showMessage(getString(R.string.error), getString(R.string.generic_error))
            progressBar.visibility = View.INVISIBLE
        }
    }

    /**
     * Handles each points list response. The first success builds the adapter and shows it; later
     * successes add a page to it. The progress bar is hidden on success and on failure.
     */
    internal fun onUserLeaderboardReady(response: ApiResponse<List<LeaderboardModel>>) {
        val responseStatus = response.responseStatus
        progressBar.toGoneVisibility()
        if (responseStatus == ResponseStatus.SUCCESS) {
            Timber.d("ON USER LEADERBOARD READY")
            // The next-level points target comes from the current statistics value and falls back
            // to 0 if statistics have no next level.
            val nextLevel = userViewModel.getUserStatistics()?.value?.data?.nextLevel?.points
            // Only the list of the first model in the response is used; a null or empty response
            // gives an empty adapter.
            val userLeaderboard = response.data?.firstOrNull()?.list
            val userId = userViewModel.getUserWithBehavior()?.value?.data?.userId
            if (pointsAdapter == null) {
                // If the user value has no id yet, the adapter gets "me".
                pointsAdapter = LeaderboardPointsAdapter(userLeaderboard ?: emptyList(), nextLevel ?: 0, userId ?: "me", true, requireContext())
                leaderboardRv.adapter = pointsAdapter
                // showPointsLeaderboard sets the same adapter again and adds the scroll listener
                // and the scroll to the user's rank.
                showPointsLeaderboard()
            } else {
                // Keeps the rank of the first fully visible row so that rows added above do not
                // shift what the user sees. When no row is fully visible, the position is -1,
                // getOrNull returns null, and no restore happens.
                val topRankToMaintainPosition = (leaderboardRv.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition().let { pointsAdapter?.leaderboardList?.getOrNull(it)?.rank }

                pointsAdapter?.addMoreEntries(response.data?.firstOrNull()?.list ?: emptyList())

                // Example: rank 35 sits at the top, 25 ranks load above it, and the list jumps
                // back to rank 35's new position with no offset. This is skipped when the streak
                // adapter is the one attached.
                if (topRankToMaintainPosition != null &&
                    (leaderboardRv.adapter == pointsAdapter) ) {
                    (leaderboardRv.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(
                        pointsAdapter?.getRankPosition(topRankToMaintainPosition) ?: 0,
                        0
                    )
                }

                // The top flag is cleared first when set, so a response only ends the request
                // matching the flag that was set.
                if (isRequestingTopLeaderboardEntries) {
                    isRequestingTopLeaderboardEntries = false
                } else if (isRequestingBottomLeaderboardEntries) {
                    isRequestingBottomLeaderboardEntries = false
                    val listCount = response.data?.firstOrNull()?.list?.size ?: 0
                    // A bottom page shorter than 25 means the end of the list was reached, and
                    // bottom paging stops for this adapter.
                    if (listCount < 25) {
                        pointsAdapter?.shouldHaveMoreItemsToLoad = false
                    }
                }

            }
        } else {
            Timber.d("Something happened when trying to get the User leaderboard")
            // Failure clears the pending flag so that the next scroll to that end can try again.
            if (isRequestingTopLeaderboardEntries) {
                isRequestingTopLeaderboardEntries = false
            } else if (isRequestingBottomLeaderboardEntries) {
                isRequestingBottomLeaderboardEntries = false
            }
            showMessage(getString(R.string.error), response.message)
        }
    }

    /**
     * The streak counterpart of onUserLeaderboardReady. The first success only builds the adapter,
     * which is attached when the user switches to streaks. It does not touch the progress bar and
     * passes no next-level target.
     */
    internal fun onUserLeaderboardStreaksReady(response: ApiResponse<List<LeaderboardModel>>) {
        val responseStatus = response.responseStatus
        if (responseStatus == ResponseStatus.SUCCESS) {
            val userLeaderboard = response.data?.firstOrNull()?.list
            val userId = userViewModel.getUserWithBehavior()?.value?.data?.userId
            if (streaksAdapter == null) {
                streaksAdapter = LeaderboardStreaksAdapter(userLeaderboard ?: emptyList(), userId ?: "me", true, requireContext())
            } else {
                // The rank-based position restore works the same way as for points: the top fully
                // visible streak rank is kept in view after rows are added.
                val topRankToMaintainPosition = (leaderboardRv.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition().let { streaksAdapter?.leaderboardList?.getOrNull(it)?.rank }

                streaksAdapter?.addMoreEntries(response.data?.firstOrNull()?.list ?: emptyList())

                if (topRankToMaintainPosition != null &&
                    (leaderboardRv.adapter == streaksAdapter) ) {
                    (leaderboardRv.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(
                        streaksAdapter?.getRankPosition(topRankToMaintainPosition) ?: 0,
                        0
                    )
                }

                if (isRequestingTopStreaks) {
                    isRequestingTopStreaks = false
                } else if (isRequestingBottomStreaks) {
                    isRequestingBottomStreaks = false
                    // Fewer than 25 entries in a bottom page ends streak bottom paging.
                    val listCount = response.data?.firstOrNull()?.list?.size ?: 0
                    if (listCount < 25) {
                        streaksAdapter?.shouldHaveMoreItemsToLoad = false
                    }
                }

            }
        } else {
            Timber.d("Something happened when trying to get the streaks leaderboard")
            // Clears whichever streak flag was pending, so that scrolling can request that page
            // again.
            if (isRequestingTopStreaks) {
                isRequestingTopStreaks = false
            } else if (isRequestingBottomStreaks) {
                isRequestingBottomStreaks = false
            }
            showMessage(getString(R.string.error), response.message)
        }
    }


    /**
     * Injection happens here because onAttach runs before onCreate, which reads viewModelFactory.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        (requireActivity().application as TalveNoApplication).appComponent.inject(this)
    }

    /**
     * Inflates the menu once, puts an icon badge on the Intercom item and registers an
     * unread-count listener that writes the count into that badge.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // If the Intercom item already exists in this menu, nothing is inflated, so the item and
        // badge are not added twice.
        if (menu.findItem(R.id.intercom_btn) != null) {
            return
        }
        inflater.inflate(R.menu.todays_menu, menu)

        val item = menu.findItem(R.id.intercom_btn)


        MenuItemBadge.update(
            activity,
            item,
            MenuItemBadge.Builder()
                .iconDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.new_intercom))
        )

        // Removing the previous listener before adding a new one keeps exactly one listener per
        // fragment when the menu is created again.
        unreadListener?.let { Intercom.client().removeUnreadConversationCountListener(it) }
        unreadListener = UnreadConversationCountListener { count ->
            val badgeTextView = MenuItemBadge.getBadgeTextView(item)
            // The badge view may be missing, in which case the count is dropped.
            if (badgeTextView != null) {
                badgeTextView.setBadgeCount(count, true)
            }
        }.also { Intercom.client().addUnreadConversationCountListener(it) }

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onDestroy() {
        // This unregisters the listener so that Intercom no longer calls back into a destroyed
        // fragment.
        unreadListener?.let { Intercom.client().removeUnreadConversationCountListener(it) }
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the Intercom item is handled here; every other item goes to the base
        // implementation.
        if (item.itemId == R.id.intercom_btn) {
            IntercomHelper.show()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

}
