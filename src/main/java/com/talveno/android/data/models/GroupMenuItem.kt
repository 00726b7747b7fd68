/*
 * Describes one menu entry where only the id is required; childGroupAppMenuItems nests entries of
 * the same type into a tree.
 */
package com.talveno.android.data.models

data class GroupMenuItem(
    val groupAppMenuItemId: String,
    val menuLabel: String?,
    val url: String?,
    val title: String?,
    val position: Int?,
    val menuIdentifier: String?,
    val iconUrl: String?,
    val html: String?,
    val childGroupAppMenuItems: List<GroupMenuItem>?,
)
