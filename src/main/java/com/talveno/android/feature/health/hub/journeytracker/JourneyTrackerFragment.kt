/*
 * Shows a vertical timeline of journey steps. The view is inflated with a loading state and a
 * hidden card. It then observes the entries LiveData from the activity-scoped
 * JourneyTrackerViewModel, and each emitted list rebuilds one row per entry. Injection in onAttach
 * must run before onCreate reads viewModelFactory. The two container fields are set only while a
 * view exists, so they are always used through safe calls.
 */
package com.talveno.android.feature.health.hub.journeytracker

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.ViewModelFactory
import com.talveno.android.data.models.JourneyEntry
import com.talveno.android.feature.common.base.BaseFragment
import com.talveno.android.feature.customviews.ConfirmationDialogFragment
import com.talveno.android.utils.toInvisibleVisibility
import com.talveno.android.utils.toVisibleVisibility
import javax.inject.Inject

class JourneyTrackerFragment : BaseFragment() {

    /**
     * Filled by the application component in onAttach; being lateinit, reading it before then
     * throws.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelFactory
    
    lateinit var journeyTrackerViewModel: JourneyTrackerViewModel
    
    private var rowContainer : ViewGroup? = null
    private var cardContainer : ViewGroup? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoping to the activity means fragments in the same activity that ask for this class
        // share one JourneyTrackerViewModel instance.
        journeyTrackerViewModel = ViewModelProviders.of(requireActivity(), viewModelFactory).get(JourneyTrackerViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_journey_tracker, container, false)

        rowContainer = view.findViewById<LinearLayout>(R.id.rowContainer)
        cardContainer = view.findViewById<CardView>(R.id.cardContainer)

        /**
         * Show loading and retrieve entries
         */
        showLoading()
        // The card stays hidden until onJourneyEntriesReady shows it with the first list.
        cardContainer?.toInvisibleVisibility()
        val entriesLiveData = journeyTrackerViewModel.getJourneyEntries()
        // Observing with the view lifecycle stops delivery once this view is destroyed, so a late
        // emission cannot touch rows of a discarded layout; each new view calls getJourneyEntries
        // again and observes a fresh LiveData.
        entriesLiveData.observe(viewLifecycleOwner, Observer { entries ->
            onJourneyEntriesReady(entries)
        })
        
        return view
    }

    /**
     * Rebuilds every row from scratch on each emission, and clearing first keeps a second emission
     * from appending duplicate rows. An empty list leaves the card visible with no rows.
     */
    private fun onJourneyEntriesReady(entries: List<JourneyEntry>) {
        hideLoading()
        cardContainer?.toVisibleVisibility()
        rowContainer?.removeAllViews()

        /**
         * Create row per entry
         */
        entries.forEach { journeyEntry ->
            val rowJourneyEntryBinding = LayoutInflater.from(requireContext()).inflate(R.layout.row_journey_entry, rowContainer, false)

            /**
             * Check for completed entries
             */
            if (journeyEntry.isCompleted) {
                // Icon and line encode progress. A completed step whose next step is completed
                // gets a primary-coloured line, and a completed step whose next step is pending
                // gets a light gray line. A step that is not completed gets an unfilled gray
                // circle and a gray line.
                rowJourneyEntryBinding.findViewById<ImageView>(R.id.statusIv).setImageResource(R.drawable.ic_circle_check)
                rowJourneyEntryBinding.findViewById<ImageView>(R.id.statusIv).setColorFilter(ContextCompat.getColor(requireContext(), R.color.colorPrimary))

                /**
                 * Check for next step completed
                 */
                if (journeyEntry.isNextStepCompleted) {
                    rowJourneyEntryBinding.findViewById<View>(R.id.statusLine).setBackgroundResource(R.color.colorPrimary)
                } else {
                    rowJourneyEntryBinding.findViewById<View>(R.id.statusLine).setBackgroundResource(R.color.lightGray)
                }
            } else {
                rowJourneyEntryBinding.findViewById<ImageView>(R.id.statusIv).setImageResource(R.drawable.circle_gray_no_fill)
                rowJourneyEntryBinding.findViewById<View>(R.id.statusLine).setBackgroundResource(R.color.gray)
            }

            /**
             * Hide the connecting line after the last step
             */
            if (journeyEntry.isLastStep) {
                // This runs after the colouring above, so the last row hides its line whatever its
                // completion state.
                rowJourneyEntryBinding.findViewById<View>(R.id.statusLine).toInvisibleVisibility()
            }

            /**
             * Highlight the title of the current step
             */
            if (journeyEntry.isCurrentStep) {
                rowJourneyEntryBinding.findViewById<TextView>(R.id.entryTitleTv).setTextColor(ContextCompat.getColor(requireContext(), R.color.black))
            }

            /**
             * Set data and listeners
             */
            rowJourneyEntryBinding.findViewById<TextView>(R.id.entryTitleTv).text = journeyEntry.title
            rowJourneyEntryBinding.findViewById<TextView>(R.id.entryShortDescriptionTv).text = journeyEntry.shortDescription
            // Without a long description the info button is hidden and gets no listener, so no
            // dialog can be opened for that row.
            if (journeyEntry.longDescription != null) {
                rowJourneyEntryBinding.findViewById<ImageView>(R.id.entryInfoBtn).setOnClickListener {
                    showDialog(ConfirmationDialogFragment.newInfoInstance(message = journeyEntry.longDescription))
                }
            } else {
                rowJourneyEntryBinding.findViewById<ImageView>(R.id.entryInfoBtn).toInvisibleVisibility()
            }

            /**
             * Add row to container
             */
            rowContainer?.addView(rowJourneyEntryBinding)
        }
    }
    
    /**
     * onAttach runs before onCreate in the fragment lifecycle, which is why injection happens
     * here.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireActivity().application as TalveNoApplication).appComponent.inject(this)
    }
    
    companion object {
        /**
         * Exposes the factory as a static method to Java callers; the fragment takes no arguments.
         */
        @JvmStatic
        fun newInstance() = JourneyTrackerFragment()
    }
}
