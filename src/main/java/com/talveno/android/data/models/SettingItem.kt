/*
 * One settings row: a type, a changeable on state, and canOnlyBeSetOn defaulting to false.
 */
package com.talveno.android.data.models

data class SettingItem(
        var name:String,
        val type: SettingItemType,
        var isOn:Boolean,
        var canOnlyBeSetOn:Boolean = false
)
