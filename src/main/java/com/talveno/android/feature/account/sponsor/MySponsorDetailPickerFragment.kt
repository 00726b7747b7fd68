/*
 * Shows the user's sponsor and either collects the sponsor's group member details or lets the user
 * pick one already-filled detail to send on to document submission. onCreateView shows loading and
 * observes the sponsor; onMySponsor renders the card and chooses one of three paths: an editable
 * form, a picker of filled rows, or an automatic pick when exactly one filled detail exists.
 * Saving validates every row against its regex, gathers id and value pairs from the rows, submits
 * them, and the confirmation dialog's OK refreshes the sponsor, which runs onMySponsor again. Each
 * row carries its GroupMemberDetails as its view tag, and the chosen detail is written to an
 * activity-scoped view model.
 */
package com.talveno.android.feature.account.sponsor

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.textfield.TextInputLayout
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.ViewModelFactory
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.GroupMemberDetails
import com.talveno.android.data.models.SponsorModel
import com.talveno.android.feature.common.base.BaseFragment
import com.talveno.android.feature.customviews.ConfirmationDialogFragment
import com.talveno.android.feature.customviews.ConfirmationListener
import com.talveno.android.feature.health.hub.documentsubmission.DocumentSubmissionViewModel
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toVisibleVisibility
import com.squareup.picasso.Picasso
import javax.inject.Inject
import timber.log.Timber

class MySponsorDetailPickerFragment : BaseFragment() {
    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    /**
     * Scoped to this fragment, so it is recreated with each new fragment instance.
     */
    lateinit var mySponsorViewModel: MySponsorViewModel
    /**
     * Scoped to the activity, so the memberDetailId set here is shared with any other fragment of
     * that activity that asks the same factory for this view model.
     */
    lateinit var documentSubmissionViewModel: DocumentSubmissionViewModel

    private var sponsorNameTv: TextView? = null
    private var sponsorLogoIv: ImageView? = null
    private var saveBtn: Button? = null
    private var sponsorMessageTv: TextView? = null
    private var disclosureMessageTv: TextView? = null
    private var groupFields: ViewGroup? = null

    private var sponsorContainer: ViewGroup? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mySponsorViewModel =
            ViewModelProviders.of(this, viewModelFactory).get(MySponsorViewModel::class.java)

        documentSubmissionViewModel = ViewModelProviders.of(requireActivity(), viewModelFactory).get(
            DocumentSubmissionViewModel::class.java
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_my_sponsor_detail_picker, container, false)
        sponsorNameTv = v.findViewById(R.id.sponsorNameTv)
        sponsorLogoIv = v.findViewById(R.id.sponsorLogoIv)
        saveBtn = v.findViewById(R.id.saveBtn)
        sponsorMessageTv = v.findViewById(R.id.sponsorMessageTv)
        disclosureMessageTv = v.findViewById(R.id.disclosureMessageTv)
        groupFields = v.findViewById<LinearLayout>(R.id.groupFields)
        sponsorContainer = v.findViewById<CardView>(R.id.sponsorContainer)

        showLoading()
        // Bound to the view lifecycle, so onMySponsor runs for each emission only while the view
        // exists.
        mySponsorViewModel.getMySponsor().observe(viewLifecycleOwner, Observer(::onMySponsor))

        return v
    }

    private fun onMySponsor(sponsorResponse: ApiResponse<SponsorModel>) {
        Timber.w("My sponsor is ready, rendering")
        hideLoading()
        // On failure it returns before sponsorContainer is made visible and before any rows are
        // built.
        if (!sponsorResponse.isSuccess) {
            showMessage(message = sponsorResponse.message)
            return
        }

        sponsorContainer?.toVisibleVisibility()

        // A successful response is expected to carry data.
        val sponsor = sponsorResponse.data!!
        sponsorNameTv?.text = sponsor.name
        if (sponsor.logo != null) {
            Picasso.get().load(sponsor.logo).into(sponsorLogoIv)
        } else {
            sponsorLogoIv?.toGoneVisibility()
        }
        saveBtn?.setOnClickListener { onSaveBtnClick() }

        sponsorMessageTv?.text = sponsor.programDescription
        disclosureMessageTv?.text = sponsor.disclosureMessage

        // Needed because onMySponsor runs again after a save; without clearing, the refreshed rows
        // would be appended after the old ones.
        groupFields?.removeAllViews()

        // Example: one filled detail skips all UI and moves straight to document upload; two
        // filled details show the picker; any unfilled detail shows the editable form instead.
        if (sponsor.allMemberDetailsFilled()) {
            saveBtn?.toGoneVisibility()

            //If only one label value is configured, no need for the user to select one, we can move to document upload automatically
            if (sponsor.memberDetails.size == 1) {
                // first is the pair's GroupMemberDetails; its id identifies the chosen detail for
                // submission.
                documentSubmissionViewModel.memberDetailId = sponsor.memberDetails.first().first.groupMemberDetailId
                documentSubmissionViewModel.submissionNeedsDetails(true)
            } else {
                showMemberDetailPicker(sponsor)
            }
        } else {
            showMembershipForm(sponsor)
        }
    }

    /**
     * Each pair holds the detail definition and an optional current value, which pre-fills the
     * field when present.
     */
    private fun showMembershipForm(sponsor: SponsorModel) {
        sponsor.memberDetails.forEach { detailPair ->
            val nextFieldView = LayoutInflater.from(requireContext())
                .inflate(R.layout.row_sponsor_group_details, groupFields, false) as? TextInputLayout
            nextFieldView?.hint = detailPair.first.name
            detailPair.second?.let {
                nextFieldView?.editText?.setText(it.value)
            }
            // onSaveBtnClick and groupFieldsValidation read this tag back to get the id and
            // validation regex.
            nextFieldView?.tag = detailPair.first

            groupFields?.addView(nextFieldView)
        }
    }

    private fun showMemberDetailPicker(sponsor: SponsorModel) {
        sponsor.memberDetails.forEach { detailPair ->
            val nextFieldView = LayoutInflater.from(requireContext())
                .inflate(R.layout.row_sponsor_group_details, groupFields, false) as? TextInputLayout
            nextFieldView?.hint = detailPair.first.name
            detailPair.second?.let {
                nextFieldView?.editText?.setText(it.value)
            }
            nextFieldView?.tag = detailPair.first
            // Disabled so values can't be edited here; the row serves only as a selection target.
            nextFieldView?.isEnabled = false
            nextFieldView?.setOnClickListener {
                // Choosing a row records its id and signals the same way the single-detail
                // shortcut does.
                documentSubmissionViewModel.memberDetailId = detailPair.first.groupMemberDetailId
                documentSubmissionViewModel.submissionNeedsDetails(true)

            }
            groupFields?.addView(nextFieldView)
        }
    }

    /**
     * Validation stops at the first failing row and shows its message without submitting anything.
     */
    private fun onSaveBtnClick() {
        groupFieldsValidation()?.let {
            showMessage(message = it)
            return
        }

        AnalyticsHelper.trackEvent(AnalyticsEvents.SAVE_MEMBER_DETAILS)
        showLoading()
        val groupDetailsList = mutableListOf<Pair<String, String>>()
        // Rows are read in display order; two rows holding "123" and "X9" give [(idA, "123"),
        // (idB, "X9")].
        for (i in 0 until (groupFields?.childCount ?: 0)) {
            val nextField = groupFields?.getChildAt(i)
            // Hard cast: every row built by showMembershipForm has a GroupMemberDetails tag.
            val nextGroupDetails = nextField?.tag as GroupMemberDetails
            val nextValue =
                (groupFields?.getChildAt(i)?.findViewById<EditText>(R.id.editText))?.text
            groupDetailsList.add(Pair(nextGroupDetails.groupMemberDetailId, nextValue.toString()))
 }

        // A successful save shows the confirmation; otherwise its message is shown.
        mySponsorViewModel.submitNewMemberDetailValues(groupDetailsList).observe(viewLifecycleOwner) {
            if (it.isSuccess) {
                showFieldsUpdatedMessage()
            } else {
                // On success, loading is hidden inside showFieldsUpdatedMessage instead.
                hideLoading()
                showMessage(getString(R.string.sorry), it.message)
            }
        }

    }

    /**
     * OK reloads the sponsor with shouldRefresh, so the screen redraws with the saved values and
     * may then switch to the picker or automatic pick.
     */
    private fun showFieldsUpdatedMessage() {
        hideLoading()
        showDialog(ConfirmationDialogFragment.newInfoInstance(
            getString(R.string.sponsor_updated),
            getString(R.string.details_updated),
            getString(R.string.ok),
            null).also {
            it.setConfirmationListener(object : ConfirmationListener {
                override fun onPositiveClick() {
                    showLoading()
                    mySponsorViewModel.getMySponsor(shouldRefresh = true).observe(viewLifecycleOwner, Observer(::onMySponsor))
                }

                override fun onNegativeClick() {}
            })
        })
    }

    /**
     * Returns the message for the first row whose non-blank regex fails, or null when every row
     * passes; rows without a tag or without a regex are skipped.
     */
    private fun groupFieldsValidation(): String? {
        for (i in 0 until (groupFields?.childCount ?: 0)) {
            val nextField = groupFields?.getChildAt(i)
            val nextGroupDetails = nextField?.tag as? GroupMemberDetails
            val nextValue =
                (groupFields?.getChildAt(i)?.findViewById<EditText>(R.id.editText))?.text.toString()
            val regex : String? = nextGroupDetails?.validation
            Timber.d("CHECKING regex ${regex}")
            if (nextGroupDetails != null && regex?.isNotBlank() == true) {
                // matches requires the whole text to match: with regex "\\d{5}", "12345" passes
                // but "1234" and "123456" fail.
                if (nextValue.matches(Regex(regex))) {
                    Timber.d("REGEX MATCHES")
                } else {
                    Timber.d("REGEX ERROR")
                    // The message is the field name followed by its hint text.
                    return "${nextGroupDetails.name} ${nextGroupDetails.hint}"
                }
            }
        }
        return null
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireActivity().application as TalveNoApplication).appComponent.inject(this)
    }

    companion object {
        @JvmStatic
        fun newInstance() = MySponsorDetailPickerFragment()
    }
}
