/*
 * Shows an invite form with an email field and a relationship spinner, and sends a health-info
 * access invitation. onAttach injects the factory. onCreate then fetches three view models scoped
 * to the host activity, so invitation state is shared with other screens of that activity.
 * onCreateView wires the two form steps and shows loading until the client config arrives. The
 * config fills the spinner and restores any relationship already held in the invitation view
 * model. The relationship step's button validates the email and submits, and onDestroy clears the
 * shared invitation.
 */
package com.talveno.android.feature.account.healthinfoaccess

import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.ViewModelFactory
import com.talveno.android.data.models.AccessLinkType
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.ClientConfig
import com.talveno.android.feature.common.ClientConfigViewModel
import com.talveno.android.feature.common.base.BaseFragment
import com.talveno.android.feature.customviews.FormComponentTextInputEditText
import com.talveno.android.feature.customviews.FormComponentWithSpinnerView
import com.talveno.android.feature.customviews.OnNextClickListener
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.AnalyticsProperty
import com.talveno.android.viewmodels.UserNavigationViewModel
import javax.inject.Inject
import timber.log.Timber

class InviteSomeoneFragment : BaseFragment() {

    /**
     * Filled by the app component in onAttach, which runs before onCreate reads it.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelFactory
    lateinit var invitationViewModel: InvitationViewModel
    lateinit var userNavigationViewModel: UserNavigationViewModel
    lateinit var configViewModel: ClientConfigViewModel

    private var emailComponent: FormComponentTextInputEditText? = null
    private var relationshipComponent: FormComponentWithSpinnerView? = null
    /**
     * Kept in the same order as the spinner entries, so a spinner index can be mapped straight
     * back to an access link type.
     */
    private var relationshipTypes: List<AccessLinkType>? = null

    companion object {
        @JvmStatic
        fun newInstance() = InviteSomeoneFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        invitationViewModel = ViewModelProviders.of(requireActivity(), viewModelFactory)
            .get(InvitationViewModel::class.java)

        userNavigationViewModel =
            ViewModelProviders.of(requireActivity(), viewModelFactory)
                .get(UserNavigationViewModel::class.java)

        configViewModel = ViewModelProviders.of(requireActivity(), viewModelFactory)
            .get(ClientConfigViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_invite_someone, container, false)
        setupViews(view)
        showLoading()
        // The observer is bound to the view lifecycle, and the response is assumed non-null.
        // Loading stays visible until the first config value arrives.
        configViewModel.clientConfig.observe(viewLifecycleOwner, Observer { onClientConfig(it!!) })

        return view
    }

    override fun onStart() {
        super.onStart()
        val screenTitle = getString(R.string.invite_someone)
        userNavigationViewModel.setScreenTitle(screenTitle)
    }

    private fun setupViews(rootView: View) {
        emailComponent = rootView.findViewById(R.id.emailComponent)
        relationshipComponent = rootView.findViewById(R.id.relationshipComponent)

        emailComponent?.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
        // Only the email step starts enabled. The relationship step is enabled by the email step's
        // next button, or when config arrives with an email already entered.
        emailComponent?.changeState(true)
        emailComponent?.setOnNextClickListener(object : OnNextClickListener {
            override fun onNextClick(selectedOption: String) {
                relationshipComponent?.changeState(true)
            }

        })

        relationshipComponent?.changeState(false)
        relationshipComponent?.setNextBtnText(getString(R.string.send_invitation))
        relationshipComponent?.setOnNextClickListener(object : OnNextClickListener {
            override fun onNextClick(selectedOption: String) {
                onCreateNewInvitation()
            }
        })
    }

    private fun onClientConfig(response: ApiResponse<ClientConfig>) {
        hideLoading()
        if (response.isSuccess) {
            relationshipTypes =
                response.data?.accessLinkTypes?.filter { it.code != "perx_sponsor" }

            // An empty list is used when the config carries no types.
            relationshipComponent?.setSpinnerData(relationshipTypes?.map { it.display }
                ?: emptyList())

            Timber.d("The selected invitation is ${invitationViewModel.getInvitation().value?.relationship}")
            // Restores a relationship chosen earlier in the same activity, e.g. after returning to
            // this screen.
            invitationViewModel.getInvitation().value?.relationship?.let {
                relationshipComponent?.setComponentValue(it.display)
            }

            // Covers an email that was already typed before the config arrived, such as after the
            // view is recreated.
            if (!emailComponent?.componentValue.isNullOrBlank()) {
                relationshipComponent?.changeState(true)
            }
        }
    }

    private fun onCreateNewInvitation() {
        val recipientEmail = emailComponent?.componentValue ?: ""
        val relationshipCode =
            relationshipTypes?.getOrNull(relationshipComponent?.selectedIndex ?: 0)

        // A blank address or one failing the platform email pattern stops here with a message.
        if (recipientEmail.isBlank() || !Patterns.EMAIL_ADDRESS.matcher(recipientEmail).matches()) {
            showMessage(null, getString(R.string.email_invalid_format_message))
            return
        }

        // The analytics event records the relationship code as the viewer role before the
        // invitation is created.
        relationshipCode?.let {
            val map =
                mapOf(
                    Pair(AnalyticsProperty.VIEWER_ROLE, relationshipCode.code)
                )

            AnalyticsHelper.trackEvent(AnalyticsEvents.SEND_IINVITE_HEALTH_INFO_ACCESS, map)
            invitationViewModel.createInvitation(recipientEmail, relationshipCode)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The activity-scoped view model outlives this fragment, so its pending invitation is
        // reset here.
        invitationViewModel.clearInvitation()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        (requireActivity().application as TalveNoApplication)
            .appComponent.inject(this)
    }
}
