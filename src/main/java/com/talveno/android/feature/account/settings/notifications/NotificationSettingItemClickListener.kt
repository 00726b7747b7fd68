/*
 * Callback that NotificationSettingsAdapter invokes when a tappable notification setting row is
 * clicked.
 */
package com.talveno.android.feature.account.settings.notifications

import com.talveno.android.data.models.NotificationSettingItem

interface NotificationSettingItemClickListener {

    fun onItemClick(currentItem: NotificationSettingItem)

}
