package com.talveno.android.feature.preauth.legals

import android.app.Activity
import android.os.Bundle

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.talveno.android.R
import com.talveno.android.feature.common.UserViewModel
import com.talveno.android.feature.common.base.BaseActivity
import com.talveno.android.feature.customviews.ConfirmationDialogFragment
import com.talveno.android.feature.customviews.ConfirmationListener
import com.talveno.android.feature.customviews.WebViewDialogFragment
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.IntercomHelper

import kotlinx.android.synthetic.main.activity_legals.*

import timber.log.Timber

class LegalsActivity : BaseActivity() {

    lateinit var userViewModel: UserViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The spinner stays up until the first user emission arrives.
        showLoading()
        userViewModel.getUserWithBehavior()?.observe(this, Observer {
            hideLoading()
        })
    }

    /**
     * onCreate reads the lateinit userViewModel after super.onCreate, so this must have run by
     * then.
     */
    override fun initializeViewModels() {
        userViewModel = ViewModelProviders.of(this, viewModelFactory)
                .get(UserViewModel::class.java)
    }

    override fun setContentView() {
        setContentView(R.layout.activity_legals)
    }

    override fun setupViews() {
        termsBtn.setOnClickListener{
            onTermsClick()
        }
        privacyPolicyBtn.setOnClickListener{
            onPrivacyPolicyClick()
        }
        agreeCheckbox.setOnCheckedChangeListener { compoundButton, b ->
            onAgreeCheckboxChanged(b)
        }
        continueBtn.setOnClickListener{
            onContinueBtnClick()
        }
        disagreeBtn.setOnClickListener {
            onDisagreeBtnClick()
        }

        intercomBtn.setOnClickListener {
            IntercomHelper.show()
        }

        // Continue starts disabled and grey until the agree checkbox is checked.
        continueBtn.isEnabled = false
        continueBtn.background = ContextCompat.getDrawable(this, R.drawable.action_button_gray_background)

    }

    private fun onTermsClick() {
        Timber.d("On Terms Clicked")
        val dialog = WebViewDialogFragment.newInstance(getString(R.string.terms_of_use), getString(R.string.terms_url), null, null, getString(R.string.ok))
        // commitAllowingStateLoss avoids an exception if the click arrives after state is saved.
        // The dialog may then not survive recreation.
        supportFragmentManager.beginTransaction()
                .add(dialog, null)
                .commitAllowingStateLoss()
    }

    private fun onPrivacyPolicyClick() {
        Timber.d("On Privacy Policy CLicked")
        val dialog = WebViewDialogFragment.newInstance(getString(R.string.privacy_policy), getString(R.string.privacy_policy_url), null, null, getString(R.string.ok))
        supportFragmentManager.beginTransaction()
                .add(dialog, null)
                .commitAllowingStateLoss()
    }

    private fun onAgreeCheckboxChanged(isChecked: Boolean) {
        Timber.d("On Checked: $isChecked")
        // Enabled state and background change together, so the button's look matches whether it
        // can be pressed.
        continueBtn.isEnabled = isChecked
        continueBtn.background = if (isChecked) ContextCompat.getDrawable(this, R.drawable.action_button_background) else
            ContextCompat.getDrawable(this, R.drawable.action_button_gray_background)

    }

    private fun onContinueBtnClick() {
        Timber.d("On Continue Clicked")

        val user = userViewModel.getUserWithBehavior()?.value?.data
        if(user != null && user.hasOutstandingConsents()) {
            showLoading()
            // Only the first emission matters, because finish() runs inside the observer. A failed
            // response is shown and the member stays on this screen.
            userViewModel.acceptTerms(user.outstandingConsents!!, user.userId).observe(this, Observer {
                hideLoading()
                if (!it.isSuccess) {
                    showMessage(getString(R.string.sorry), it.message)
                    return@Observer
                }
                AnalyticsHelper.trackEvent(AnalyticsEvents.TERMS_ACCEPTED)
                setResult(Activity.RESULT_OK)
                finish()
            })
        } else {
            AnalyticsHelper.trackEvent(AnalyticsEvents.TERMS_ACCEPTED)
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    private fun onDisagreeBtnClick() {
        Timber.d("On Disagree Click")
        val dialog = ConfirmationDialogFragment.newInfoInstance(
                getString(R.string.accept_our_terms),
                getString(R.string.reconsider_text),
                getString(R.string.yes),
                getString(R.string.no)
        )
        dialog.setConfirmationListener(object : ConfirmationListener{
            // Choosing to reconsider keeps the user on this screen, so they can still agree.
            override fun onPositiveClick() {
                Timber.d("Reconsidering")

            }
            override fun onNegativeClick() {
                Timber.d("Completely disagree")
                // RESULT_FIRST_USER tells the caller the terms were refused. This keeps refusal
                // distinct from RESULT_OK and from RESULT_CANCELED.
                setResult(Activity.RESULT_FIRST_USER)
                finish()
            }
        })
        dialog.show(supportFragmentManager, null)
    }

    // Back is disabled; the user has to agree or disagree explicitly.
    override fun onBackPressed() {

    }

}
