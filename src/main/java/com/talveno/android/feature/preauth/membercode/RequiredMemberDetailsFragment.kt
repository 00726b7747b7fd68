package com.talveno.android.feature.preauth.membercode

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.textfield.TextInputLayout
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.ViewModelFactory
import com.talveno.android.data.models.GroupMemberDetails
import com.talveno.android.feature.account.sponsor.MySponsorViewModel
import com.talveno.android.feature.common.base.BaseFragment
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import javax.inject.Inject

/**
 * Asks for the member details that the user's groups require and that are not filled in yet
 * ([MemberCodeViewModel.requiredMemberDetails]). Once they are saved, the member code flow goes on
 * through [MemberCodeViewModel.setRequiredMemberDetailStepFinished].
 */
class RequiredMemberDetailsFragment : BaseFragment() {

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    lateinit var memberCodeViewModel: MemberCodeViewModel
    lateinit var mySponsorViewModel: MySponsorViewModel

    private var detailFields: LinearLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        memberCodeViewModel = ViewModelProviders.of(requireActivity(), viewModelFactory).get(MemberCodeViewModel::class.java)
        mySponsorViewModel = ViewModelProviders.of(this, viewModelFactory).get(MySponsorViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_required_member_details, container, false)
        detailFields = rootView.findViewById(R.id.detailFields)
        rootView.findViewById<Button>(R.id.saveBtn).setOnClickListener { onSaveClick() }

        memberCodeViewModel.requiredMemberDetails.observe(viewLifecycleOwner, Observer { showDetailFields(it) })
        return rootView
    }

    private fun showDetailFields(memberDetails: List<GroupMemberDetails>) {
        detailFields?.removeAllViews()
        memberDetails.forEach { detail ->
            val field = LayoutInflater.from(requireContext())
                .inflate(R.layout.row_sponsor_group_details, detailFields, false) as TextInputLayout
            field.hint = detail.name
            // Save and validation read each row's detail back from this tag.
            field.tag = detail
            detailFields?.addView(field)
        }
    }

    private fun onSaveClick() {
        val values = mutableListOf<Pair<String, String>>()
        for (i in 0 until (detailFields?.childCount ?: 0)) {
            val field = detailFields?.getChildAt(i) ?: continue
            val detail = field.tag as GroupMemberDetails
            val value = field.findViewById<EditText>(R.id.editText).text.toString()
            // Same rule as the sponsor screen: a non-blank validation pattern must match the
            // whole value, and the message is the field name followed by its hint.
            if (detail.validation.isNotBlank() && !value.matches(Regex(detail.validation))) {
                showMessage(message = "${detail.name} ${detail.hint}")
                return
            }
            values.add(Pair(detail.groupMemberDetailId, value))
        }

        AnalyticsHelper.trackEvent(AnalyticsEvents.SAVE_MEMBER_DETAILS)
        showLoading()
        mySponsorViewModel.submitNewMemberDetailValues(values).observe(viewLifecycleOwner, Observer {
            hideLoading()
            if (it.isSuccess) {
                memberCodeViewModel.setRequiredMemberDetailStepFinished()
            } else {
                showMessage(message = it.message)
            }
        })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireActivity().application as TalveNoApplication).appComponent.inject(this)
    }

    companion object {
        @JvmStatic
        fun newInstance() = RequiredMemberDetailsFragment()
    }
}
