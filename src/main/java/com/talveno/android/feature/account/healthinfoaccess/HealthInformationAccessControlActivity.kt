/*
 * Hosts the health information sharing flow. setupViews loads the first screen, and LiveData
 * observers from three view models push further screens onto the fragment back stack or pop them.
 * A Group passed as JSON in the intent locks the flow through canGoBack: back presses are ignored.
 * When the pending group is cleared, the activity finishes with RESULT_OK instead of popping. The
 * view model fields are lateinit, so initializeViewModels must have run before onCreate registers
 * the observers.
 */
package com.talveno.android.feature.account.healthinfoaccess

import android.app.Activity
import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.gson.Gson
import com.talveno.android.R
import com.talveno.android.data.models.Group
import com.talveno.android.data.models.UIInvitation
import com.talveno.android.feature.common.base.BaseActivity
import com.talveno.android.feature.common.base.FragmentTransitionAnimation
import com.talveno.android.viewmodels.NavigationScreen
import com.talveno.android.viewmodels.UserNavigationViewModel

import timber.log.Timber

/**
 * Despite the name, the extra holds a whole Group serialized as JSON, which onCreate parses with
 * Gson. Its presence also hides the request screen's title.
 */
const val EXTRA_GROUP_JSON = "extraGroupId"
class HealthInformationAccessControlActivity : BaseActivity() {

    lateinit var healthInfoAccessControlViewModel: HealthInfoAccessControlViewModel
    lateinit var invitationViewModel: InvitationViewModel
    lateinit var userNavigationViewModel: UserNavigationViewModel
    /**
     * Set to false only when the intent carries a group. It then blocks both back handling and
     * popping in the observer below.
     */
    private var canGoBack = true


    override fun initializeViewModels() {
        healthInfoAccessControlViewModel = ViewModelProviders.of(this, viewModelFactory).get(
            HealthInfoAccessControlViewModel::class.java)
        invitationViewModel = ViewModelProviders.of(this, viewModelFactory).get(InvitationViewModel::class.java)
        userNavigationViewModel = ViewModelProviders.of(this, viewModelFactory).get(UserNavigationViewModel::class.java)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        healthInfoAccessControlViewModel.groupToConsentAccess.observe(this, Observer {
            if (it != null) {
                // hasExtra(...) != true treats a null intent as no extra, so the title is shown.
                val showTitle = intent?.hasExtra(EXTRA_GROUP_JSON) != true
                replaceFragment(
                    GroupAccessControlRequestFragment.newInstance(showTitle),
                    null, true, FragmentTransitionAnimation.SLIDE_RIGHT_IN_AND_OUT
                )
            } else {
                // A cleared group normally returns one screen. In the locked flow, or with an
                // empty stack, the activity closes with RESULT_OK instead. For example, once a
                // forced group is answered and the value turns null, canGoBack is false, so
                // finish() runs.
                if (supportFragmentManager.backStackEntryCount > 0 && canGoBack != false) {
                    supportFragmentManager.popBackStack()
                } else {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }

        })
        invitationViewModel.newInvitationAttempt().observe(this, Observer {
            onNewInvitationAttempt()
        })
        invitationViewModel.getInvitation().observe(this, Observer {
            onInvitationConfirmation(it)
        })
        invitationViewModel.viewInvitationStatus().observe(this, Observer {
            onViewInvitationStatus()
        })
        userNavigationViewModel.getScreenTitle().observe(this, Observer {
            // findViewById may return null if the layout has no toolbar, so the title update is
            // skipped.
            findViewById<Toolbar>(R.id.toolbar)?.title = it

        })
        userNavigationViewModel.cancelActionAttempt().observe(this, Observer {
            // Cancel reuses onBackPressed so the same lock and consent rules apply.
            onBackPressed()
        })
        userNavigationViewModel.navigationScreen.observe(this, Observer {
            onScreenNavigation(it)
        })

        // A group forced in through the intent has to be answered before leaving
        if (intent?.getStringExtra(EXTRA_GROUP_JSON) != null) {
            // The up arrow is hidden before the group is handed on, so the user cannot leave the
            // locked flow through the toolbar.
            supportActionBar?.setDisplayHomeAsUpEnabled(false)
            canGoBack = false;
            intent.getStringExtra(EXTRA_GROUP_JSON)?.let {
                val group = Gson().fromJson(it, Group::class.java)
                healthInfoAccessControlViewModel.setRawGroupToConsentAccess(group)
            }
        }
    }

    private fun onNewInvitationAttempt() {
        replaceFragment(
            InviteSomeoneFragment.newInstance(), null, true,
            FragmentTransitionAnimation.SLIDE_RIGHT_IN_AND_OUT
        )
    }

    private fun onInvitationConfirmation(invitation: UIInvitation?) {
        // A null invitation is ignored, so no confirmation screen is pushed.
        if (invitation != null) {
            replaceFragment(
                SendInvitationConfirmationFragment.newInstance(), null, true,
                FragmentTransitionAnimation.SLIDE_RIGHT_IN_AND_OUT
            )
        }
    }
    private fun onViewInvitationStatus(){
        replaceFragment(
            InvitationStatusFragment.newInstance(), null, true,
            FragmentTransitionAnimation.SLIDE_RIGHT_IN_AND_OUT
        )
    }

    override fun setContentView() {
        setContentView(R.layout.activity_health_information_access_control)
    }

    override fun setupViews() {
        findViewById<Toolbar>(R.id.toolbar)?.title = getString(R.string.share_my_health_info)
        loadFragment(
            HealthInformationAccessControlFragment.newInstance(), null
        )
    }
    private fun onScreenNavigation(screen: NavigationScreen?){
        if (screen == NavigationScreen.ACCOUNT_ACCESS_CONTROL) {
            Timber.d("Consuming ACCCOUNT ACCESS CONTROL")
            // popBackStackImmediate updates the count synchronously. With the asynchronous
            // popBackStack the count would not drop and this loop would never end.
            while (supportFragmentManager.backStackEntryCount > 0) {
                supportFragmentManager.popBackStackImmediate()
            }
        }
    }

    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount > 0 && canGoBack != false) {
            Timber.d("There are more than 1 fragments in the stack")
            // Leaving a pushed screen by back marks the pending group as not consented. If no
            // group is pending, the safe call does nothing.
            healthInfoAccessControlViewModel.groupToConsentAccess.value?.consented = false
            supportFragmentManager.popBackStack()
        } else {
            // In the locked flow the press is dropped entirely: nothing is popped and the activity
            // stays open.
            if (canGoBack != false) super.onBackPressed()
        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Closes the activity directly and sets no result, bypassing the back stack and
                // the consent reset in onBackPressed.
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }


}
