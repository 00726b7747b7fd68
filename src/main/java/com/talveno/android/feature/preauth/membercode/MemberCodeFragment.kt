/*
 * Walks a user through entering a member code to join a sponsor group, then confirms the sponsor
 * and finishes the host activity once the view model reports every pending group step done. A
 * typed code goes to joinGroup; the result comes back through getNewAffiliate and shows the
 * sponsor card. Confirming calls checkGroupsPendingSteps, which either asks for health-information
 * access (a separate activity whose OK result triggers another check) or emits
 * memberCodeActionsCompleted, which closes the activity. Skipping goes through performSkipAttempt
 * and, once skipConfirmation fires, joins with a null code. The view model is scoped to the
 * activity, and the injected factory must exist before onCreate.
 */
package com.talveno.android.feature.preauth.membercode

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.gson.Gson
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.ViewModelFactory
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.CodeEntryType
import com.talveno.android.data.models.Group
import com.talveno.android.feature.account.healthinfoaccess.HealthInformationAccessControlActivity
import com.talveno.android.feature.common.base.BaseFragment
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.AnalyticsProperty
import com.talveno.android.utils.RemoteConfigHelper
import com.talveno.android.utils.startSurveyActivity
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toInvisibleVisibility
import com.talveno.android.utils.toVisibleVisibility
import com.squareup.picasso.Picasso
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import net.yslibrary.android.keyboardvisibilityevent.util.UIUtil
import timber.log.Timber
import javax.inject.Inject

/**
 * Request code that onActivityResult matches to tell whether the health-information access screen
 * returned.
 */
private const val REQUEST_ACCES_HI = 401

/**
 * Request code passed when the survey is started from the host activity.
 */
private const val REQUEST_SURVEY = 312

class MemberCodeFragment : BaseFragment() {

    /**
     * Filled by inject in onAttach, which runs before onCreate reads it.
     */
    @Inject
    public lateinit var viewModelFactory: ViewModelFactory

    lateinit var memberCodeViewModel: MemberCodeViewModel

    // UI Component references
    private var memberCodeEt: EditText? = null
    /**
     * These view references stay null until setupViews runs, and every use goes through ?., so a
     * call before inflation does nothing.
     */
    private var memberCodeContainer: ViewGroup? = null
    private var congratulationsContainer: ViewGroup? = null
    private var sponsorLogoContainer: ViewGroup? = null
    private var skipBtn: Button? = null
    private var sponsorByTv: TextView? = null
    private var sponsorLogo: ImageView? = null
    private var disclosureMessageTv: TextView? = null
    private var topLogoIv: ImageView? = null
    private var findSponsorBtn: Button? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoping to requireActivity() shares one view model instance with any other fragment of
        // the same activity.
        memberCodeViewModel = ViewModelProviders.of(requireActivity(), viewModelFactory).get(MemberCodeViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater!!.inflate(R.layout.fragment_member_code, container, false)
        setupViews(rootView)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observing with viewLifecycleOwner ends each observer when the view is destroyed, so a
        // recreated view does not stack duplicate callbacks.
        memberCodeViewModel.isLoading.observe(viewLifecycleOwner, Observer { isLoading(it) })
        memberCodeViewModel.getNewAffiliate().observe(viewLifecycleOwner, Observer { onNewAffiliate(it) })
        memberCodeViewModel.skipConfirmation.observe(viewLifecycleOwner, Observer { onSkipConfirmed() })

        memberCodeViewModel.requiredHealthAccessGroup.observe(viewLifecycleOwner, Observer { onRequiredHealthAccesGroup(it) })
        memberCodeViewModel.memberCodeActionsCompleted.observe(viewLifecycleOwner, Observer { onActionsCompleted() })
        // A finished member-details step loops back into the same pending-steps check that
        // confirmation and health access use, so steps are handled one at a time until completion.
        memberCodeViewModel.requiredMemberDetailsStepFinished.observe(viewLifecycleOwner, Observer {
            memberCodeViewModel.checkGroupsPendingSteps()
        })
    }

    private fun isLoading(loading: Boolean) {
        Timber.d("Is Loading update: $loading")
        if (loading) showLoading() else hideLoading()
    }

    /**
     * Loading shows the spinner, and success with non-null data shows the sponsor card; success
     * with null data does nothing here. Any other state hides loading and shows the message with
     * no title.
     */
    private fun onNewAffiliate(affiliateResponse: ApiResponse<Group>) {
        Timber.d("On new affiliate $affiliateResponse")
        when {
            affiliateResponse.isLoading -> showLoading()
            affiliateResponse.isSuccess -> affiliateResponse.data?.let {
                showSponsorByView(it)
            }
            else -> {
                hideLoading()
                showMessage(null, affiliateResponse.message)
            }
        }
    }

    /** Configure the views */
    private fun setupViews(rootView: View) {
        memberCodeEt = rootView.findViewById(R.id.memberCodeEt)
        memberCodeContainer = rootView.findViewById(R.id.memberCodeContainer)
        congratulationsContainer = rootView.findViewById(R.id.congratulationsContainer)
        sponsorLogoContainer = rootView.findViewById(R.id.sponsorLogoContainer)
        sponsorByTv = rootView.findViewById(R.id.sponsorByTv)
        sponsorLogo = rootView.findViewById(R.id.sponsorLogo)
        disclosureMessageTv = rootView.findViewById(R.id.disclosureMessageTv)
        topLogoIv = rootView.findViewById(R.id.topLogoIv)
        findSponsorBtn = rootView.findViewById(R.id.findSponsorBtn)
        skipBtn = rootView.findViewById(R.id.skipBtn)

        rootView.findViewById<Button>(R.id.continueBtn).setOnClickListener { onContinueClick() }
        rootView.findViewById<Button>(R.id.confirmBtn).setOnClickListener { onSponsorConfirmation() }
        rootView.findViewById<Button>(R.id.skipBtn).setOnClickListener { skipBtnClick() }

        rootView.findViewById<Button>(R.id.findSponsorBtn).setOnClickListener {
            onFindSponsorClick()
        }
        // The same remote flag is checked again in handleKeyboardChanges, so closing the keyboard
        // does not reveal a button hidden by config.
        if (!RemoteConfigHelper.getHideFindSponsorButtonFlag()) {
            findSponsorBtn?.toVisibleVisibility()
        } else {
            findSponsorBtn?.toGoneVisibility()
        }

        // The listener is registered on the activity, so it reacts to keyboard changes on the
        // whole window.
        KeyboardVisibilityEvent.setEventListener(requireActivity()) { handleKeyboardChanges(it) }
    }

    private fun onFindSponsorClick() {
        AnalyticsHelper.trackEvent(AnalyticsEvents.FIND_SPONSOR, mapOf(AnalyticsProperty.LOCATION to "MemberCode"))
        requireActivity().startSurveyActivity(REQUEST_SURVEY)
    }

    /** On continue button clicked */
    fun onContinueClick() {
        // isNullOrBlank also covers a null field or text of only spaces, so an entry of "   "
        // shows the required-code message and joins nothing.
        if(memberCodeEt?.text.isNullOrBlank()) {
            Timber.d("THE CODE IS BLANK")
            showMessage(getString(R.string.sorry), getString(R.string.member_code_required))
            return
        }
        UIUtil.hideKeyboard(requireActivity())
        // The text is sent as typed, without trimming, and marked as a manual entry.
        memberCodeViewModel.joinGroup(memberCodeEt?.text?.toString(), CodeEntryType.MANUAL)
    }

    /** Callback when skip button clicked */
    private fun skipBtnClick() {
        AnalyticsHelper.trackEvent(AnalyticsEvents.SKIP_MEMBER_CODE, hashMapOf((AnalyticsProperty.LOCATION to 1)))
        // No join happens here; it waits for the view model to emit skipConfirmation.
        memberCodeViewModel.performSkipAttempt()
    }

    /** Observer when skip confirmation from member is received */
    private fun onSkipConfirmed() {
        Timber.d("Skip confirmed")
        // A skip joins with a null code and the SKIPPED entry type.
        memberCodeViewModel.joinGroup(null, CodeEntryType.SKIPPED)
    }


    /** Display the affiliate sponsor to user */
    private fun showSponsorByView(affiliateSponsor: Group) {
        // Invisible rather than gone keeps the entry form's space in the layout while the
        // congratulations view is shown.
        memberCodeContainer?.toInvisibleVisibility()
        congratulationsContainer?.toVisibleVisibility()
        // displayName is preferred, with name as fallback, and the string resource is parsed as
        // HTML.
        sponsorByTv?.text = HtmlCompat.fromHtml(getString(R.string.congratulations_sponsor_by, affiliateSponsor.displayName
            ?: affiliateSponsor.name), HtmlCompat.FROM_HTML_MODE_LEGACY)
        if (!affiliateSponsor.logo.isNullOrBlank()) {
            // With centerInside and onlyScaleDown, a 1200x800 logo is shrunk to 600x400, while a
            // 300x200 logo stays at its own size.
            Picasso.get().load(affiliateSponsor.logo)
                .resize(600, 600)
                .centerInside()
                .onlyScaleDown()
                .into(sponsorLogo)
        } else sponsorLogoContainer?.toGoneVisibility()
        // The disclosure text is shown only when the group has non-blank text; otherwise it takes
        // no space.
        if (!affiliateSponsor.disclosureMessage.isNullOrBlank()) {
            disclosureMessageTv?.toVisibleVisibility()
            disclosureMessageTv?.text = affiliateSponsor.disclosureMessage
        } else disclosureMessageTv?.toGoneVisibility()
    }

    /** User confirmed that selected sponsor is fine */
    private fun onSponsorConfirmation() {
        Timber.d("Sponsor confirmation click")
        // Confirming the sponsor starts the pending-steps check that leads either to health access
        // or to completion.
        memberCodeViewModel.checkGroupsPendingSteps()
    }

    /** Observe when keyboard is about to be shown or hidden */
    private fun handleKeyboardChanges(isOpen: Boolean) {
        // While the keyboard is open, the logo and the two secondary buttons are removed to leave
        // room for the code field.
        if (isOpen) {
            topLogoIv?.toGoneVisibility()
            findSponsorBtn?.toGoneVisibility()
            skipBtn?.toGoneVisibility()
        } else {
            topLogoIv?.toVisibleVisibility()
            if (!RemoteConfigHelper.getHideFindSponsorButtonFlag()) {
                findSponsorBtn?.toVisibleVisibility()
            }
            skipBtn?.toVisibleVisibility()
        }
    }

    /** Callback when a group needs access to health information */
    private fun onRequiredHealthAccesGroup(group: Group) {
        Timber.d("On Required health access group: $group")
        val intent = Intent(context, HealthInformationAccessControlActivity::class.java)
        // Despite the key name, the value is the whole group serialized to JSON with Gson.
        intent.putExtra("extraGroupId", Gson().toJson(group))
        // Launching from the fragment sends the result back to this fragment's onActivityResult.
        startActivityForResult(intent, REQUEST_ACCES_HI)
    }

    /** Callback when all required actions from user were performed */
    private fun onActionsCompleted() {
        Timber.d("All actions completed!")
        hideLoading()
        // The host activity reports RESULT_OK to whoever started it and then closes.
        activity?.setResult(Activity.RESULT_OK)
        activity?.finish()
    }


    /** When an external activity result has been received */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Timber.d("Member code request finished: $requestCode // Result: $resultCode")
        when {
            // Only an OK from the health access screen re-runs the pending-steps check; a cancel
            // goes to super, and the flow stays on the current view.
            requestCode == REQUEST_ACCES_HI && resultCode == Activity.RESULT_OK -> {
                memberCodeViewModel.checkGroupsPendingSteps()
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Injection happens in onAttach because it comes before onCreate, where viewModelFactory is
     * first used.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireActivity().application as TalveNoApplication).appComponent
            .inject(this)
    }

    companion object {
        @JvmStatic
        fun newInstance(): MemberCodeFragment {
            return MemberCodeFragment()
        }
    }

}
