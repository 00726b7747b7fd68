/*
 * Shows the about screen, whose text depends on the signed-in user's group affiliation. Loading
 * runs as a two-step chain: onCreate observes the user, onUser then observes that user's group
 * memberships, and onGroupMembership picks the text and hides the progress bar. The view models
 * are assigned in initializeViewModels and must be set before onCreate reads them.
 */
package com.talveno.android.feature.account.about

import android.os.Bundle
import android.view.MenuItem
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders
import com.talveno.android.R
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.Group
import com.talveno.android.data.models.User
import com.talveno.android.feature.account.sponsor.GroupMembershipViewModel
import com.talveno.android.feature.common.UserViewModel
import com.talveno.android.feature.common.base.BaseActivity
import com.talveno.android.utils.toGoneVisibility
import timber.log.Timber

class AboutActivity : BaseActivity() {

    lateinit var userViewModel: UserViewModel
    lateinit var groupMembershipViewModel: GroupMembershipViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads the lateinit userViewModel right after super.onCreate, so initializeViewModels
        // must have run by then or this access throws.
        userViewModel.getUserWithBehavior()?.observe(this) { userResponse ->
            onUser(userResponse!!)
        }
    }

    override fun initializeViewModels() {
        userViewModel =
            ViewModelProviders.of(this, viewModelFactory).get(UserViewModel::class.java)
        groupMembershipViewModel =
            ViewModelProviders.of(this, viewModelFactory).get(GroupMembershipViewModel::class.java)
    }

    private fun onUser(userResponse: ApiResponse<User>) {
        // If getGroupsMembership returns null, no observer is attached and the progress bar stays
        // visible.
        groupMembershipViewModel.getGroupsMembership(userId = userResponse.data?.userId)
            ?.observe(this) {
                onGroupMembership(it!!)
            }
    }

    /**
     * The response argument itself is not read; the choice of text comes from getGroupAffiliate on
     * the view model.
     */
    private fun onGroupMembership(groupMembershipResponse: ApiResponse<List<Group>>) {
        Timber.d("USERs affiliate: ${groupMembershipViewModel.getGroupAffiliate()}")
        // Compares case-insensitively against a fixed name; a null affiliate or null name makes
        // the comparison false, so the default about text is shown.
        if (groupMembershipViewModel.getGroupAffiliate()?.name.equals("champix", ignoreCase = true)) {
            findViewById<TextView>(R.id.aboutTv).text = getString(R.string.about_champix_text)
        } else {
            findViewById<TextView>(R.id.aboutTv).text = getString(R.string.about_text)
        }
        findViewById<ProgressBar>(R.id.progressBar).toGoneVisibility()
    }

    override fun setContentView() {
        setContentView(R.layout.activity_about)
    }

    override fun setupViews() {
        findViewById<Toolbar?>(R.id.toolbar)?.title = getString(R.string.about)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
