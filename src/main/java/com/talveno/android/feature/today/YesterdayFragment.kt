/*
 * Shows yesterday's cards in a swipeable pager with a dot indicator and an animated day-progress
 * bar, and offers a button back to the current day. Injection in onAttach supplies the factory
 * that onCreateView uses to get one fragment-scoped and two activity-scoped view models. Each
 * SUCCESS response builds or replaces the pager adapter, scrolls to the next card after 250 ms and
 * animates the progress bar. A card-completed event plays a sound, reloads yesterday's cards
 * through the same updateUI path, starts the notification scheduler service and shows the
 * horizontal bar until that reload answers.
 */
package com.talveno.android.feature.today

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.ViewModelFactory
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.ResponseStatus
import com.talveno.android.data.models.TodayCardModel
import com.talveno.android.feature.common.base.BaseFragment
import com.talveno.android.feature.customviews.DotsIndicator
import com.talveno.android.feature.services.NotificationSchedulerService
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.GameSoundManager
import com.talveno.android.utils.RoundCornerProgressBarAnimation
import com.talveno.android.utils.onlyDate
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toInvisibleVisibility
import com.talveno.android.utils.toVisibleVisibility
import com.talveno.android.utils.yesterdayDate
import com.talveno.android.viewmodels.NavigationScreen
import com.talveno.android.viewmodels.UserNavigationViewModel
import javax.inject.Inject
import timber.log.Timber

class YesterdayFragment : BaseFragment() {

    private lateinit var loadingPb: ProgressBar
    private lateinit var todaysVP: ViewPager
    private lateinit var dotsPageIndicator: DotsIndicator

    private lateinit var horizontalProgressBar: ProgressBar
    private lateinit var dayProgressBar: RoundCornerProgressBar

    /**
     * Filled by appComponent.inject in onAttach, which runs before onCreate and onCreateView, so
     * it is set by the time the view models are created.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelFactory
    lateinit var userNavigationViewModel: UserNavigationViewModel
    /**
     * Scoped to this fragment, while cardsNavigationViewModel and userNavigationViewModel come
     * from the host activity's store, so other components of that activity get the same instances.
     */
    lateinit var cardViewModel: CardViewModel
    lateinit var cardsNavigationViewModel: CardsNavigationViewModel
    lateinit var gameSoundManager: GameSoundManager

    companion object {
        @JvmStatic
        fun newInstance() =
                YesterdayFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The sound is loaded once here so onCardCompleted can later play it by resource id.
        gameSoundManager = GameSoundManager(requireContext())
        gameSoundManager.loadSound(R.raw.card_complete)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_yesterday, container, false)

        cardViewModel = ViewModelProviders.of(this, viewModelFactory).get(CardViewModel::class.java)
        cardsNavigationViewModel = ViewModelProviders.of(requireActivity(), viewModelFactory).get(CardsNavigationViewModel::class.java)

        // If getCards returns null, no observer is attached and the loading spinner is never
        // hidden; a null emission throws at the non-null assertion.
        cardViewModel.getCards(onlyDate(yesterdayDate()), true)?.observe(viewLifecycleOwner, Observer { resultList ->
            Timber.d("RESULTS UPDATED")
            updateUI(resultList!!)
        })

        userNavigationViewModel = ViewModelProviders.of(requireActivity(), viewModelFactory).get(UserNavigationViewModel::class.java)
        userNavigationViewModel.setNavigationScreen(null)

        cardsNavigationViewModel.cardCompleted.observe(viewLifecycleOwner, Observer { todayCardModel ->
            onCardCompleted(todayCardModel!!)
        })

        todaysVP = view.findViewById(R.id.todaysVP)
        loadingPb = view.findViewById(R.id.loadingPb)
        horizontalProgressBar = view.findViewById(R.id.horizontalProgressBar)
        dotsPageIndicator = view.findViewById(R.id.dotsPageIndicator)
        dayProgressBar = view.findViewById(R.id.dayProgressBar)

        view.findViewById<Button>(R.id.todayBtn).setOnClickListener {
            onTodayClick()
        }

        // These start invisible, keeping their layout space; dayProgressBar is revealed only after
        // a SUCCESS response in updateUI.
        dotsPageIndicator.toInvisibleVisibility()
        horizontalProgressBar.toInvisibleVisibility()
        dayProgressBar.toInvisibleVisibility()

        return view
    }

    private fun onTodayClick() {

        AnalyticsHelper.trackEvent(AnalyticsEvents.CURRENT_DAY)

        // Posting GO_BACK to the activity-scoped view model leaves the actual navigation to
        // whoever observes it.
        userNavigationViewModel.setNavigationScreen(NavigationScreen.GO_BACK)
    }

    private fun updateUI(resultList: ApiResponse<List<TodayCardModel>>) {
        // Every response, successful or not, hides both bars, which ends the busy state that
        // onCardCompleted turns on.
        loadingPb.toGoneVisibility()
        horizontalProgressBar.toInvisibleVisibility()

        when (resultList.responseStatus) {
            ResponseStatus.SUCCESS -> {

                // A null adapter means this is the first response for this view.
                if (todaysVP.adapter == null) {
                    Timber.d("CREATING NEW ADAPTER FOR CARDS")

                    val adapter = TodayViewPagerAdapter(requireContext() , childFragmentManager, resultList.data!!)
                    todaysVP.adapter = adapter;
                    // The index is read now, before the 250 ms wait, so the scroll targets the
                    // value at this moment.
                    val nextCardIndex = cardViewModel.getNextCardIndex()
                    // Move to the next card index after a short delay
                    todaysVP.postDelayed(Runnable {
                        todaysVP.setCurrentItem(nextCardIndex, true)
                    }, 250)

                    dotsPageIndicator.setViewPager(todaysVP)
                    animaProgressBar(adapter.getProgressPercentage())

                } else {
                    Timber.d("UPDATING ADAPTER FOR CARDS")


                    // Assigning a new adapter resets the pager to page 0, so the old position is
                    // saved and restored first; for example, from page 2 with a next index of 3,
                    // the pager returns to 2 without animation and then slides to 3 after 250 ms.
                    val currentIndex = todaysVP.currentItem

                    (todaysVP.adapter as TodayViewPagerAdapter).clearAll()
                    val adapter = TodayViewPagerAdapter(requireContext() , childFragmentManager, resultList.data!!)
                    todaysVP.adapter = adapter;

                    todaysVP.setCurrentItem(currentIndex)

                    val nextCardIndex = cardViewModel.getNextCardIndex()
                    // Move to the next card index after a short delay
                    todaysVP.postDelayed(Runnable {
                        todaysVP.setCurrentItem(nextCardIndex, true)
                    }, 250)

                    dotsPageIndicator.setViewPager(todaysVP)
                    animaProgressBar(adapter.getProgressPercentage())
                }

                dayProgressBar.toVisibleVisibility()

            }
            else -> processDefaultResponse(resultList)
        }
    }

    private fun animaProgressBar(to: Float) {

        // Starting from the bar's current progress makes each update grow from the last value, say
        // 40 to 60 over 300 ms, instead of from zero.
        val from = dayProgressBar.progress
        val anim = RoundCornerProgressBarAnimation(dayProgressBar, from, to)
        anim.duration = 300
        dayProgressBar.startAnimation(anim)
    }

    private fun onCardCompleted(todayCardModel: TodayCardModel) {
        Timber.d("TODAY FRAGMENT: CARD COMPLETED")

        gameSoundManager.playSound(R.raw.card_complete, 0)

        // Each completion attaches another observer to what updateCards returns, and those results
        // go through updateUI's adapter-replacing branch.
        cardViewModel.updateCards(onlyDate(yesterdayDate()))?.observe(viewLifecycleOwner, Observer { resultList ->
            updateUI(resultList!!)
        })

        requireContext().startService(NotificationSchedulerService.createIntent(requireContext()))

        // Stays visible until the next updateUI call hides it again.
        horizontalProgressBar.toVisibleVisibility()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireActivity().application as TalveNoApplication).appComponent.inject(this)
    }
}
