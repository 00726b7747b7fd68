/*
 * Shows the status of one invitation held in an activity-scoped InvitationViewModel and lets the
 * user resend or cancel it. onAttach injects viewModelFactory, onCreate uses it to fetch both view
 * models, and onCreateView then binds the views and observes viewInvitationStatus. Each emitted
 * invitation redraws the labels and rewires the main button for the pending, expired or other
 * state. Resend and cancel read the current invitation, show loading, log an analytics event and
 * observe the LiveData the request returns. The result hides loading and either opens an info
 * dialog that navigates to the access control screen or shows the API message.
 */
package com.talveno.android.feature.account.healthinfoaccess

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.ViewModelFactory
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.InvitationModel
import com.talveno.android.data.models.UIInvitation
import com.talveno.android.feature.common.base.BaseFragment
import com.talveno.android.feature.customviews.ConfirmationDialogFragment
import com.talveno.android.feature.customviews.ConfirmationListener
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.AnalyticsProperty
import com.talveno.android.viewmodels.NavigationScreen
import com.talveno.android.viewmodels.UserNavigationViewModel
import javax.inject.Inject
import kotlin.jvm.JvmStatic

class InvitationStatusFragment : BaseFragment() {

    /**
     * Filled by injection in onAttach, which runs before onCreate reads it.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelFactory
    lateinit var invitationViewModel: InvitationViewModel
    lateinit var userNavigationViewModel: UserNavigationViewModel
    /**
     * These view references stay null until onCreateView binds them, so the ?. calls below do
     * nothing while they are unset.
     */
    private var emailTv: TextView? = null
    private var relationTv: TextView? = null
    private var invitationStatusTv: TextView? = null
    private var invitationStatusDescriptionTv: TextView? = null
    private var mainActionBtn: Button? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both view models are scoped to the activity, so other fragments of the same activity
        // that ask for these classes get the same instances and share the invitation and
        // navigation state.
        invitationViewModel = ViewModelProviders.of(requireActivity(), viewModelFactory).get(
            InvitationViewModel::class.java)
        userNavigationViewModel = ViewModelProviders.of(requireActivity(), viewModelFactory).get(
            UserNavigationViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_invitation_status, container, false)
        emailTv = view.findViewById(R.id.emailTv)
        relationTv = view.findViewById(R.id.relationTv)
        invitationStatusTv = view.findViewById(R.id.invitationStatusTv)
        invitationStatusDescriptionTv = view.findViewById(R.id.invitationStatusDescriptionTv)
        mainActionBtn = view.findViewById(R.id.mainActionBtn)

        // Observing with viewLifecycleOwner ties the observer to this view, and each recreated
        // view registers a new one.
        val viewInvitationStatus = invitationViewModel.viewInvitationStatus()
        viewInvitationStatus.observe(viewLifecycleOwner, Observer {
            onViewInvitation(it)
        })

        val cancelBtn = view.findViewById<TextView>(R.id.cancelBtn)
        cancelBtn.setOnClickListener {
            onCancelClick()
        }

        AnalyticsHelper.ignoreView(emailTv)
        AnalyticsHelper.ignoreView(relationTv)
        AnalyticsHelper.ignoreView(invitationStatusTv)

        return view
    }

    private fun onViewInvitation(invitation: UIInvitation) {
        emailTv?.text = invitation.email
        relationTv?.text = invitation.relationship?.display ?: ""
        // The status colour comes from the invitation and is applied before branching, so every
        // state gets it, including the fallback whose text is empty.
        invitationStatusTv?.setTextColor(ResourcesCompat.getColor(resources, invitation.statusTextColorResId, null))

        // Pending is checked before expiry, so an invitation reporting both is shown as pending.
        // Each emission replaces the button listener, and only the expired state offers a resend.
        if (invitation.isPending()) {
            invitationStatusTv?.text = getString(R.string.invitation_is_pending)
            invitationStatusDescriptionTv?.text = getString(R.string.invitation_pending_description)

            mainActionBtn?.text = getString(R.string.ok)
            mainActionBtn?.setOnClickListener {
                AnalyticsHelper.trackEvent(AnalyticsEvents.OK_INVITE)
                userNavigationViewModel.setCancelActionAttempt()
            }
        } else if (invitation.hasExpired()) {
            invitationStatusTv?.text = getString(R.string.invitation_has_expired)
            invitationStatusDescriptionTv?.text = getString(R.string.invitation_expired_description)

            mainActionBtn?.text = getString(R.string.resend_invitation)
            mainActionBtn?.setOnClickListener {
                resendInvitation()
            }
        } else {
            // Clearing both texts keeps text from an earlier pending or expired emission from
            // staying on screen.
            invitationStatusTv?.text = ""
            invitationStatusDescriptionTv?.text = ""

            mainActionBtn?.text = getString(R.string.ok)
            mainActionBtn?.setOnClickListener {
                AnalyticsHelper.trackEvent(AnalyticsEvents.OK_INVITE)
                userNavigationViewModel.setCancelActionAttempt()
            }
        }
    }

    private fun resendInvitation() {
        // If no invitation has been emitted yet, the click does nothing and no loading is shown.
        val invitationToResend = invitationViewModel.viewInvitationStatus().value ?: return
        showLoading()

        // The viewer role is logged as an empty string when the invitation has no relationship.
        AnalyticsHelper.trackEvent(AnalyticsEvents.RESEND_INVITE, mapOf(AnalyticsProperty.VIEWER_ROLE to (invitationToResend.relationship?.code ?: "")))

        // Every click adds a new observer, bound to the view lifecycle, to the LiveData returned
        // for this request.
        val resendInvitationResult = invitationViewModel.resendInvitation(invitationToResend)
        resendInvitationResult.observe(viewLifecycleOwner, Observer<ApiResponse<InvitationModel>?> {
            // The !! makes a null emission throw a NullPointerException, while the cancel observer
            // below takes a non-null type.
            onInvitationResent(it!!)
        })
    }

    private fun onInvitationResent(resentResponse: ApiResponse<InvitationModel>) {
        // Loading is hidden before branching, so it is cleared on both success and failure.
        hideLoading()
        if (resentResponse.isSuccess) {
            // show information message
            val infoDialog = ConfirmationDialogFragment.newInfoInstance(
                title = null,
                message = getString(R.string.invitation_resent_message),
                negativeText = null)
            // Only the positive button does anything: it moves the shared navigation state to the
            // access control screen.
            infoDialog.setConfirmationListener(object: ConfirmationListener {
                override fun onPositiveClick() {
                    // navigate to access control screen
                    userNavigationViewModel.setNavigationScreen(NavigationScreen.ACCOUNT_ACCESS_CONTROL)
                }

                override fun onNegativeClick() {
                    // ignore action negative clicks for information dialog
                }
            })

            showDialog(infoDialog)
        } else {
            // show message with api error
            showMessage(
                title = null,
                message = resentResponse.message)
        }
    }

    private fun onCancelClick() {
        // As with resend, nothing happens until the view model holds an invitation.
        val invitationToCancel = invitationViewModel.viewInvitationStatus().value ?: return
        showLoading()

        AnalyticsHelper.trackEvent(AnalyticsEvents.CANCEL_INVITE, mapOf(AnalyticsProperty.VIEWER_ROLE to (invitationToCancel.relationship?.code ?: "")))

        val cancelInvitationResult = invitationViewModel.cancelInvitation(invitationToCancel)
        cancelInvitationResult.observe(viewLifecycleOwner, Observer<ApiResponse<InvitationModel>> {
            onInvitationCancelled(it)
        })
    }

    /**
     * Follows the same steps as onInvitationResent, but shows the cancelled message.
     */
    private fun onInvitationCancelled(cancelResponse: ApiResponse<InvitationModel>) {
        hideLoading()
        if (cancelResponse.isSuccess) {
            // show information message
            val infoDialog = ConfirmationDialogFragment.newInfoInstance(
                title = null,
                message = getString(R.string.invitation_cancelled_message),
                negativeText = null)
            infoDialog.setConfirmationListener(object: ConfirmationListener {
                override fun onPositiveClick() {
                    // navigate to access control screen
                    userNavigationViewModel.setNavigationScreen(NavigationScreen.ACCOUNT_ACCESS_CONTROL)
                }

                override fun onNegativeClick() {
                    // ignore action negative clicks for information dialog
                }
            })

            showDialog(infoDialog)
        } else {
            // show message with api error
            showMessage(
                title = null,
                message = cancelResponse.message)
        }
    }

    /**
     * Injection happens here so that viewModelFactory is set before onCreate uses it. Reading it
     * before injection throws UninitializedPropertyAccessException. The cast assumes the
     * application object is a TalveNoApplication.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        val injector = (requireActivity().application as TalveNoApplication).appComponent
        injector.inject(this)
    }

    companion object {
        @JvmStatic
        fun newInstance(): InvitationStatusFragment {
            return InvitationStatusFragment()
        }
    }
}
