/*
 * Callback for a finished profile save; EditProfileActivity implements it to close itself.
 */
package com.talveno.android.feature.account.editprofile

interface OnUserProfileUpdatedListener {
    fun onUserProfileUpdated()
}
