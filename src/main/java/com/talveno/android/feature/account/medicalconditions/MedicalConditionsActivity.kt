/*
 * Hosts the medical conditions screen, starting on the list fragment and swapping in the add/edit
 * fragment when the list reports an add or a condition click. Both the saved and dismissed
 * callbacks pop the back stack to return to the list. Back presses, including the toolbar home
 * button, go first to the top fragment if it can intercept them. Fragments call highlightView and
 * hideOverlayView to show or hide a contextual overlay aimed at one of their views.
 */
package com.talveno.android.feature.account.medicalconditions

import android.view.MenuItem
import android.view.View
import com.talveno.android.R
import com.talveno.android.data.models.MedicalConditionModel
import com.talveno.android.feature.common.base.BaseActivity
import com.talveno.android.feature.common.base.FragmentTransitionAnimation
import com.talveno.android.feature.common.base.OnBackPressedFragmentInterceptor
import com.talveno.android.feature.customviews.TargetMessageGravity
import com.talveno.android.utils.toInvisibleVisibility
import com.talveno.android.utils.toVisibleVisibility
import kotlinx.android.synthetic.main.activity_medical_conditions.*

/**
 * Activity where user can see and update his medical conditions
 */
class MedicalConditionsActivity : BaseActivity(), OnAddConditionListener, OnUserMedicalConditionsUpdatedListener {

    override fun setContentView() {
        setContentView(R.layout.activity_medical_conditions)
    }

    override fun setupViews() {
        toolbar.title = getString(R.string.medical_conditions)

        // The overlay starts hidden until highlightView shows it.
        contextualOverlay.toInvisibleVisibility()

        loadFragment(UserMedicalConditionsFragment.newInstance(), null)
    }

    override fun onAddConditionClick() {
        replaceFragment(AddUserMedicalConditionsFragment.newInstance(),
            null, true, FragmentTransitionAnimation.SLIDE_RIGHT_IN_AND_OUT)
    }

    override fun onConditionClicked(condition: MedicalConditionModel) {
        // Same fragment as for adding, but created with the clicked condition's id.
        replaceFragment(AddUserMedicalConditionsFragment.newInstance(condition.medicalConditionId),
            null, true, FragmentTransitionAnimation.SLIDE_RIGHT_IN_AND_OUT)
    }

    override fun onUserMedicalConditionsUpdated() {
        supportFragmentManager.popBackStack()
    }

    override fun onDismissChanges() {
        supportFragmentManager.popBackStack()
    }

    override fun initializeViewModels() {
        // not needed
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // give the current fragment chance to intercept the backpress
        val currentFragment = supportFragmentManager.fragments.lastOrNull()
        // The last fragment in the manager's list is treated as the current one; if it handles the
        // press by returning true, the activity does nothing more.
        if (currentFragment is OnBackPressedFragmentInterceptor &&
            currentFragment.onBackPressed()) {
            return
        }
        super.onBackPressed()
    }

    fun highlightView(view: View, message: String, iconResId: Int?, shouldShowOkBtn: Boolean = false, gravity: TargetMessageGravity) {
        contextualOverlay.setText(message, gravity, shouldShowOkBtn, iconResId)
        // Text is set at once, but targeting and showing wait for the posted message, which runs
        // after pending layout so the target's position is known.
        view.post {
            contextualOverlay.setTarget(view)

            contextualOverlay.toVisibleVisibility()
        }
    }

    fun hideOverlayView() {
        contextualOverlay.toInvisibleVisibility()
    }
}
