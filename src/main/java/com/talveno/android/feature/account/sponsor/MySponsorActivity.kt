/*
 * Shows the user's sponsor screen, where a premium sponsor's member fields can be edited and
 * saved, or, without one, the user can take a survey to find a sponsor or join a group by code.
 * Setup either loads the sponsor from MySponsorViewModel and picks the premium or free layout, or,
 * when a stored survey-redirect flag is set, clears it and goes straight to a full sync. Joining a
 * group and the redirect path both end in doFullSync, which opens MemberCodeActivity for a result;
 * any return from it restarts the app. The didSurvey flag, once set, makes the free layout show
 * the no-sponsor container instead of the find-sponsor one. Premium member fields are inflated
 * rows in groupFields, each tagged with its GroupMemberDetails, and validation and saving read
 * those tags back.
 */
package com.talveno.android.feature.account.sponsor

import android.content.Intent
import android.view.LayoutInflater
import android.view.MenuItem
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.textfield.TextInputLayout
import com.talveno.android.R
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.CodeEntryType
import com.talveno.android.data.models.GroupMemberDetails
import com.talveno.android.data.models.SponsorModel
import com.talveno.android.data.models.UserGroup
import com.talveno.android.feature.common.base.BaseActivity
import com.talveno.android.feature.customviews.ConfirmationDialogFragment
import com.talveno.android.feature.customviews.ConfirmationListener
import com.talveno.android.feature.preauth.membercode.MemberCodeActivity
import com.talveno.android.feature.preauth.splash.SplashActivity
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.AnalyticsProperty
import com.talveno.android.utils.isVisible
import com.talveno.android.utils.startSurveyActivity
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toVisibleVisibility
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.activity_my_sponsor.*
import net.yslibrary.android.keyboardvisibilityevent.util.UIUtil
import timber.log.Timber

/**
 * Request code for the survey started by the find-sponsor button; its result swaps the free layout
 * to the no-sponsor state.
 */
private const val REQUEST_SURVEY = 102

/**
 * Request code for MemberCodeActivity, opened after a full sync; onActivityResult does not check
 * the result code for it.
 */
private const val REQUEST_NEW_SPONSOR = 103

class MySponsorActivity : BaseActivity() {

    lateinit var mySponsorViewModel: MySponsorViewModel
    lateinit var groupMembershipViewModel: GroupMembershipViewModel
    /**
     * Set on the redirect path and when the survey is launched; showFreePerxInfo reads it to hide
     * the find-sponsor container and show the no-sponsor one.
     */
    private var didSurvey = false

    override fun initializeViewModels() {
        mySponsorViewModel = ViewModelProviders.of(this, viewModelFactory).get(MySponsorViewModel::class.java)
        groupMembershipViewModel = ViewModelProviders.of(this, viewModelFactory).get(GroupMembershipViewModel::class.java)
    }

    override fun setContentView() {
        setContentView(R.layout.activity_my_sponsor)
    }

    /**
     * Loading stays visible until onMySponsor or the full-sync observer hides it. The flag
     * defaults to false and is removed before syncing, so it is consumed once and a later setup
     * loads the sponsor normally.
     */
    override fun setupViews() {
        findViewById<Toolbar>(R.id.toolbar)?.title = getString(R.string.my_perx_sponsor)
        showLoading()
        if (localDataManager.getObject("keySurveyRedirection", Boolean::class.java, false)) {
            localDataManager.removeObject("keySurveyRedirection")
            didSurvey = true
            doFullSync()
        } else {
            mySponsorViewModel.getMySponsor().observe(this) { onMySponsor(it) }
        }
        AnalyticsHelper.ignoreView(groupFields)
    }

    /**
     * A successful response must carry data, since the !! throws otherwise. isPremium picks the
     * editable sponsor layout; otherwise the free layout is shown. A failure shows the response
     * message under the "sorry" title.
     */
    private fun onMySponsor(sponsorModelResponse: ApiResponse<SponsorModel>) {
        hideLoading()
        if (sponsorModelResponse.isSuccess) {
            val sponsor = sponsorModelResponse.data!!
            if (sponsor.isPremium) {
                showSponsorInfo(sponsor)
            } else {
                showFreePerxInfo()
            }
        } else {
            showMessage(getString(R.string.sorry), sponsorModelResponse.message)
        }
    }

    private fun showSponsorInfo(sponsor: SponsorModel) {
        sponsorContainer.toVisibleVisibility()
        findSponsorContainer.toGoneVisibility()
        referralCodeContainer.toGoneVisibility()
        noSponsorContainer.toGoneVisibility()

        sponsorNameTv.text = sponsor.name
        if (sponsor.logo != null) {
            Picasso.get().load(sponsor.logo).into(sponsorLogoIv)
        } else {
            sponsorLogoIv.toGoneVisibility()
        }

        saveBtn.setOnClickListener { onSaveBtnClick() }

        sponsorMessageTv.text = sponsor.programDescription
        disclosureMessageTv.text = sponsor.disclosureMessage
        // Cleared first so repeated calls do not stack duplicate rows. Each memberDetails pair is
        // a detail definition plus an optional saved value. The definition supplies the hint and
        // the row tag, and a non-null value prefills the text.
        groupFields.removeAllViews()
        for (detailPair in sponsor.memberDetails) {
            val groupView = LayoutInflater.from(this).inflate(R.layout.row_sponsor_group_details, groupFields, false)
            (groupView as? TextInputLayout)?.hint = detailPair.first.name
            detailPair.second?.let { (groupView as? TextInputLayout)?.editText?.setText(it.value) }
            groupView.tag = detailPair.first
            groupFields.addView(groupView)
        }
        // With no detail rows there is nothing to submit, so the button is hidden.
        if (sponsor.memberDetails.isEmpty()) {
            saveBtn.toGoneVisibility()
        }
    }

    /**
     * Returns null when every row passes, or the first failing row's name and hint joined by a
     * space. For example, name "ID" and hint "needs 6 digits" give "ID needs 6 digits". Rows
     * without a GroupMemberDetails tag, or with a blank pattern, are skipped. matches needs the
     * whole text to fit, so "[0-9]{6}" rejects "1234567".
     */
    private fun groupFieldsValidation(): String? {
        for (i in 0 until groupFields.childCount) {
            val tag = groupFields.getChildAt(i).tag
            val groupDetail = (tag as? GroupMemberDetails)
            val text = groupFields.getChildAt(i).findViewById<EditText>(R.id.editText).text.toString()
            Timber.d("CHECKING regex ${groupDetail?.validation}")
            val regex = groupDetail?.validation
            if (groupDetail != null && !regex.isNullOrBlank()) {
                if (!regex.toRegex().matches(text)) {
                    Timber.d("REGEX ERROR")
                    return "${groupDetail.name} ${groupDetail.hint}"
                } else {
                    Timber.d("REGEX MATCHES")
                }
            }
        }
        return null
    }

    /**
     * Nothing is sent while any row fails validation. Otherwise one request carries every row as a
     * (groupMemberDetailId, text) pair in row order.
     */
    private fun onSaveBtnClick() {
        val validation = groupFieldsValidation()
        if (validation != null) {
            showMessage(null, validation)
            return
        }
        AnalyticsHelper.trackEvent(AnalyticsEvents.SAVE_MEMBER_DETAILS)
        showLoading()
        val values = mutableListOf<Pair<String, String>>()
        for (i in 0 until groupFields.childCount) {
            val tag = groupFields.getChildAt(i).tag
            val groupDetail = (tag as GroupMemberDetails)
            val text = groupFields.getChildAt(i).findViewById<EditText>(R.id.editText).text.toString()
            values.add(Pair(groupDetail.groupMemberDetailId, text))
        }
        // The success dialog appears only for a successful response; otherwise its message is shown.
        mySponsorViewModel.submitNewMemberDetailValues(values).observe(this) {
            if (it.isSuccess) {
                showFieldsUpdatedMessage()
            } else {
                hideLoading()
                showMessage(getString(R.string.sorry), it.message)
            }
        }
    }

    /**
     * The OK button finishes the activity and returns the user to the previous screen; the
     * negative callback does nothing.
     */
    private fun showFieldsUpdatedMessage() {
        hideLoading()
        val dialog = ConfirmationDialogFragment.newInfoInstance(getString(R.string.sponsor_updated),
            getString(R.string.details_updated), getString(R.string.ok), null)
        dialog.setConfirmationListener(object : ConfirmationListener {
            override fun onPositiveClick() {
                finish()
            }

            override fun onNegativeClick() {
            }
        })
        showDialog(dialog)
    }

    /**
     * Listeners are re-attached on each call, replacing earlier ones. The didSurvey check runs
     * last, so it overrides the find-sponsor visibility set above.
     */
    private fun showFreePerxInfo() {
        sponsorContainer.toGoneVisibility()
        findSponsorContainer.toVisibleVisibility()
        referralCodeContainer.toVisibleVisibility()
        noSponsorContainer.toGoneVisibility()

        findSponsorBtn.setOnClickListener { onFindSponsorClick() }
        tryCodeBtn.setOnClickListener { onTryCodeClick() }

        if (didSurvey) {
            findSponsorContainer.toGoneVisibility()
            noSponsorContainer.toVisibleVisibility()
        }

    }

    private fun onFindSponsorClick() {
        AnalyticsHelper.trackEvent(AnalyticsEvents.FIND_SPONSOR, mapOf(AnalyticsProperty.LOCATION to "MyPerxSponsor"))
        // Set before launching so the layout shown after returning already reflects the survey.
        didSurvey = true
        startSurveyActivity(REQUEST_SURVEY)
    }

    private fun onTryCodeClick() {
        // A blank or whitespace-only code is rejected before any request is made.
        if (referralCodeEt.text.isNullOrBlank()) {
            Timber.d("THE CODE IS BLANK")
            showMessage(title = getString(R.string.sorry), message = getString(R.string.member_code_required))
            return
        }
        UIUtil.hideKeyboard(this)
        // Trimmed, so "  AB12 " is sent, tracked and stored as "AB12".
        val code = referralCodeEt.text.toString().trim()
        showLoading()
        Timber.w("Changing group")
        groupMembershipViewModel.joinGroup("me", code, CodeEntryType.MANUAL).observe(this) { onJoinMemberShipComplete(it) }
        // Location is "MyPerxSponsor" while the find-sponsor container is visible, and
        // "AfterSurvey" once the survey path has hidden it.
        AnalyticsHelper.trackEvent(AnalyticsEvents.ENTER_MEMBER_CODE, hashMapOf(
            AnalyticsProperty.MEMBER_CODE to code,
            AnalyticsProperty.LOCATION to if (findSponsorContainer.isVisible()) "MyPerxSponsor" else "AfterSurvey"
        ))
        AnalyticsHelper.setUserProperty(AnalyticsProperty.MEMBER_CODE, code)
    }

    /**
     * On success, loading stays up because doFullSync takes over and hides it when the sync emits.
     */
    private fun onJoinMemberShipComplete(groupMembershipResponse: ApiResponse<List<UserGroup>>) {
        if (groupMembershipResponse.isSuccess) {
            Timber.w("Group changed, updating tasks")
            doFullSync()
        } else {
            hideLoading()
            showMessage(null, groupMembershipResponse.message)
        }
    }

    /**
     * The observer ignores the emitted value, so MemberCodeActivity opens whenever the sync emits
     * anything, success or not. It is opened with "argHideMCEt" set to true.
     */
    private fun doFullSync() {
        showLoading()
        mySponsorViewModel.doFullSync().observe(this) {
            hideLoading()
            val intent = Intent(this@MySponsorActivity, MemberCodeActivity::class.java).apply {
                putExtra("argHideMCEt", true)
            }
            startActivityForResult(intent, REQUEST_NEW_SPONSOR)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Requests other than the two handled here go to the base class.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_NEW_SPONSOR -> {
                // Restart from the splash screen in a fresh task
                val intent = Intent(this, SplashActivity::class.java).apply {
                    // CLEAR_TASK with NEW_TASK drops this activity's whole task, so back
                    // navigation cannot return here. This happens even when MemberCodeActivity
                    // returns cancelled.
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                startActivity(intent)
                finish()
            }
            // The explicit swap matches what showFreePerxInfo then does through didSurvey. The
            // call also keeps the referral-code container visible and re-attaches the button
            // listeners.
            REQUEST_SURVEY -> {
                findSponsorContainer.toGoneVisibility()
                noSponsorContainer.toVisibleVisibility()
                showFreePerxInfo()
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

}
