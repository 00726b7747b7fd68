/*
 * Shows a consent screen for granting a person or group access to health information, driven by a
 * HealthInfoAccessControlViewModel shared across the activity. onCreateView observes
 * groupToConsentAccess and fills either a personal panel or a group-logo panel. The allow button,
 * gated by the consent checkbox, calls acceptGroupAccessRequest; success or cancel then resets
 * groupToConsentAccess to null. Injection in onAttach must finish before onCreate reads
 * viewModelFactory. The canCancelOperation argument decides whether cancel is offered and how the
 * allow button follows the checkbox.
 */
package com.talveno.android.feature.account.healthinfoaccess

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.ViewModelFactory
import com.talveno.android.data.models.AccessLinkModel
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.UIGroupAccessLink
import com.talveno.android.feature.common.base.BaseFragment
import com.talveno.android.feature.customviews.WebViewDialogFragment
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.AnalyticsProperty
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toVisibleVisibility
import com.talveno.android.viewmodels.UserNavigationViewModel
import com.squareup.picasso.Picasso
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_group_access_control_request.view.*
import timber.log.Timber

private const val ARG_CAN_CANCEL_OPERATION = "argCanCancelOperation"

class GroupAccessControlRequestFragment : BaseFragment() {

    companion object {
        @JvmStatic
        fun newInstance(canCancelOperation: Boolean?) : GroupAccessControlRequestFragment {
            val fragment = GroupAccessControlRequestFragment()
            fragment.arguments = Bundle().apply {
                // A null argument stores no key, so onCreate falls back to true.
                canCancelOperation?.let { putBoolean(ARG_CAN_CANCEL_OPERATION, it) }
            }
            return fragment
        }
    }
    /**
     * Filled in onAttach, which runs before onCreate builds the view models from it.
     */
    @Inject lateinit var viewModelFactory: ViewModelFactory

    lateinit var healthInfoAccessControlViewModel: HealthInfoAccessControlViewModel
    lateinit var userNavigationViewModel: UserNavigationViewModel

    private var canCancelOperation = true
    private var allowBtn: Button? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Scoped to requireActivity(), so other fragments in the same activity get this same
        // instance and see the value this screen sets or clears.
        healthInfoAccessControlViewModel = ViewModelProviders.of(requireActivity(), viewModelFactory)
                .get(HealthInfoAccessControlViewModel::class.java)

        userNavigationViewModel = ViewModelProviders.of(requireActivity(), viewModelFactory)
                .get(UserNavigationViewModel::class.java)
        arguments?.let {
            // A missing key yields true, which matches the field's default.
            canCancelOperation = it.getBoolean(ARG_CAN_CANCEL_OPERATION, true)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_group_access_control_request, container, false)

        setupViews(rootView)

        // Tied to viewLifecycleOwner, so the observer is removed when the view is destroyed and
        // never writes into a stale rootView.
        healthInfoAccessControlViewModel.groupToConsentAccess.observe(viewLifecycleOwner, Observer {
            onGroupToConsentAccess(it, rootView)
        })


        return rootView
    }

    /**
     * A null value changes nothing, so the views keep their last content after accept or cancel
     * clears the link.
     */
    private fun onGroupToConsentAccess(uiGroupAccessLink: UIGroupAccessLink?, rootView: View) {
        if (uiGroupAccessLink != null) {
            // A linked user selects the personal layout; without one the group's logo and consent
            // message are shown instead.
            if (uiGroupAccessLink.user != null) {
                rootView.userInfoContainer.toVisibleVisibility()
                rootView.groupLogoIv.toGoneVisibility()
                if (uiGroupAccessLink.user?.hasFullName() == true) {
                    rootView.fullNameTv.text = uiGroupAccessLink.user?.fullName
                } else {
                    rootView.fullNameTv.toGoneVisibility()
                }
                rootView.emailTv.text = uiGroupAccessLink.user?.email
                rootView.relationTv.text = uiGroupAccessLink.accessLinkType?.display ?: ""
                rootView.groupConsentMessageTv.text = getString(R.string.invite_someone_tick_trust)
                // The name falls back from the user's full name to displayName and then to name.
                // For example, a user without a full name and a link with displayName null and
                // name "Clinic" gives "Clinic".
                rootView.agreeCheckbox.text = getString(R.string.i_consent_to_group_access,
                        if (uiGroupAccessLink.user?.hasFullName() == true) uiGroupAccessLink.user?.fullName else uiGroupAccessLink.displayName ?: uiGroupAccessLink.name)
            } else {
                rootView.userInfoContainer.toGoneVisibility()
                rootView.groupLogoIv.toVisibleVisibility()
                // With no logo URL the ImageView is made visible but nothing is loaded into it.
                uiGroupAccessLink.logo?.let {
                    Picasso.get().load(it).into(rootView.groupLogoIv)
                }

                rootView.groupConsentMessageTv.text = uiGroupAccessLink.consentMessage
                val name = uiGroupAccessLink.displayName ?: uiGroupAccessLink.name
                rootView.agreeCheckbox.text = getString(R.string.i_consent_to_group_access, name)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        val title = getString(R.string.share_my_health_info)
        userNavigationViewModel.setScreenTitle(title)
    }

    private fun setupViews(view: View) {
        // Kept in a field because the checkbox listener changes the button's state after setup.
        allowBtn = view.findViewById(R.id.allowBtn)

        // When the operation can't be cancelled the button stays enabled and only its activated look follows the checkbox
        view.agreeCheckbox.setOnCheckedChangeListener { compoundButton, isChecked ->
            if (canCancelOperation)
                allowBtn?.isEnabled = isChecked
            else allowBtn?.isActivated = !isChecked
        }

        view.termsBtn.setOnClickListener {
            onTermsClick()
        }

        view.privacyPolicyBtn.setOnClickListener {
            onPrivacyPolicyClick()
        }

        view.allowBtn.setOnClickListener {
            onAllowClicked()
        }

        view.cancelBtn.setOnClickListener {
            onCancelClicked()
        }

        // In this mode the button is enabled from the start. A tap with the box unticked therefore
        // reaches onAllowClicked, which shows the consent-required message rather than doing
        // nothing.
        if (!canCancelOperation) {
            view.cancelBtn.toGoneVisibility()
            allowBtn?.isEnabled = true
            allowBtn?.isActivated = true
        }
    }

    private fun onAllowClicked() {
        // The checkbox is checked again here because the button can be enabled while the box is
        // unticked.
        if (view?.agreeCheckbox?.isChecked == true) {
            AnalyticsHelper.trackEvent(AnalyticsEvents.CONFIRM_HEALTH_PERMISSION)
            showLoading()
            // The result is observed with viewLifecycleOwner, so a response arriving after the
            // view is gone is not delivered here.
            healthInfoAccessControlViewModel.acceptGroupAccessRequest().observe(viewLifecycleOwner, Observer {
                onAccesRequestCompleted(it)
            })
        } else {
            if (!canCancelOperation) {
                showMessage(getString(R.string.consent_required), getString(R.string.consent_required_message))
            }
        }
    }

    /**
     * Hides the loading state that onAllowClicked showed, before any success or error handling.
     */
    private fun onAccesRequestCompleted(it: ApiResponse<AccessLinkModel>) {
        hideLoading()
        if (it.isSuccess) {
            // ENABLED is always true here. VIEWER_ROLE is added only when the response has a type,
            // so a null type sends just {ENABLED: true}.
            val params = hashMapOf<AnalyticsProperty, Any>(AnalyticsProperty.ENABLED to true)
            it.data?.type?.let{ type ->
                params[AnalyticsProperty.VIEWER_ROLE] = type
            }
            AnalyticsHelper.trackEvent(AnalyticsEvents.SET_HEALTH_PERMISSION, params)
            // Clearing the value notifies every observer of groupToConsentAccess; this fragment's
            // own observer ignores null.
            healthInfoAccessControlViewModel.setGroupToConsentAccess(null)
        } else {
            // On failure the link stays set, so the user can tick the box and try again.
            showMessage(message = it.message)
        }
    }

    private fun onCancelClicked() {
        Timber.d("ON CANCEL CLICKED!")
        AnalyticsHelper.trackEvent(AnalyticsEvents.CANCEL_HEALTH_PERMISSION)
        // The object inside the LiveData is changed in place, and that change alone does not
        // notify observers. The following setGroupToConsentAccess(null) is what they receive.
        healthInfoAccessControlViewModel.groupToConsentAccess.value?.consented = false
        healthInfoAccessControlViewModel.setGroupToConsentAccess(null)
    }

    private fun onTermsClick() {
        Timber.d("On Terms Clicked")
        WebViewDialogFragment.newInstance(title = getString(R.string.terms_of_use), url = getString(R.string.terms_url),
                okText = getString(R.string.ok)).also {
            // commitAllowingStateLoss avoids an exception when the click comes after the state has
            // been saved, at the cost of possibly losing the dialog.
            childFragmentManager.beginTransaction()
                    .add(it, null)
                    .commitAllowingStateLoss()
        }
    }

    private fun onPrivacyPolicyClick() {
        Timber.d("On Privacy Policy CLicked")
        WebViewDialogFragment.newInstance(title = getString(R.string.privacy_policy), url = getString(R.string.privacy_policy_url),
                okText = getString(R.string.ok)).also {
            childFragmentManager.beginTransaction()
                    .add(it, null)
                    .commitAllowingStateLoss()
        }
    }

    override fun onAttach(context: Context) {
        // Runs before onCreate, so viewModelFactory is ready when the view models are requested.
        super.onAttach(context)
        (requireActivity().application as TalveNoApplication).appComponent.inject(this)
    }

}
