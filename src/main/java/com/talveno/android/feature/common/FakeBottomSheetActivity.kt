/*
 * Hosts one fragment in its own activity, chosen by the NavigationScreen name passed under
 * ARG_INNER_FRAGMENT. BaseActivity.onCreate sets the layout before setupViews picks the screen and
 * adds its fragment to the container. The hosted fragments report back through the listener
 * callbacks, and each of the three sets RESULT_OK and finishes, so the caller learns only that the
 * screen closed.
 */
package com.talveno.android.feature.common

import android.app.Activity
import com.talveno.android.R
import com.talveno.android.feature.account.editprofile.EditProfileFragment
import com.talveno.android.feature.account.editprofile.OnUserProfileUpdatedListener
import com.talveno.android.feature.account.insurers.InsurersFragment
import com.talveno.android.feature.account.medicalconditions.AddUserMedicalConditionsFragment
import com.talveno.android.feature.account.medicalconditions.OnUserMedicalConditionsUpdatedListener
import com.talveno.android.feature.common.base.BaseActivity
import com.talveno.android.feature.health.schedule.addtask.AddTasksFragment
import com.talveno.android.viewmodels.NavigationScreen

class FakeBottomSheetActivity : BaseActivity(), OnUserProfileUpdatedListener,
    OnUserMedicalConditionsUpdatedListener {

    /**
     * Chosen from the intent; lateinit, so it can be read only after setupViews has run.
     */
    lateinit var innerFragment: NavigationScreen

    /**
     * Set layout file
     */
    override fun setContentView() {
        setContentView(R.layout.activity_fake_bottom_sheet)
    }

    /**
     * Initialize viewModels
     */
    override fun initializeViewModels() {

    }

    /**
     * Set up views and load initial fragment from [ARG_INNER_FRAGMENT]
     */
    override fun setupViews() {
        // A missing extra falls back to POPUP_EDIT_PROFILE; a name that matches no
        // NavigationScreen constant makes enumValueOf throw IllegalArgumentException.
        innerFragment = if (intent.getStringExtra(ARG_INNER_FRAGMENT) != null) {
            val fragmentName = intent.getStringExtra(ARG_INNER_FRAGMENT)
            enumValueOf(fragmentName ?: "")
        } else {
            NavigationScreen.POPUP_EDIT_PROFILE
        }
        // Screens without a case here fall to else, add no fragment and leave the container empty.
        when (innerFragment) {
            NavigationScreen.POPUP_EDIT_PROFILE -> loadFragment(
                EditProfileFragment.newInstance(false),
                null
            )
            NavigationScreen.POPUP_EDIT_CONDITIONS -> loadFragment(
                AddUserMedicalConditionsFragment.newInstance(),
                null
            )
            NavigationScreen.POPUP_EDIT_INSURERS -> loadFragment(
                InsurersFragment.newInstance(),
                null
            )
            // All add-task screens share AddTasksFragment, which receives the screen value itself.
            NavigationScreen.POPUP_ADD_TASK_MEDICAITON,
            NavigationScreen.POPUP_ADD_TASK_SCRIPT,
            NavigationScreen.POPUP_ADD_TASK_HEALTH,
            NavigationScreen.POPUP_ADD_TASK_BOOKING,
            NavigationScreen.POPUP_ADD_TASK_PHYSIO,
            NavigationScreen.POPUP_ADD_TASK_MEASUREMENT,
            NavigationScreen.POPUP_ADD_TASK_ACTIVITY -> loadFragment(
                AddTasksFragment.newInstance(innerFragment),
                null
            )
            else -> {
                // No-op
            }
        }

    }

    /**
     * Propagate [OnUserProfileUpdatedListener.onUserProfileUpdated] event to calling activity
     */
    override fun onUserProfileUpdated() {
        // The result is set before finish, so a caller that started this activity for a result
        // receives it.
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * Propagate [OnUserMedicalConditionsUpdatedListener.onUserMedicalConditionsUpdated] event to calling activity
     */
    override fun onUserMedicalConditionsUpdated() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * Dismissal also reports RESULT_OK, so the result code alone does not tell a dismissal from a
     * saved update.
     */
    override fun onDismissChanges() {
        setResult(Activity.RESULT_OK)
        finish()
    }
}
