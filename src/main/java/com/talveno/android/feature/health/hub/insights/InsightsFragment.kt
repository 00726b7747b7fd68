/*
 * Shows the user's current and best compliance streaks for a chosen task type, and hosts a pager
 * of statistics pages. The fragment gets its injected factory in onAttach, builds an
 * activity-scoped InsightsViewModel in onCreate and picks medication as the starting type.
 * onCreateView then wires up the pager, the streak views and the task-type selector. Selector
 * changes go to the view model, which fetches statistics and emits them through getStats, and
 * updateUI writes the streak counts when a response arrives.
 */
package com.talveno.android.feature.health.hub.insights

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import androidx.viewpager.widget.ViewPager.OnPageChangeListener
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.ViewModelFactory
import com.talveno.android.data.models.ResponseStatus
import com.talveno.android.data.models.TaskType
import com.talveno.android.data.models.UserStatistics
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.feature.common.base.BaseFragment
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.toInvisibleVisibility
import com.talveno.android.utils.toVisibleVisibility
import info.hoang8f.android.segmented.SegmentedGroup
import javax.inject.Inject
import me.zhanghai.android.materialprogressbar.MaterialProgressBar
import timber.log.Timber

class InsightsFragment : BaseFragment() {
    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    /**
     * Injection runs here because onAttach comes before onCreate, and onCreate already reads
     * viewModelFactory; injecting any later would leave the lateinit unset, and the first access
     * would throw.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireActivity().application as TalveNoApplication).appComponent.inject(this)
    }

    lateinit var currentStreakTv: TextView
    lateinit var bestStreakTv: TextView
    lateinit var horizontalProgressBar: MaterialProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is scoped to the host activity, so the same instance outlives this
        // fragment's view and is returned to any other caller that asks the same activity for
        // InsightsViewModel.
        insightsViewModel = ViewModelProviders.of(requireActivity(), viewModelFactory).get(InsightsViewModel::class.java)
        // postValue delivers the type on the main thread later rather than at once, and no stats
        // are requested until a period mode has also been set, because requestNewStats needs both
        // values.
        insightsViewModel.setInsightsType(TaskType.MEDICATION)
    }

    lateinit var insightsViewModel: InsightsViewModel

    companion object {
        @JvmStatic
        fun newInstance(): InsightsFragment {
            return InsightsFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val root = inflater.inflate(R.layout.fragment_insights, container, false)

        root.findViewById<ViewPager>(R.id.insightsViewPager).apply {
            // The adapter gets childFragmentManager, so the page fragments belong to this fragment
            // rather than to the activity.
            adapter = InsightsViewPagerAdapter(childFragmentManager, requireContext())
        }

        root.findViewById<ViewPager>(R.id.insightsViewPager).addOnPageChangeListener(object :
            OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int,
            ) {
            }

            // Logs each selected page index and sends the analytics event for the matching period:
            // index 0 maps to the seven-day event and index 1 to the month event, and any other
            // index sends nothing.
            override fun onPageSelected(position: Int) {
                Timber.d("INSIGHT ON PAGE SELECTED $position")
                when (position) {
                    0 -> {
                        AnalyticsHelper.trackEvent(AnalyticsEvents.VIEW_SEVEN_DAY)
                    }
                    1 -> {
                        AnalyticsHelper.trackEvent(AnalyticsEvents.VIEW_MONTH)
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })

        currentStreakTv = root.findViewById(R.id.currentStreakTv)
        bestStreakTv = root.findViewById(R.id.bestStreakTv)
        horizontalProgressBar = root.findViewById(R.id.horizontalProgressBar)
        // The bar stays visible until the first stats response reaches updateUI, whatever that
        // response's status is.
        horizontalProgressBar.toVisibleVisibility()

        // Observing with viewLifecycleOwner ties the observer to the view, so it is removed when
        // the view is destroyed and added again on the next onCreateView. Because the stats come
        // from a MediatorLiveData, its sources, and so its requests, only run while an observer
        // like this one is active.
        insightsViewModel.getStats().observe(viewLifecycleOwner, { response: ApiResponse<UserStatistics>? ->
            updateUI(response!!)
        })

        // Each checked button maps to one TaskType, and an id outside the four listed leaves the
        // type unchanged.
        root.findViewById<SegmentedGroup>(R.id.taskTypeSelector).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.measurementInsights -> insightsViewModel.setInsightsType(TaskType.MEASUREMENT)
                R.id.medicationInsights -> insightsViewModel.setInsightsType(TaskType.MEDICATION)
                R.id.healthTaskInsights -> insightsViewModel.setInsightsType(TaskType.HEALTH)
                R.id.physioInsights -> insightsViewModel.setInsightsType(TaskType.PHYSIO)
            }

        }
        return root
    }

    /**
     * Hides the progress bar first, so it disappears even on an error response. Only a SUCCESS
     * response updates the two streak texts; any other status leaves them showing their earlier
     * values.
     */
    private fun updateUI(response: ApiResponse<UserStatistics>) {
        horizontalProgressBar.toInvisibleVisibility()
        if (response.responseStatus == ResponseStatus.SUCCESS) {
            currentStreakTv.text =
                    response.data?.streak?.statistics?.currentDaysCompliantStreak.toString()
            bestStreakTv.text =
                    response.data?.streak?.statistics?.longestDaysCompliantStreak.toString()

        }
    }
}
