/*
 * Callbacks from SettingsAdapter for tapping a setting or changing its value.
 */
package com.talveno.android.feature.account.settings

import com.talveno.android.data.models.SettingItem

interface OnSettingClickListener {
    fun onSettingClick(item: SettingItem)
    fun onSettingChanged(item: SettingItem)
}
