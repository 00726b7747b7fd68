/*
 * Callback fired when the user selects an invitation item.
 */
package com.talveno.android.feature.account.healthinfoaccess

import com.talveno.android.data.models.UIInvitation

interface OnInvitationListener {
    fun onInvitationClick(invitation: UIInvitation)
}
