/*
 * Callbacks for consent toggles and taps on mandatory consent for a group access link.
 */
package com.talveno.android.feature.account.healthinfoaccess

import com.talveno.android.data.models.UIGroupAccessLink

interface OnHealthAccessListener {
    fun onConsentChanged(item: UIGroupAccessLink)
    fun onMandatoryConsentClick(item: UIGroupAccessLink)
}
