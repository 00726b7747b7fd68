/*
 * Shows a premium-block screen whose find-sponsor button logs an analytics event tagged with the
 * Community location and starts the survey activity from the host activity. When onActivityResult
 * receives the survey request code, it switches the shared UserNavigationViewModel to the
 * my-sponsor account screen. onAttach injects viewModelFactory before onCreate uses it to build
 * the view model.
 */
package com.talveno.android.feature.social.communities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import androidx.lifecycle.ViewModelProviders
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.ViewModelFactory
import com.talveno.android.feature.common.base.BaseFragment
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.AnalyticsProperty
import com.talveno.android.utils.startSurveyActivity
import com.talveno.android.viewmodels.NavigationScreen
import com.talveno.android.viewmodels.UserNavigationViewModel
import javax.inject.Inject

/**
 * Request code handed to startSurveyActivity and matched in onActivityResult to recognise the
 * survey's result.
 */
private const val REQUEST_SURVEY = 101

class CommunityPremiumBlockFragment : BaseFragment() {
    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    lateinit var userNavigationViewModel: UserNavigationViewModel

    companion object {
        @JvmStatic
        fun newInstance() = CommunityPremiumBlockFragment()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model comes from the activity's store, not the fragment's, so the navigation
        // screen set here is shared with anything else using the same activity.
        userNavigationViewModel = ViewModelProviders.of(requireActivity(), viewModelFactory)
            .get(UserNavigationViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_community_premium_block, container, false).apply {
        findViewById<Button>(R.id.findSponsorBtn).setOnClickListener { onFindSponsorClick() }
    }

    private fun onFindSponsorClick() {
        val map = mapOf(AnalyticsProperty.LOCATION to "Community")
        AnalyticsHelper.trackEvent(AnalyticsEvents.FIND_SPONSOR, map)
        requireActivity().startSurveyActivity(REQUEST_SURVEY)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // resultCode is not checked, so any result for this request, including a cancelled survey,
        // moves navigation to the my-sponsor screen.
        if (requestCode == REQUEST_SURVEY) userNavigationViewModel.setNavigationScreen(
            NavigationScreen.ACCOUNT_MY_SPONSOR
        )
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * onAttach runs before onCreate, so injecting here guarantees viewModelFactory is set when
     * onCreate reads it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireActivity().application as TalveNoApplication).appComponent.inject(this)
    }
}
