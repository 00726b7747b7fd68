/*
 * Hosts the member code flow as a stack of fragments driven by LiveData from MemberCodeViewModel.
 * A skip attempt pushes a confirmation fragment, and a withdrawn skip pops it. A request for
 * member details pushes a details fragment, which is popped when that step reports finished. Back
 * is disabled, and the toolbar home button offers sign-out, which finishes with RESULT_FIRST_USER.
 */
package com.talveno.android.feature.preauth.membercode

import android.app.Activity
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.talveno.android.R
import com.talveno.android.feature.common.base.BaseActivity
import com.talveno.android.feature.common.base.FragmentTransitionAnimation
import com.talveno.android.feature.customviews.ConfirmationDialogFragment
import com.talveno.android.feature.customviews.ConfirmationListener
import com.talveno.android.utils.toInvisibleVisibility
import timber.log.Timber

/**
 * Intent extra; when it is true, onCreate applies toInvisibleVisibility to the toolbar.
 */
const val ARG_HIDE_MEMBER_CODE_ET = "argHideMCEt"

class MemberCodeActivity : BaseActivity() {

    /**
     * View model
     */
    lateinit var memberCodeViewModel: MemberCodeViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // These observers read the lateinit memberCodeViewModel, so this code relies on
        // initializeViewModels having run during super.onCreate; otherwise the read throws
        // UninitializedPropertyAccessException.
        memberCodeViewModel.skipAttempt.observe(this, Observer<Boolean> { onSkipAttempt(it) })

        memberCodeViewModel.requiredMemberDetails.observe(this, Observer {
            Timber.w("Required member details: $it")
            onRequiredMemberDetails()
        })

        memberCodeViewModel.requiredMemberDetailsStepFinished.observe(
            this, Observer {
                // Pops only when a back stack entry exists, so a finish signal with nothing pushed
                // changes nothing.
                if (supportFragmentManager.backStackEntryCount > 0) {
                    supportFragmentManager.popBackStack()
                }
            }
        )


        // [Hide the toolbar if requested]
        if (intent.getBooleanExtra(ARG_HIDE_MEMBER_CODE_ET, false)) {
            findViewById<Toolbar>(R.id.toolbar).toInvisibleVisibility()
        }
    }

    override fun initializeViewModels() {
        memberCodeViewModel = ViewModelProviders.of(this, viewModelFactory).get(
            MemberCodeViewModel::class.java
        )
    }

    override fun setContentView() {
        setContentView(R.layout.activity_member_code)
    }

    override fun setupViews() {
        findViewById<Toolbar>(R.id.toolbar).setTitle(getString(R.string.already_perx_member))
        loadFragment(MemberCodeFragment.newInstance(), null)
    }

    /**
     * Left empty, so the system back key neither pops pushed fragments nor closes the screen; the
     * flow moves only through the view model signals and the home button.
     */
    override fun onBackPressed() {
        // [Disable the back button]
    }

    private fun onSkipAttempt(isSkipping: Boolean) {
        Timber.w("Skip attempt: $isSkipping")
        // true adds the skip confirmation to the back stack with a slide animation; false removes
        // the top entry, returning to the fragment below it.
        if (isSkipping) {
            replaceFragment(
                MemberCodeSkipConfirmationFragment.newInstance(),
                null,
                addToBackStack = true,
                withAnimation = FragmentTransitionAnimation.SLIDE_RIGHT_IN_AND_OUT
            )
        } else {
            if (supportFragmentManager.backStackEntryCount > 0) {
                supportFragmentManager.popBackStack()
            }
        }
    }

    private fun onRequiredMemberDetails() {
        Timber.w("Required member details")
        replaceFragment(
            RequiredMemberDetailsFragment.newInstance(),
            null,
            addToBackStack = true,
            withAnimation = FragmentTransitionAnimation.SLIDE_RIGHT_IN_AND_OUT
        )
    }

    /**
     * The home button asks whether to sign out. On Yes, the activity finishes with
     * RESULT_FIRST_USER for the caller to act on; No does nothing here. commitAllowingStateLoss
     * lets the dialog be added even after state was saved, where commit would throw
     * IllegalStateException, but then the dialog is not restored with the saved state.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // [Log Out]
                val confirmationDialogFragment = ConfirmationDialogFragment.newDangerInstance(
                    title = getString(R.string.sign_out),
                    message = getString(R.string.sign_out_message),
                    positiveText = getString(R.string.yes),
                    negativeText = getString(R.string.no)
                )
                confirmationDialogFragment.setConfirmationListener(object :
                    ConfirmationListener {
                    override fun onPositiveClick() {
                        setResult(Activity.RESULT_FIRST_USER)
                        finish()
                    }

                    override fun onNegativeClick() {
                    }
                })
                supportFragmentManager.beginTransaction().add(confirmationDialogFragment, null)
                    .commitAllowingStateLoss()

            }
        }
        return super.onOptionsItemSelected(item)
    }
}
