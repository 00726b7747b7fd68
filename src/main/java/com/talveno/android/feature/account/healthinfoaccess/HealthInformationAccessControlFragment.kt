/*
 * Shows which groups hold access to the user's health information and which invitations the user
 * has, and lets the user change consent per group, start an invitation, or open the terms and
 * privacy pages. The injected factory, set in onAttach, builds the view models in onCreate, so
 * attach must come first. onCreateView wires the views, then observes two data streams that feed
 * onHealthProvidersReady and onUserInvitationsReady. Each handler swaps a progress bar for a list
 * or empty text and attaches an adapter whose callbacks route back into this fragment. Invitation
 * actions are handed to an activity-scoped view model rather than handled here.
 */
package com.talveno.android.feature.account.healthinfoaccess

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.ViewModelFactory
import com.talveno.android.data.models.AccessLinkModel
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.UIGroupAccessLink
import com.talveno.android.data.models.UIInvitation
import com.talveno.android.data.models.UserBehaviorType
import com.talveno.android.feature.common.UserViewModel
import com.talveno.android.feature.common.base.BaseFragment
import com.talveno.android.feature.customviews.WebViewDialogFragment
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.AnalyticsProperty
import com.talveno.android.utils.addDivider
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toInvisibleVisibility
import com.talveno.android.utils.toPrettyJson
import com.talveno.android.utils.toVisibleVisibility
import com.talveno.android.viewmodels.UserNavigationViewModel
import timber.log.Timber
import javax.inject.Inject

class HealthInformationAccessControlFragment : BaseFragment() {

    /**
     * Filled by the inject call in onAttach; onCreate reads it, so touching it before attach
     * throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelFactory
    /**
     * Assigned in onCreate; this and the next two are scoped to the activity, so state set on them
     * is shared with anything else in that activity using the same class.
     */
    lateinit var healthInfoAccessControlViewModel: HealthInfoAccessControlViewModel
    lateinit var userNavigationViewModel: UserNavigationViewModel
    lateinit var invitationViewModel: InvitationViewModel
    lateinit var userViewModel: UserViewModel
    /**
     * Kept from setupViews so onUserInvitationsReady can reveal it; stays null until a view has
     * been created.
     */
    private var invitationsContainer: ViewGroup? = null

    companion object {
        /**
         * Takes no arguments and sets no bundle, so the fragment needs nothing passed in to be
         * rebuilt.
         */
        @JvmStatic
        fun newInstance(): HealthInformationAccessControlFragment {
            return HealthInformationAccessControlFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        healthInfoAccessControlViewModel =
                ViewModelProviders.of(requireActivity(), viewModelFactory).get(HealthInfoAccessControlViewModel::class.java)
        invitationViewModel =
                ViewModelProviders.of(requireActivity(), viewModelFactory).get(InvitationViewModel::class.java)
        userNavigationViewModel =
                ViewModelProviders.of(requireActivity(), viewModelFactory).get(UserNavigationViewModel::class.java)
        // Unlike the other three, scoped to this fragment, so its data lives only as long as the
        // fragment.
        userViewModel = ViewModelProviders.of(this, viewModelFactory).get(UserViewModel::class.java)
        userViewModel.getUserWithBehavior()?.observe(this) { user ->

        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val rootView = inflater.inflate(R.layout.fragment_health_information_access_control, container, false)

        setupViews(rootView)

        // Observers are bound to viewLifecycleOwner, so they drop when the view is destroyed and
        // are added again on the next onCreateView, never reaching a dead view; if the getter
        // returns null, nothing is observed and the progress bar stays.
        healthInfoAccessControlViewModel.getHealthProvidersWithAccessRequest()
                ?.observe(viewLifecycleOwner) { onHealthProvidersReady(it) }
        healthInfoAccessControlViewModel.getUserInvitations()
                ?.observe(viewLifecycleOwner) { onUserInvitationsReady(it) }

        return rootView
    }

    /**
     * Set on every start, so coming back to this screen puts its title back over whatever a later
     * screen set.
     */
    override fun onStart() {
        super.onStart()
        val title = getString(R.string.share_my_health_info)
        userNavigationViewModel.setScreenTitle(title)
    }

    private fun setupViews(rootView: View) {

        rootView.findViewById<Button>(R.id.termsBtn)
                .setOnClickListener { onTermsClick() }

        rootView.findViewById<Button>(R.id.privacyPolicyBtn)
                .setOnClickListener { onPrivacyPolicyClick() }

        rootView.findViewById<RecyclerView>(R.id.groupsRv)
                .layoutManager = LinearLayoutManager(context)

        rootView.findViewById<RecyclerView>(R.id.invitationsRv)
                .layoutManager = LinearLayoutManager(context)

        rootView.findViewById<Button>(R.id.inviteBtn)
                .setOnClickListener {
                    onInviteSomeoneClick()
                }

        invitationsContainer = rootView.findViewById<LinearLayout>(R.id.invitationsContainer)
        // If the drawable cannot be loaded, the list simply gets no divider.
        ResourcesCompat.getDrawable(resources, R.drawable.horizontal_thin_divider, null)?.let {
            rootView.findViewById<RecyclerView>(R.id.invitationsRv)
                    .addDivider(it)
        }
        ResourcesCompat.getDrawable(resources, R.drawable.horizontal_thin_divider, null)?.let {
            rootView.findViewById<RecyclerView>(R.id.groupsRv)
                    .addDivider(it)
        }

        // `!= true` treats missing user data the same as lacking the behaviour, so the button is
        // hidden in both cases; nothing here shows it again once hidden.
        userViewModel.getUserWithBehavior()?.observe(viewLifecycleOwner) {
            if (it.data?.hasBehavior(UserBehaviorType.canInviteAccessLinks) != true) {
                rootView.findViewById<Button>(R.id.inviteBtn)
                        .toGoneVisibility()
            }
        }
    }

    /**
     * On success hides the spinner and shows either the group list or the empty text; on failure
     * the spinner stays and only a message appears.
     */
    private fun onHealthProvidersReady(response: ApiResponse<List<UIGroupAccessLink>>) {
        Timber.d("ON HEALTH PROVIDERS READY: ${response.toPrettyJson()}")

        if (response.isSuccess) {
            requireView().findViewById<ProgressBar>(R.id.progressBar)
                    .toGoneVisibility()
            val list = response.data

            // A null list counts as size 0, so both null and empty data lead to the empty text.
            if ((list?.size ?: 0) > 0) {
                requireView().findViewById<RecyclerView>(R.id.groupsRv)
                        .toVisibleVisibility()

                // A fresh adapter is built on every emission, replacing the old one and its
                // listener.
                requireView().findViewById<RecyclerView>(R.id.groupsRv)
                        .adapter = HealthInfoAccessControlAdapter(list ?: listOf(), requireContext())
                        .apply {
                            // Toggle events go to onGroupConsentChanged; taps on groups whose
                            // consent is mandatory only show an explanatory message.
                            onHealthAccessListener = (object: OnHealthAccessListener {
                                override fun onConsentChanged(group: UIGroupAccessLink) {
                                    onGroupConsentChanged(group)
                                }
                                override fun onMandatoryConsentClick(group: UIGroupAccessLink) {
                                    showMandatoryConsentMessage(group)
                                }
                            })
                        }
            } else {
                requireView().findViewById<TextView>(R.id.emptyGroupsTv)
                        .toVisibleVisibility()
            }
        } else {
            showMessage(message = response.message)
        }
    }

    /**
     * Same success and failure split as the group handler, but the empty case uses invisible
     * rather than gone, so the list keeps its layout space.
     */
    private fun onUserInvitationsReady(response: ApiResponse<List<UIInvitation>>) {
        Timber.d("On User Invitations Ready!")
        if (response.isSuccess) {
            requireView().findViewById<ProgressBar>(R.id.progressBarInvitations)
                    .toGoneVisibility()
            val list = response.data
            // With items the empty text turns invisible and both the container and the list are
            // shown; with none the list turns invisible and the empty text is shown.
            if ((list?.size ?: 0) > 0) {
                requireView().findViewById<TextView>(R.id.emptyInvitationsTv)
                        .toInvisibleVisibility()
                invitationsContainer?.toVisibleVisibility()

                Timber.d("Setting adapter")
                requireView().findViewById<RecyclerView>(R.id.invitationsRv)
                        .toVisibleVisibility()
                requireView().findViewById<RecyclerView>(R.id.invitationsRv)
                        .adapter = UserInvitationsAdapter(list ?: listOf(), requireContext())
                        .apply {
                            mListener = (object : OnInvitationListener {
                                override fun onInvitationClick(invitation: UIInvitation) {
                                    // Falls back to an empty role when the invitation has no
                                    // relationship or no code, so the analytics map always gets a
                                    // value.
                                    val role = invitation.relationship?.code ?: ""
                                    AnalyticsHelper.trackEvent(AnalyticsEvents.VIEW_INVITE, mapOf(AnalyticsProperty.STATUS to invitation.status, AnalyticsProperty.VIEWER_ROLE to role))
                                    // The fragment does nothing further on a click; the selected
                                    // invitation is handed to the shared activity-scoped view
                                    // model.
                                    invitationViewModel.setViewInvitationStatus(invitation)
                                }
                            })
                        }
            } else {
                requireView().findViewById<RecyclerView>(R.id.invitationsRv)
                        .toInvisibleVisibility()
                requireView().findViewById<TextView>(R.id.emptyInvitationsTv)
                        .toVisibleVisibility()
            }
        } else {
            showMessage(message = response.message)
        }
    }

    private fun onTermsClick() {
        Timber.d("On Terms Clicked")
        val title = getString(R.string.terms_of_use)
        val url = getString(R.string.terms_url)
        val ok = getString(R.string.ok)

        val webViewFragment = WebViewDialogFragment.newInstance(title, url, okText = ok)
        // commitAllowingStateLoss lets the dialog be added even after state has been saved, at the
        // cost that this add may not be restored; no tag is given.
        childFragmentManager.beginTransaction().add(webViewFragment, null).commitAllowingStateLoss()
    }

    private fun onInviteSomeoneClick() {
        AnalyticsHelper.trackEvent(AnalyticsEvents.INVITE_HEALTH_INFO_ACCESS)
        // Only records the attempt on the shared view model; no screen is opened from this
        // fragment.
        invitationViewModel.setNewInvitationAttempt()
    }

    /**
     * A consent turned on is only passed to the view model; a consent turned off shows loading and
     * starts a revoke whose result goes to onPermissionRevoked.
     */
    private fun onGroupConsentChanged(group: UIGroupAccessLink) {
        Timber.d("GROUP CHANGED: ${group.toPrettyJson()}")
        if (group.consented) {
            healthInfoAccessControlViewModel.setGroupToConsentAccess(group)
        } else {
            showLoading()
            // Observed with the fragment, not the view lifecycle, so the result is still delivered
            // while the fragment exists.
            healthInfoAccessControlViewModel.revokeHealthInfoAccess(group)
                    .observe(this) { response ->
                        onPermissionRevoked(response)
                    }
        }
    }

    private fun showMandatoryConsentMessage(group: UIGroupAccessLink) {
        showMessage(
                getString(R.string.consent_required),
                getString(R.string.consent_required_message))
    }

    /**
     * Loading is hidden whatever the result; only a failed revoke is tracked, with ENABLED false
     * plus the viewer role when the response carries a type, and then the message is shown with no
     * title.
     */
    private fun onPermissionRevoked(response: ApiResponse<AccessLinkModel>) {
        hideLoading()
        if (!response.isSuccess) {
            val map = HashMap<AnalyticsProperty, Any>()
            map[AnalyticsProperty.ENABLED] = false
            response.data?.type?.let {
                map[AnalyticsProperty.VIEWER_ROLE] = it
            }
            AnalyticsHelper.trackEvent(AnalyticsEvents.SET_HEALTH_PERMISSION, map)
            showMessage(null, response.message)
        }
    }

    private fun onPrivacyPolicyClick() {
        Timber.d("On Privacy Policy CLicked")
        val title = getString(R.string.privacy_policy)
        val url = getString(R.string.privacy_policy_url)
        val ok = getString(R.string.ok)

        val webViewFragment = WebViewDialogFragment.newInstance(title, url, okText = ok)
        childFragmentManager.beginTransaction().add(webViewFragment, null).commitAllowingStateLoss()
    }

    /**
     * The view model factory must be injected here, before onCreate uses it; super.onAttach runs
     * first so the activity is available to requireActivity.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireActivity().application as TalveNoApplication).appComponent.inject(this)
    }

}
