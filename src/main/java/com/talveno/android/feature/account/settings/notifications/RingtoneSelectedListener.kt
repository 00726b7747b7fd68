/*
 * Callback from RingtoneAdapter when a ringtone row is tapped.
 */
package com.talveno.android.feature.account.settings.notifications

import com.talveno.android.data.models.RingtoneModel

interface RingtoneSelectedListener {
    fun onRingtoneSelected(ringtone: RingtoneModel)
}
