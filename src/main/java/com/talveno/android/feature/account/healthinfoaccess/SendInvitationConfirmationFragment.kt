/*
 * Shows the email and relationship of the invitation held in an activity-scoped
 * InvitationViewModel, and lets the user either go back to edit it or send it. Both view models
 * come from the activity, so this fragment shares their state with other fragments of the same
 * activity. The calls must run in the order onAttach, onCreate, onCreateView: onAttach injects the
 * factory, onCreate uses it, and the view code uses the view models. Sending observes the LiveData
 * returned by sendInvitation. On success it shows an info dialog whose OK clears the invitation
 * and opens the account access-control screen; on failure it shows the response message.
 */
package com.talveno.android.feature.account.healthinfoaccess

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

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

class SendInvitationConfirmationFragment : BaseFragment() {

    companion object {

        @JvmStatic
        fun newInstance() =
            SendInvitationConfirmationFragment()

    }

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    lateinit var invitationViewModel: InvitationViewModel

    lateinit var userNavigationViewModel: UserNavigationViewModel

    private var emailTv: TextView? = null

    private var relationTv: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Uses activity scope, so this reads the same invitation instance that other fragments of
        // this activity set; viewModelFactory must already be injected here.
        invitationViewModel = ViewModelProviders.of(requireActivity(), viewModelFactory).get(InvitationViewModel::class.java)

        userNavigationViewModel = ViewModelProviders.of(requireActivity(), viewModelFactory).get(UserNavigationViewModel::class.java)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val v =  inflater.inflate(R.layout.fragment_send_invitation_confirmation, container, false)

        emailTv = v.findViewById(R.id.emailTv)
        relationTv = v.findViewById(R.id.relationTv)

        // Observing with viewLifecycleOwner stops updates when the view is destroyed, so the
        // TextView fields are only written while this layout is live.
        invitationViewModel.getInvitation().observe(viewLifecycleOwner, Observer {
            onNewInvitation(it)
        })


        v.findViewById<TextView>(R.id.backAndEditBtn).setOnClickListener {

            AnalyticsHelper.trackEvent(AnalyticsEvents.EDIT_INVITE_DETAILS)

            // The fragment does not pop itself; it only signals the shared navigation view model
            // that the user wants to leave.
            userNavigationViewModel.setCancelActionAttempt()
        }


        v.findViewById<Button>(R.id.sendInvitationBtn).setOnClickListener {

            onSendInvitationConfirmationClick()
        }

        AnalyticsHelper.ignoreView(emailTv)
        AnalyticsHelper.ignoreView(relationTv)
        return v
    }

    override fun onStart() {
        super.onStart()
        // Setting the title in onStart rather than once in onCreate re-applies it each time the
        // fragment becomes visible again.
        userNavigationViewModel.setScreenTitle(getString(R.string.confirm_invitation))
    }

    private fun onSendInvitationConfirmationClick() {

        // The viewer role falls back to an empty string when the invitation or its relationship is
        // null, so the event is still tracked.
        AnalyticsHelper.trackEvent(AnalyticsEvents.CONFIRM_INVITE_HEALTH_INFO_ACCESS, mapOf(
            AnalyticsProperty.VIEWER_ROLE to (invitationViewModel.getInvitation().value?.relationship?.code ?: "")
        ))

        val invitation = invitationViewModel.getInvitation().value

        // With no invitation held, a tap only records the analytics event and shows no loading
        // indicator.
        if (invitation != null) {

            showLoading()

            val liveData = invitationViewModel.sendInvitation(invitation)

            // The emitted response is asserted non-null, so a null emission throws here instead of
            // reaching onInvitationSent.
            liveData.observe(viewLifecycleOwner, Observer {
                onInvitationSent(it!!)
            })
        }

    }

    private fun onInvitationSent(invitationResponse: ApiResponse<InvitationModel>) {
        // Runs before either branch so every showLoading from the send click is matched whatever
        // the outcome.
        hideLoading()

        if (invitationResponse.isSuccess) {

            val confirmationDialogFragment = ConfirmationDialogFragment
                .newInfoInstance(null,
                    getString(R.string.your_invitation_sent),
                    getString(R.string.ok),
                    null)

            confirmationDialogFragment.setConfirmationListener(object : ConfirmationListener{
                override fun onPositiveClick() {
                    // Only this positive click clears the shared invitation and navigates; until
                    // then the invitation stays in the activity-scoped view model.
                    invitationViewModel.clearInvitation()

                    userNavigationViewModel.setNavigationScreen(NavigationScreen.ACCOUNT_ACCESS_CONTROL)
                }

                override fun onNegativeClick() {
                    //not used
                }
            })

            showDialog(confirmationDialogFragment)

        } else {
            // The invitation is left untouched on failure, so the user can send again or go back
            // and edit it.
            showMessage(null, invitationResponse.message)
        }

    }

    /**
     * A null emission leaves the last shown text in place, and each view is skipped if it was not
     * found.
     */
    private fun onNewInvitation(newInvitation: UIInvitation?) {

        if (newInvitation != null) {
            emailTv?.let {
                it.text = newInvitation.email
            }

            relationTv?.let {
                it.text = (newInvitation.relationship?.display ?: "")
            }
        }


    }

    /**
     * Injection happens here because onCreate runs after onAttach and reads the lateinit
     * viewModelFactory, which would throw if it were not yet set.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireActivity().application as TalveNoApplication).appComponent.inject(this)
    }

}
