/*
 * Shows the today card for a legal consent task and completes that task once the user has accepted
 * the consent. The card model travels as Gson JSON in the fragment arguments and is parsed back in
 * onCreate. On a ready click, its nested legal consent is serialized again and sent to
 * LegalConsentTaskActivity. When that activity returns RESULT_OK for the matching request code,
 * the task is completed through taskViewModel and the observed outcome goes to
 * onTaskCompletedCheck. Not-ready and missed clicks both open the self report popup instead.
 */
package com.talveno.android.feature.today.tasks.legalconsent

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.lifecycle.Observer

import com.google.gson.Gson
import com.talveno.android.data.models.LegalConsentCardModel
import com.talveno.android.data.models.ReportType
import com.talveno.android.data.models.TodayCardModel
import com.talveno.android.feature.today.tasks.BaseCardFragment

import timber.log.Timber

/**
 * Ties the consent activity's result back to onActivityResult; results with any other code or
 * status fall through to the base class.
 */
private const val REQUEST_CODE_CONSENT_ACTION = 333

class LegalConsentCardFragment : BaseCardFragment() {

    companion object {
        @JvmStatic
        fun newInstance(legalConsentCardModel: LegalConsentCardModel): LegalConsentCardFragment {
            val fragment = LegalConsentCardFragment()
            fragment.arguments = Bundle().apply {
                val gmodel = Gson().toJson(legalConsentCardModel)
                // The whole card model is stored as a JSON string under "argCardModel", the same
                // key onCreate reads back.
                putString("argCardModel", gmodel)
            }
            return fragment
        }
    }

    /**
     * Assigned only in onCreate, and only when arguments exist; every override below reads it and
     * assumes that has happened.
     */
    private lateinit var legalConsentCardModel: LegalConsentCardModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            val gmodel = it.getString("argCardModel")
            legalConsentCardModel = Gson().fromJson<LegalConsentCardModel>(gmodel, LegalConsentCardModel::class.java)
        }
    }

    override fun getCardModel(): TodayCardModel? {
        return legalConsentCardModel
    }

    override fun onCardCompleteClicked() {

    }

    override fun onCardReadyClicked() {
        val legalConsent = legalConsentCardModel.legalConsent
        // If the card carries no nested consent, nothing is launched and the click has no effect.
        if (legalConsent!= null) {
            val intent = Intent(requireContext(), LegalConsentTaskActivity::class.java)
            // The activity passes this string unchanged to LegalConsentTaskFragment, which parses
            // it as LegalConsentModel.
            intent.putExtra(ARG_LEGAL_CONSENT, Gson().toJson(legalConsent))
            startActivityForResult(intent, REQUEST_CODE_CONSENT_ACTION)
        }
    }

    override fun onCardNotReadyClicked() {
        showSelfReportPopup()
    }

    override fun onCardMissedClicked() {
        showSelfReportPopup()
    }

    override fun getCardIconUrl(): String {
        // When the card has no icon URL, the base class icon is used.
        return legalConsentCardModel.cardIcon ?: super.getCardIconUrl()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_CONSENT_ACTION && resultCode == Activity.RESULT_OK) {
            Timber.d("Activity returned")
            showLoading()
            // A null action ID becomes an empty string, so the list keeps one entry per task
            // action, e.g. three actions give three IDs.
            val completion = taskViewModel
                    .completeTask(
                        legalConsentCardModel.taskModel.taskId,
                        legalConsentCardModel.taskModel.taskActions.map { it.taskActionId ?: "" },
                        null,
                        null,
                            true,
                            ReportType.FULL,
                            false,
                            false,
                            null,
                            null
                    )
            // The completion result is observed with this fragment as lifecycle owner and reported
            // as a full, non-self-reported, online completion.
            completion.observe(this, Observer {
                onTaskCompletedCheck(it, isSelfReported = false, complete = true, reportType = ReportType.FULL, online = true)
            })
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }
}
