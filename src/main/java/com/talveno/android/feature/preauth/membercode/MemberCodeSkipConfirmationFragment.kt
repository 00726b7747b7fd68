/*
 * Shows two buttons, and each one logs an analytics event and then calls MemberCodeViewModel. This
 * fragment only reports the user's choice, and the view model acts on it. The view model is taken
 * from the activity's scope, so it is shared with the other fragments of that activity that look
 * it up the same way.
 */
package com.talveno.android.feature.preauth.membercode

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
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
import javax.inject.Inject

/**
 * Asks the user to confirm skipping the member code. Both answers go through the activity-scoped
 * [MemberCodeViewModel]: confirming pops this screen and lets [MemberCodeFragment] join as
 * SKIPPED, cancelling only pops this screen.
 */
class MemberCodeSkipConfirmationFragment : BaseFragment() {

    /**
     * Injected in onAttach, which runs before onCreate, so the factory is ready when the view
     * model is looked up.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    lateinit var memberCodeViewModel: MemberCodeViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity rather than this fragment, so both button calls reach state that
        // outlives this screen.
        memberCodeViewModel = ViewModelProviders.of(requireActivity(), viewModelFactory).get(MemberCodeViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_member_code_skip_confirmation, container, false)

        rootView.findViewById<Button>(R.id.skipConfirmBtn).setOnClickListener {
            // Location 2 is this confirmation screen; the first skip button tracks location 1.
            AnalyticsHelper.trackEvent(AnalyticsEvents.SKIP_MEMBER_CODE, hashMapOf((AnalyticsProperty.LOCATION to 2)))
            memberCodeViewModel.performSkipConfirmation()
        }
        rootView.findViewById<Button>(R.id.enterCodeBtn).setOnClickListener {
            // Cancelling sends no location property, unlike the skip event.
            AnalyticsHelper.trackEvent(AnalyticsEvents.CANCEL_SKIP_MEMBER_CODE)
            memberCodeViewModel.cancelSkipAttempt()
        }
        return rootView
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireActivity().application as TalveNoApplication).appComponent.inject(this)
    }

    companion object {
        @JvmStatic
        fun newInstance() = MemberCodeSkipConfirmationFragment()
    }
}
