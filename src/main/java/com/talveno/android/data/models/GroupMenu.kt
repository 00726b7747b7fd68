/*
 * Wraps a list of menu items that may itself be null.
 */
package com.talveno.android.data.models

data class GroupMenu(
    val menu: List<GroupMenuItem>?
)
