/*
 * Handles the next action of an option picker on EditProfileFragment: it reveals and activates
 * either the username or the email component, depending on canChooseUsername, then builds a
 * default username with the same flag.
 */
package com.talveno.android.feature.account.editprofile

import com.talveno.android.feature.customviews.OnNextClickListener
import com.talveno.android.utils.toVisibleVisibility

internal class UsernameOrEmailNextClickListener(
    private val canChooseUsername: Boolean,
    private val fragment: EditProfileFragment
) : OnNextClickListener {
    override fun onNextClick(selectedOption: String) {
        if (canChooseUsername) {
            fragment.usernameComponent.toVisibleVisibility()
            fragment.usernameComponent.changeState(true)
        } else {
            fragment.emailComponent.toVisibleVisibility()
            fragment.emailComponent.changeState(true)
        }
        fragment.buildDefaultUsername(canChooseUsername)
    }
}
