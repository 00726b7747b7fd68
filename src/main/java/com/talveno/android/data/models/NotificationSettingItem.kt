/*
 * Holds one notification setting's type, on state and optional selected string or int value.
 */
package com.talveno.android.data.models

data class NotificationSettingItem(
    val name: String,
    val type: NotificationSettingItemType,
    var isOn: Boolean,
    var canOnlyBeTurnedOn: Boolean = false,
    var valueStringSelected: String? = null,
    var valueIntSelected: Int? = null,
)
